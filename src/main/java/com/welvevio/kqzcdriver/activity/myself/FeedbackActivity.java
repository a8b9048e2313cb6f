/*
 * Collects feedback text and optional contact details, and sends them when the title's submit
 * button is pressed. showErrorOrDefault checks the input and sends the request as type 113.
 * onSuccess parses the reply and posts message 0 to FeedbackHandler on success, or shows the
 * server's message through setError. hideKeyboard thanks the user and closes the screen.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.bean.FeedbackRequest;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.lyuzhuo.net.http.HttpRequest;

/**
 * 用户反馈界面
 */
public class FeedbackActivity extends SuperActivity {
    private FeedbackHandler handler = new FeedbackHandler(this);
    private EditText contentEdit;
    private EditText contactEdit;
    private SimpleResult feedbackResult;

    /**
     * 初始化标题栏
     */
    private void initScreenMetrics() {
        initBackButton();
        showTitle("用户反馈");
        initRightButton("提交");
    }

    /**
     * Looks up both text fields; these must be bound before the submit button can be pressed,
     * because showErrorOrDefault reads them.
     */
    private void onDownloadFailed() {
        contentEdit = (EditText) findViewById(R.id.editTextContent);
        contactEdit = (EditText) findViewById(R.id.editTextContact);
    }

    /**
     * 点击提交按钮，向服务器发出用户反馈的请求
     */
    private void showErrorOrDefault() {
        // The content is trimmed, so whitespace-only input counts as empty; a toast is shown and
        // nothing is sent.
        String content = contentEdit.getText().toString().trim();
        if (content.length() == 0) {
            showToast("请输入反馈内容");
        } else {
            // The contact is optional and may be sent as an empty string.
            String contact = contactEdit.getText().toString().trim();
            FeedbackRequest feedbackRequest = new FeedbackRequest();
            feedbackRequest.content = content;
            feedbackRequest.contact = contact;
            // The reply is handled in onSuccess as type 113.
            httpRequest = new HttpRequest((byte) 113,
                    "http://app.driver-service.example/jeecg/kqFeedbackInfoController.do?lanchFeedback",
                    RequestParams.feedbackParams(feedbackRequest), this);
        }
    }

    /**
     * 反馈成功，提示并关闭界面
     */
    final void hideKeyboard() {
        showToast("多谢您的宝贵意见!");
        // Closing the screen returns the user to the previous one once the thanks toast has been
        // shown.
        finish();
    }

    /*
     * 初始化
     */
    @Override
    protected void initViews() {
        initScreenMetrics();
        onDownloadFailed();
    }

    /*
     处理http消息接收结果
     @param requestType 发送的请求
     @param httpResult 响应的内容
      */
    @Override
    public void onSuccess(byte requestType, String httpResult) {
        super.onSuccess(requestType, httpResult);

        switch (requestType) {
            case 113:
                try {
                    feedbackResult = ResponseParser.parseSimpleResult(httpResult);
                    if (feedbackResult.success) {
                        handler.sendEmptyMessage(0); //用户反馈成功，提示多谢
                    } else {
                        setError(feedbackResult.message); //用户反馈失败，提示错误原因
                    }
                } catch (Exception e) {
                    // A parse exception shows the exception text and leaves the screen open, so
                    // the user can submit again.
                    setError("数据错误" + e.toString());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == buttonTitleRight) { //点击右上角按钮，提交用户的意见
            showErrorOrDefault(); //发送给服务器
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews(); //初始化
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null); //移除handler上所有未处理的消息
    }
}
