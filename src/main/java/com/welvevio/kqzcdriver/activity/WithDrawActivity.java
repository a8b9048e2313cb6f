/*
 * Shows a withdrawal screen with two point totals and an amount field. ButterKnife binds the three
 * views and four click targets in onCreate. All four click ids go to a single onClick switch.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;

/**
 * 提现
 */

public class WithDrawActivity extends BaseActivity {
    @BindView(R.id.textViewWealthPointsNum)
    TextView wealthPointsNum;
    @BindView(R.id.textViewSpendPointsNum)
    TextView spendPointsNum;
    @BindView(R.id.editTextNum)
    EditText inputNum;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void initTitle() {
        showBackButton();
        setTitleText("");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife looks the ids up in the activity's current content, so this call has to come
        // after super.onCreate has put the layout in place.
        ButterKnife.bind(this);
    }

    /**
     * Each of the four ids has its own case, and the ids match the listeners the binding class
     * attaches.
     */
    @OnClick({R.id.buttonOk, R.id.kqb_detail_ly, R.id.kqb_history_ly, R.id.kqb_rules_ly}) public void onClick(View view){
        switch (view.getId()){
            case R.id.buttonOk:

                break;
            case R.id.kqb_detail_ly:

                break;
            case R.id.kqb_history_ly:

                break;
            case R.id.kqb_rules_ly:

                break;
        }
    }
}
