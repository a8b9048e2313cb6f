/*
 * Shows an order-cancelled dialog with the order's start and end addresses. While it is created,
 * it clears the application's current order, stops speech and plays a sound.
 * MyApplication.isCancelDialogShowing is set to true in each constructor. It goes back to false in
 * dismiss, or in onCreate if setup fails. On dismiss, the next pending order is taken from
 * SocketActionAndOrderManager and posted on RxBus as START_APPOINTMENT_ORDER. setAddresses must
 * run before the dialog is first shown, because onCreate copies the fields into the views only
 * once.
 */
package com.welvevio.kqzcdriver.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.manage.AudioPlayManager;
import com.welvevio.kqzcdriver.manage.SocketActionAndOrderManager;
import com.welvevio.kqzcdriver.rxbus.RxBus;
import com.welvevio.kqzcdriver.utils.TTSController;
import com.tencent.bugly.crashreport.CrashReport;

public class CancelOrderAlertDialog extends Dialog implements View.OnClickListener {

    private String startAddress;
    private String endAddress;

    private TextView startAddressView;
    private TextView endAddressView;

    // the application-wide flag marks this dialog as showing until it is dismissed
    public CancelOrderAlertDialog(@NonNull Context context) {
        super(context);
        MyApplication.isCancelDialogShowing=true;
    }

    public CancelOrderAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        MyApplication.isCancelDialogShowing=true;
    }

    protected CancelOrderAlertDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        MyApplication.isCancelDialogShowing=true;
    }

    /**
     * The values are read only in onCreate, so calling this after the dialog has been created does
     * not update the views.
     */
    public void setAddresses(String start, String end) {
        startAddress = start;
        endAddress = end;
    }

    /**
     * This works only after onCreate has set the content view; before that, findViewById finds no
     * view and this call throws.
     */
    public void showBackButton() {
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        findViewById(R.id.title_back).setVisibility(View.INVISIBLE);
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.title_name)).setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order_alert);

        try{
            hideBackButton();
            setTitleText("订单已取消");
            startAddressView = (TextView) findViewById(R.id.startAddress);
            endAddressView = (TextView) findViewById(R.id.endAddress);

            startAddressView.setText(startAddress);
            endAddressView.setText(endAddress);
            // Resets the shared order state: order state 0 and an empty id, so other code sees no
            // current order.
            MyApplication.orderState = 0;
            MyApplication.orderId = "";
            TTSController.getInstance(MyApplication.getInstance()).stop();
            AudioPlayManager.getInstance(MyApplication.getInstance()).playSound(6);
            findViewById(R.id.iKnow).setOnClickListener(this);

        }catch (Exception e){
            // Clears the flag so that a failed setup does not leave it stuck at true.
            MyApplication.isCancelDialogShowing=false;
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // The single "iKnow" button goes through the overridden dismiss, so the flag reset and the
        // pending-order hand-off also happen here.
        dismiss();
    }

    /**
     * The finally block runs even when super.dismiss throws. So the flag is always reset and a
     * queued order is still passed on. A null poll result means no order is waiting, and nothing
     * is posted.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        }catch (Exception e){
            CrashReport.postCatchedException(e);
        }finally {
            MyApplication.isCancelDialogShowing=false;
            OrderDetails order = SocketActionAndOrderManager.getInstance().pollPendingOrder();
            if (order != null) {
                RxBus.getInstance().post("START_APPOINTMENT_ORDER", order);
            }
        }
    }
}
