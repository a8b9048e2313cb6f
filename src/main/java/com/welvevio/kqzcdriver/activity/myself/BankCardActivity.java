/*
 * Inflates the bank-card layout and sets up only a back button and the title "绑定银行卡"; this screen
 * has no input handling and sends no requests.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;

public class BankCardActivity extends SuperActivity{
    private void initScreenMetrics() {
        initBackButton();
        showTitle("绑定银行卡");
    }
    @Override
    public void initViews() {
        initScreenMetrics();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        initViews();
    }
}
