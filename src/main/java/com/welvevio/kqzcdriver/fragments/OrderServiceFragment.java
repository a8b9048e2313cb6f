/*
 * Runs the driver's screen for one active order: it marks pickup and destination on an AMap map,
 * plans and draws a driving route with the AMapNavi singleton, follows the car with each location
 * fix, and moves the order through states 0 to 4 by sending "Go", "Ok", "Start" and "Finish" to
 * the order API. The host calls setMainActivity and then setOrderState to load an order. Button
 * taps go through performStateAction, which raises orderState before the server replies;
 * updateStateObserver lowers it again on failure, or calls refreshStateView on success. In state
 * 3, sampled fixes are stored in memory and in TracePointDao. At the end, calculateTrip sends the
 * longest point list to LBSTraceClient for trace correction, and the corrected distances are
 * posted to calcOrderMoney before the bill opens.
 */
package com.welvevio.kqzcdriver.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.bumptech.glide.Glide;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.activity.NaviActivity;
import com.welvevio.kqzcdriver.activity.TravelBillActivity;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.CarPositionInfo;
import com.welvevio.kqzcdriver.bean.ErrorInfoBean;
import com.welvevio.kqzcdriver.bean.HandlerOrderResultBean;
import com.welvevio.kqzcdriver.bean.LatLngAndTime;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.bean.OrderMoney;
import com.welvevio.kqzcdriver.db.dao.TracePointDao;
import com.welvevio.kqzcdriver.glide.CropCircleTransformation;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.overlay.DrivingRouteOverLay;
import com.welvevio.kqzcdriver.pattern.Observer;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.TDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Gets location fixes through the Observer registration made in onActivityCreated, route results
 * as an AMapNaviListener added in initMap, and corrected traces as a TraceListener passed with
 * each query. mainActivity must be set before any button or server callback runs, because those
 * paths call it without a null check.
 */
public class OrderServiceFragment extends BaseFragmentForV4 implements AMap.OnMapTouchListener,
        AMapNaviListener, TraceListener, Observer {
    static final String TAG = OrderServiceFragment.class.getSimpleName();
    MainActivity mainActivity;
    @BindView(R.id.alreadyGo)
    TextView alreadyGo;
    @BindView(R.id.clientAvatar)
    ImageView clientAvatar;
    @BindView(R.id.fromAddress)
    TextView fromAddress;
    @BindView(R.id.endAddress)
    TextView endAddress;
    @BindView(R.id.countTime)
    TextView countTime;
    @BindView(R.id.alertMsg)
    TextView alertMsg;
    @BindView(R.id.cancel)
    View cancel;

    private MapView mapView;
    private AMap aMap;
    private MarkerOptions carMarkerOptions, startMarkerOptions, endMarkerOptions;
    private Marker carMarker, startMarker, endMarker;
    private LatLng myLatLng;
    /**
     * When true, the next fix zooms the camera to level 16 instead of only panning; resetOrder
     * sets it back so a new order starts zoomed.
     */
    private boolean firstLocate = true;
    private DrivingRouteOverLay routeOverLay;
    private int traceRequestId = 1000;
    /**
     * Formats the pickup deadline as five characters such as "10:11"; the span offsets in
     * setOrderState and refreshStateView take their end from the length of this formatted text.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");


    LatLng currentLatLng;
    AMapNavi aMapNavi;
    OrderDetails orderDetails;
    /**
     * Order progress from 0 to 4, advanced by performStateAction before the request is sent, so
     * the observers read it as the state being entered and subtract one when the server rejects
     * it.
     */
    int orderState = 0;
    /**
     * While a finger is on the map, location fixes move the car marker but leave the camera where
     * the driver put it.
     */
    private boolean isTouching = false;

    protected List<NaviLatLng> wayPoints;
    private int naviStrategy = 0;
    protected final List<NaviLatLng> startPoints = new ArrayList<>();
    protected final List<NaviLatLng> endPoints = new ArrayList<>();

    /**
     * While true (after a route is drawn, or after zoomSpan shows the whole route),
     * onLocationChanged stops moving the camera.
     */
    private boolean isRouteView = false;//行程鸟瞰视图


    /**
     * Two epoch-millisecond ranges, [0]..[1] and [2]..[3], filled by setTimeWindows; points that
     * fall inside either range are corrected a second time on their own.
     */
    private long[] timeWindows = new long[4];
    /**
     * Trace points from the server, set from handleOrder replies and getOrderTrack; calculateTrip
     * may replace it with a longer in-memory or local list.
     */
    List<LatLngAndTime> pointList;
    /**
     * Starts at -1 so that the first callback makes it 0; since 0 % 10 == 0, sampling in state 3
     * begins with that first callback, then takes every tenth callback, counting null ones.
     */
    private int locateCount = -1;
    /**
     * Counts only the null fixes that land on a multiple of ten, so it matches the sampling rate
     * of recordedPoints; calculateTrip reports it next to the expected point count.
     */
    private int failedLocateCount = 0;

    private LBSTraceClient traceClient;
    private List<TraceLocation> traceLocations;
    private List<TraceLocation> filteredLocations;
    private List<LatLngAndTime> recordedPoints;
    /**
     * The pair means "fetched but failed" when traceRequested is true and traceLoaded is false; in
     * that case calculateTrip fetches the track again instead of computing the fare.
     */
    boolean traceLoaded = false;
    boolean traceRequested = false;
    /**
     * Three separate span objects are needed: setting a span object that is already attached to a
     * Spannable moves it instead of adding a second highlight.
     */
    private ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#ffcd64"));
    private ForegroundColorSpan sourceSpan = new ForegroundColorSpan(Color.parseColor("#ffcd64"));
    private ForegroundColorSpan timeSpan = new ForegroundColorSpan(Color.parseColor("#ffcd64"));
    private SpannableStringBuilder alertSpannable;
    private String alertText;
    TracePointDao tracePointDao;

    /**
     * Receives the reply to handleOrder. orderState already holds the target state when these
     * callbacks run.
     */
    private rx.Observer<BaseBean<HandlerOrderResultBean, LatLngAndTime>> updateStateObserver = new rx.Observer<BaseBean<HandlerOrderResultBean, LatLngAndTime>>() {
        @Override
        public void onCompleted() {
            // From state 4 on, refreshStateView has gone on to calculateTrip, which opens its own
            // progress dialog; dismissing here would close that dialog too, so it stays open.
            if (orderState < 4) {
                dismissProgressDialog();
            }
        }

        @Override
        public void onError(Throwable e) {
            dismissProgressDialog();
            // Rolls back the optimistic increment from performStateAction, so the same button can
            // be pressed again.
            orderState = orderState - 1;
            ErrorHandler.handleFragmentV4Error(OrderServiceFragment.this, TAG, e, true);
        }

        @Override
        public void onNext(BaseBean<HandlerOrderResultBean, LatLngAndTime> listBaseBean) {
            // On code 100, the state after "Start" (3) records the server time as the trip start,
            // and the state after "Finish" (4) records it as the end; calculateTrip uses both for
            // the expected point count.
            if (listBaseBean.code == 100) {
                pointList = listBaseBean.datas;
                if (orderState == 3) {
                    orderDetails.order.start_time = listBaseBean.time;
                    MyApplication.tripStartTime = listBaseBean.time;
                }
                if (orderState == 4) {
                    orderDetails.order.end_time = listBaseBean.time;
                }
                refreshStateView();
            } else if (listBaseBean.code == 104) {
                orderState = orderState - 1;
                switch (listBaseBean.err) {
                    case 9000:
                    case 9001:
                        showLongToast("稍后请重试");
                        return;
                    case 9004:
                        showLongToast("稍后重试，如果再次出现请联系客服");
                        break;
                }
                showLongToast("请稍后重试，或联系客服");
            } else {
                orderState = orderState - 1;
                ErrorHandler.handleFragmentV4BeanError(OrderServiceFragment.this, TAG, listBaseBean);
            }
        }
    };


    /**
     * Receives the reply to the driver's cancel request; a success clears all per-order state and
     * returns the activity to page 0.
     */
    private rx.Observer<BaseBean> cancelOrderObserver = new rx.Observer<BaseBean>() {
        @Override
        public void onCompleted() {
            dismissProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleFragmentV4Error(OrderServiceFragment.this, TAG, e, true);
        }

        @Override
        public void onNext(BaseBean baseBean) {
            if (baseBean.code == 100) {
                showShortToast("订单已取消");
                resetOrder();
                mainActivity.showPage(0);
            } else {
                ErrorHandler.handleFragmentV4BeanError(OrderServiceFragment.this, TAG, baseBean);
            }
        }
    };

    /**
     * Receives the computed fare. A success ends the order here: it moves the activity to
     * states[5], stops navigation, resets the fragment, opens the bill with the current order id,
     * and returns to page 0.
     */
    private rx.Observer<BaseBean<OrderMoney, Void>> orderMoneyObserver = new rx.Observer<BaseBean<OrderMoney, Void>>() {
        @Override
        public void onCompleted() {
            dismissProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            dismissProgressDialog();
            ErrorHandler.handleFragmentV4Error(OrderServiceFragment.this, TAG, e, true);
        }

        @Override
        public void onNext(BaseBean<OrderMoney, Void> baseBean) {
            if (baseBean.code == 100) {
                mainActivity.setState(mainActivity.states[5]);
                baseBean.data.id = MyApplication.orderId;
                aMapNavi.stopNavi();
                resetOrder();
                TravelBillActivity.start(mainActivity, baseBean.data, 0);
                mainActivity.showPage(0);
                // The stored points for this order are removed only after the server has returned
                // a fare.
                tracePointDao.deletePoints(MyApplication.orderId);
            } else {
                ErrorHandler.handleFragmentV4BeanError(OrderServiceFragment.this, TAG, baseBean);
            }
        }
    };

    /**
     * Receives the server's track for the order. It only stores the points; the driver has to tap
     * the button again for calculateTrip to use them.
     */
    private rx.Observer<BaseBean<Void, LatLngAndTime>> loadTraceObserver = new rx.Observer<BaseBean<Void, LatLngAndTime>>() {
        @Override
        public void onCompleted() {
            dismissProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            // Marking the track as requested but not loaded makes the next calculateTrip call
            // fetch it again instead of computing with possibly missing points.
            traceLoaded = false;
            traceRequested = true;
            ErrorHandler.handleFragmentV4Error(OrderServiceFragment.this, TAG, e, false);
        }

        @Override
        public void onNext(BaseBean<Void, LatLngAndTime> listBaseBean) {
            traceLoaded = true;
            traceRequested = true;
            pointList = listBaseBean.datas;
            // An empty track is reported but still kept, so calculateTrip will fall back to the
            // in-memory or local points.
            if (pointList.size() == 0) {
                MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(), TAG, "该订单无轨迹点", ""));
            }
        }
    };


    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_service, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be balanced by removeObserver in onDestroy, or the activity would keep delivering
        // fixes to a destroyed fragment.
        MainActivity.addObserver(this);
        mapView = (MapView) getView().findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        initViews();
        recordedPoints = new ArrayList<>();
        tracePointDao = new TracePointDao();
    }


    /**
     * Rebuilds the screen for an order whose state is already known, without contacting the server
     * for a transition. Unlike refreshStateView, it does not call mainActivity.setState or set
     * arrive_time. From state 4 it also starts loading the server track. It ends with
     * updateOrderView, so the map and route are refreshed as well.
     */
    public void setOrderState(int state, OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
        // When accept_time is 0 or less, the current server time stands in for it. The deadline is
        // acceptTime + (60 + wait_come_timeout) × 1000 ms; for example, an acceptance at 10:00:00
        // with wait_come_timeout 600 shows 10:11.
        long acceptTime = this.orderDetails.order.accept_time > 0 ? this.orderDetails.order.accept_time : AppCacheManager.getInstance().getServerTime();
        orderState = state;
        switch (state) {
            case 0:
                // substring(7, 11) takes characters 7 to 10 of the mobile number, the last four of
                // an 11-character number; a shorter string throws StringIndexOutOfBoundsException.
                alertText = "请到" + this.orderDetails.order.source + "接尾号" + this.orderDetails.order.mobile.substring
                        (7, 11) + "的乘客，请于" + timeFormat.format(new Date(acceptTime + (60 + AppCacheManager.getInstance().getGlobalData(false).wait_come_timeout) * 1000)) +
                        "到达上车地点，迟到乘客可无责取消订单";
                alertSpannable = new SpannableStringBuilder(alertText);
                // The offsets follow the fixed text around the variables: a 2-character prefix,
                // then source, a 3-character part, the 4-digit tail, a 6-character part, then the
                // time. For a 3-character source, the spans are [2,5) for the source, [8,12) for
                // the tail and [18,23) for the time.
                alertSpannable.setSpan(nameSpan, 2, this.orderDetails.order.source.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertSpannable.setSpan(sourceSpan, this.orderDetails.order.source.length() + 5, this.orderDetails.order.source.length()
                        + 5 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertSpannable.setSpan(timeSpan, this.orderDetails.order.source.length() + 5 + 4 + 6, this.orderDetails.order.source.length()
                        + 5 + 4 + 6 + timeFormat.format(new Date(acceptTime + (60 + AppCacheManager.getInstance().getGlobalData(false).wait_come_timeout) * 1000)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertMsg.setText(alertSpannable);
                alreadyGo.setText("已经出发");
                break;
            case 1:
                alertText = "请到" + this.orderDetails.order.source + "接尾号" + this.orderDetails.order.mobile.substring
                        (7, 11) + "的乘客，请于" + timeFormat.format(new Date(acceptTime + (60 + AppCacheManager.getInstance().getGlobalData(false).wait_come_timeout) * 1000)) +
                        "到达上车地点，迟到乘客可无责取消订单";
                alertSpannable = new SpannableStringBuilder(alertText);
                alertSpannable.setSpan(nameSpan, 2, this.orderDetails.order.source.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertSpannable.setSpan(sourceSpan, this.orderDetails.order.source.length() + 5, this.orderDetails.order.source.length()
                        + 5 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertSpannable.setSpan(timeSpan, this.orderDetails.order.source.length() + 5 + 4 + 6, this.orderDetails.order.source.length()
                        + 5 + 4 + 6 + timeFormat.format(new Date(acceptTime + (60 + AppCacheManager.getInstance().getGlobalData(false).wait_come_timeout) * 1000)).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertMsg.setText(alertSpannable);
                alreadyGo.setText("已到达上车地点");
                break;
            case 2:
                // The cancel button appears once the driver is at pickup; onClick still enforces
                // the waiting time before it sends the request.
                cancel.setVisibility(View.VISIBLE);
                alertText = "到达上车地点" + AppCacheManager.getInstance().getGlobalData(false).wait_service_timeout / 60 + "分钟之后没有接到乘客，司机可无责取消订单";
                alertSpannable = new SpannableStringBuilder(alertText);
                // The 6-character lead text puts the minutes at offset 6. Integer division gives
                // whole minutes: wait_service_timeout 300 becomes "5", so the span is [6,7), while
                // 330 also shows "5".
                alertSpannable.setSpan(nameSpan, 6, 6 + String.valueOf(AppCacheManager.getInstance().getGlobalData(false).wait_service_timeout / 60).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertMsg.setText(alertSpannable);
                alreadyGo.setText("接到乘客");
                break;
            case 3:
                // The 4-character lead text puts the phone tail at [4,8).
                alertText = "接到尾号" + orderDetails.order.mobile.substring(7, 11) + "的乘客，正在服务";
                alertSpannable = new SpannableStringBuilder(alertText);
                alertSpannable.setSpan(nameSpan, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertMsg.setText(alertSpannable);
                alreadyGo.setText("服务完成");
                break;
            case 4:
                alertText = "已将乘客送达" + orderDetails.order.target + ",服务完成";
                alertSpannable = new SpannableStringBuilder(alertText);
                alertSpannable.setSpan(nameSpan, 6, 6 + orderDetails.order.target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertMsg.setText(alertSpannable);
                alreadyGo.setText("完成订单");
                // The dialog cannot be dismissed by the driver; loadTraceObserver's onCompleted
                // closes it, so the fare calculation can use the server track on the next tap.
                showProgressDialog("正在加载数据....").setCancelable(false);
                Network.orderApi().getOrderTrack(orderDetails.order.id, orderDetails.order.start_time).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(loadTraceObserver);
                break;
        }
        alertMsg.requestFocus();
        updateOrderView();
    }


    /**
     * Positions the pickup and destination markers, chooses the route start and end for the
     * current state, shows the passenger, and may request a new route. The route result arrives
     * later in onCalculateRouteSuccess, which draws it. Coordinates are parsed from strings, so a
     * malformed value throws NumberFormatException.
     */
    private void updateOrderView() {
        if (startMarker == null) {
            startMarkerOptions.position(new LatLng(Double.valueOf(orderDetails.order.source_lat), Double.valueOf(orderDetails.order.source_lng)));
            startMarker = aMap.addMarker(startMarkerOptions);
        } else {
            startMarker.setVisible(true);
            startMarker.setPosition(new LatLng(Double.valueOf(orderDetails.order.source_lat), Double.valueOf(orderDetails.order.source_lng)));
        }
        if (endMarker == null) {
            endMarkerOptions.position(new LatLng(Double.valueOf(orderDetails.order.target_lat), Double.valueOf(orderDetails.order.target_lng)));
            endMarker = aMap.addMarker(endMarkerOptions);
        } else {
            endMarker.setPosition(new LatLng(Double.valueOf(orderDetails.order.target_lat), Double.valueOf(orderDetails.order.target_lng)));
        }
        startPoints.clear();
        endPoints.clear();
        // Uses the live fix only when both coordinates are at least 1, which rules out the (0, 0)
        // default. Without a usable fix it falls back to the last saved car position, then to the
        // pickup point.
        if (currentLatLng != null && currentLatLng.longitude >= 1 && currentLatLng.latitude >= 1) {
            startPoints.add(new NaviLatLng(currentLatLng.latitude, currentLatLng.longitude));
        } else {
            CarPositionInfo lastPosition = CarPositionManager.getInstance().loadLastPosition();
            if (lastPosition != null) {
                startPoints.add(new NaviLatLng(lastPosition.lat, lastPosition.lng));
            } else {
                startPoints.add(new NaviLatLng(Double.valueOf(orderDetails.order.source_lat), Double.valueOf(orderDetails.order.source_lng)));
            }
        }
        // Before pickup (states 0 to 2), the route leads to the pickup point and only the start
        // marker shows; from state 3 on, it leads to the destination and only the end marker
        // shows.
        if (orderState < 3) {
            endPoints.add(new NaviLatLng(Double.valueOf(orderDetails.order.source_lat), Double.valueOf(orderDetails.order.source_lng)));
            startMarker.setVisible(true);
            endMarker.setVisible(false);
        } else {
            endPoints.add(new NaviLatLng(Double.valueOf(orderDetails.order.target_lat), Double.valueOf(orderDetails.order.target_lng)));
            startMarker.setVisible(false);
            endMarker.setVisible(true);
        }

        if (!TextUtils.isEmpty(orderDetails.passenger.avatar)) {
            Glide.with(mainActivity).load(orderDetails.passenger.avatar).bitmapTransform(new CropCircleTransformation(mainActivity))
                    .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(clientAvatar);
        }
        fromAddress.setText(orderDetails.order.source);
        endAddress.setText(orderDetails.order.target);
        // A route is planned when the order is new or none has been drawn yet. Of the later
        // states, only state 3 plans again, since its endpoint changes from pickup to destination;
        // navigation is stopped first so the new route replaces the running one.
        if (orderState == 0 || (routeOverLay == null)) {
            aMapNavi.calculateDriveRoute(startPoints, endPoints, wayPoints,
                    naviStrategy);
        } else {
            if (orderState == 3) {
                aMapNavi.stopNavi();
                aMapNavi.calculateDriveRoute(startPoints, endPoints, wayPoints,
                        naviStrategy);
            }
        }
    }

    /**
     * Applied after the server accepts a transition, with orderState already at the new value.
     * Besides the text, it updates the activity's state, the cancel button and the markers, and in
     * state 4 it starts the fare calculation.
     */
    public void refreshStateView() {
        LogUtils.logError(TAG, "currentState:" + orderState);
        long acceptTime = orderDetails.order.accept_time > 0 ? orderDetails.order.accept_time : AppCacheManager.getInstance().getServerTime();
        switch (orderState) {
            case 0:
                break;
            case 1:
                alertText = "请到" + orderDetails.order.source + "接尾号" + orderDetails.order.mobile.substring
                        (7, 11) + "的乘客，请于" + timeFormat.format(new Date(acceptTime + (60 + AppCacheManager.getInstance().getGlobalData(false).wait_come_timeout) * 1000)) +
                        "到达上车地点，迟到乘客可无责取消订单";
                alertSpannable = new SpannableStringBuilder(alertText);
                alertSpannable.setSpan(nameSpan, 2, orderDetails.order.source.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertSpannable.setSpan(sourceSpan, orderDetails.order.source.length() + 5, orderDetails.order.source.length()
                        + 5 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertSpannable.setSpan(timeSpan, orderDetails.order.source.length() + 5 + 4 + 6, orderDetails.order.source.length()
                        + 5 + 4 + 6 + timeFormat.format(new Date(acceptTime + (60 + AppCacheManager.getInstance().getGlobalData(false).wait_come_timeout) * 1000)).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertMsg.setText(alertSpannable);
                LogUtils.logError(TAG, "currentState:我已到达");
                alreadyGo.setText("已到达上车地点");
                break;
            case 2:
                alertText = "到达上车地点" + AppCacheManager.getInstance().getGlobalData(false).wait_service_timeout / 60 + "分钟之后没有接到乘客，司机可无责取消订单";
                alertSpannable = new SpannableStringBuilder(alertText);
                alertSpannable.setSpan(nameSpan, 6, 6 + String.valueOf(AppCacheManager.getInstance().getGlobalData(false).wait_service_timeout / 60).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertMsg.setText(alertSpannable);
                // The arrival time comes from the device-side server clock, not from the server
                // reply. The cancel check in onClick measures the driver's waiting time from this
                // value.
                orderDetails.order.arrive_time = AppCacheManager.getInstance().getServerTime();
                cancel.setVisibility(View.VISIBLE);
                LogUtils.logError(TAG, "currentState:接到乘客");
                mainActivity.setState(mainActivity.states[3]);
                alreadyGo.setText("接到乘客");
                break;
            case 3:
                // Once the passenger is on board, free cancellation no longer applies, so the
                // button is hidden.
                cancel.setVisibility(View.GONE);
                alertText = "接到尾号" + orderDetails.order.mobile.substring(7, 11) + "的乘客，正在服务";
                alertSpannable = new SpannableStringBuilder(alertText);
                alertSpannable.setSpan(nameSpan, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertMsg.setText(alertSpannable);
                LogUtils.logError(TAG, "currentState:" + orderState);
                if (startMarker != null) {
                    startMarker.setVisible(false);
                }
                if (endMarker != null) {
                    endMarker.setVisible(true);
                }
                mainActivity.setState(mainActivity.states[4]);
                alreadyGo.setText("服务完成");
                break;
            case 4:
                alertText = "已将乘客送达" + orderDetails.order.target + ",服务完成";
                alertSpannable = new SpannableStringBuilder(alertText);
                alertSpannable.setSpan(nameSpan, 6, 6 + orderDetails.order.target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertMsg.setText(alertSpannable);
                // Reached only after "Finish" succeeds. From this point the progress dialog
                // belongs to calculateTrip, which is why updateStateObserver.onCompleted leaves it
                // open.
                calculateTrip();
                break;
            default:
                break;
        }
        alertMsg.requestFocus();
        updateOrderView();
    }

    private void initViews() {
        initMap();
    }

    /**
     * Must run after mapView.onCreate, because getMap is used here. It creates all three markers
     * up front, so the null branches in updateOrderView serve only as a fallback.
     */
    private void initMap() {
        aMapNavi = AMapNavi.getInstance(MyApplication.getAppContext());
        try {
            // If the strategy conversion throws, naviStrategy keeps its default 0 and routes are
            // still calculated with it.
            naviStrategy = aMapNavi.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        aMapNavi.addAMapNaviListener(this);
        aMap = mapView.getMap();
        aMap.setOnMapTouchListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.setMyLocationType(2);
        carMarkerOptions = new MarkerOptions();
        startMarkerOptions = new MarkerOptions();
        endMarkerOptions = new MarkerOptions();
        carMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.car)));
        startMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start)));
        endMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end)));
        //初始化当前位置
        CarPositionInfo lastPosition = CarPositionManager.getInstance().loadLastPosition();
        if (lastPosition != null) {
            // With no saved position, the car marker starts at (0, 0).
            double lat = lastPosition.lat;
            double lng = lastPosition.lng;
            myLatLng = new LatLng(lat, lng);
            carMarkerOptions.position(myLatLng);
        } else {
            myLatLng = new LatLng(0, 0);
            carMarkerOptions.position(myLatLng);
        }
        carMarker = aMap.addMarker(carMarkerOptions);
        // Anchoring at the center (0.5, 0.5) places the middle of the car icon on the fix instead
        // of its bottom edge.
        carMarker.setAnchor(0.5f, 0.5f);
        startMarker = aMap.addMarker(startMarkerOptions);
        endMarker = aMap.addMarker(endMarkerOptions);
    }

    /**
     * Handles every location callback: it moves the camera according to firstLocate, isTouching
     * and isRouteView, keeps currentLatLng for routing, arrival checks and navigation, and samples
     * the trip while in state 3.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The counter advances before the null check, so failed fixes also use up sampling slots.
        locateCount++;
        if (aMapLocation == null) {
            if (locateCount % 10 == 0) {
                failedLocateCount++;
            }
        } else {
            if (firstLocate && !isRouteView) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude()), 16));
                firstLocate = false;
            } else if (!isTouching && !isRouteView) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude())));
            }
            LogUtils.logError(TAG + ":update", aMapLocation.getBearing() + ":" + aMapLocation.getSpeed() + ":" + aMapLocation
                    .getTime());
            LogUtils.logError(TAG, aMapLocation.getLatitude() + ":" + aMapLocation.getLongitude());
            carMarker.setPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
            currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // Each sampled point is written to the database as well as memory, so the trip can
            // still be rebuilt from TracePointDao if the in-memory list is lost. The point is
            // stamped with server time, not fix time, which keeps it comparable with the order's
            // start and end times.
            if (orderState == 3 && locateCount % 10 == 0) {
                LatLngAndTime latLngAndTime = new LatLngAndTime();
                latLngAndTime.lat = currentLatLng.latitude;
                latLngAndTime.lng = currentLatLng.longitude;
                latLngAndTime.time = AppCacheManager.getInstance().getServerTime();
                latLngAndTime.speed = aMapLocation.getSpeed();
                latLngAndTime.angle = aMapLocation.getBearing();
                tracePointDao.insertPoint(MyApplication.orderId, latLngAndTime);
                recordedPoints.add(latLngAndTime);
            }
        }
    }

    /**
     * The startNavi, cancel, zoomSpan and moveToLocation cases use currentLatLng, which stays null
     * until the first non-null fix arrives.
     */
    @OnClick({R.id.startNavi, R.id.call, R.id.cancel, R.id.zoomSpan, R.id.moveToLocation, R.id.alreadyGo})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startNavi:
                Intent intent = new Intent(mainActivity, NaviActivity.class);
                intent.putExtra("start", new NaviLatLng(currentLatLng.latitude, currentLatLng.longitude));
                if (orderState < 3) {
                    intent.putExtra("end", new NaviLatLng(Double.valueOf(orderDetails.order.source_lat),
                            Double.valueOf(orderDetails.order.source_lng)));
                    startActivity(intent);
                } else {
                    intent.putExtra("end", new NaviLatLng(Double.valueOf(orderDetails.order.target_lat),
                            Double.valueOf(orderDetails.order.target_lng)));
                    startActivity(intent);
                }
                break;
            case R.id.call:
                TDevice.callPhone(mainActivity, orderDetails.order.mobile);
                break;
            case R.id.cancel:
                // Free cancellation needs the driver to have reached pickup first (state 2 or
                // later), which is when arrive_time is set.
                if (orderState == 0) {
                    showShortToast("您还未点击出发");
                } else if (orderState == 1) {
                    showShortToast("您还未点已到达上车地点");
                } else {
                    LogUtils.logError(TAG, "" + (SystemClock.uptimeMillis() - orderDetails.order.arrive_time));
                    // Both sides are in milliseconds. With wait_service_timeout 300 and arrival at
                    // time t, cancellation is refused until the server time reaches t + 300000.
                    if ((AppCacheManager.getInstance().getServerTime() - orderDetails.order.arrive_time) < (AppCacheManager.getInstance().getGlobalData(false).wait_service_timeout *
                            1000)) {
                        showShortToast("到达用户上车点后" + AppCacheManager.getInstance().getGlobalData(false).wait_service_timeout / 60 + "分钟才能无责取消");
                    } else {
                        showProgressDialog("正在取消...").setCancelable(false);
                        subscription = Network.orderApi().cancelOrder(MyApplication.orderId, "Driver").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(cancelOrderObserver);
                    }
                }
                break;
            case R.id.zoomSpan:
                // Switches between following the car at zoom 16 and fitting the whole route.
                // Without a drawn route the toggle does nothing.
                if (isRouteView) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                    isRouteView = false;
                } else {
                    if (routeOverLay != null) {
                        routeOverLay.zoomToSpan();
                        isRouteView = true;
                    }
                }
                break;
            case R.id.moveToLocation:
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                isRouteView = false;
                break;
            case R.id.alreadyGo:
                // From state 4 on, the button only retries the fare calculation, so a failed
                // distance or fare request can be repeated without sending another transition.
                if (orderState >= 4) {
                    calculateTrip();
                } else {
                    performStateAction();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends the server action for the current state and then raises orderState by one. The arrival
     * check in case 1 returns before the increment, so the state stays unchanged. In case 3 the
     * increment happens while the dialog is still open, so the dialog's cancel button has to undo
     * it.
     */
    private void performStateAction() {
        switch (orderState) {
            case 0:
                updateOrderStatus("Go", null, null);
                break;
            case 1:
                // calculateLineDistance returns meters. A driver farther from pickup than
                // MyApplication.arriveDistance cannot mark arrival, and the coordinates are
                // reported.
                if (AMapUtils.calculateLineDistance(currentLatLng, new LatLng(Double.valueOf(orderDetails.order.source_lat),
                        Double.valueOf(orderDetails.order.source_lng))) > MyApplication.arriveDistance) {
                    MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(), TAG, "calculateLineDistance is zero", currentLatLng
                            .latitude + ":" + currentLatLng.longitude + ";" + orderDetails.order.source_lat + ":" + orderDetails.order
                            .source_lng));
                    showShortToast("请到达上车点后再点击已到达上车地点");
                    return;
                }
                updateOrderStatus("Ok", null, null);
                break;
            case 2:
                updateOrderStatus("Start", null, null);
                break;
            case 3:
                // Finishing farther than arriveDistance from the destination needs an explicit
                // confirmation. Finishing within it goes straight through. Both paths send the
                // current fix.
                if (AMapUtils.calculateLineDistance(currentLatLng, new LatLng(Double.valueOf(orderDetails.order.target_lat),
                        Double.valueOf(orderDetails.order.target_lng))) > MyApplication.arriveDistance) {
                    DialogHelp.createTwoButtonDialog(getContext(), "确认该订单已经完成？",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    updateOrderStatus("Finish", String.valueOf(currentLatLng.latitude),
                                            String.valueOf(currentLatLng.longitude));
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Undoes the increment at the end of performStateAction, which
                                    // already ran when the dialog was shown.
                                    orderState -= 1;
                                }
                            }).setCancelable(false).show();
                } else {
                    updateOrderStatus("Finish", String.valueOf(currentLatLng.latitude), String.valueOf(currentLatLng.longitude));
                }
                break;
            case 4:
                calculateTrip();
                break;
            default:
                break;
        }
        orderState++;
    }


    /**
     * The reply goes to updateStateObserver. Storing the call in subscription makes it the base
     * class's current request.
     */
    final void updateOrderStatus(String action, String lat, String lng) {
        showProgressDialog("正在修改状态...").setCancelable(false);
        // Without a position (lat/lng null) 0 is sent, which the app reads as no fix.
        subscription = Network.orderApi().handleOrder(MyApplication.orderId, action, lat == null ? 0 : Double.valueOf(lat),
                lng == null ? 0 : Double.valueOf(lng), 0.0F, 0).subscribeOn(
                Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(updateStateObserver);
    }

    /**
     * Shows the map, re-centres it on the car and clears the previous order's state. currentLatLng
     * must already hold a fix.
     */
    public void showOrderMap() {
        mapView.setVisibility(View.VISIBLE);
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
        resetOrder();
    }

    /**
     * Clears everything tied to one order: the route overlay, counters, trace flags, sampled
     * points, server points and state. The markers and orderDetails are kept; the next
     * setOrderState replaces them.
     */
    public void resetOrder() {
        if (routeOverLay != null) {
            routeOverLay.removeFromMap();
        }
        locateCount = -1;
        traceLoaded = false;
        traceRequested = false;
        recordedPoints.clear();
        if (pointList != null) pointList.clear();
        firstLocate = true;
        orderState = 0;
        alreadyGo.setText("已经出发");
        cancel.setVisibility(View.GONE);
        failedLocateCount = 0;
    }


    public void hideOrderMap() {
        mapView.setVisibility(View.GONE);
    }

    /**
     * MapView needs each lifecycle call forwarded to it, or the map will not render or release its
     * resources correctly.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // AMapNavi comes from getInstance, so it outlives the fragment; the listener has to be
        // removed or route callbacks would still reach this destroyed instance.
        aMapNavi.removeAMapNaviListener(this);
        MainActivity.removeObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Chooses a point list and begins the distance calculation, which continues in onFinished or
     * onRequestFailed and ends with calcOrderMoney and orderMoneyObserver. If the server track was
     * requested and failed, it only fetches the track again, and the driver must tap once more.
     */
    private void calculateTrip() {
        if (!traceLoaded && traceRequested) {
            showProgressDialog("正在加载数据....").setCancelable(false);
            Network.orderApi().getOrderTrack(orderDetails.order.id, orderDetails.order.start_time).subscribeOn(
                    Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(loadTraceObserver);
        } else {
            // The local copy is read and deleted at the start of the calculation; from this point,
            // memory holds the only copy.
            List<LatLngAndTime> localPoints = tracePointDao.getPoints(MyApplication.orderId);
            tracePointDao.deletePoints(MyApplication.orderId);
            showProgressDialog("正在计算行驶距离...").setCancelable(false);
            distance = 0;
            // Uses the longest of the three lists: server, in-memory, then local database. When
            // recordedPoints is chosen, pointList refers to the same list, so the clear and addAll
            // below replace the contents of both.
            if (pointList == null || recordedPoints.size() > pointList.size()) {
                pointList = recordedPoints;
            }
            if (localPoints != null && localPoints.size() > pointList.size()) {
                pointList.clear();
                pointList.addAll(localPoints);
            }
            // Expects one point every ten seconds from start to end; for example, a 1200-second
            // trip expects 120 points. The figure is only reported, next to the failure count and
            // the actual count.
            long expectPointCount = (orderDetails.order.end_time / 1000 - orderDetails.order.start_time / 1000) / 10;
            MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(), TAG, "应有点数：" + expectPointCount
                    + "  失败点数:" + failedLocateCount + "  记录到的点数：" + pointList.size(), ""));
            // The windows are placed around the calendar day of the first point; with no points,
            // the day of epoch time 0 is used.
            setTimeWindows(pointList.size() > 0 ? pointList.get(0).time : 0);
            if (pointList != null && pointList.size() > 1) {
                filteredLocations = new ArrayList<>();
                traceLocations = new ArrayList<>(pointList.size());
                TraceLocation traceLocation;
                for (LatLngAndTime point : pointList) {
                    traceLocation = new TraceLocation();
                    traceLocation.setLatitude(point.lat);
                    traceLocation.setLongitude(point.lng);
                    traceLocation.setTime(point.time);
                    traceLocation.setSpeed(point.speed);
                    traceLocation.setBearing(point.angle);
                    traceLocations.add(traceLocation);
                    // Every point goes into the full trace. Points inside either window are also
                    // collected for the second query that onFinished sends.
                    if ((point.time >= timeWindows[0] && point.time <= timeWindows[1]) || (point.time >= timeWindows[2] && point.time
                            <= timeWindows[3]))
                        filteredLocations.add(traceLocation);
                }
                // The first query uses the current even id, so onFinished treats its result as the
                // whole-trip distance.
                traceClient = new LBSTraceClient(getActivity());
                traceClient.queryProcessedTrace(traceRequestId++, traceLocations, 1, this);
            } else {
                // With fewer than two points there is nothing to correct, so the fare is requested
                // with zero for both distances.
                showProgressDialog("正在计算最终费用...").setCancelable(false);
                subscription = Network.orderApi().calcOrderMoney(MyApplication.orderId, String.valueOf(0f), String.valueOf(0f)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(orderMoneyObserver);
            }
        }
    }

    /**
     * Whole-trip corrected distance in meters, kept from the even-id result until the odd-id
     * result arrives.
     */
    private float distance;

    @Override
    public void onRequestFailed(int i, String s) {
        // Only an even id (whole-trip query) needs an extra increment; after an odd failure, the
        // counter is already even.
        if (i % 2 == 0) {
            traceRequestId++;
        }
        MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(), TAG, s, ""));
        // pointList has at least two entries here, because a query is sent only in that case. When
        // the first and last points are within 500 m straight-line distance, the fare is charged
        // with zero distances; otherwise the driver is asked to retry.
        if (AMapUtils.calculateLineDistance(new LatLng(pointList.get(0).lat, pointList.get(0).lng), new LatLng
                (pointList.get(pointList.size() - 1).lat, pointList.get(pointList.size() - 1).lng))
                <= 500) {
            subscription = Network.orderApi().calcOrderMoney(MyApplication.orderId, String.valueOf(0f), String.valueOf(0f)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(orderMoneyObserver);
        } else {
            showShortToast("距离计算失败,请重试");
            dismissProgressDialog();
        }
    }

    @Override
    public void onTraceProcessing(int i, int i1, List<LatLng> list) {

    }

    /**
     * Gets corrected traces from LBSTraceClient. The even-id result gives the whole trip, and the
     * odd-id result, when one was sent, gives the window part. The fare request is sent with the
     * whole-trip distance, and the window distance or 0.
     */
    @Override
    public void onFinished(int lineId, List<LatLng> linePoints, int lineDistance, int i2) {
        // A null point list counts as a failed correction; the progress dialog closes, and the
        // button, which routes to calculateTrip from state 4 on, starts the calculation again.
        if (linePoints == null) {
            if (lineId % 2 == 0) {
                traceRequestId++;
            }
            dismissProgressDialog();
            showShortToast("计算距离失败,请重试");
            return;
        }
        // Trace ids are used in pairs, starting at the even 1000. The even id queries the whole
        // trace, and the following odd id queries only filteredLocations, so parity tells which
        // result this is. Every calculation, finished or failed, consumes two ids, which keeps the
        // next first query even. That is why the single-query branch below and the failure paths
        // still increment the counter.
        if (lineId % 2 == 0) {
            // lineDistance is the corrected length in meters. It is sent in kilometers, e.g. 12345 m
            // becomes 12.345.
            distance = lineDistance;
            // With at most one point inside the windows, no second query is sent, and the window
            // distance goes to the server as 0.
            if (filteredLocations.size() <= 1) {
                showProgressDialog("正在计算最终费用...").setCancelable(false);
                subscription = Network.orderApi().calcOrderMoney(MyApplication.orderId, String.valueOf(lineDistance / 1000f), String.valueOf(0f)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(orderMoneyObserver);
                traceRequestId++;
            } else {
                traceClient = new LBSTraceClient(getActivity());
                traceClient.queryProcessedTrace(traceRequestId++, filteredLocations, 1, this);
            }
        } else {
            // Both distances are sent in kilometers as text; for example, 8000 m for the whole
            // trip and 1500 m in the windows become "8.0" and "1.5".
            showProgressDialog("正在计算最终费用...").setCancelable(false);
            subscription = Network.orderApi().calcOrderMoney(MyApplication.orderId, String.valueOf(distance / 1000f), String.valueOf(lineDistance / 1000f)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(orderMoneyObserver);
        }
    }

    /**
     * getAction is not masked, so only single-pointer down, up and cancel change isTouching; moves
     * and extra-finger events leave it as it was.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isTouching = false;
                break;
        }
    }


    /**
     * AMapNaviListener requires these callbacks; the fragment reacts only to route calculation
     * results and logs a few updates.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    /**
     * Only logged; the car marker and currentLatLng are driven by onLocationChanged, not by
     * navigation fixes.
     */
    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        LogUtils.logError(TAG, aMapNaviLocation.getBearing() + ":" + aMapNaviLocation.getTime());
    }

    @Override
    public void onGetNavigationText(int i, String s) {
        LogUtils.logError(TAG, "onGetNavigationText");
    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArriveDestination(NaviStaticInfo naviStaticInfo) {

    }

    @Override
    public void onArriveDestination(AMapNaviStaticInfo aMapNaviStaticInfo) {

    }

    /**
     * Runs after each calculateDriveRoute from updateOrderView. The old overlay is removed before
     * a new one is drawn, so only one route is ever shown.
     */
    @Override
    public void onCalculateRouteSuccess() {
        LogUtils.logError(TAG, "onCalculateRouteSuccess");
        AMapNaviPath path = aMapNavi.getNaviPath();
        if (path != null) {
            if (routeOverLay == null) {
                routeOverLay = new DrivingRouteOverLay(getContext(), aMap, path, path.getStartPoint(), path.getEndPoint());
                routeOverLay.removeFromMap();
                routeOverLay.addToMap();
            } else {
                routeOverLay.removeFromMap();
                routeOverLay = new DrivingRouteOverLay(getContext(), aMap, path, path.getStartPoint(), path.getEndPoint());
                routeOverLay.removeFromMap();
                routeOverLay.addToMap();
            }
            // The view zooms to the whole route, and isRouteView turns on, so later fixes stop
            // moving the camera until the driver presses zoomSpan or moveToLocation.
            routeOverLay.zoomToSpan();
            isRouteView = true;
            aMapNavi.startNavi(1);
        }
    }

    @Override
    public void onCalculateRouteFailure(int i) {
        // Code -1 requests a new calculation with the same strategy. Codes 2, 4 and 15 share one
        // message, and codes 10, 11 and 12 share another; any other code is ignored without a
        // message.
        switch (i) {
            case -1:
                aMapNavi.reCalculateRoute(naviStrategy);
                break;
            case 2:
            case 4:
            case 15:
                showShortToast("请检查网络是否通畅，稍候再试");
                break;
            case 10:
            case 11:
            case 12:
                showShortToast("没有可行道路");
                break;
        }
    }

    /**
     * Redraws the route the navigator took after the car left it, but unlike
     * onCalculateRouteSuccess it leaves the zoom and isRouteView unchanged.
     */
    @Override
    public void onReCalculateRouteForYaw() {
        //偏航重算路径
        LogUtils.logError(TAG, "onReCalculateRouteForYaw");
        AMapNaviPath path = aMapNavi.getNaviPath();
        if (path != null) {
            if (routeOverLay == null) {
                routeOverLay = new DrivingRouteOverLay(getContext(), aMap, path, path.getStartPoint(), path.getEndPoint());
                routeOverLay.removeFromMap();
                routeOverLay.addToMap();
            } else {
                routeOverLay.removeFromMap();
                routeOverLay = new DrivingRouteOverLay(getContext(), aMap, path, path.getStartPoint(), path.getEndPoint());
                routeOverLay.removeFromMap();
                routeOverLay.addToMap();
            }
        }
    }


    /**
     * Handles a traffic reroute the same way as a route deviation: the overlay is redrawn, and the
     * camera is left alone.
     */
    @Override
    public void onReCalculateRouteForTrafficJam() {
        LogUtils.logError(TAG, "onReCalculateRouteForTrafficJam");
        AMapNaviPath path = aMapNavi.getNaviPath();
        if (path != null) {
            if (routeOverLay == null) {
                routeOverLay = new DrivingRouteOverLay(getContext(), aMap, path, path.getStartPoint(), path.getEndPoint());
                routeOverLay.removeFromMap();
                routeOverLay.addToMap();
            } else {
                routeOverLay.removeFromMap();
                routeOverLay = new DrivingRouteOverLay(getContext(), aMap, path, path.getStartPoint(), path.getEndPoint());
                routeOverLay.removeFromMap();
                routeOverLay.addToMap();
            }
        }
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        //车辆方向update
        LogUtils.logError(TAG, "自车方向：" + naviInfo.getDirection());
    }


    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] background, byte[] brush) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ints) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    /**
     * 设置需要单独纠偏的轨迹时间范围
     */

    private void setTimeWindows(long targetTime) {
        // The joined text must match "yyyy-MM-dd HH:mm:ss", so each time string from
        // AppCacheManager must start with the space and then the time. Dates are read and
        // formatted in the device's default time zone.
        try {
            timeWindows[1] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(new SimpleDateFormat("yyyy-MM-dd")
                    .format(new Date(targetTime)) + AppCacheManager.getNightEndTime()).getTime();
            timeWindows[2] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(new SimpleDateFormat("yyyy-MM-dd")
                    .format(new Date(targetTime)) + AppCacheManager.getNightStartTime()).getTime();
            // Each window runs from a start time to the next end time. With a start time of
            // 22:00:00 and an end time of 06:00:00 on day D, the windows are D−1 22:00 to D 06:00
            // and D 22:00 to D+1 06:00. If parsing fails, the array keeps its earlier values.
            timeWindows[0] = timeWindows[2] - 24 * 60 * 60 * 1000;
            timeWindows[3] = timeWindows[1] + 24 * 60 * 60 * 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
