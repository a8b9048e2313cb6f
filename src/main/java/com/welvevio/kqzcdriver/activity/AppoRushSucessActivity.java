/*
 * Shows the details of an appointment order, taken from five string extras keyed by the EXTRA_
 * constants, and offers only a confirm button that closes the screen. On destroy it notifies
 * SocketActionAndOrderManager through onNewOrderAdded.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.manage.SocketActionAndOrderManager;

public class AppoRushSucessActivity extends BaseActivity {

    public static final String EXTRA_START_ADDRESS = "start_address";
    public static final String EXTRA_END_ADDRESS = "end_address";
    public static final String EXTRA_ORDER_AMOUNT = "order_amount";
    public static final String EXTRA_ORDER_TIME = "order_time";
    public static final String EXTRA_APPO_DIST = "appo_dist";

    @BindView(R.id.orderTime)
    TextView orderTime;
    @BindView(R.id.orderAmount)
    TextView orderAmount;
    @BindView(R.id.startAddress)
    TextView startAddress;
    @BindView(R.id.endAddress)
    TextView endAddress;
    @BindView(R.id.appoDist)
    TextView appoDist;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appo_rush_sucess;
    }

    @Override
    protected void initTitle() {
        setTitleText("预约单");
        hideBackButton();
    }

    @Override
    protected void preInit() {
        super.preInit();
        // Overrides the inherited active flag after the base setup has run.
        active = false;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {
        final Intent intent = getIntent();
        // A missing extra yields null, and setText(null) shows empty text.
        startAddress.setText(intent.getStringExtra(EXTRA_START_ADDRESS));
        endAddress.setText(intent.getStringExtra(EXTRA_END_ADDRESS));
        orderAmount.setText(intent.getStringExtra(EXTRA_ORDER_AMOUNT));
        orderTime.setText(intent.getStringExtra(EXTRA_ORDER_TIME));
        final String dist = intent.getStringExtra(EXTRA_APPO_DIST);
        // The distance extra is optional; when it is absent or empty, the layout's text stays.
        if (!TextUtils.isEmpty(dist)) {
            appoDist.setText(dist);
        }

    }

    @OnClick(R.id.iKnow)
    public void onClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs however the screen ends, including through the confirm button, after the base
        // teardown.
        SocketActionAndOrderManager.getInstance().onNewOrderAdded();
    }
}
