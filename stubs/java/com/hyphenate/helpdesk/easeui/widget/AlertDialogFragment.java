// Stand-in for Easemob easeui's com.hyphenate.helpdesk.easeui.widget.AlertDialogFragment: a
// support DialogFragment with a title, a text and two buttons, laid out in code. A button without
// a listener just dismisses the dialog.
package com.hyphenate.helpdesk.easeui.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialogFragment extends DialogFragment {
    private String titleText;
    private String contentText;
    private String leftText;
    private String rightText;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    public AlertDialogFragment() {
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    /** Left button; null text shows "取消". */
    public void setupLeftButton(String text, View.OnClickListener listener) {
        this.leftText = text;
        this.leftListener = listener;
    }

    /** Right button; null text shows "确定". */
    public void setupRightBtn(String text, View.OnClickListener listener) {
        this.rightText = text;
        this.rightListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        TextView title = new TextView(inflater.getContext());
        title.setText(titleText);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        root.addView(title);

        TextView content = new TextView(inflater.getContext());
        content.setText(contentText);
        content.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setGravity(Gravity.END);
        buttons.addView(button(inflater, leftText != null ? leftText : "取消", leftListener));
        buttons.addView(button(inflater, rightText != null ? rightText : "确定", rightListener));
        root.addView(buttons);
        return root;
    }

    private Button button(LayoutInflater inflater, String text, final View.OnClickListener listener) {
        Button b = new Button(inflater.getContext());
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                else dismiss();
            }
        });
        return b;
    }
}
