/*
 * Lists the driver's past orders page by page in a load-more list and opens each order according
 * to its state. reload() installs a fresh adapter and calls loadPage(), which bumps pageIndex and
 * subscribes orderObserver to the history request. The observer appends each page, turns load-more
 * off on a short page and rolls pageIndex back on failure. An item click opens
 * HistoryOrderDetailsActivity for a settled order, jumps to AppointmentOrderActivity, or fetches
 * the order detail for other unsettled orders. A RESULT_OK coming back resets paging and reloads
 * from the first page.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.adapter.HistoryOrderAdapter;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.bean.OrderListBean;
import com.welvevio.kqzcdriver.bean.OrderMoney;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.rxbus.RxBus;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.views.loadmorelistview.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 历史记录
 */
public class HistoryOrderActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, LoadMoreListView.LoadListener {
    private LoadMoreListView listView;
    private HistoryOrderAdapter adapter;
    private View emptyView;
    /**
     * Number of the last page requested. loadPage() increments it before each request, so 0 means
     * nothing is loaded yet and the first request asks for page 1.
     */
    private int pageIndex = 0;
    /**
     * A response with fewer orders than this tells the observer there is nothing more to load.
     */
    private int pageSize = 20;
    /**
     * Time value from the latest successful response, sent with the next page request; it starts
     * at 0 for the first page.
     */
    private long lastTime = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_order;
    }

    @Override
    protected void initTitle() {
        showBackButton();
        setTitleText("历史订单");
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listview);
        listView.setLoadMore(true);
        listView.setLoadListener(this);
        listView.setOnItemClickListener(this);
        emptyView = findViewById(R.id.empty_view);
        // With the empty view set, the list shows empty_view while the adapter holds no orders.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {
        // The new adapter starts with no orders, and each page is appended to it through addOrders
        // in the observer.
        adapter = new HistoryOrderAdapter(null, this);
        listView.setAdapter(adapter);
        loadPage();
    }

    private void loadPage() {
        pageIndex++;
        // Only the first page gets a blocking, non-cancelable wait dialog; later pages are loaded
        // without it.
        if (pageIndex == 1) {
            showWaitDialog("正在查询数据...").setCancelable(false);
        }
        // The request runs on the io scheduler and orderObserver runs on the main thread, so it
        // can touch the list and adapter directly.
        subscription = Network.orderApi().getOrderHistory(pageSize, pageIndex, lastTime, "Driver").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(orderObserver);
    }

    private Observer<BaseBean<Void, OrderListBean>> orderObserver = new Observer<BaseBean<Void, OrderListBean>>() {
        @Override
        public void onNext(BaseBean<Void, OrderListBean> bean) {
            handleOrderList(bean);
        }

        @Override
        public void onCompleted() {
            hideWaitDialog();
            listView.onLoadComplete(true);
        }

        @Override
        public void onError(Throwable e) {
            // Undoes the increment from loadPage() so the next load-more retries the same page.
            // For example, a failure on page 3 leaves pageIndex at 2, and the retry asks for page
            // 3 again.
            pageIndex--;
            listView.onLoadComplete(false);
            ErrorHandler.handleActivityError(HistoryOrderActivity.this, HistoryOrderActivity.class.getSimpleName(), e, true);
        }


        public void handleOrderList(BaseBean<Void, OrderListBean> bean) {
            // Only code 100 appends data; any other code also undoes the page increment and passes
            // the bean to ErrorHandler.
            if (bean.code == 100) {
                // A page shorter than pageSize is taken as the last one. With pageSize 20, a page
                // of 13 turns load-more off, while a page of exactly 20 leaves it on, and the next
                // request may come back empty.
                if (bean.datas.size() < pageSize) {
                    listView.setLoadMore(false);
                }
                lastTime = bean.time;
                adapter.addOrders(bean.datas);
            } else {
                pageIndex--;
                ErrorHandler.handleActivityBeanError(HistoryOrderActivity.this, HistoryOrderActivity.class.getSimpleName(), bean);
            }
        }
    };

    @Override
    public void onLoadMore() {
        loadPage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // A settled order opens the detail screen for a result. show_gopay is View.VISIBLE when
        // arrearage_amount is below zero and View.GONE otherwise, and the detail screen applies it
        // to its pay button as is.
        if (adapter.isSettled(position)) {
            startActivityForResult(new Intent(this, HistoryOrderDetailsActivity.class)
                            .putExtra("order_id", adapter.getOrderId(position))
                            .putExtra("show_gopay", adapter.getOrder(position).arrearage_amount < 0 ? View.VISIBLE : View.GONE)
                    , 1);
        } else {
            // For an unsettled order, getOrderState names a screen. Empty means the order has no
            // details, and AppointmentOrderActivity means open that screen and close this one.
            String cls = adapter.getOrderState(position);

            if (TextUtils.isEmpty(cls)) {
                showShortToast("此订单没有详情");
                return;
            }
            if ("AppointmentOrderActivity".equals(cls)) {
                startActivity(new Intent(this, AppointmentOrderActivity.class));
                finish();
                return;
            }
            // An offline driver can still open an order with arrears; any other unsettled order
            // needs the driver online.
            if (!MyApplication.driverOnline && !adapter.hasArrears(position)) {
                showLongToast("请先出车");
                return;
            }
            showWaitDialog("正在加载订单...").setCancelable(false);
            final String orderId = adapter.getOrderId(position);
            subscription = Network.orderApi().getOrderDetail(orderId, "All", null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseBean<OrderDetails, Void>>() {
                @Override
                public void onNext(BaseBean<OrderDetails, Void> bean) {
                    handleOrderDetails(bean);
                }

                @Override
                public void onCompleted() {
                    hideWaitDialog();
                }

                @Override
                public void onError(Throwable e) {
                    hideWaitDialog();
                    ErrorHandler.handleActivityError(HistoryOrderActivity.this, HistoryOrderActivity.class.getSimpleName(), e, true);
                }

                public void handleOrderDetails(BaseBean<OrderDetails, Void> result) {
                    if (result.code == 100) {
                        // An order with arrears is copied into an OrderMoney and opens
                        // TravelBillActivity with request code 1. Otherwise the order is marked
                        // restore = 1 and posted on RxBus as START_APPOINTMENT_ORDER, and this
                        // screen finishes.
                        if (adapter.hasArrears(position)) {
                            OrderMoney orderMoney = new OrderMoney();
                            orderMoney.amount = result.data.order.total_amount;
                            orderMoney.arrearage_amount = result.data.order.arrearage_amount;
                            orderMoney.dis = result.data.order.mileage;
                            // Gives the duration in whole minutes from millisecond timestamps, cut
                            // off by integer division: 5,430,000 ms gives 90, not 90.5.
                            orderMoney.time = (result.data.order.end_time - result.data.order.start_time) / 1000L / 60L + "";
                            List<OrderMoney.Bill> bills = new ArrayList<>();
                            for (int i = 0; i < result.data.bill.size(); i++) {
                                OrderMoney.Bill bill = new OrderMoney.Bill();

                                bill.name = result.data.bill.get(i).item;
                                bill.amount = result.data.bill.get(i).amount;
                                bills.add(bill);
                            }
                            orderMoney.bills = bills;
                            orderMoney.id = orderId;
                            TravelBillActivity.start(HistoryOrderActivity.this, orderMoney, 1);
                        } else {
                            hideWaitDialog();
                            // The order id tapped in the list is written into the detail before
                            // posting, so receivers get that id.
                            result.data.order.id = orderId;
                            result.data.order.restore = 1;
                            RxBus.getInstance().post("START_APPOINTMENT_ORDER", result.data);
                            finish();
                        }

                    } else {
                        ErrorHandler.handleActivityBeanError(HistoryOrderActivity.this, HistoryOrderActivity.class.getSimpleName(), result);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Resets to page 0, clears the adapter and turns load-more back on so loadPage()
            // starts again at page 1. requestCode is not checked, so any RESULT_OK triggers this.
            pageIndex = 0;
            adapter.setOrders(null);
            listView.setLoadMore(true);
            loadPage();
        }
    }
}
