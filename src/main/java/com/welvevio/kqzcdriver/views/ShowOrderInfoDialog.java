/*
 * Presents one incoming order and sends the driver's response to the server. onCreate picks a path
 * from the order type and the auto-accept settings: a hidden auto-accept after 500 ms, an
 * appointment view with a rush button that closes itself after 10 seconds, or a normal view with
 * accept and reject buttons whose timer sends "Timeout". Server calls go through sendOrderAction
 * or rushOrder, share the requestInProgress guard, and report back on the main thread through two
 * observer fields, which mostly end in dismiss(). setOrderDetails and setActivity must run before
 * show(), and dismiss() resets the static and application-wide state the other paths set.
 */
package com.welvevio.kqzcdriver.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.AppoRushSucessActivity;
import com.welvevio.kqzcdriver.activity.BaseActivity;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.CarPositionInfo;
import com.welvevio.kqzcdriver.bean.HandlerOrderResultBean;
import com.welvevio.kqzcdriver.bean.LatLngAndTime;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.AudioPlayManager;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.manage.SocketActionAndOrderManager;
import com.welvevio.kqzcdriver.manage.ToastManager;
import com.welvevio.kqzcdriver.manage.UserSetDataManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.rxbus.RxBus;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.OrderUtils;
import com.welvevio.kqzcdriver.utils.TTSController;
import com.tencent.bugly.crashreport.CrashReport;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShowOrderInfoDialog extends Dialog implements View.OnClickListener {


    /**
     * Log tag, also passed to ErrorHandler by both response observers.
     */
    public static final String TAG = ShowOrderInfoDialog.class.getSimpleName();

    private BaseActivity activity;

    private OrderDetails orderDetails;

    /**
     * Static, so other code can read the order on screen; each setOrderDetails overwrites it with
     * the newest order and dismiss() sets it to null, which turns any later sendOrderAction from
     * this dialog into a plain dismiss.
     */
    public static String currentOrderId;

    private Subscription requestSubscription;
    /**
     * Holds whichever timer the shown layout started, the normal timeout or the 10-second
     * appointment close; onClick and dismiss() cancel it, and the auto-accept timer is never
     * stored here.
     */
    private Subscription timeoutSubscription;

    private TextView appoStartAddressView;
    private TextView appoEndAddressView;
    private TextView orderTimeView;
    private TextView orderAmountView;
    private ImageView rushOrderView;
    private View appoOrderInfoLayout;
    private TextView appoDistAlertView;
    private TextView appoDistView;

    private TextView startAddressView;
    private TextView endAddressView;

    private View orderLayout;

    /**
     * Set in onCreate rather than the constructor, so dismissCurrent() reaches the most recently
     * created dialog; dismiss() does not clear it, and a repeated dismiss() on it returns early
     * through the dismissed flag.
     */
    public static ShowOrderInfoDialog currentInstance;

    private boolean socketResumable = true; // socket是否可以恢复

    private boolean autoAccepted = false; // 记录是否自动接单,自动接单成功后需要及时播报


    /**
     * Every constructor sets MyApplication.orderDialogShowing, and dismiss() sets it back to false.
     */
    public ShowOrderInfoDialog(@NonNull Context context) {
        super(context);
        MyApplication.orderDialogShowing = true;
    }

    public ShowOrderInfoDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        MyApplication.orderDialogShowing = true;
    }

    protected ShowOrderInfoDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        MyApplication.orderDialogShowing = true;
    }

    public static void dismissCurrent() {
        if (currentInstance != null) {
            currentInstance.dismiss();
        }
    }

    /**
     * Must be called before show(): onCreate and every server call read orderDetails, and the
     * static currentOrderId set here is the id the buttons and timers actually send.
     */
    public void setOrderDetails(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
        currentOrderId = orderDetails.order.id;
    }

    /**
     * Needed before any server call, since the wait dialog, error handling and the success screen
     * all go through this activity.
     */
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    private TextView distanceView;
    private View distanceLayout;
    private View rewardLayout;
    private TextView rewardNumView;
    private View topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must follow setContentView, because it looks its views up in this layout.
        setContentView(R.layout.activity_show_order);
        currentInstance = this;
        bindViews();
        boolean isOfflineMode = AppCacheManager.getInstance().isOfflineMode();
        // 指派订单: 满足条件时直接接单, 否则按普通订单显示
        if (orderDetails.order.type.equals("07")) {
            // For type "07", offline mode accepts at once with no layout shown and autoAccepted
            // left false; otherwise the type is rewritten to "02" so the order falls through to
            // the checks below, and the "07" announcement after acceptance is then skipped.
            if (isOfflineMode) {
                scheduleAutoAccept(false);
                return;
            } else {
                orderDetails.order.type = "02";
            }
        }

        // Type "06" always gets the appointment view, whatever the auto-accept settings. Any other
        // type is auto-accepted only when the setting is on, offline mode holds and 0 < dist <
        // distance setting × 1000; e.g. a setting of 3 accepts dist 2500 but shows dist 3000 or 0
        // as a normal order.
        if (orderDetails.order.type.equals("06")) {
            showAppointmentOrder();
        } else if (!(UserSetDataManager.getInstance().isAutoAcceptOrder()
                && orderDetails.order.dist < UserSetDataManager.getInstance().getAutoAcceptDistance() * 1000
                && orderDetails.order.dist > 0 && isOfflineMode)) {
            // 不在自动接单的距离内也进行提示
            showNormalOrder();
            // Only the normal-order branch sends this local broadcast; the appointment and
            // auto-accept paths do not.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.kqzcdriver.move_to_front"));
        } else {
            scheduleAutoAccept(true);
        }
    }

    /**
     * Passing false leaves autoAccepted as it was. The subscription is not kept, so onClick
     * and dismiss() do not cancel it; it ends when it sends "Accept" or on an error that
     * dismisses.
     */
    private void scheduleAutoAccept(boolean autoAccepted) {
        if (autoAccepted) {
            this.autoAccepted = true;
        }
        // The delayed call reads currentOrderId when it fires, so if dismiss() ran in the meantime
        // the id is null and sendOrderAction only calls dismiss() again, which the dismissed flag
        // ignores.
        Observable.timer(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        handleTick(tick);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                    }

                    public void handleTick(Long tick) {
                        sendOrderAction(currentOrderId, "Accept");
                    }
                });
    }

    /**
     * Looks every view up once; the order and appointment layouts start hidden so only the one the
     * chosen path reveals is seen, and the auto-accept path leaves both hidden.
     */
    private void bindViews() {
        appoStartAddressView = (TextView) findViewById(R.id.startAddressForAppo);
        appoEndAddressView = (TextView) findViewById(R.id.endAddressForAppo);
        orderTimeView = (TextView) findViewById(R.id.orderTime);
        orderAmountView = (TextView) findViewById(R.id.orderAmount);

        appoDistAlertView = (TextView) findViewById(R.id.appoDistAlert);
        appoDistView = (TextView) findViewById(R.id.appoDist);

        rushOrderView = (ImageView) findViewById(R.id.rushOrder);
        appoOrderInfoLayout = findViewById(R.id.appoOrderInfo);

        startAddressView = (TextView) findViewById(R.id.startAddress);
        endAddressView = (TextView) findViewById(R.id.endAddress);

        orderLayout = findViewById(R.id.orderLayout);

        distanceLayout = findViewById(R.id.distanceView);
        distanceView = (TextView) findViewById(R.id.distance);
        rewardLayout = findViewById(R.id.rewardView);
        rewardNumView = (TextView) findViewById(R.id.rewardNum);
        topLayout = findViewById(R.id.topView);

        // All three buttons share onClick, which tells them apart by view id.
        rushOrderView.setOnClickListener(this);
        findViewById(R.id.accept).setOnClickListener(this);
        findViewById(R.id.reject).setOnClickListener(this);


        orderLayout.setVisibility(View.GONE);
        appoOrderInfoLayout.setVisibility(View.GONE);
    }

    private void showNormalOrder() {

        AudioPlayManager.getInstance(MyApplication.getAppContext()).playSound(2);
        if (orderDetails.order.dist > 0) {
            topLayout.setVisibility(View.VISIBLE);
            // Distance is divided by 1000 and cut, not rounded, to one decimal: dist 2567 gives
            // 2.567f, then 2.5. Passing through String.valueOf keeps BigDecimal from seeing the
            // float's long binary expansion.
            float km = (float) orderDetails.order.dist / 1000;
            BigDecimal decimal = new BigDecimal(String.valueOf(km));
            distanceView.setText(String.valueOf(decimal.setScale(1, BigDecimal.ROUND_DOWN).floatValue()));

            // The reward row needs both city settings present and a positive award_amount; the
            // amount is shown with two decimals after the currency sign, so 5 becomes 5.00.
            if (AppCacheManager.getInstance().getCitySetData() == null) {
                rewardLayout.setVisibility(View.GONE);
            } else {
                if (orderDetails.order.award_amount <= 0) {
                    rewardLayout.setVisibility(View.GONE);
                } else {
                    rewardLayout.setVisibility(View.VISIBLE);
                    rewardNumView.setText(String.format("\uffe5%.2f", orderDetails.order.award_amount));
                }
            }
        } else {
            // Without a positive distance the whole top strip, reward included, is hidden.
            topLayout.setVisibility(View.GONE);
        }
        // Waits wait_handle_timeout seconds from the global data, or 20 seconds when that data is
        // missing.
        long timeout = AppCacheManager.getInstance().getGlobalData(false) == null ? 20 : AppCacheManager.getInstance().getGlobalData(false).wait_handle_timeout;
        // When this timer fires, "Timeout" is sent to the server instead of closing locally, and
        // the response branch for "Timeout" clears the handled id before dismissing; onError here
        // dismisses at once.
        timeoutSubscription = Observable.timer(timeout, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        handleTimeout(aLong);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        e.printStackTrace();
                    }

                    public void handleTimeout(Long aLong) {
                        sendOrderAction(currentOrderId, "Timeout");
                    }
                });
        orderLayout.setVisibility(View.VISIBLE);
        startAddressView.setText(orderDetails.order.source);
        endAddressView.setText(orderDetails.order.target);

    }

    private void showAppointmentOrder() {
        // Unlike the normal view, no sound is played through AudioPlayManager; a fixed prompt is
        // spoken instead.
        TTSController.getInstance(MyApplication.getAppContext()).speak("您有新的预约订单");
        appoOrderInfoLayout.setVisibility(View.VISIBLE);


        appoStartAddressView.setText(orderDetails.order.source);
        appoEndAddressView.setText(orderDetails.order.target);
        String formatDay = OrderUtils.formatDayLabel(orderDetails.order.pre_time);
        String formatTime = OrderUtils.formatTime(orderDetails.order.pre_time);
        String dayWithTime = formatDay + " " + formatTime;
        orderTimeView.setText(dayWithTime);
        // pre_amount is appended as it is, without the two-decimal formatting the reward gets.
        orderAmountView.setText("\uffe5" + orderDetails.order.pre_amount);
        // Same truncation as the normal view, using dist / 1000f: 1250 gives 1.2. With no positive
        // distance both the value and its label are hidden, and rushOrder later checks that
        // visibility to decide whether to pass a distance on.
        if (orderDetails.order.dist > 0) {
            BigDecimal decimal = new BigDecimal(String.valueOf(orderDetails.order.dist / 1000f));
            appoDistView.setText(decimal.setScale(1, BigDecimal.ROUND_DOWN).floatValue() + "公里");
        } else {
            appoDistView.setVisibility(View.GONE);
            appoDistAlertView.setVisibility(View.GONE);
        }

        // A fixed 10-second timer that only closes the dialog; no "Timeout" is sent for
        // appointment orders, and onError here does not dismiss.
        timeoutSubscription = Observable.timer(10L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        handleTimeout(aLong);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    public void handleTimeout(Long aLong) {
                        dismiss();
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Cancelling the timer first keeps it from firing a second action while the chosen request
        // is running.
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
            timeoutSubscription.unsubscribe();
        }
        switch (v.getId()) {

            case R.id.rushOrder:
                rushOrder();
                break;

            case R.id.reject:
                sendOrderAction(currentOrderId, "Reject");
                break;
            case R.id.accept:
                sendOrderAction(currentOrderId, "Accept");
                break;
        }
    }

    /**
     * Shared by sendOrderAction and rushOrder so only one request runs at a time; it is set before
     * the request and cleared in every observer callback and catch block.
     */
    private boolean requestInProgress = false;

    private void sendOrderAction(String orderId, String action) {
        // An empty id means the dialog was already dismissed or never got an order, so there is
        // nothing to send.
        if (TextUtils.isEmpty(orderId)) {
            dismiss();
            return;
        }
        // A second call while a request runs, such as a double tap or the timeout racing a tap, is
        // dropped without feedback.
        if (requestInProgress) return;
        requestInProgress = true;
        try {
            CarPositionInfo carPositionInfo = CarPositionManager.getInstance().getPosition();
            // Only Accept and Reject show a blocking wait dialog; a Timeout request runs without
            // one, though onCompleted or onError still calls hideWaitDialog.
            if ("Accept".equalsIgnoreCase(action)) {
                activity.showWaitDialog("正在接受订单...").setCancelable(false);
            } else if ("Reject".equalsIgnoreCase(action)) {
                activity.showWaitDialog("正在拒绝订单...").setCancelable(false);
            }

            // Sends the current position together with the order's award amount and distance; the
            // result arrives on the main thread at orderActionObserver.
            requestSubscription = Network.orderApi().handleOrder(orderId, action, carPositionInfo.lat, carPositionInfo.lng,
                    orderDetails.order.award_amount, orderDetails.order.dist)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(orderActionObserver);
        } catch (Exception e) {
            // Any exception while building the request, for example from reading the position,
            // undoes the guard and wait dialog, tells the driver, closes the dialog and reports
            // the exception.
            requestInProgress = false;
            if (activity != null) activity.hideWaitDialog();
            ToastManager.getInstance().showToast("出现未知错误");
            dismiss();
            CrashReport.postCatchedException(e);
        }
    }

    private Observer<BaseBean<HandlerOrderResultBean, LatLngAndTime>> orderActionObserver = new Observer<BaseBean<HandlerOrderResultBean, LatLngAndTime>>() {

        @Override
        public void onNext(BaseBean<HandlerOrderResultBean, LatLngAndTime> resultBaseBean) {
            handleResult(resultBaseBean);
        }

        // Completion and error both clear the guard, stop the order sound and hide the wait
        // dialog; onError does not call dismiss(), so the dialog stays open after a failed
        // request.
        @Override
        public void onCompleted() {
            requestInProgress = false;
            AudioPlayManager.getInstance(MyApplication.getAppContext()).stopSound();
            activity.hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            requestInProgress = false;
            activity.hideWaitDialog();
            AudioPlayManager.getInstance(MyApplication.getAppContext()).stopSound();
            e.printStackTrace();
            ErrorHandler.handleActivityError(activity, TAG, e, false);
        }

        public void handleResult(BaseBean<HandlerOrderResultBean, LatLngAndTime> resultBaseBean) {
            requestInProgress = false;
            // Code 100 is the success branch; anything else goes to ErrorHandler and closes the
            // dialog.
            if (resultBaseBean.code == 100) {
                if (resultBaseBean.time > 0) {
                    // Stores the server time together with the elapsed-realtime clock read at the
                    // same moment, so the two values refer to the same instant.
                    AppCacheManager.getInstance().setServerTime(resultBaseBean.time);
                    AppCacheManager.getInstance().setSyncElapsedTime(SystemClock.elapsedRealtime());
                }
                // A success without data or without an action is reported and returns without
                // dismissing, leaving the dialog up.
                if (resultBaseBean.data == null) {
                    CrashReport.postCatchedException(new Throwable("waitOrderFragment handlerOrderState basebean data is null"));
                    return;
                }
                if (TextUtils.isEmpty(resultBaseBean.data.action)) {
                    CrashReport.postCatchedException(new Throwable("waitOrderFragment handlerOrderState basebean action data is null"));
                    return;
                }
                String action = resultBaseBean.data.action;
                LogUtils.logError(TAG, "handlerOrderAction:" + action);
                if (action.equalsIgnoreCase("Accept")) {
                    // The type can still be "07" here only on the offline auto-accept path, since
                    // onCreate rewrites it otherwise.
                    if (orderDetails.order.type.equals("07")) {
                        TTSController.getInstance(MyApplication.getAppContext()).speak("从" +
                                orderDetails.order.source +
                                "到" + orderDetails.order.target
                                + "的指派订单接单成功，请尽快接送乘客");
                    }

                    if (autoAccepted) {
                        // Here the distance is rounded, not truncated: dist 2567 becomes "2.6",
                        // where the normal view shows 2.5.
                        float km = ((float) orderDetails.order.dist) / 1000;
                        String distText = String.format("%.1f", km);
                        String alertStr = "您有新的订单，从" +
                                orderDetails.order.source +
                                "到" + orderDetails.order.target + "，距离乘客" + distText + "公里，请尽快接送乘客";
                        TTSController.getInstance(MyApplication.getAppContext()).speak(alertStr);
                    }
                    // 所有的订单都需要判断有没有接到订单
                    if (TextUtils.isEmpty(MyApplication.orderId) && !AppCacheManager.getInstance().hasTravelBillActivity()) { // 没有接到其他订单
                        // With no current order and no travel bill screen, the order is handed on
                        // through RxBus and socketResumable is cleared so dismiss() skips
                        // onNewOrderAdded; otherwise the order is queued as pending and dismiss()
                        // still notifies the socket manager.
                        activity.hideWaitDialog();
                        orderLayout.setVisibility(View.GONE);
                        // socket不用再恢复
                        socketResumable = false;

                        RxBus.getInstance().post("START_APPOINTMENT_ORDER", orderDetails);
                        dismiss();
                    } else {
                        SocketActionAndOrderManager.getInstance().addPendingOrder(orderDetails);
                        dismiss();
                    }

                } else if (action.equalsIgnoreCase("Reject")) {
                    dismiss();
                } else if (action.equalsIgnoreCase("Timeout")) {
                    // removeHandledId must run before dismiss(), because dismiss() sets
                    // currentOrderId to null.
                    SocketActionAndOrderManager.getInstance().removeHandledId(currentOrderId);
                    dismiss();
                } else {
                    // An unrecognised action is logged and reported, and the dialog closes as for
                    // the other actions.
                    LogUtils.logError(TAG, action);
                    CrashReport.postCatchedException(new Throwable("handlerOrderState action is no know"));
                    dismiss();
                }

            } else {
                ErrorHandler.handleActivityBeanError(activity, TAG, resultBaseBean);
                dismiss();
            }
        }
    };

    /**
     * Accepts an appointment order through its own endpoint, which takes longitude before
     * latitude, the reverse of handleOrder; it does not pass through sendOrderAction, so the
     * empty-id check there does not apply.
     */
    private void rushOrder() {
        try {
            if (requestInProgress) return;
            requestInProgress = true;
            activity.showWaitDialog("正在接受订单...").setCancelable(false);
            CarPositionInfo carPositionInfo = CarPositionManager.getInstance().getPosition();
            requestSubscription = Network.orderApi().acceptAppointmentOrder(currentOrderId,
                    carPositionInfo.lng, carPositionInfo.lat)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rushOrderObserver);
        } catch (Exception e) {
            // On an exception the dialog is left open, but the application flags that dismiss()
            // would reset are reset here directly.
            requestInProgress = false;
            if (activity != null) activity.hideWaitDialog();
            CrashReport.postCatchedException(e);
            MyApplication.orderDialogShowing = false;
            MyApplication.retryCount = 0;
        }
    }

    /**
     * Unlike orderActionObserver, onCompleted here only clears the guard; each branch of
     * handleResult hides the wait dialog itself.
     */
    private Observer<BaseBean> rushOrderObserver = new Observer<BaseBean>() {
        @Override
        public void onNext(BaseBean resultBaseBean) {
            handleResult(resultBaseBean);
        }

        @Override
        public void onCompleted() {
            requestInProgress = false;
        }

        @Override
        public void onError(Throwable e) {
            requestInProgress = false;
            // ErrorHandler gets true here, where orderActionObserver passes false, and the dialog
            // is closed after any failed rush request.
            ErrorHandler.handleActivityError(activity, TAG, e, true);
            activity.hideWaitDialog();
            dismiss();
        }

        public void handleResult(BaseBean resultBaseBean) {
            requestInProgress = false;
            if (resultBaseBean.code == 100) {
                activity.hideWaitDialog();
                // On success a sound plays and the success screen opens with the addresses, amount
                // and formatted time; the distance text goes along only when the appointment view
                // showed it.
                AudioPlayManager.getInstance(MyApplication.getAppContext()).playSound(8);
                Intent intent = new Intent(activity, AppoRushSucessActivity.class);
                if (appoDistView.getVisibility() == View.VISIBLE) {
                    intent.putExtra("appo_dist", "距您" + appoDistView.getText().toString());
                }
                intent.putExtra("start_address", orderDetails.order.source);
                intent.putExtra("end_address", orderDetails.order.target);
                intent.putExtra("order_amount", "\uffe5" + orderDetails.order.pre_amount);
                String formatDay = OrderUtils.formatDayLabel(orderDetails.order.pre_time);
                String formatTime = OrderUtils.formatTime(orderDetails.order.pre_time);
                String dayWithTime = formatDay + " " + formatTime;
                intent.putExtra("order_time", dayWithTime);
                activity.startActivity(intent);
                socketResumable = false; // 不需要再恢复
                dismiss();

            } else if (resultBaseBean.code == 104) {
                // For code 104 the err value picks a fixed message, and unlisted values show the
                // server's msg when it is not empty; every branch then hides the wait dialog and
                // closes the dialog.
                switch (resultBaseBean.err) {
                    case 9000:
                    case 9001:
                        ToastManager.getInstance().showToast("处理异常，请稍后重试");
                        break;
                    case 9002:
                    case 9004:
                        ToastManager.getInstance().showLongToast("订单正在处理中,请刷新数据");
                        break;
                    case 9003:
                        ToastManager.getInstance().showLongToast("其他司机已结单");
                        break;
                    default:
                        if (!TextUtils.isEmpty(resultBaseBean.msg))
                            ToastManager.getInstance().showLongToast(resultBaseBean.msg);
                        break;
                }
                activity.hideWaitDialog();
                dismiss();
            } else {
                ErrorHandler.handleActivityBeanError(activity, TAG, resultBaseBean);
                activity.hideWaitDialog();
                dismiss();
            }
        }
    };

    /**
     * Keeps dismiss() from running its cleanup twice per showing; onStart clears it so a dialog
     * shown again can be dismissed again.
     */
    private boolean dismissed = false;

    @Override
    protected void onStart() {
        super.onStart();
        dismissed = false;
    }

    @Override
    public void dismiss() {
        if (dismissed) return;
        dismissed = true;
        // If super.dismiss() throws, the exception is reported, but the finally block still runs
        // before the return, so the cleanup happens either way.
        try {
            super.dismiss();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            return;
        } finally {
            // Only the timeout timer is cancelled here; requestSubscription is not unsubscribed.
            if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
                timeoutSubscription.unsubscribe();
            }
            AudioPlayManager.getInstance(MyApplication.getAppContext()).stopSound();
            currentOrderId = null;
            MyApplication.orderDialogShowing = false;
            MyApplication.retryCount = 0;
            // socketResumable stays true unless an accept or rush succeeded, so every other close
            // tells the socket manager it can move on.
            if (socketResumable)
                SocketActionAndOrderManager.getInstance().onNewOrderAdded();
        }

    }

}
