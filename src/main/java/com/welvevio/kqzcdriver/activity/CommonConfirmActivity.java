/*
 * Shows one message with two buttons and reports the choice to the caller through the result code:
 * RESULT_OK for the confirm button and RESULT_CANCELED for the cancel button. The caller passes
 * the message under "info", the confirm label under "leftStr" and the cancel label under
 * "rightStr". Labels that are missing or empty keep the layout's default text.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;

public class CommonConfirmActivity extends SuperActivity {
    private Button confirmButton;
    private Button cancelButton;
    private String message = "";
    private String confirmText = "";
    private String cancelText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_confirm);
        // getStringExtra yields null for any extra the caller left out, which is why the labels
        // are checked for null below.
        message = getIntent().getStringExtra("info");
        confirmText = getIntent().getStringExtra("leftStr");
        cancelText = getIntent().getStringExtra("rightStr");
        initViews();
    }

    private void initScreenMetrics() {

        TextView textViewInfo = (TextView) findViewById(R.id.textViewInfo);
        textViewInfo.setText(message);
    }


    private void onDownloadFailed() {
        confirmButton = (Button) findViewById(R.id.btnBind);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        // The layout text is replaced only by a non-null, non-empty label.
        if (confirmText != null && confirmText.length() > 0) {
            confirmButton.setText(confirmText);
        }
        if (cancelText != null && cancelText.length() > 0) {
            cancelButton.setText(cancelText);
        }
    }

    @Override
    protected void initViews() {
        initScreenMetrics();
        onDownloadFailed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == confirmButton) {
            setResult(RESULT_OK);
        } else if (v == cancelButton) {
            setResult(RESULT_CANCELED);
        }
        // Finishes after any click routed here; a view other than the two buttons sets no result,
        // so the caller receives the platform default, RESULT_CANCELED.
        this.finish();
    }
}
