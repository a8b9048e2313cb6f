package com.welvevio.kqzcdriver.views.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;

import org.json.JSONObject;

/**
 * Chat row for an evaluation request: a message whose "weichat" attribute has ctrlType "enquiry".
 * It shows the request text, which is the message text or else the detail in weichat.ctrlArgs.
 */
public class ChatRowEvaluation extends ChatRow {

    private static final String DEFAULT_TEXT = "请对我的服务做出评价";

    private TextView tvContent;

    public ChatRowEvaluation(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        initView();
    }

    private void initView() {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, pad, pad / 2);
        tvContent = new TextView(context);
        tvContent.setTextColor(0xFF333333);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvContent.setPadding(pad, pad / 2, pad, pad / 2);
        tvContent.setBackgroundColor(Color.WHITE);
        addView(tvContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onSetUpView() {
        String text = message.body() == null ? "" : message.body().getMessage();
        if (TextUtils.isEmpty(text)) {
            JSONObject weichat = message.getJSONObjectAttribute("weichat");
            JSONObject args = weichat == null ? null : weichat.optJSONObject("ctrlArgs");
            text = args == null ? "" : args.optString("detail");
        }
        tvContent.setText(TextUtils.isEmpty(text) ? DEFAULT_TEXT : text);
        // Sent messages sit on the right, received ones on the left.
        setGravity(message.direct() == Message.Direct.SEND ? Gravity.END : Gravity.START);
    }
}
