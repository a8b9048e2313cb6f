/*
 * Inflates the level-rules layout and sets up only its back button and the title "等级制度".
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;

/**
 * 等级制度界面
 */
public class LevelActivity extends SuperActivity {
    /**
     * 初始化标题栏
     */
    private void initScreenMetrics() {
        initBackButton();
        showTitle("等级制度");
    }

    @Override
    public void initViews() {
        initScreenMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews so that the title-bar helpers find their views.
        setContentView(R.layout.activity_level);
        initViews();
    }
}
