/*
 * Shows a back button, the title "关于", and the letter V followed by KQDriverApplication.deviceId
 * in the tvSoftVer text view.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;
import android.widget.TextView;

import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;

/**
 * 关于界面
 */
public class AboutActivity extends SuperActivity {
    private TextView versionTextView;

    /**
     * 初始化标题栏
     */
    private void initScreenMetrics() {
        initBackButton();
        showTitle("关于");
    }

    private void onDownloadFailed() {
        versionTextView=(TextView)findViewById(R.id.tvSoftVer);
        String str=KQDriverApplication.deviceId;
        str="V"+str;
        versionTextView.setText(str);
    }

    @Override
    public void initViews() {
        initScreenMetrics();
        onDownloadFailed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because onDownloadFailed looks up tvSoftVer
        // from it.
        setContentView(R.layout.activity_about);
        initViews();
    }
}
