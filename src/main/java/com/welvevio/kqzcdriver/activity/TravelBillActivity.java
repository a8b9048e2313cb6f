/*
 * Shows the settlement for a finished trip: the fare lines, total, duration and distance, and any
 * arrears. These come from an OrderMoney handed over through static fields by start. When the
 * passenger owes money, the collect button opens a confirm dialog, and its onResult asks the
 * server for payment info for the chosen channel and shows the returned QR code. OK closes the
 * screen and reports RESULT_OK to the caller only once a QR code has been shown. On a destroy that
 * is not a rotation, it clears the static order, closes OrderServiceActivity and posts any queued
 * pending order on RxBus.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.adapter.TravelBillAdapter;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.bean.OrderMoney;
import com.welvevio.kqzcdriver.bean.PayInfo;
import com.welvevio.kqzcdriver.manage.SocketActionAndOrderManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.rxbus.RxBus;
import com.welvevio.kqzcdriver.views.MyConfimDialog;
import com.welvevio.kqzcdriver.views.NoScrollListView;
import com.welvevio.kqzcdriver.views.QrDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 结算界面
 */

public class TravelBillActivity extends BaseActivity implements MyConfimDialog.ButtonClick, QrDialog.CloseListener {


    /**
     * These pay types decide both which controls initViews shows and which channel onResult
     * requests.
     */
    public static final int TYPE_WECHAT_PAY = 0;
    public static final int TYPE_ALIPAY_PAY = 1;
    /**
     * The caller of start gets its result under this code.
     */
    public static final int REQUEST_CODE_BILL = 0x10;
    private static final String TAG = TravelBillActivity.class.getSimpleName();

    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.tv_total)
    TextView total;
    @BindView(R.id.moneyList)
    NoScrollListView moneyList;
    @BindView(R.id.gopay)
    View gopay;
    @BindView(R.id.tv_qianfei)
    TextView qianfei;//欠费
    @BindView(R.id.tv_time_dis) //时长和距离
            TextView time_dis;
    @BindView(R.id.ll_qianfei)
    View qianfeiView;
    private TravelBillAdapter adapter;
    private MyConfimDialog dialog;

    /**
     * Static, set by start before launch and cleared in onDestroy unless a rotation recreates the
     * screen. Brought back in a new process without it, the screen closes.
     */
    private static OrderMoney money;
    /**
     * Set together with money by start and read in initViews. Unlike money, it is never cleared.
     */
    private static int payMode;

    private QrDialog qrDialog;

    /**
     * The order and pay type are stored before the activity is launched, since nothing is passed
     * in the Intent.
     */
    public static void start(BaseActivity act, OrderMoney orderMoney, int payType) {
        money = orderMoney;
        payMode = payType;
        act.startActivityForResult(new Intent(act, TravelBillActivity.class), REQUEST_CODE_BILL);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trip_bill;

    }

    private boolean destroy;

    @Override
    protected void initViews() {
        // In WeChat mode the collect button and its divider are hidden, leaving only OK.
        gopay.setVisibility((payMode == TYPE_WECHAT_PAY) ? View.GONE : View.VISIBLE);
        divider.setVisibility((payMode == TYPE_WECHAT_PAY) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initData(Bundle bundle) {


    }

    @Override
    protected void initTitle() {
        setTitleText("发起收款");
        hideBackButton();
    }

    @Override
    protected void reload() {
        // With no order in the static field, for example after the process was recreated, the
        // screen closes without drawing anything.
        if (money == null) {
            finish();
            return;
        }
        // Names and amounts go into two parallel lists in bill order, so index i of each refers to
        // the same bill.
        List<String> names = new ArrayList<>(money.bills.size());
        List<Float> fees = new ArrayList<>(money.bills.size());
        for (int i = 0; i < money.bills.size(); i++) {
            OrderMoney.Bill bill = money.bills.get(i);
            names.add(bill.name);
            fees.add(bill.amount);
        }

       adapter = new TravelBillAdapter(this, names, fees);
        moneyList.setAdapter(adapter);
        // Arrears are stored as a negative number when owed, and the absolute value is shown;
        // -12.5 is displayed as 12.5. The row is hidden only when the amount is exactly zero.
        qianfei.setText(Math.abs(money.arrearage_amount) + "");
        total.setText(money.amount + "元");
        time_dis.setText(String.format("时长%s分钟 行程%s公里", money.time, "" + money.dis));
        if (money.arrearage_amount == 0) {
            qianfeiView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset here so the fallback in isDestroyed reports a live screen again once it is
        // visible.
        destroy = false;
    }

    @Override
    protected void onDestroy() {
        // A rotation recreates this screen with the same order, so nothing is cleared or started.
        if (isChangingConfigurations()) {
            destroy = true;
            super.onDestroy();
            return;
        }
        // money is cleared before any follow-up work, so a later reload without a new start closes
        // at once. The pending order is polled only after super.onDestroy.
        money = null;
        destroy = true;
        OrderServiceActivity.finishInstance();
        super.onDestroy();
        OrderDetails order = SocketActionAndOrderManager.getInstance().pollPendingOrder();
        if (order != null) {
            RxBus.getInstance().post("START_APPOINTMENT_ORDER", order);
        }
    }

    @OnClick({R.id.gopay, R.id.ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gopay:
                // Only a negative arrears amount counts as owed. Zero or positive just shows a
                // toast.
                if (money.arrearage_amount < 0) {

                    dialog = new MyConfimDialog(this,"乘客欠费，请让乘客支付", TravelBillActivity.this);
                    dialog.show();
                } else {
                    showLongToast("乘客未欠费");
                }
                break;
            case R.id.ok:
                // The caller gets RESULT_OK only if a QR code was shown at some point; otherwise
                // the default result is returned.
                if (qrShown) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
        }
    }

    /**
     * On API 17 and above the framework answer is used. Below that, the destroy flag kept by
     * onResume and onDestroy stands in.
     */
    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        }
        return destroy;
    }

    /**
     * Called by the confirm dialog with the chosen pay type. Any value other than the two known
     * types returns without a request.
     */
    @Override
    public void onResult(final int payType) {
        String payChannel = null;
        if (payType == TYPE_WECHAT_PAY) {
            payChannel = "Wxpay";
        } else if (payType == TYPE_ALIPAY_PAY) {
            payChannel = "Alipay";
        }
        if (payChannel == null) {
            return;
        }
        // The wait dialog cannot be cancelled, so the user must wait for the reply or the error.
        showWaitDialog("正在请求支付信息").setCancelable(false);
        subscription = Network.orderApi().payArrearage(money.id, payChannel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<PayInfo, Void>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideWaitDialog();
                        showLongToast("出现错误请重试");
                    }

                    @Override
                    public void onNext(BaseBean<PayInfo, Void> PayInfo) {
                        handlePayInfo(PayInfo);
                    }

                    private void handlePayInfo(BaseBean<PayInfo, Void> payInfo) {
                        hideWaitDialog();
                        // The confirm dialog is closed only once the reply has arrived. On a
                        // network error it stays open so the user can retry.
                        if (dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        // Code 100 shows the QR for the requested channel. Code 104 with a message
                        // shows the server's own text, and anything else shows a generic error.
                        if (payInfo.code == 100) {
                            if (payType == TYPE_WECHAT_PAY) {
                                showQrDialog(payInfo.data.qr, "让乘客微信扫描二维码完成支付");
                            } else if (payType == TYPE_ALIPAY_PAY) {
                                showQrDialog(payInfo.data.qr, "让乘客支付宝扫描二维码完成支付");
                            }
                        } else if (payInfo.code == 104 && !TextUtils.isEmpty(payInfo.msg)) {
                            showLongToast(payInfo.msg);
                        } else {
                            showLongToast("出现异常请重试");
                        }
                    }
                });
    }

    /**
     * Set once a QR code is shown and never cleared, so closing the QR dialog still lets OK report
     * success.
     */
    private boolean qrShown = false;

    private void showQrDialog(String qr, String hint) {
        qrShown = true;
        qrDialog = new QrDialog(this, qr, hint);
        qrDialog.setCloseListener(this);
        qrDialog.show();

    }

    @Override
    public void onClose() {
        if (qrDialog != null && qrDialog.isShowing()) {
            qrDialog.dismiss();
        }
    }

    /**
     * 返回键不能点击
     */
    @Override
    public void onBackPressed() {

    }
}
