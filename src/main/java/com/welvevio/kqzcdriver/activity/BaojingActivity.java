/*
 * Alarm screen: it shows the city code held by CarPositionManager, or a failure text when that
 * code is empty, and dials the fixed number "110" when the baojing button is pressed.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.utils.TDevice;

public class BaojingActivity extends BaseActivity {


    /**
     * Filled by BaojingActivity_ViewBinding during ButterKnife.bind, before initViews reads it.
     */
    @BindView(R.id.currAddress)
    TextView currAddress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baojing;
    }

    @Override
    protected void initTitle() {
        setTitleText("一键报警");
    }

    @Override
    protected void initViews() {
        // currentCityCode is read once, when the views are set up, so later position changes are
        // not shown on this screen.
        currAddress.setText(TextUtils.isEmpty(CarPositionManager.currentCityCode)?"获取位置失败":CarPositionManager.currentCityCode);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {

    }


    @OnClick(R.id.baojing)
    public void onViewClicked() {
        TDevice.dialPhone(BaojingActivity.this,"110");
    }
}
