/*
 * Inflates the credit-point history layout and sets up only its back button and the title "信誉度历史".
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;

/**
 * 信誉度历史界面
 */
public class CreditPointHistoryListActivity extends SuperActivity {
    /**
     * 初始化标题栏
     */
    private void initScreenMetrics() {
        initBackButton();
        showTitle("信誉度历史");
    }

    @Override
    public void initViews() {
        initScreenMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews so that the title-bar helpers find their views.
        setContentView(R.layout.activity_credit_point_history_list);
        initViews();
    }
}
