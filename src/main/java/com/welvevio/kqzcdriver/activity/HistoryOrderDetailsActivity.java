/*
 * Shows one past order's time, amount, route, map image and bill lines, and lets the driver
 * collect unpaid fare by QR code. reload() reads order_id from the intent and subscribes
 * detailsObserver, which fills the views through showDetails() when the response code is 100. The
 * pay button opens MyConfimDialog, whose onResult() choice picks Wxpay (0) or Alipay (1), requests
 * a QR code and shows it in a QrDialog. Closing that dialog asks whether the passenger paid. A yes
 * sets payDone, so finish() returns RESULT_OK to the list screen.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.adapter.HistoryOrderDetailsAdapter;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.bean.PayInfo;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.views.MyConfimDialog;
import com.welvevio.kqzcdriver.views.NoScrollListView;
import com.welvevio.kqzcdriver.views.QrDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 历史记录详情
 */
public class HistoryOrderDetailsActivity extends BaseActivity implements MyConfimDialog.ButtonClick, QrDialog.CloseListener {

    /**
     * Holds the bill lines; reload() creates it empty and showDetails() fills it.
     */
    private HistoryOrderDetailsAdapter adapter;

    @BindView(R.id.orderTime)
    TextView orderTime;
    @BindView(R.id.amount)
    TextView amount;
    @BindView(R.id.moneyListView)
    NoScrollListView moneyListView;
    @BindView(R.id.tv_From)
    TextView from;
    @BindView(R.id.tv_End)
    TextView end;
    @BindView(R.id.mapImg)
    ImageView mapImg;
    @BindView(R.id.gopay)
    ImageView gopay;

    /**
     * Read from the order_id extra in reload(); it is also the order id sent to payArrearage.
     */
    private String orderId;
    private MyConfimDialog payConfirmDialog;
    private QrDialog qrDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_details;
    }

    @Override
    protected void initTitle() {
        setTitleText("订单详情");
        showBackButton();
    }

    @Override
    protected void initViews() {
        // show_gopay carries a View visibility constant from the list screen, so it goes straight
        // to setVisibility; without the extra the button stays GONE.
        gopay.setVisibility(getIntent().getIntExtra("show_gopay", View.GONE));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {
        orderId = getIntent().getStringExtra("order_id");
        adapter = new HistoryOrderDetailsAdapter(null, this);
        moneyListView.setAdapter(adapter);
        showWaitDialog("正在得到详情数据...").setCancelable(false);
        // The request runs on the io scheduler and detailsObserver runs on the main thread, where
        // it updates the views.
        subscription = Network.orderApi().getOrderDetail(orderId, "All", null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(detailsObserver);
    }

    private Observer<BaseBean<OrderDetails, Void>> detailsObserver = new Observer<BaseBean<OrderDetails, Void>>() {

        @Override
        public void onNext(BaseBean<OrderDetails, Void> detailsVoidBaseBean) {
            handleDetails(detailsVoidBaseBean);
        }

        @Override
        public void onCompleted() {
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            hideWaitDialog();
            ErrorHandler.handleActivityError(HistoryOrderDetailsActivity.this, HistoryOrderDetailsActivity.class.getSimpleName(), e, true);
        }


        public void handleDetails(BaseBean<OrderDetails, Void> bean) {
            if (bean.code == 100) {
                showDetails(bean.data);
            } else {
                ErrorHandler.handleActivityBeanError(HistoryOrderDetailsActivity.this, HistoryOrderDetailsActivity.class.getSimpleName(), bean);
            }
        }
    };

    private void showDetails(OrderDetails orderDetails) {
        // Formats create_time as month-day hour:minute in the device's default time zone; new Date
        // treats the value as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        orderTime.setText(sdf.format(new Date(orderDetails.order.create_time)));
        // in_amount is shown as is after the ¥ sign, with no rounding or formatting here.
        amount.setText("¥" + orderDetails.order.in_amount);
        adapter.setItems(orderDetails.bill);
        from.setText(orderDetails.order.source);
        end.setText(orderDetails.order.target);
        // The trajectory icon shows while the map_track image loads and also if loading fails.
        Glide.with(this).load(orderDetails.order.map_track).placeholder(R.mipmap.ic_trajectory).error(R.mipmap.ic_trajectory).crossFade().into(mapImg);
    }

    public static float addDecimal(float a, float b) {
        BigDecimal bigDecimal = new BigDecimal(a + "").add(new BigDecimal(b + ""));
        return bigDecimal.floatValue();
    }

    /**
     * Set only when the driver confirms payment in the dialog from onClose(); finish() reads it to
     * choose the result.
     */
    private boolean payDone = false;

    @OnClick(R.id.gopay)
    public void onViewClicked() {
        payConfirmDialog = new MyConfimDialog(this, "乘客欠费，请让乘客支付", this);
        payConfirmDialog.show();
    }

    @Override
    public void onResult(final int choice) {
        String payType = null;
        if (choice == 0) {
            payType = "Wxpay";
        } else if (choice == 1) {
            payType = "Alipay";
        }
        if (payType != null) {
            showWaitDialog("正在请求支付信息").setCancelable(false);
            subscription = Network.orderApi().payArrearage(orderId, payType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseBean<PayInfo, Void>>() {
                @Override
                public void onNext(BaseBean<PayInfo, Void> bean) {
                    handlePayInfo(bean);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    hideWaitDialog();
                    showLongToast("出现错误请重试");
                }

                public void handlePayInfo(BaseBean<PayInfo, Void> result) {
                    // The wait dialog closes on every response before the code is checked;
                    // onCompleted does nothing, so this and onError are where it is hidden.
                    hideWaitDialog();
                    if (result.code == 100) {
                        // choice is final and captured, so the QR prompt names the method that was
                        // requested.
                        if (choice == 0) {
                            showQrDialog(result.data.qr, "让乘客微信扫描二维码完成支付");
                        } else if (choice == 1) {
                            showQrDialog(result.data.qr, "让乘客支付宝扫描二维码完成支付");
                        }
                    } else if (result.code == 104 && !TextUtils.isEmpty(result.msg)) {
                        showLongToast(result.msg);
                    } else {
                        showLongToast("出现异常请重试");
                    }
                }
            });
        }
    }

    /**
     * base64QrCode goes to QrDialog unchanged, and this activity registers as its close listener
     * so QrDialog can call onClose().
     */
    private void showQrDialog(String base64QrCode, String msg) {
        qrDialog = new QrDialog(this, base64QrCode, msg);
        qrDialog.setCloseListener(this);
        qrDialog.show();
    }

    @Override
    public void onClose() {
        // Asks only while the QR dialog is still showing, and the question can't be cancelled.
        // Confirming payment dismisses the QR and pay-choice dialogs and sets payDone. The other
        // button dismisses only the QR dialog, so the pay-choice dialog stays open for another
        // method.
        if (qrDialog != null && qrDialog.isShowing()) {
            DialogHelp.createCustomDialog(this, "乘客是否支付成功？", "支付成功", "更改支付方式", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    qrDialog.dismiss();
                    if (payConfirmDialog != null && payConfirmDialog.isShowing()) {
                        payConfirmDialog.dismiss();
                    }
                    payDone = true;
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    qrDialog.dismiss();
                }
            }).show().setCancelable(false);
        }
    }

    @Override
    public void finish() {
        // RESULT_OK makes HistoryOrderActivity reload its list from page 1; without a confirmed
        // payment no result is set, and the list is not reloaded.
        if (payDone) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
