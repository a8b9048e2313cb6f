package com.welvevio.kqzcdriver.views.chatrow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;
import com.welvevio.kqzcdriver.activity.HtmlActivity;

import org.json.JSONObject;

/**
 * Chat row for a form message: the "msgtype" attribute of type "html/form" with a topic (or
 * title), a description (desc) and the url of the form page. The card shows topic and
 * description, and a tap opens the url in HtmlActivity. A form without a url is only shown.
 */
public class ChatRowForm extends ChatRow {

    private LinearLayout bubble;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvAction;
    private String url;

    public ChatRowForm(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        initView();
    }

    private void initView() {
        int pad = dp(10);
        setPadding(pad, pad / 2, pad, pad / 2);

        bubble = new LinearLayout(context);
        bubble.setOrientation(VERTICAL);
        bubble.setPadding(pad, pad, pad, pad);
        bubble.setBackgroundColor(Color.WHITE);

        tvTitle = new TextView(context);
        tvTitle.setTextColor(0xFF333333);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        bubble.addView(tvTitle);

        tvContent = new TextView(context);
        tvContent.setTextColor(0xFF666666);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvContent.setPadding(0, pad / 2, 0, 0);
        bubble.addView(tvContent);

        tvAction = new TextView(context);
        tvAction.setText("点击填写");
        tvAction.setTextColor(0xFF282C37);
        tvAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvAction.setPadding(0, pad / 2, 0, 0);
        bubble.addView(tvAction);

        bubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    context.startActivity(new Intent(context, HtmlActivity.class).putExtra("url", url));
                }
            }
        });

        // The card takes at most about three quarters of the row, like a chat bubble.
        LayoutParams params = new LayoutParams(dp(240), LayoutParams.WRAP_CONTENT);
        addView(bubble, params);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onSetUpView() {
        JSONObject form = message.getJSONObjectAttribute("msgtype");
        String title = "";
        String desc = "";
        url = null;
        if (form != null) {
            title = form.optString("topic");
            if (TextUtils.isEmpty(title)) {
                title = form.optString("title");
            }
            desc = form.optString("desc");
            url = form.optString("url", null);
        }
        // A form without its own text falls back to the message text.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc) && message.body() != null) {
            desc = message.body().getMessage();
        }
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        tvContent.setText(desc);
        tvContent.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
        tvAction.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
        bubble.setClickable(!TextUtils.isEmpty(url));
        // Sent messages sit on the right, received ones on the left.
        setGravity(message.direct() == Message.Direct.SEND ? Gravity.END : Gravity.START);
    }
}
