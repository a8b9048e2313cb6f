/*
 * Shows the driver's appointment orders as a paged, pull-to-refresh list, and lets the driver call
 * the passenger, accept (rob) an order or start one. reload resets paging, and requestOrders
 * fetches the next page. orderListObserver then fills the adapter, toggles the empty view and
 * moves page back by one on failure. Accepting goes through robOrder and robOrderObserver, which
 * reload or refresh the list depending on the server code; starting goes through startOrder, which
 * posts the order on the RxBus and closes the screen. Two RxBus registrations remove cancelled
 * orders and refresh on new ones, and onDestroy unregisters both.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.adapter.AppointmentOrderAdapter;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.AppointmentOrderBean;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.CarPositionInfo;
import com.welvevio.kqzcdriver.bean.HandlerOrderResultBean;
import com.welvevio.kqzcdriver.bean.LatLngAndTime;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.rxbus.RxBus;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.TDevice;
import com.welvevio.kqzcdriver.utils.TTSController;
import com.welvevio.kqzcdriver.views.ScrollChildSwipeRefreshLayout;
import com.welvevio.kqzcdriver.views.loadmorelistview.LoadMoreListView;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppointmentOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.LoadListener {

    /**
     * Tag passed to ErrorHandler with each failure reported from this screen.
     */
    public static final String tag = AppointmentOrderActivity.class.getSimpleName();

    private LoadMoreListView orderList;
    private AppointmentOrderAdapter adapter;
    private View emptyView;
    private TextView alertText;
    private ScrollChildSwipeRefreshLayout refreshLayout;

    private Observable<String> orderCancelObservable;
    private Observable<String> newOrderObservable;

    /**
     * Set when a list request errors and cleared by a code-100 response; the empty view retries
     * only while it is true.
     */
    private boolean loadFailed = false;
    /**
     * The alert text the layout starts with, saved in initViews so that a successful load can
     * restore it after onError has replaced it with the retry prompt.
     */
    private CharSequence emptyText;
    /**
     * The current page request, kept apart from subscription so that reload can cancel a page
     * still in flight before starting again from page 1.
     */
    private Subscription loadSubscription;
    /**
     * Number of the page last requested, counted from 1: reload sets it to 0 and requestOrders
     * increments it before sending, so the first request asks for page 1.
     */
    private int page = 0;
    private int pageSize = 20;

    /**
     * Handles each page of the list. A code-100 response replaces the adapter's rows on page 1 and
     * appends them on later pages. Any other code, or an error, moves page back by one so the next
     * load asks for the same page again. For example, if page 2 fails, page drops to 1 and the
     * next onLoadMore requests page 2 again.
     */
    private Observer<BaseBean<Void, AppointmentOrderBean>> orderListObserver = new Observer<BaseBean<Void, AppointmentOrderBean>>() {

        @Override
        public void onNext(BaseBean<Void, AppointmentOrderBean> aBean) {
            handleOrderResult(aBean);
        }

        @Override
        public void onCompleted() {

            // Runs after onNext when the request succeeds; it stops the wait dialog, the load-more
            // footer and the refresh spinner, and shows the empty view only when the adapter has
            // no rows.
            hideWaitDialog();
            orderList.loadComplete(true);
            refreshLayout.setRefreshing(false);

            if (adapter.isEmpty()) {
                showEmptyView();
            } else {
                hideEmptyView();
            }

        }

        @Override
        public void onError(Throwable e) {

            // Rx delivers either onError or onCompleted, never both, so this path has to stop the
            // footer and spinner and set the empty view itself.
            loadFailed = true;
            orderList.loadComplete(false);
            refreshLayout.setRefreshing(false);
            alertText.setText("加载失败，点击重新加载");

            if (adapter.isEmpty()) {
                showEmptyView();
            } else {
                hideEmptyView();
            }

            /* 加载失败重置页码 */
            page--;

            ErrorHandler.handleActivityError(AppointmentOrderActivity.this, tag, e, true);

        }

        public void handleOrderResult(BaseBean<Void, AppointmentOrderBean> aBean) {

            if (aBean.code == 100) {

                loadFailed = false;
                alertText.setText(emptyText);

                if (page == 1) {
                    adapter.setOrders(aBean.datas);
                } else {
                    adapter.addOrders(aBean.datas);
                }

                /* 如果返回条数小于每页条数，说明没有更多了 */
                if (aBean.datas.size() < pageSize) {
                    // For example, 15 rows against a pageSize of 20 turns paging off until reload
                    // turns it back on; a page of exactly 20 leaves it on, so the next request may
                    // return zero rows.
                    orderList.setLoadMore(false);
                }

            } else {
                page--;
                ErrorHandler.handleActivityBeanError(AppointmentOrderActivity.this, tag, aBean);
            }

        }

    };

    /**
     * Handles the accept request: code 100 reloads from page 1, code 104 refreshes and picks a
     * toast by err, and any other code refreshes and passes the bean to ErrorHandler. The wait
     * dialog shown by robOrder is hidden in onCompleted.
     */
    private Observer<BaseBean> robOrderObserver = new Observer<BaseBean>() {

        @Override
        public void onNext(BaseBean aBean) {
            handleRobResult(aBean);
        }

        @Override
        public void onCompleted() {
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(AppointmentOrderActivity.this, tag, e, false);
        }

        public void handleRobResult(BaseBean aBean) {

            /* 抢单成功，重新加载 */
            if (aBean.code == 100) {
                reload();
            } else if (aBean.code == 104) {

                /* 抢单操作失败，刷新数据 */
                onRefresh();

                // Known err values map to fixed messages; any other err shows the server's msg,
                // but only when msg is not empty.
                switch (aBean.err) {

                    case 9000:
                    case 9001:
                        showLongToast("处理异常，请稍后重试");
                        break;

                    case 9002:
                    case 9004:
                        /* 订单处理中 */
                        showShortToast("订单正在处理中,请刷新数据");
                        break;

                    case 9003:
                        showShortToast("其他司机已结单");
                        break;

                    default:
                        if (!TextUtils.isEmpty(aBean.msg)) {
                            showShortToast(aBean.msg);
                        }
                        break;

                }

            } else {
                onRefresh();
                ErrorHandler.handleActivityBeanError(AppointmentOrderActivity.this, tag, aBean);
            }
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appointment_order;
    }

    @Override
    protected void initTitle() {
        showBackButton();
        setTitleText("预约订单");
        // The complete button opens the history list through complete.
        setCompleteText("历史订单");
        showCompleteButton();
    }

    @Override
    protected void initViews() {

        orderList = (LoadMoreListView) findViewById(R.id.orderList);
        // Paging is on from the start; each load-more event calls requestOrders for the next page.
        orderList.setLoadMore(true);
        orderList.setLoadListener(this);
        // The adapter starts with no orders; the first reload, run by BaseActivity.onCreate after
        // initViews, fills it.
        adapter = new AppointmentOrderAdapter(this, null);
        adapter.setItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps are ignored while a refresh runs, because a page-1 result replaces the
                // adapter's rows and the tapped position could then point at another order.
                if (refreshLayout.isRefreshing()) {
                    showShortToast("正在刷新数据，请稍后");
                    return;
                }

                // Each clickable row view carries its list position as an Integer tag; the cast
                // fails for any other tag type.
                int position = (int) v.getTag();

                switch (v.getId()) {

                    case R.id.call:
                        /* 打电话给客户 */
                        TDevice.callPhone(AppointmentOrderActivity.this, adapter.getOrder(position).order.mobile);
                        break;

                    case R.id.startService:
                        /* 开始预约单 */
                        if (!MyApplication.driverOnline) {
                            showLongToast("请先出车");
                            break;
                        }

                        OrderDetails details = new OrderDetails();
                        // details.order is the adapter's own object, so its state is set to
                        // "Go" only once the server has accepted the change.
                        details.order = adapter.getOrder(position).order;
                        details.passenger = adapter.getOrder(position).passenger;
                        startOrder(details);
                        break;

                    case R.id.robOrder:
                        /* 抢单 */
                        robOrder(position);
                        break;

                }

            }

        });
        orderList.setAdapter(adapter);
        emptyView = findViewById(R.id.empty_view);
        alertText = (TextView) findViewById(R.id.alertText);
        emptyText = alertText.getText();

        refreshLayout = (ScrollChildSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.color_666666));
        refreshLayout.setScrollUpChild(orderList);
        refreshLayout.setOnRefreshListener(this);

        /* 监听取消订单 */
        orderCancelObservable = RxBus.getInstance().register("ORDER_CANCEL", String.class);
        // Events are delivered on the main thread, so the adapter can be changed directly; empty
        // order ids are ignored.
        orderCancelObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        handleCancel(s);
                    }

                    public void handleCancel(String orderId) {
                        if (!TextUtils.isEmpty(orderId)) {
                            removeCancelledOrder(orderId);
                        }
                    }

                });

        /* 监听新建的预约订单 */
        newOrderObservable = RxBus.getInstance().register("NEW_APPOINTMENT_ORDER", String.class);
        // Every new appointment order triggers a full refresh; the posted order id is not used.
        newOrderObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(String s) {
                        handleNewOrder(s);
                    }

                    public void handleNewOrder(String orderId) {
                        onRefresh();
                    }

                });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {
        // Paging is turned back on and the old request is cancelled before page is reset, so a
        // late page from the old request cannot reach the observer and land in the new list.
        refreshLayout.setRefreshing(true);
        orderList.setLoadMore(true);
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        page = 0;
        requestOrders();
    }

    @Override
    public void complete(View v) {
        super.complete(v);
        startActivity(new Intent(this, HistoryOrderActivity.class));
    }

    @Override
    public void onLoadMore() {
        requestOrders();
    }

    @Override
    public void onRefresh() {
        reload();
    }

    public void requestOrders() {
        page++;
        // The same Subscription goes into both fields: reload cancels loadSubscription, and
        // BaseActivity.onDestroy cancels subscription. A later robOrder or startOrder replaces
        // subscription, so onDestroy then cancels only that newer request. The server time from
        // AppCacheManager is sent with each page request.
        subscription = loadSubscription = Network.orderApi().getAppointmentOrders(page, pageSize, AppCacheManager.getInstance().getServerTime())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderListObserver);
    }

    @OnClick(R.id.empty_view)
    public void onClick() {
        // The empty view reloads only after a failure; a tap on a list that is simply empty does
        // nothing.
        if (loadFailed) {
            reload();
        }
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Sends the driver's current position from CarPositionManager with the accept request, lng
     * before lat. The wait dialog cannot be cancelled by the user and is closed in
     * robOrderObserver.onCompleted.
     */
    private void robOrder(int position) {

        AppointmentOrderBean bean = adapter.getOrder(position);
        showWaitDialog("正在接受订单...").setCancelable(false);
        CarPositionInfo info = CarPositionManager.getInstance().getPosition();
        subscription = Network.orderApi().acceptAppointmentOrder(bean.order_id, info.lng, info.lat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(robOrderObserver);

    }

    /* 开始预约订单 */
    private void startOrder(final OrderDetails details) {

        // handleOrder takes lat before lng, the reverse of the order used by
        // acceptAppointmentOrder.
        CarPositionInfo info = CarPositionManager.getInstance().getPosition();

        showWaitDialog("正在修改状态...").setCancelable(false);
        subscription = Network.orderApi().handleOrder(details.order.id, "Go", info.lat, info.lng, 0f, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<HandlerOrderResultBean, LatLngAndTime>>() {

                    @Override
                    public void onCompleted() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleActivityError(AppointmentOrderActivity.this, tag, e, true);
                    }

                    @Override
                    public void onNext(BaseBean<HandlerOrderResultBean, LatLngAndTime> aBean) {
                        handleStartResult(aBean);
                    }

                    public void handleStartResult(BaseBean<HandlerOrderResultBean, LatLngAndTime> aResponse) {

                        // On success the order is marked "Go" with restore = 1 and handed on through
                        // START_APPOINTMENT_ORDER, and then this screen closes.
                        if (aResponse.code == 100) {

                            hideWaitDialog();
                            details.order.state = "Go";
                            details.order.restore = 1;
                            RxBus.getInstance().post("START_APPOINTMENT_ORDER", details);
                            finish();

                        } else {
                            ErrorHandler.handleActivityBeanError(AppointmentOrderActivity.this, tag, aResponse);
                        }

                    }

                });

    }

    /**
     * Removes the first row whose order_id matches and stops searching. If the driver had already
     * accepted that order (bean.accept), it also speaks a notice naming its source and target. The
     * empty view is then shown if no rows remain, whether or not a match was found.
     */
    private void removeCancelledOrder(String orderId) {

        for (int i = 0; i < adapter.getCount(); i++) {

            AppointmentOrderBean bean = adapter.getOrder(i);

            if (bean.order_id.equals(orderId)) {

                adapter.removeOrder(i);

                if (bean.accept) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("从").append(bean.order.source).append("到").append(bean.order.target)
                            .append("的预约订单被乘客取消");
                    TTSController.getInstance(MyApplication.getAppContext()).speak(buffer.toString());
                }

                break;

            }

        }

        if (adapter.isEmpty()) {
            showEmptyView();
        }

    }

    @Override
    protected void onDestroy() {
        // Both RxBus registrations made in initViews are undone here; super.onDestroy then cancels
        // the pending request and removes this activity from the stack.
        RxBus.getInstance().unregister("ORDER_CANCEL", orderCancelObservable);
        RxBus.getInstance().unregister("NEW_APPOINTMENT_ORDER", newOrderObservable);
        super.onDestroy();
    }

}
