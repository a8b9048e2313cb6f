/*
 * Runs the driver's waiting-for-orders screen: income and appointment counters refreshed on every
 * resume, a push-message list, a rotating ad banner and a list of incoming dispatched orders. New
 * orders enter through onNewOrder and, depending on their type code, are accepted automatically,
 * listed or announced by speech. Adapter callbacks route accept and cancel taps to acceptOrder,
 * acceptAppointment or rejectOrder, and results are handled on the main thread. The grabbing flag
 * limits accepts to one request at a time, and resumed restricts auto-accept to the foreground.
 * initViews, called from onActivityCreated, must run before the list, adapter and appointment
 * methods are used.
 */
package com.welvevio.kqzcdriver.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.AppointmentOrderActivity;
import com.welvevio.kqzcdriver.activity.HtmlActivity;
import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.adapter.MainMsgListAdapter;
import com.welvevio.kqzcdriver.adapter.OrderListAdapter;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.CarPositionInfo;
import com.welvevio.kqzcdriver.bean.HandlerOrderResultBean;
import com.welvevio.kqzcdriver.bean.LatLngAndTime;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.bean.PushMessageBean;
import com.welvevio.kqzcdriver.bean.SplashAdBean;
import com.welvevio.kqzcdriver.bean.StatisticsBean;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.AudioPlayManager;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.manage.SocketActionAndOrderManager;
import com.welvevio.kqzcdriver.manage.ToastManager;
import com.welvevio.kqzcdriver.manage.UserSetDataManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.rxbus.RxBus;
import com.welvevio.kqzcdriver.utils.DensityUtil;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.OrderUtils;
import com.welvevio.kqzcdriver.utils.TTSController;
import com.welvevio.kqzcdriver.views.AppoSuccessDialog;
import com.welvevio.kqzcdriver.views.BannerView;
import com.welvevio.kqzcdriver.views.SystemOrderSuccessDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the listener for the rush-order button, the push-message list, the order adapter's
 * actions and callbacks, and the assignment-success dialog, so all of them report back into this
 * fragment.
 */
public class WaitOrderFragment extends BaseFragmentForV4 implements View.OnClickListener, AdapterView.OnItemClickListener, OrderListAdapter.Callback , OrderListAdapter.ClickListener,SystemOrderSuccessDialog.Callback {
    private static final String TAG = WaitOrderFragment.class.getSimpleName();
    private MainActivity mainActivity;
    private MainMsgListAdapter msgAdapter;
    private ListView msgListView;
    private RecyclerView orderListView;
    private OrderListAdapter orderAdapter;
    private List<SplashAdBean> bannerAds;
    private BannerView bannerView;
    /**
     * Appointment orders held locally. Each statistics response replaces the whole list, and
     * cancelAppoOrder and addAppoOrder edit it in place; appoNum is updated to its size after each
     * change.
     */
    private List<StatisticsBean.AppoOrderInfo> appoOrders;
    /**
     * Kept so onDestroy can unregister the same observable instance from RxBus.
     */
    private Observable<String> orderCancelObservable;
    /**
     * True between onResume and onPause. Auto-accept runs only while it is set, and type "07"
     * orders that arrive while it is false are relabelled "02".
     */
    private boolean resumed = false;
    /**
     * Dialog shown after a type "07" order is accepted; kept so a cancel event can close it
     * through dismissSuccessDialog.
     */
    private SystemOrderSuccessDialog successDialog;

    @BindView(R.id.this_week_in_come_num)
    TextView thisWeekInComeNum;
    @BindView(R.id.today_in_come_num)
    TextView todayInComeNum;
    @BindView(R.id.tv_appo_num)
    TextView appoNum;
    @BindView(R.id.today_order_num)
    TextView todayOrderNum;


    //系统指派订单id,记录,以便点击对话框确定后查看清空
    private String pendingOrderId;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Receives the statistics request made in each onResume. Errors are ignored, so after a failed
     * request the counters keep their previous text.
     */
    private Observer<BaseBean<StatisticsBean, Void>> statisticsObserver = new Observer<BaseBean<StatisticsBean, Void>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(BaseBean<StatisticsBean, Void> basebean) {
            handleStatistics(basebean);
        }

        private void handleStatistics(BaseBean<StatisticsBean, Void> baseBean) {
            // Concatenating with "" turns each statistic into a string for setText.
            todayInComeNum.setText(baseBean.data.today_in+"");
            todayOrderNum.setText(baseBean.data.finish_order + "");
            thisWeekInComeNum.setText(baseBean.data.week_in + "");
            // A response without a bespeak list leaves the current appointment list and badge
            // untouched.
            if (baseBean.data.bespeak != null) {
                synchronized (appoOrders) {
                    appoOrders = baseBean.data.bespeak;
                    if (appoOrders != null) appoNum.setText("" + appoOrders.size());
                    // INVISIBLE rather than GONE keeps the badge's layout space, so nearby views
                    // do not shift when the count appears or disappears.
                    appoNum.setVisibility(appoOrders.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    };
    /**
     * Last state applied by setListHidden, which lets it skip calls that would not change
     * anything.
     */
    private boolean listHidden = false;

    /**
     * Inflates the layout and binds it; the remaining views are looked up later in initViews, once
     * getView() returns this view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wait_order, container, false);
        // Fills the @BindView counter fields and attaches the @OnClick handler for rushOrder.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Subscribes to order-cancel events first, then builds the views. Cancel handling needs
     * appoOrders, which initViews creates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ORDER_CANCEL events carry an order id and are observed on the main thread because the
        // handler changes views and may close a dialog.
        orderCancelObservable = RxBus.getInstance().register("ORDER_CANCEL", String.class);
        orderCancelObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String orderid) {
                        handleCancelEvent(orderid);
                    }

                    private void handleCancelEvent(String orderid) {
                        // An empty id is dropped. A match with pendingOrderId closes the
                        // assignment dialog; any other id is looked up in the appointment list.
                        if (!TextUtils.isEmpty(orderid)) {
                            if(TextUtils.isEmpty(pendingOrderId)==false && orderid.equals(pendingOrderId)){
                                //如果取消的是当前待服务的指派订单,相应关闭对话框
                                dismissSuccessDialog();
                            }else{
                                cancelAppoOrder(orderid);
                            }

                        }
                    }
                });
        initViews();
    }

    /**
     * Looks up the message list, order list and banner from the fragment's root view. It also
     * creates the empty appoOrders list that the synchronized methods lock on and that the cancel
     * handler searches.
     */
    private void initViews() {
        //消息通知列表
        msgListView = (ListView) getView().findViewById(R.id.msgList);
        msgAdapter = new MainMsgListAdapter(getContext());
        msgListView.setAdapter(msgAdapter);
        msgListView.setOnItemClickListener(this);
        //实时派单列表
        orderListView = (RecyclerView) getView().findViewById(R.id.orderList);
        // The fragment registers as the adapter's click listener, which feeds onAction, and as its
        // callback, which feeds onOrderRemoved and onEmptyChanged.
        orderAdapter = new OrderListAdapter(getActivity());
        orderAdapter.setClickListener(this);
        orderAdapter.setCallback(this);
        orderListView.setAdapter(orderAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        orderListView.setLayoutManager(layoutManager);

        bannerView = (BannerView) getView().findViewById(R.id.banner_view);
        // A divider with color 0, which is fully transparent, and a height of 11 dp works as plain
        // spacing between order cards.
        HorizontalDividerItemDecoration hHorizontalDividerItemDecoration = new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(0)
                .size(DensityUtil.dip2px(getActivity(), 11.0F))
                .build();
        orderListView.addItemDecoration(hHorizontalDividerItemDecoration);

        bannerView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked banner view's tag holds its page index. The size check drops
                // out-of-range clicks: with 2 ads, index 2 fails 2 < 3 and returns.
                int index = (int) v.getTag();
                if (bannerAds == null || bannerAds.size() < index + 1) return;
                SplashAdBean ad = bannerAds.get(index);
                if (ad.action == null) return;
                // Only an ad whose action has a non-empty value opens anything, and that value is
                // passed to HtmlActivity as its url.
                if (!TextUtils.isEmpty(ad.action.value)) {
                    startActivity(new Intent(getActivity(), HtmlActivity.class).putExtra("url", ad.action.value));
                }
            }
        });
        appoOrders = new ArrayList<>();
    }

    /**
     * 根据订单号取消指定预约订单
     */
    private void cancelAppoOrder(String orderid) {
        // Searches from the end, so if ids repeat the last match is removed: in [A, B, A],
        // cancelling A removes index 2. With no match, nothing is spoken and the list and count
        // stay as they are.
        synchronized (appoOrders) {
            if (appoOrders.isEmpty()) return;
            int index = -1;
            for (int i = appoOrders.size() - 1; i >= 0; i--) {
                if (orderid.equals(appoOrders.get(i).id)) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                StringBuffer sb = new StringBuffer();
                sb.append("从").append(appoOrders.get(index).source).append("到").append(appoOrders.get(index).target).append("的预约订单被乘客取消");
                // Announces the cancelled trip's source and target before the entry is removed,
                // because the text is built from that entry.
                TTSController.getInstance(MyApplication.getAppContext()).speak(sb.toString());
                appoOrders.remove(index);
                appoNum.setText("" + appoOrders.size());
                // When the last appointment goes, the count reads "0" and the badge is hidden, for
                // example when the size drops from 1 to 0.
                if (appoNum.getVisibility() == View.VISIBLE && appoOrders.isEmpty()) {
                    appoNum.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * 当出现新的预约订单时,一并更新计数
     */
    public void addAppoOrder(String orderid, String source, String target) {
        // Adds an entry holding only id, source and target, which is all a later cancel event
        // needs to find and announce it. The badge becomes visible if it was hidden.
        // acceptAppointment calls this after a successful grab.
        synchronized (appoOrders) {
            if (appoOrders == null) appoOrders = new ArrayList<>();
            StatisticsBean.AppoOrderInfo newOrder = new StatisticsBean.AppoOrderInfo();
            newOrder.id = orderid;
            newOrder.source = source;
            newOrder.target = target;
            appoOrders.add(newOrder);
            appoNum.setText("" + appoOrders.size());
            if (appoNum.getVisibility() == View.INVISIBLE) appoNum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理新到的订单:指派订单在前台时自动接单,普通订单按设置自动接单,预约订单语音提示
     */
    public void onNewOrder(String orderid) {
        // Looks the order up by id in SocketActionAndOrderManager; an unknown id returns without
        // listing or sound.
        OrderDetails details = SocketActionAndOrderManager.getInstance().getNewOrder(orderid);
        if (details == null) return;
        // A type "07" order that arrives while paused is relabelled "02" and only listed. While
        // resumed, a clone is accepted at once without speech. In both cases the original still
        // goes into the list with sound 2.
        if (details.order.type.equals("07")) {
            if (resumed == false) {
                details.order.type = "02";
            } else {
                try {
                    acceptOrder(details.clone(), false);
                } catch (Exception e) {
                    LogUtils.logError(TAG, Log.getStackTraceString(e));
                }
            }
            orderAdapter.addOrder(details);
            AudioPlayManager.getInstance(MyApplication.getAppContext()).playSound(2);
        } else if (details.order.type.equals("02")) {
            // Auto-accept needs the setting on, a positive distance below the configured limit
            // times 1000, and a resumed fragment. With a limit of 3, dist 2500 passes and dist 0
            // or 3000 does not. The order is listed either way, with speech on success.
            if (UserSetDataManager.getInstance().isAutoAcceptOrder() == true
                    && details.order.dist < UserSetDataManager.getInstance().getAutoAcceptDistance() * 1000
                    && details.order.dist > 0
                    && resumed) {
                acceptOrder(details, true);
            }
            orderAdapter.addOrder(details);
            AudioPlayManager.getInstance(MyApplication.getAppContext()).playSound(2);
        } else {
            //预约订单加入列表并语音提示
            orderAdapter.addOrder(details);
            TTSController.getInstance(MyApplication.getAppContext()).speak("您有新的预约订单");
        }
    }

    /**
     * 移除指定派单
     */
    public void removeOrder(String orderid) {
        // Removing an order also stops whatever order sound is playing.
        orderAdapter.removeOrder(orderid);
        AudioPlayManager.getInstance(MyApplication.getAppContext()).stopSound();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets resumed before requesting statistics, so orders arriving during the request can already
     * be auto-accepted.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        Network.userApi().getStatistics()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(statisticsObserver);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so new orders stop being auto-accepted from this point on.
        resumed = false;
        super.onPause();
    }

    @OnClick(R.id.rushOrder)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rushOrder:
                startActivity(new Intent(getActivity(), AppointmentOrderActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 切换消息列表显示
     */
    private void setListHidden(boolean hidden) {
        // Returns early when the state is unchanged. The banner and the message list are always
        // hidden or shown together.
        if (listHidden == hidden) return;
        if (hidden == true) {
            bannerView.setVisibility(View.GONE);
            msgListView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            msgListView.setVisibility(View.VISIBLE);
        }
        listHidden = hidden;
    }

    /**
     * 删除所有未处理订单
     */
    public void clearOrders() {
        // Clears only the adapter's list; the order manager's records and the appointment count
        // are untouched.
        orderAdapter.clear();
    }

    /**
     * 显示推送消息
     */
    public void showPushMessage(PushMessageBean result) {
        // Appends the message to the list shown above the orders; onItemClick reads it back by
        // position.
        msgAdapter.addMessage(result);
    }

    /**
     * 加载轮播广告
     */
    public void loadBannerAds() {
        // Requests ads only while bannerAds is null. An empty response never sets the field, so a
        // later call retries.
        if (bannerAds == null) {
            Network.generalApi().getMainAds(CarPositionManager.getInstance().getCityCode())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bannerAdObserver);
        }
    }

    /**
     * Handles the ad request from loadBannerAds. Errors go to the fragment error handler with
     * false as its last argument.
     */
    private Observer<List<SplashAdBean>> bannerAdObserver = new Observer<List<SplashAdBean>>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleFragmentV4Error(WaitOrderFragment.this, TAG, e, false);
        }

        @Override
        public void onNext(List<SplashAdBean> bannerAds) {
            handleBannerAds(bannerAds);
        }

        private void handleBannerAds(List<SplashAdBean> bannerAds) {
            // Null or empty responses return early, leaving bannerAds null and the banner
            // unchanged.
            if (bannerAds == null || bannerAds.size() <= 0) return;
            WaitOrderFragment.this.bannerAds = bannerAds;
            // The ads are serialized with Gson and reparsed as a JSONArray because
            // BannerView.setImages takes that type.
            String imageData = new Gson().toJson(WaitOrderFragment.this.bannerAds);
            try {
                JSONArray imageArray = new JSONArray(imageData);
                bannerView.setImages(imageArray, 3000);
            } catch (JSONException e) {
                // On a parse failure the trace is only printed. bannerAds stays set, so banner
                // clicks still resolve by index and loadBannerAds will not request again.
                e.printStackTrace();
            }
        }
    };

    /**
     * Positions index into msgAdapter's messages. Only a message with a non-empty url opens
     * HtmlActivity, and it is launched from mainActivity, so setMainActivity must have been called
     * before a click.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        PushMessageBean msg = msgAdapter.getMessage(position);
        if (!TextUtils.isEmpty(msg.data.url)) {
            startActivity(new Intent(mainActivity, HtmlActivity.class).putExtra("url", msg.data.url));
        }
    }

    /**
     * Stops the adapter's countdowns and unregisters the cancel observable before the super call.
     * The banner is checked for null before its scrolling is stopped.
     */
    @Override
    public void onDestroy() {
        LogUtils.logDebug(TAG, "onDestroy");
        orderAdapter.stopCountdown();
        RxBus.getInstance().unregister("ORDER_CANCEL", orderCancelObservable);
        if (bannerView != null) bannerView.stopScroll();
        super.onDestroy();
    }

    /**
     * Shared by acceptOrder and acceptAppointment: while it is true, further accept or grab
     * attempts are ignored. Each path clears it on a result, completion, error or an exception
     * thrown while building the request.
     */
    private boolean grabbing = false;

    /**
     * Adapter callback for a button on the order at position. Any exception thrown here is logged
     * and reported to Bugly instead of propagating.
     */
    @Override
    public void onAction(int type, int position) {
        try {
            OrderDetails selectNode = orderAdapter.getOrder(position);
            // Type "06" items are dropped locally on ACTION_CANCEL, with no server call, and
            // grabbed otherwise. All other orders report Reject on ACTION_CANCEL and are accepted
            // otherwise.
            if (selectNode.order.type.equals("06")) {
                if (type == ACTION_CANCEL) {
                    SocketActionAndOrderManager.getInstance().removeNewOrder(selectNode.order.id);
                } else {
                    acceptAppointment(selectNode);
                }
            } else {
                if (type == ACTION_CANCEL) {
                    rejectOrder(selectNode);
                } else {
                    acceptOrder(selectNode, false);
                }
            }
        } catch (Exception e) {
            LogUtils.logError("click order item", Log.getStackTraceString(e));
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 获取预约订单
     */
    private void acceptAppointment(final OrderDetails details) {
        // Grabs an appointment order behind a non-cancelable progress dialog. It sends longitude
        // before latitude, the reverse of the handleOrder calls in this class.
        try {
            if (grabbing == false) {
                grabbing = true;
                showProgressDialog("正在接受订单...").setCancelable(false);
                CarPositionInfo carPositionInfo = CarPositionManager.getInstance().getPosition();
                Network.orderApi().acceptAppointmentOrder(details.order.id, carPositionInfo.lng, carPositionInfo.lat)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseBean>() {
                            @Override
                            public void onNext(BaseBean basebean) {
                                handleGrabResult(basebean);
                            }

                            @Override
                            public void onCompleted() {
                                grabbing = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                grabbing = false;
                                ErrorHandler.handleActivityError(mainActivity, TAG, e, true);
                                dismissProgressDialog();
                            }

                            private void handleGrabResult(BaseBean baseBean) {
                                grabbing = false;
                                // On code 100 the dialog closes, sound 8 plays, the success dialog
                                // opens, the manager drops the order and the appointment count
                                // grows through addAppoOrder.
                                if (baseBean.code == 100) {
                                    dismissProgressDialog();
                                    //播放抢单成功的提示音
                                    AudioPlayManager.getInstance(MyApplication.getAppContext()).playSound(8);
                                    showAppoSuccessDialog(details);
                                    SocketActionAndOrderManager.getInstance().removeNewOrder(details.order.id);
                                    //更新预约订单数
                                    addAppoOrder(details.order.id, details.order.source, details.order.target);
                                } else if (baseBean.code == 104) {
                                    switch (baseBean.err) {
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
                                            if (!TextUtils.isEmpty(baseBean.msg)) {
                                                ToastManager.getInstance().showLongToast(baseBean.msg);
                                            }
                                            break;
                                    }
                                    dismissProgressDialog();
                                } else {
                                    ErrorHandler.handleActivityBeanError(mainActivity, TAG, baseBean);
                                    dismissProgressDialog();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Reached when building the request throws, for example when the position is null. It
            // releases the grab lock so later taps work again and also resets
            // MyApplication.retryCount to 0.
            grabbing = false;
            CrashReport.postCatchedException(e);
            MyApplication.retryCount = 0;
        }
    }

    /**
     * 弃单
     */
    private void rejectOrder(OrderDetails details) {
        // Drops the order from the manager before sending Reject, so it is gone locally whatever
        // the server answers; the response and any error are not examined.
        SocketActionAndOrderManager.getInstance().removeNewOrder(details.order.id);
        CarPositionInfo carPositionInfo = CarPositionManager.getInstance().getPosition();
        Network.orderApi().handleOrder(details.order.id, "Reject", carPositionInfo.lat, carPositionInfo.lng, details.order.award_amount, details.order.dist)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<HandlerOrderResultBean, LatLngAndTime>>() {
                    @Override
                    public void onNext(BaseBean<HandlerOrderResultBean, LatLngAndTime> basebean) {
                        handleRejectResult(basebean);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    private void handleRejectResult(BaseBean<HandlerOrderResultBean, LatLngAndTime> baseBean) {
                    }
                });
    }

    /**
     * 处理订单超时
     */
    @Override
    public void onOrderRemoved(final OrderDetails order) {
        // Adapter callback for an order whose time has run out. It removes the order from the
        // manager, reports Timeout to the server with the current position, and repeats the
        // removal when the response arrives.
        SocketActionAndOrderManager.getInstance().removeNewOrder(order.order.id);
        CarPositionInfo carPositionInfo = CarPositionManager.getInstance().getPosition();
        Network.orderApi().handleOrder(order.order.id, "Timeout", carPositionInfo.lat, carPositionInfo.lng, order.order.award_amount, order.order.dist)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<HandlerOrderResultBean, LatLngAndTime>>() {
                    @Override
                    public void onNext(BaseBean<HandlerOrderResultBean, LatLngAndTime> basebean) {
                        handleTimeoutResult(basebean);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    private void handleTimeoutResult(BaseBean<HandlerOrderResultBean, LatLngAndTime> baseBean) {
                        SocketActionAndOrderManager.getInstance().removeNewOrder(order.order.id);
                    }
                });
    }

    /**
     * 切换布局显示
     */
    @Override
    public void onEmptyChanged(boolean empty) {
        // When the order list has entries the banner and message list are hidden to give the
        // orders room; when it is empty they return.
        setListHidden(!empty);
    }

    /**
     * Sends Accept with the car position, award and distance. ttsNotice controls the spoken
     * summary for orders other than "07" and is true only on the auto-accept path in onNewOrder.
     */
    private void acceptOrder(final OrderDetails details, final boolean ttsNotice) {
        if (grabbing == false) {
            grabbing = true;
            try {
                showProgressDialog("正在接受订单...").setCancelable(false);
                CarPositionInfo carPositionInfo = CarPositionManager.getInstance().getPosition();
                subscription = Network.orderApi().handleOrder(details.order.id, "Accept", carPositionInfo.lat, carPositionInfo.lng, details.order.award_amount, details.order.dist)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseBean<HandlerOrderResultBean, LatLngAndTime>>() {
                            @Override
                            public void onNext(BaseBean<HandlerOrderResultBean, LatLngAndTime> basebean) {
                                handleAcceptResult(basebean);
                            }

                            @Override
                            public void onCompleted() {
                                // The progress dialog is closed here, not in handleAcceptResult,
                                // except on the type "07" path and when the order starts
                                // immediately.
                                grabbing = false;
                                dismissProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                grabbing = false;
                                dismissProgressDialog();
                                // A failed accept also stops the order sound so the alert does not
                                // keep playing.
                                AudioPlayManager.getInstance(MyApplication.getAppContext()).stopSound();
                                e.printStackTrace();
                                ErrorHandler.handleActivityError(mainActivity, TAG, e, false);
                            }

                            private void handleAcceptResult(BaseBean<HandlerOrderResultBean, LatLngAndTime> baseBean) {
                                grabbing = false;
                                if (baseBean.code == 100) {
                                    // Pairs the server timestamp with SystemClock.elapsedRealtime
                                    // at the moment it is received; a time of 0 or less leaves the
                                    // cached pair unchanged.
                                    if (baseBean.time > 0) {
                                        AppCacheManager.getInstance().setServerTime(baseBean.time);
                                        AppCacheManager.getInstance().setSyncElapsedTime(SystemClock.elapsedRealtime());
                                    }
                                    // A missing data object or an empty action is only reported to
                                    // Bugly; nothing else happens, and onCompleted closes the
                                    // dialog.
                                    if (baseBean.data == null) {
                                        CrashReport.postCatchedException(new Throwable("waitOrderFragment handlerOrderState basebean data is null"));
                                    } else if (TextUtils.isEmpty(baseBean.data.action)) {
                                        CrashReport.postCatchedException(new Throwable("waitOrderFragment handlerOrderState basebean action data is null"));
                                    } else {
                                        String handlerOrderAction = baseBean.data.action;
                                        LogUtils.logError(TAG, "handlerOrderAction:" + handlerOrderAction);
                                        // Only an Accept action, compared case-insensitively, goes
                                        // any further; any other action ends here.
                                        if (handlerOrderAction.equalsIgnoreCase("Accept")) {
                                            //处理接单成功
                                            if (details.order.type.equals("07")) {
                                                //停止播报订单通知
                                                AudioPlayManager.getInstance(MyApplication.getAppContext()).stopSound();
                                                //播报系统指派成功
                                                TTSController.getInstance(MyApplication.getAppContext()).speak("从" + details.order.source + "到" + details.order
                                                        .target + "的指派订单接单成功，请尽快接送乘客");
                                                SocketActionAndOrderManager.getInstance().removeNewOrder(details.order.id);
                                                dismissProgressDialog();
                                                // Showing this dialog records pendingOrderId, so a
                                                // later cancel for this order closes the dialog
                                                // instead of searching appointments.
                                                showSystemOrderDialog(details);
                                            } else {
                                                //播放语音通知
                                                if (ttsNotice) {
                                                    //停止播报订单通知
                                                    AudioPlayManager.getInstance(MyApplication.getAppContext()).stopSound();
                                                    //播报语音通知
                                                    String strContent = "您有新的订单，从" + details.order.source + "到" + details.order
                                                            .target + "，距离乘客" + OrderUtils.formatDistanceKm((float) details.order.dist) + "公里，请尽快接送乘客";
                                                    TTSController.getInstance(MyApplication.getAppContext()).speak(strContent);
                                                }
                                                //当前没有进行中的订单时,直接开始该订单
                                                if (TextUtils.isEmpty(MyApplication.orderId) && !AppCacheManager.getInstance().hasTravelBillActivity()) {
                                                    SocketActionAndOrderManager.getInstance().removeNewOrder(details.order.id);
                                                    dismissProgressDialog();
                                                    RxBus.getInstance().post("START_APPOINTMENT_ORDER", details);
                                                } else {
                                                    //已有进行中的订单,交给订单管理器保存
                                                    SocketActionAndOrderManager.getInstance().addPendingOrder(details);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // A code other than 100 goes to the error handler; grabbing
                                    // has already been cleared above.
                                    ErrorHandler.handleActivityBeanError(mainActivity, TAG, baseBean);
                                }
                            }
                        });
            } catch (Throwable e) {
                //此处不报错
                grabbing = false;
            }
        }
    }

    /**
     * 显示预约订单抢单成功对话框
     */
    private void showAppoSuccessDialog(OrderDetails details) {
        // Shows the grab-success dialog for an appointment order; nothing is kept for closing it
        // later.
        new AppoSuccessDialog(getActivity(), details).show();
    }

    /**
     * 显示指派订单接单成功对话框
     */
    private void showSystemOrderDialog(OrderDetails details) {
        // Keeps the dialog so dismissSuccessDialog can close it, and records the order id after
        // showing it so the ORDER_CANCEL handler can match this order.
        successDialog = new SystemOrderSuccessDialog(getActivity(),details);
        successDialog.setCallback(this);
        successDialog.show();
        pendingOrderId = details.order.id;
    }

    /**
     * 关闭对话框
     */
    private void dismissSuccessDialog() {
        // Closes the dialog only if it exists and is showing, but always clears pendingOrderId, so
        // later cancel events go to the appointment path.
        if (successDialog != null) {
            if (successDialog.isShowing()) {
                successDialog.dismiss();
            }
        }
        pendingOrderId = null;
    }

    /**
     * Dialog callback: posts START_APPOINTMENT_ORDER, the same event sent when an accepted order
     * can start immediately, then clears pendingOrderId so a later cancel for this id no longer
     * targets the dialog.
     */
    @Override
    public void onGotoService(OrderDetails details) {
        RxBus.getInstance().post("START_APPOINTMENT_ORDER", details);
        pendingOrderId = null;
    }
}
