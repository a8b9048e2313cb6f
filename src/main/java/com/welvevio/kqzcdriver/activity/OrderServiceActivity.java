/*
 * Runs the driver's in-service order screen. It steers the map navigation engine to the pickup or
 * the destination, adds up driven distance, moves the order through states 0 to 4 with server
 * calls, and finally works out the fare. The order state lives in MyApplication.orderState and the
 * order in the static orderDetails. A copy is cached in CacheManager, and several methods reload
 * it when the static field is null and the cached id matches MyApplication.orderId. The first
 * updateOrderView runs once reload has loaded the order and the engine has reported a successful
 * init; each updateOrderView picks the pickup or drop-off layout and calls calculateRoute, whose
 * success starts guidance and uploads the planned path. A completed slide sends the next status,
 * statusObserver increments the state and refreshes the view, and state 4 leads to calculateFee,
 * whose bill reply opens the bill screen and finishes.
 */
package com.welvevio.kqzcdriver.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.DriveWayView;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.google.gson.Gson;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.CarPositionInfo;
import com.welvevio.kqzcdriver.bean.ErrorInfoBean;
import com.welvevio.kqzcdriver.bean.HandlerOrderResultBean;
import com.welvevio.kqzcdriver.bean.LatLngAndTime;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.bean.OrderMoney;
import com.welvevio.kqzcdriver.db.dao.TracePointDao;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.AudioPlayManager;
import com.welvevio.kqzcdriver.manage.CacheManager;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.manage.SocketActionAndOrderManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.service.UpLoadOrderTraceService;
import com.welvevio.kqzcdriver.utils.DensityUtil;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.TDevice;
import com.welvevio.kqzcdriver.views.slideview.SlideView;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 服务中界面
 */
public class OrderServiceActivity extends BaseActivity implements AMapNaviListener, AMapNaviViewListener
        , SlideView.OnSlideCompleteListener {

    public static final String TAG = OrderServiceActivity.class.getSimpleName();

    /**
     * Opens BaojingActivity when clicked; updateOrderView makes it visible once the order reaches
     * state 3.
     */
    @BindView(R.id.baojing)
    View baojing;
    @BindView(R.id.infoView)
    View infoView;
    @BindView(R.id.alertAndCancel)
    View alertAndCancel;
    @BindView(R.id.alertMsg)
    TextView alertMsg;
    @BindView(R.id.naviAndService)
    View naviAndService;
    @BindView(R.id.naviInfoLarge)
    View naviInfoLarge;
    @BindView(R.id.naviInfoSmall)
    View naviInfoSmall;
    @BindView(R.id.naviDirectionIconLarge)
    NextTurnTipView naviDirectionIconLarge;
    @BindView(R.id.naviDirectionIconSmall)
    NextTurnTipView naviDirectionIconSmall;
    @BindView(R.id.curStepAlertLarge)
    TextView curStepAlertLarge;
    @BindView(R.id.curStepAlertSmall)
    TextView curStepAlertSmall;
    @BindView(R.id.curStepNameLarge)
    TextView curStepNameLarge;
    @BindView(R.id.curStepNameSmall)
    TextView curStepNameSmall;
    @BindView(R.id.curStepRetainDistanceLarge)
    TextView curStepRetainDistanceLarge;
    @BindView(R.id.curStepRetainDistanceSmall)
    TextView curStepRetainDistanceSmall;
    @BindView(R.id.curStepRetainDistanceAlertLarge)
    TextView curStepRetainDistanceAlertLarge;
    @BindView(R.id.curStepRetainDistanceAlertSmall)
    TextView curStepRetainDistanceAlertSmall;
    @BindView(R.id.distanceAndCharge)
    View distanceAndCharge;
    @BindView(R.id.pathRetainDistance)
    TextView pathRetainDistance;
    @BindView(R.id.chargeValue)
    TextView chargeValue;
    @BindView(R.id.endAddressAlert)
    TextView endAddressAlert;
    @BindView(R.id.chargeName)
    TextView chargeName;
    @BindView(R.id.pathRetainDistanceName)
    TextView pathRetainDistanceName;
    /**
     * Container for the junction image and its own lane view. showCross and hideCross toggle it,
     * and showLaneInfo checks whether it is visible to decide which lane view to show.
     */
    @BindView(R.id.crossImageAndDriverWayView)
    View crossImageAndDriverWayView;
    @BindView(R.id.crossImage)
    ImageView crossImage;
    @BindView(R.id.driverWayViewCross)
    DriveWayView driverWayViewCross;
    /**
     * Standalone lane view used when no junction image is shown; hideCross restores it only while
     * laneInfoShown is still true.
     */
    @BindView(R.id.driverWayView)
    DriveWayView driveWayView;
    /**
     * Overview button, swapped with resumeNavi: onLockMap hides it and shows resumeNavi, and the
     * resume, start and close navigation buttons bring it back.
     */
    @BindView(R.id.zoomSpan)
    View zoomSpan;
    @BindView(R.id.pathRetainDistanceUnit)
    TextView pathRetainDistanceUnit;
    @BindView(R.id.chargeUnit)
    TextView chargeUnit;
    @BindView(R.id.resumeNavi)
    View resumeNavi;

    /**
     * Static handle used by finishInstance so other code can close this screen. onDestroy clears
     * it only if it still points at this instance, so destroying an older screen does not wipe a
     * newer screen's handle.
     */
    private static OrderServiceActivity instance = null;
    private AMapNaviView naviView;
    private AMapNavi aMapNavi;
    private String fromAddress;
    private String endAddress;
    private LatLng lastLatLng;
    private TracePointDao tracePointDao;
    private NumberFormat numberFormat;
    private int strategy = 0;//导航路线选择的策略
    protected final List<NaviLatLng> fromPoints = new ArrayList<>();//起点坐标（即导航车辆的所在位置）
    protected final List<NaviLatLng> toPoints = new ArrayList<>();//终点坐标（上车点或目的地）
    /**
     * Shared order for this screen, filled from the saved-state bundle, the launch intent or the
     * CacheManager copy, and set to null in finish. Methods below read orderDetails.order right
     * after the cache fallback, so one of these sources must have supplied it.
     */
    public static OrderDetails orderDetails;
    private SlideView slideView;
    /**
     * Subscription of the path-to-JSON-and-upload pipeline started in onCalculateRouteSuccess.
     * Each successful route overwrites it, so finish unsubscribes only the latest one.
     */
    private Subscription pathSubscription;
    /**
     * traceFetched and traceAttempted are written only by traceObserver. calculateFee asks the
     * server for the track again only when an attempt was made and failed (attempted true, fetched
     * false); otherwise it works from the locally stored points.
     */
    private boolean traceFetched = false;
    private boolean traceAttempted = false;
    /**
     * Set from the intent's "restore" extra in reload. While it is true, reload recomputes
     * distances from the local store and calculateRoute requests a route even in states 1 and 2.
     * calculateRoute clears it at its end, so only the first route after a restore takes that
     * branch.
     */
    private boolean restoring = false;

    /**
     * 纠偏后的行驶距离
     */
    private float correctedDistance;
    /**
     * 轨迹
     */
    private List<TraceLocation> traceLocations;
    /**
     * Subset of traceLocations whose timestamps fall inside either night window of
     * AppCacheManager.nightWindowTimes; it is corrected separately to get the night distance.
     */
    private List<TraceLocation> chargeTraceLocations;
    /**
     * Point list used for trajectory correction. It is set from the status reply datas, from the
     * server track in traceObserver, and in calculateFee it is replaced by the local store's
     * points when those are at least as many.
     */
    private List<LatLngAndTime> latLngAndTimes;
    /**
     * Pending 5-second retry timer from onCalculateRouteFailure; each failure overwrites it, and
     * finish unsubscribes the latest.
     */
    private Subscription recalculateSubscription;
    /**
     * Reason sent with each uploaded navigation path: 1 after onReCalculateRouteForYaw, 2 after
     * onReCalculateRouteForTrafficJam. It is reset to 0 on entering state 3 and before each
     * failure retry.
     */
    private int reCalculateReason = 0;
    /**
     * Marks a failed setup, reload or route; onDestroy then broadcasts the orderserviceactivity
     * exception action before tearing down.
     */
    private boolean hasError = false;
    /**
     * naviInitialized (set by onInitNaviSuccess) and orderLoaded (set by reload) gate the first
     * updateOrderView. Whichever of the two callbacks runs second triggers it, so the first route
     * request waits until both the engine and the order are ready.
     */
    private boolean naviInitialized = false;
    private boolean orderLoaded = false;

    /**
     * instance lets other code close the current service screen. It is set in initData and cleared
     * in that screen's onDestroy.
     */
    public static void finishInstance() {
        if (instance != null) {
            instance.finish();
        }
    }

    /**
     * Clears the app-wide traces of the active order before closing: retry count, trip start,
     * state, id, queued navigation locations and the static orderDetails. Whichever path closes
     * the screen (cancellation, bill, error), no order is left behind. Both pending subscriptions
     * are unsubscribed so the path upload and the route retry do not run into a closing screen.
     */
    @Override
    public void finish() {
        MyApplication.retryCount = 0;
        MyApplication.tripStartTime = 0L;
        MyApplication.orderState = 0;
        MyApplication.orderId = "";
        AppCacheManager.naviLocationQueue = null;
        orderDetails = null;
        if (pathSubscription != null && !pathSubscription.isUnsubscribed()) {
            pathSubscription.unsubscribe();
        }
        if (recalculateSubscription != null && !recalculateSubscription.isUnsubscribed())
            recalculateSubscription.unsubscribe();
        super.finish();
    }

    @Override
    protected void preInit() {
        super.preInit();
        fullScreen = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_service;
    }

    /**
     * Consumes the one-shot AppCacheManager.isNightLock flag: when it is set, the flag is cleared
     * and the number formatter is built; when it is not, restartApp schedules a relaunch and kills
     * the process. numberFormat is built only here. It formats metres divided by 1000 to at most
     * two decimals without grouping, e.g. 12346 m becomes "12.35" and 4200 m becomes "4.2".
     */
    @Override
    protected void initTitle() {
        if (AppCacheManager.isNightLock) {
            AppCacheManager.isNightLock = false;
            numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setGroupingUsed(false);
        } else {
            restartApp();
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Resets the published distance string to zero total and zero night kilometres;
        // onLocationChange later writes it as "totalKm:nightKm".
        AppCacheManager.getInstance().setPosition("0:0");
        LogUtils.logError(TAG, "initView", true);
        try {
            instance = this;
            // On recreation, the order and addresses come back from onSaveInstanceState. The
            // running distances are not saved; they are recomputed from the points stored locally
            // for this order since its start time. Index 0 is the total and index 1 the night
            // distance, both in metres.
            if (savedInstanceState != null) {
                orderDetails = savedInstanceState.getParcelable("orderDetails");
                fromAddress = savedInstanceState.getString("fromAddress");
                endAddress = savedInstanceState.getString("endAddress");
                if (tracePointDao == null) {
                    tracePointDao = new TracePointDao();
                }
                float[] resultArray = tracePointDao.calculateDistances(orderDetails.order.id, orderDetails.order.start_time);
                totalDistance = resultArray[0];
                chargeDistance = resultArray[1];
            }
            aMapNavi = AMapNavi.getInstance(MyApplication.getAppContext());
            // Registers this screen for navigation callbacks; onDestroy removes the listener and
            // destroys the engine.
            aMapNavi.addAMapNaviListener(this);
            aMapNavi.setUseInnerVoice(true);
            aMapNavi.startGPS();//开启导航引擎的GPS模块
            try {
                // Derives the route strategy from the SDK's flag combination; if the conversion
                // throws, strategy keeps its previous value (0 on first use).
                strategy = aMapNavi.strategyConvert(true, false, false, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            naviView = (AMapNaviView) findViewById(R.id.navi_view);
            // The navigation view must receive onCreate with the saved bundle. Its onResume,
            // onPause, onSaveInstanceState and onDestroy are forwarded from the matching activity
            // callbacks below.
            naviView.onCreate(savedInstanceState);
            // These options hide the SDK's own panels (layout, lanes, model junctions, route list,
            // settings, traffic bar) while this screen draws its own turn panel, lane views and
            // junction image from the SDK callbacks. The real junction image display stays enabled
            // so showCross is still called.
            AMapNaviViewOptions options = naviView.getViewOptions();
            options.setAutoChangeZoom(true);
            options.setAutoDrawRoute(true);
            options.setCompassEnabled(false);
            options.setLaneInfoShow(false);
            options.setLayoutVisible(false);
            options.setModeCrossDisplayShow(false);
            options.setRealCrossDisplayShow(true);
            options.setRouteListButtonShow(false);
            options.setScreenAlwaysBright(true);
            options.setSettingMenuEnabled(false);
            options.setTilt(0);
            options.setTrafficBarEnabled(false);
            options.setTrafficInfoUpdateEnabled(false);
            options.setTrafficLine(true);
            options.setCameraBubbleShow(false);
            options.setCameraInfoUpdateEnabled(true);
            naviView.setViewOptions(options);
            // Mode 0 is the mode in which this screen fills its own turn panel, lane views and
            // junction image. The close-navigation buttons switch to mode 1, and most callbacks
            // check the mode before touching those views.
            naviView.setNaviMode(0);
            naviView.setAMapNaviViewListener(this);
            slideView = (SlideView) findViewById(R.id.switchStateBt);
            slideView.setOnSlideCompleteListener(this);
            aMapNavi.setEmulatorNaviSpeed(80);
            // The junction and lane views start hidden; showCross and showLaneInfo reveal them.
            crossImageAndDriverWayView.setVisibility(View.GONE);
            driveWayView.setVisibility(View.GONE);

        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            LogUtils.logError(TAG, "initView exception", true);
            hasError = true;
            finish();
        }
    }

    /**
     * Loads the order from the launch intent unless saved state already supplied it, publishes its
     * id, start time and state to MyApplication, and caches it so later methods can recover it.
     * The state comes from the intent extra "ordetState" and defaults to 0. Any exception is
     * reported and closes the screen with hasError set.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    protected void reload() {
        // Zeroes the shared remaining route distance and time until a route succeeds and
        // onNaviInfoUpdate refreshes them.
        MyApplication.routeRemainDistance = 0;
        MyApplication.routeRemainTime = 0;
        SocketActionAndOrderManager.getInstance().onNewOrderAdded();
        if (orderDetails == null) {
            orderDetails = getIntent().getParcelableExtra("orderDetails");
        }
        try {
            // The null-orderDetails fallbacks read this cached copy. They accept it only when its
            // id equals MyApplication.orderId, which is set a few lines below.
            CacheManager.getInstance().put("orderDetails", orderDetails);
            MyApplication.orderState = getIntent().getIntExtra("ordetState", 0);
            MyApplication.tripStartTime = orderDetails.order.start_time;
            restoring = getIntent().getBooleanExtra("restore", false);
            MyApplication.orderId = orderDetails.order.id;
            fromAddress = orderDetails.order.source;
            endAddress = orderDetails.order.target;
            if (tracePointDao == null) {
                tracePointDao = new TracePointDao();
            }
            // When an order already under way is resumed, the local point store supplies the
            // distance driven so far; without this step the new screen's totals would start from
            // zero.
            if (restoring) {
                float[] resultArray = tracePointDao.calculateDistances(orderDetails.order.id, orderDetails.order.start_time);
                totalDistance = resultArray[0];
                chargeDistance = resultArray[1];
            }
            orderLoaded = true;
            // orderLoaded is always true at this point. The check mirrors onInitNaviSuccess, so
            // whichever of the two runs last calls updateOrderView.
            if (orderLoaded && naviInitialized) {
                updateOrderView(true);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            hasError = true;
            finish();
        }
    }

    /**
     * Forwards the activity lifecycle to the navigation view, continuing the onCreate call made in
     * initData.
     */
    @Override
    public void onResume() {
        super.onResume();
        naviView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        naviView.onPause();
    }

    /**
     * Only the order and the two addresses are saved; distances are rebuilt from the local point
     * store in initData. The navigation view saves its own state into the same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.logError(TAG, "onSaveInstanceState");
        naviView.onSaveInstanceState(outState);
        outState.putParcelable("orderDetails", orderDetails);
        outState.putString("fromAddress", fromAddress);
        outState.putString("endAddress", endAddress);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Sets one start point (the current car position, or the last stored one when none is current)
     * and one end point: the pickup below state 3, the destination from state 3. A route is
     * requested in state 0, in states 1 and 2 only while restoring, and in state 3 after stopping
     * the current guidance. State 4 just centres the map on the car; in the remaining cases the
     * existing guidance keeps running.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void calculateRoute() {
        // Recovery pattern repeated across this class. When the static order is gone, the
        // CacheManager copy is taken only if its id is non-empty and equals MyApplication.orderId,
        // so a cached order from another trip is not reused. The local variable shadows the field,
        // hence the qualified assignment.
        if (orderDetails == null || orderDetails.order == null) {
            OrderDetails orderDetails = CacheManager.getInstance().getObject("orderDetails", OrderDetails.class);
            if (orderDetails != null
                    && orderDetails.order != null
                    && !TextUtils.isEmpty(orderDetails.order.id)
                    && !TextUtils.isEmpty(MyApplication.orderId)
                    && orderDetails.order.id.equals(MyApplication.orderId)) {
                OrderServiceActivity.orderDetails = orderDetails;
            }
        }
        // The lists are reused, so they are cleared to hold exactly one start and one end point
        // per call.
        fromPoints.clear();
        toPoints.clear();
        CarPositionInfo carPositionInfo = CarPositionManager.getInstance().getPosition();
        if (carPositionInfo == null) {
            carPositionInfo = CarPositionManager.getInstance().loadLastPosition();
        }
        LatLng curLatLng = new LatLng(carPositionInfo.lat, carPositionInfo.lng);
        fromPoints.add(new NaviLatLng(curLatLng.latitude, curLatLng.longitude));
        // Example: in state 2 the driver is at the pickup and the end point is still the pickup
        // coordinates; only from state 3 does the destination become the end point.
        if (MyApplication.orderState < 3) {
            toPoints.add(new NaviLatLng(Double.valueOf(orderDetails.order.source_lat), Double.valueOf(orderDetails.order.source_lng)));
        } else {
            toPoints.add(new NaviLatLng(Double.valueOf(orderDetails.order.target_lat), Double.valueOf(orderDetails.order.target_lng)));
        }
        if (MyApplication.orderState == 0 || (restoring && MyApplication.orderState < 3)) {
            aMapNavi.calculateDriveRoute(fromPoints, toPoints, null, strategy);
        } else if (MyApplication.orderState == 3) {
            // Guidance to the pickup is stopped and the strategy re-derived before the route to
            // the destination is requested; onCalculateRouteSuccess then starts guidance on the
            // new route.
            aMapNavi.stopNavi();
            try {
                strategy = aMapNavi.strategyConvert(true, false, false, false, false);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logError(TAG, "strategyConvert is exception" + e.getMessage(), true);
            }
            aMapNavi.calculateDriveRoute(fromPoints, toPoints, null, strategy);
        } else if (MyApplication.orderState == 4) {
            // In state 4 the trip is over, so no route is requested and the camera only moves to
            // the car.
            naviView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(curLatLng));
        }
        LogUtils.logError(TAG, fromPoints.get(0).toString() + "---" + toPoints.get(0).toString(), true);
        // Cleared here so later route requests follow the normal state rules.
        restoring = false;
    }

    /**
     * Sets the slide text and layout for the current state, then calls calculateRoute. In this
     * class silence is false only right after a successful status change, which lets states 2 and
     * 3 play their prompt sound; init, restore and retries pass true.
     */
    public void updateOrderView(boolean silence) {
        if (orderDetails == null || orderDetails.order == null) {
            OrderDetails orderDetails = CacheManager.getInstance().getObject("orderDetails", OrderDetails.class);
            if (orderDetails != null
                    && orderDetails.order != null
                    && !TextUtils.isEmpty(orderDetails.order.id)
                    && !TextUtils.isEmpty(MyApplication.orderId)
                    && orderDetails.order.id.equals(MyApplication.orderId)) {
                OrderServiceActivity.orderDetails = orderDetails;
            }
        }
        switch (MyApplication.orderState) {
            // State 0 keeps the slide text from the layout; the next slide sends "Go".
            case 0:
                showPickupView();
                break;
            case 1:
                // Each state's slide text names the action the next slide sends; in state 1 that
                // is arrival at the pickup ("Ok").
                slideView.setText("已到达上车地点");
                showPickupView();
                break;
            case 2:
                if (!silence) {
                    AudioPlayManager.getInstance(MyApplication.getAppContext()).playSound(3);
                }
                slideView.setText("接到乘客");
                showPickupView();
                break;
            case 3:
                // Sends the local send_message action broadcast once the passenger is aboard, and
                // again in state 4.
                LocalBroadcastManager.getInstance(OrderServiceActivity.this).sendBroadcast(new Intent("com.kqzcdriver.send_message_ACTION"));
                if (!silence) {
                    AudioPlayManager.getInstance(MyApplication.getAppContext()).playSound(4);
                }
                slideView.setText("服务完成");
                baojing.setVisibility(View.VISIBLE);
                showDropOffView();
                break;
            case 4:
                LocalBroadcastManager.getInstance(OrderServiceActivity.this).sendBroadcast(new Intent("com.kqzcdriver.send_message_ACTION"));
                showDropOffView();
                // Reaching state 4 runs the fee calculation at once, because statusObserver calls
                // updateOrderView right after incrementing the state; the route code then only
                // recentres the map.
                calculateFee();
                break;
            default:
                break;
        }
        // Runs for every state, including 1 and 2, where calculateRoute normally leaves the
        // current guidance alone.
        calculateRoute();
    }

    /**
     * Central click handler; clicks that arrive while the screen is finishing are ignored.
     */
    @OnClick({R.id.baojing, R.id.orderCancel, R.id.callPassenger, R.id.callServiceNoNavi, R.id.startNavi
            , R.id.closeNavi1, R.id.closeNavi2, R.id.zoomSpan, R.id.callServiceNavi1, R.id.callServiceNavi2
            , R.id.switchStateBt, R.id.resumeNavi})
    public void onClick(View view) {
        if (isFinishing())
            return;
        switch (view.getId()) {
            case R.id.baojing:
                startActivity(new Intent(OrderServiceActivity.this, BaojingActivity.class));
                break;
            case R.id.orderCancel:
                // Cancelling takes two requests: askCancelOrder first, whose observer may show the
                // server's warning before cancelOrder is sent.
                showWaitDialog("请求中...").setCancelable(false);
                subscription = Network.orderApi().askCancelOrder(orderDetails.order.id, "Driver")
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(cancelObserver);
                break;
            case R.id.callPassenger:
                // The order is recovered from the cache before dialling, since the static field
                // may have been cleared.
                if (orderDetails == null || orderDetails.order == null) {
                    OrderDetails orderDetails = CacheManager.getInstance()
                            .getObject("orderDetails", OrderDetails.class);
                    if (orderDetails != null
                            && orderDetails.order != null
                            && !TextUtils.isEmpty(orderDetails.order.id)
                            && !TextUtils.isEmpty(MyApplication.orderId)
                            && orderDetails.order.id.equals(MyApplication.orderId)) {
                        OrderServiceActivity.orderDetails = orderDetails;
                    }
                }
                TDevice.callPhone(this, orderDetails.order.mobile);
                LogUtils.logError(TAG, orderDetails.order.mobile, true);
                break;
            case R.id.callServiceNoNavi:
            case R.id.callServiceNavi1:
            case R.id.callServiceNavi2:
                // Opens the customer-service chat with a text block holding the order number,
                // pickup and destination, separated by CRLF.
                StringBuffer sb = new StringBuffer();
                sb.append("订单号：").append(orderDetails.order.no).append("\r\n");
                sb.append("起点：").append(orderDetails.order.source).append("\r\n");
                sb.append("终点：").append(orderDetails.order.target);
                IMLoginActivity.start(this, sb.toString());
                break;
            case R.id.startNavi:
                // Refills the turn panel from the last NaviInfo received instead of waiting for
                // the next update. If none has arrived yet, the driver is told to wait and nothing
                // changes.
                if (lastNaviInfo == null) {
                    showLongToast("正在等待导航返回信息");
                    LogUtils.logError(TAG, "lastNaviInfo is null", true);
                    return;
                }
                int curIconType = lastNaviInfo.getIconType();
                String curRoadName = lastNaviInfo.getNextRoadName();
                // With an empty next-road name nothing is updated, including the navigation mode,
                // so the click has no effect.
                if (!TextUtils.isEmpty(curRoadName)) {
                    // A next road named 目的地 (destination) gets the prefix 到达 (arrive); every other
                    // road gets 进入 (enter).
                    if (curRoadName.equals("目的地")) {
                        curStepAlertLarge.setText("到达");
                        curStepAlertSmall.setText("到达");
                    } else {
                        curStepAlertLarge.setText("进入");
                        curStepAlertSmall.setText("进入");
                    }
                    // The icon and road name are set only when they differ from the last shown
                    // values, the same change check onNaviInfoUpdate uses; the cache is updated
                    // afterwards.
                    if (lastIconType != curIconType) {
                        naviDirectionIconLarge.setIconType(curIconType);
                        naviDirectionIconSmall.setIconType(curIconType);
                    }
                    if (!curRoadName.equals(lastRoadName)) {
                        curStepNameLarge.setText(curRoadName);
                        curStepNameSmall.setText(curRoadName);
                    }
                    curStepRetainDistanceLarge.setText(String.valueOf(lastNaviInfo.getCurStepRetainDistance()));
                    curStepRetainDistanceSmall.setText(String.valueOf(lastNaviInfo.getCurStepRetainDistance()));
                    lastIconType = curIconType;
                    lastRoadName = curRoadName;
                    zoomSpan.setVisibility(View.VISIBLE);
                    resumeNavi.setVisibility(View.GONE);
                    // Mode 0 is set before the layout call so showDropOffView or showPickupView
                    // picks the dark turn-panel variant.
                    naviView.setNaviMode(0);
                    if (MyApplication.orderState >= 3) {
                        showDropOffView();
                    } else {
                        showPickupView();
                    }
                }
                break;
            case R.id.closeNavi1:
            case R.id.closeNavi2:
                zoomSpan.setVisibility(View.VISIBLE);
                resumeNavi.setVisibility(View.GONE);
                // In mode 1 the junction and lane views are hidden here explicitly, because
                // hideCross also returns early outside mode 0 and would not hide them later.
                naviView.setNaviMode(1);
                crossImageAndDriverWayView.setVisibility(View.GONE);
                driveWayView.setVisibility(View.GONE);
                if (MyApplication.orderState >= 3) {
                    showDropOffView();
                } else {
                    showPickupView();
                }
                break;
            case R.id.zoomSpan:
                // Zooms the map out to show the whole route.
                naviView.displayOverview();
                break;
            case R.id.switchStateBt:
                // A tap only explains how to use the control; state changes come from
                // onSlideComplete.
                showLongToast("请拖动滑块从左向右滑动");
                break;
            case R.id.resumeNavi:
                // Re-locks the camera to the car and turns auto zoom back on, undoing onLockMap.
                naviView.recoverLockMode();
                AMapNaviViewOptions options = naviView.getViewOptions();
                options.setAutoChangeZoom(true);
                naviView.setViewOptions(options);
                resumeNavi.setVisibility(View.GONE);
                zoomSpan.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Turns the current state into the next status request: 0 sends "Go", 1 "Ok", 2 "Start", 3
     * "Finish", and 4 retries the fee calculation. Finishing more than 2000 m in a straight line
     * from the destination needs confirmation: 2500 m away opens the dialog, while 1500 m finishes
     * at once.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void handleStatusAction() {
        // Falls back to the last stored position when no current one is available; the position is
        // used only by the state-3 distance check.
        CarPositionInfo carPositionInfo = CarPositionManager.getInstance().getPosition();
        if (carPositionInfo == null) {
            carPositionInfo = CarPositionManager.getInstance().loadLastPosition();
        }
        LatLng curLatLng = new LatLng(carPositionInfo.lat, carPositionInfo.lng);
        switch (MyApplication.orderState) {
            case 0:
                changeOrderStatus("Go");
                break;
            case 1:
                changeOrderStatus("Ok");
                break;
            case 2:
                changeOrderStatus("Start");
                break;
            case 3:
                if (orderDetails == null || orderDetails.order == null) {
                    OrderDetails orderDetails = CacheManager.getInstance().getObject("orderDetails", OrderDetails.class);
                    if (orderDetails != null
                            && orderDetails.order != null
                            && !TextUtils.isEmpty(orderDetails.order.id)
                            && !TextUtils.isEmpty(MyApplication.orderId)
                            && orderDetails.order.id.equals(MyApplication.orderId)) {
                        OrderServiceActivity.orderDetails = orderDetails;
                    }
                }
                float distance = AMapUtils.calculateLineDistance(curLatLng, new LatLng(Double.valueOf(orderDetails.order.target_lat), Double.valueOf(orderDetails.order.target_lng)));
                // Only the confirm button sends "Finish"; the other button just closes the dialog,
                // and the state stays at 3.
                if (distance > 2000) {
                    DialogHelp.createTwoButtonDialog(this, "确认该订单已经完成？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            changeOrderStatus("Finish");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setCancelable(false).show();

                } else {
                    changeOrderStatus("Finish");
                }
                break;
            case 4:
                calculateFee();
                break;
        }
    }

    /**
     * Set while a status request is in flight so a second slide does not send a duplicate; every
     * statusObserver callback clears it.
     */
    private boolean statusUpdating = false;

    /**
     * Sends the status with the order id, the car's current or last stored coordinates, and the
     * constants 0.0F and 0. It returns at once while another status request is pending, and the
     * user cannot dismiss the wait dialog. MyApplication.orderState is changed in statusObserver
     * on success, not here.
     */
    private void changeOrderStatus(String status) {
        LogUtils.logError(TAG, status);
        if (statusUpdating) {
            return;
        }
        if (orderDetails == null || orderDetails.order == null) {
            OrderDetails orderDetails = CacheManager.getInstance().getObject("orderDetails", OrderDetails.class);
            if (orderDetails != null
                    && orderDetails.order != null
                    && !TextUtils.isEmpty(orderDetails.order.id)
                    && !TextUtils.isEmpty(MyApplication.orderId)
                    && orderDetails.order.id.equals(MyApplication.orderId)) {
                OrderServiceActivity.orderDetails = orderDetails;
            }
        }
        CarPositionInfo carPositionInfo = CarPositionManager.getInstance().getPosition();
        if (carPositionInfo == null) {
            carPositionInfo = CarPositionManager.getInstance().loadLastPosition();
        }
        showWaitDialog("正在修改状态...").setCancelable(false);
        statusUpdating = true;
        subscription = Network.orderApi().handleOrder(orderDetails.order.id,
                status, carPositionInfo.lat, carPositionInfo.lng, 0.0F, 0)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(statusObserver);
    }

    /**
     * Handles the status reply. Code 100 advances the order: the server time is stored, the trip
     * start (state 2) or end (state 3) is stamped, the state is incremented and the view refreshed
     * with sound. Code 104 maps some err values to an app restart and others to toasts; any other
     * code goes to ErrorHandler.
     */
    private Observer<BaseBean<HandlerOrderResultBean, LatLngAndTime>> statusObserver
            = new Observer<BaseBean<HandlerOrderResultBean, LatLngAndTime>>() {
        @Override
        public void onCompleted() {
            statusUpdating = false;
            try {
                // Caches the order after the request so the stamped start or end time also lives
                // in the fallback copy.
                CacheManager.getInstance().put("orderDetails", orderDetails);
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
            // The dialog is left showing in state 4, where calculateFee, already started from
            // onNext, has put up its own fee message.
            if (MyApplication.orderState < 4) {
                hideWaitDialog();
            }
        }

        @Override
        public void onError(Throwable e) {
            statusUpdating = false;
            hideWaitDialog();
            ErrorHandler.handleActivityError(OrderServiceActivity.this, TAG, e, true);
        }

        @Override
        public void onNext(BaseBean<HandlerOrderResultBean, LatLngAndTime> baseBean) {
            statusUpdating = false;
            if (baseBean.code == 100) {
                // The server time is stored together with the elapsedRealtime at which it arrived;
                // a reply with time 0 leaves the previous sync in place.
                if (baseBean.time > 0) {
                    AppCacheManager.getInstance().setServerTime(baseBean.time);
                    AppCacheManager.getInstance().setSyncElapsedTime(SystemClock.elapsedRealtime());
                }
                // Keeps the points returned with the status reply as the starting trace list for
                // calculateFee.
                latLngAndTimes = baseBean.datas;
                // State 2 here means this reply confirms "Start": the server time becomes the trip
                // start and is passed to AppCacheManager.updateNightWindow. A zero time is
                // reported to crash reporting, since it leaves the trip with a zero start time.
                if (MyApplication.orderState == 2) {
                    AppCacheManager.updateNightWindow(baseBean.time);
                    orderDetails.order.start_time = baseBean.time;
                    MyApplication.tripStartTime = baseBean.time;
                    if (MyApplication.tripStartTime == 0L) {
                        CrashReport.postCatchedException(new Exception("baseBean time 解析失败导致订单开始时间为0---" + orderDetails.order.start_time));
                    }
                }
                // State 3 means the reply confirms "Finish"; end_time feeds the trip duration in
                // calculateFee.
                if (MyApplication.orderState == 3) {
                    orderDetails.order.end_time = baseBean.time;
                }
                // Incremented only after the stamps above, so those checks test the state the
                // request was sent from. For example, a "Start" sent in state 2 moves the order to
                // 3.
                MyApplication.orderState++;
                if (MyApplication.orderState == 3) {
                    // The first route to the destination is reported with reason 0, whatever yaw
                    // or jam recalculation happened during pickup.
                    reCalculateReason = 0;
                }
                updateOrderView(false);
            } else if (baseBean.code == 104) {
                // These err values are handled as they stand: some schedule an app restart, others
                // show retry messages, and unlisted ones show the server's msg if it has one.
                switch (baseBean.err) {
                    case 9014:
                    case 9017:
                    case 9019:
                    case 9021:
                        restartApp();
                        break;
                    case 9000:
                    case 9001:
                        showLongToast("稍后请重试");
                        break;
                    case 9004:
                        showLongToast("稍后重试，如果再次出现请联系客服");
                        break;
                    default:
                        if (!TextUtils.isEmpty(baseBean.msg)) {
                            showLongToast(baseBean.msg);
                        }
                        break;
                }
            } else {
                ErrorHandler.handleActivityBeanError(OrderServiceActivity.this, TAG, baseBean);
            }
        }
    };

    /**
     * Reply to the cancellation check. With code 100 and an empty msg the cancel goes ahead
     * directly; with a msg, the server's text is shown in a dialog where the driver can keep or
     * confirm the order. Code 104 hides the wait dialog and shows a toast for the listed err
     * values; other values show nothing.
     */
    private Observer<BaseBean> cancelObserver = new Observer<BaseBean>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(OrderServiceActivity.this, TAG, e, true);
        }

        @Override
        public void onNext(BaseBean baseBean) {
            if (baseBean.code == 100) {
                if (TextUtils.isEmpty(baseBean.msg)) {
                    showWaitDialog("正在取消...").setCancelable(false);
                    // The wait dialog gets new text and stays up until cancelResultObserver
                    // completes, since this observer does not hide it on the direct path.
                    Network.orderApi().cancelOrder(orderDetails.order.id, "Driver")
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(cancelResultObserver);

                } else {
                    hideWaitDialog();
                    // Button order: the first listener (keep the order) only dismisses; the second
                    // confirms and sends cancelOrder.
                    DialogHelp.createTitledCustomDialog(OrderServiceActivity.this, "溫馨提示", baseBean.msg, "暂不取消", "确定取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            showWaitDialog("正在取消...").setCancelable(false);
                            Network.orderApi().cancelOrder(orderDetails.order.id, "Driver")
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(cancelResultObserver);
                        }
                    }).show().setCancelable(false);
                }
            } else if (baseBean.code == 104) {
                hideWaitDialog();
                switch (baseBean.err) {
                    case 9000:
                        showShortToast("操作失败，请联系客服");
                        break;
                    case 9001:
                        showShortToast("操作失败，请重试");
                        break;
                    case 9003:
                        showShortToast("请关机重新启动APP");
                        break;
                    case 9004:
                        showShortToast("无法取消当前订单");
                        break;
                    case 9005:
                        showShortToast("当前订单无法取消，请联系客服");
                        break;
                }
            } else {
                ErrorHandler.handleActivityBeanError(OrderServiceActivity.this, TAG, baseBean);
            }
        }
    };

    /**
     * Final cancel reply: success shows a toast and calls finish, which also clears the app-wide
     * order state; other codes go to ErrorHandler.
     */
    private Observer<BaseBean> cancelResultObserver = new Observer<BaseBean>() {
        @Override
        public void onCompleted() {
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(OrderServiceActivity.this, TAG, e, true);
        }

        @Override
        public void onNext(BaseBean baseBean) {
            if (baseBean.code == 100) {
                showShortToast("订单已取消");
                finish();
            } else {
                ErrorHandler.handleActivityBeanError(OrderServiceActivity.this, TAG, baseBean);
            }
        }
    };

    /**
     * Tears down navigation: guidance is stopped, this listener removed, the engine and view
     * destroyed and GPS stopped. The static handle is cleared only if it still refers to this
     * screen, the cancel observers are dropped and the shared remaining route values zeroed. When
     * hasError was set, the exception action is broadcast before the base class runs.
     */
    @Override
    public void onDestroy() {
        LogUtils.logError(TAG, "destroy", true);
        naviDirectionIconSmall.recycleResource();
        naviDirectionIconLarge.recycleResource();
        aMapNavi.stopNavi();
        aMapNavi.removeAMapNaviListener(this);
        aMapNavi.destroy();
        naviView.onDestroy();
        AMapNavi.getInstance(getApplicationContext()).stopGPS();
        AMapNavi.getInstance(getApplicationContext()).destroy();
        if (instance == this) {
            instance = null;
        }
        cancelResultObserver = null;
        cancelObserver = null;
        MyApplication.routeRemainDistance = 0;
        MyApplication.routeRemainTime = 0;
        if (hasError) {
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(new Intent("com.kqzcdriver.orderserviceactivity.ACTION.EXCEPTION"));
        }
        super.onDestroy();
    }

    /**
     * Back is swallowed with an "in service" toast, so the screen closes only through its finish
     * calls, such as cancellation or billing.
     */
    @Override
    public void onBackPressed() {
        showShortToast("正在服务");
    }

    /**
     * Fee reply. On code 100 the sound plays and the completion is logged to crash reporting. The
     * returned money object is tagged with the order id and shown on the bill screen, and the
     * trace upload service is started for this order. The published distance is then reset and the
     * screen finishes.
     */
    private Observer<BaseBean<OrderMoney, Void>> billObserver = new Observer<BaseBean<OrderMoney, Void>>() {

        @Override
        public void onCompleted() {
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            hideWaitDialog();
            ErrorHandler.handleActivityError(OrderServiceActivity.this, TAG, e, true);
        }

        @Override
        public void onNext(BaseBean<OrderMoney, Void> orderMoneyVoidBaseBean) {
            if (orderMoneyVoidBaseBean.code == 100) {
                AudioPlayManager.getInstance(MyApplication.getAppContext()).playSound(5);
                CrashReport.postCatchedException(new Exception("订单完成"));
                orderMoneyVoidBaseBean.data.id = orderDetails.order.id;
                TravelBillActivity.start(OrderServiceActivity.this, orderMoneyVoidBaseBean.data, 0);
                startService(new Intent(OrderServiceActivity.this, UpLoadOrderTraceService.class)
                        .setAction("com.kqzcdriver.upload_ordertrace_orderid_ACTION")
                        .putExtra("orderID", orderDetails.order.id));
                AppCacheManager.getInstance().setPosition("0:0");
                LogUtils.logError(TAG, "finish");
                finish();
            } else {
                ErrorHandler.handleActivityBeanError(OrderServiceActivity.this, TAG, orderMoneyVoidBaseBean);
            }
        }
    };
    /**
     * Server track reply: the returned points replace latLngAndTimes, and an empty list is
     * reported as an order without track points. It does not call calculateFee; the next slide in
     * state 4 uses the data.
     */
    private Observer<BaseBean<Void, LatLngAndTime>> traceObserver = new Observer<BaseBean<Void, LatLngAndTime>>() {
        @Override
        public void onCompleted() {
            hideWaitDialog();
        }

        // A failed request leaves traceAttempted set and traceFetched clear, so the next
        // calculateFee asks the server again.
        @Override
        public void onError(Throwable e) {
            traceFetched = false;
            traceAttempted = true;
            ErrorHandler.handleActivityError(OrderServiceActivity.this, TAG, e, false);
        }

        @Override
        public void onNext(BaseBean<Void, LatLngAndTime> voidLatLngAndTimeBaseBean) {
            traceFetched = true;
            traceAttempted = true;
            latLngAndTimes = voidLatLngAndTimeBaseBean.datas;
            if (latLngAndTimes.size() == 0) {
                MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(), TAG, "该订单无轨迹点", ""));
            }
        }
    };
    /**
     * Running total and night distance in metres for the current trip. onLocationChange increases
     * them in state 3 and publishes them as kilometres; after recreation or restore they are
     * reloaded from the local store.
     */
    private float totalDistance = 0;
    private float chargeDistance = 0;

    /**
     * Chooses how to measure the trip. The duration is end minus start in whole seconds, and index
     * 2 of the local result is the stored point count. When points per second exceed rate (0.85
     * unless global config sets loc_info_rate), the summed local distances are sent. For example,
     * 1100 points over 1200 s gives 0.92 and uses the sums, while 900 points gives 0.75 and sends
     * the point list to trajectory correction.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void calculateFee() {
        if (orderDetails == null || orderDetails.order == null) {
            OrderDetails orderDetails = CacheManager.getInstance().getObject("orderDetails", OrderDetails.class);
            if (orderDetails != null
                    && orderDetails.order != null
                    && !TextUtils.isEmpty(orderDetails.order.id)
                    && !TextUtils.isEmpty(MyApplication.orderId)
                    && orderDetails.order.id.equals(MyApplication.orderId)) {
                OrderServiceActivity.orderDetails = orderDetails;
            }
        }
        // Start and end are in milliseconds, each truncated to seconds before subtracting. With a
        // zero duration the float ratio becomes Infinity, or NaN with zero points, so a positive
        // count takes the summing branch and zero points do not.
        long decent = (orderDetails.order.end_time / 1000) - (orderDetails.order.start_time / 1000);
        LogUtils.logError(TAG, "服务时常：" + decent, true);
        // Uses the tracePointDao created in reload or initData: result[0] is total metres,
        // result[1] night metres and result[2] the point count.
        float[] resultArray = tracePointDao.calculateDistances(orderDetails.order.id, orderDetails.order.start_time);
        LogUtils.logError(TAG, "pointSize:" + resultArray[2], true);
        float rate = 0.85f;
        if (AppCacheManager.getInstance().getGlobalData(false) != null) {
            rate = AppCacheManager.getInstance().getGlobalData(false).loc_info_rate;
        }
        LogUtils.logError(TAG, "rate:" + rate, true);
        // 本地轨迹点足够密集时直接采用累加距离
        if (resultArray[2] * 1.0f / (decent * 1.0f) > rate) {
            LogUtils.logError(TAG, orderDetails.order.id + "采用距离累加," + "dist:" + resultArray[0] + ";" + "night_dist:" + resultArray[1], true);
            showWaitDialog("正在计算最终费用...").setCancelable(false);
            // Distances are sent as kilometre strings with up to two decimals; e.g. 15320 m total
            // and 4200 m night become "15.32" and "4.2".
            subscription = Network.orderApi().calcOrderMoney(orderDetails.order.id, numberFormat.format((resultArray[0]) / 1000f), numberFormat.format((resultArray[1]) / 1000f))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(billObserver);
        } else {
            // The server track is requested again only after a failed attempt. Once it arrives,
            // the next slide uses it in the branch below.
            if (!traceFetched && traceAttempted) {
                showWaitDialog("正在加载数据....").setCancelable(false);
                Network.orderApi().getOrderTrack(orderDetails.order.id, orderDetails.order.start_time)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(traceObserver);
            } else {
                // Local points are read with an accuracy limit of 500, unless global config
                // supplies driver_loc_accuracy.
                float accuracy = 500f;
                if (AppCacheManager.getInstance().getGlobalData(false) != null) {
                    accuracy = AppCacheManager.getInstance().getGlobalData(false).driver_loc_accuracy;
                }
                List<LatLngAndTime> latLngAndTimes = tracePointDao.getPointsByAccuracy(orderDetails.order.id, accuracy);
                showWaitDialog("正在计算行驶距离...").setCancelable(false);
                correctedDistance = 0;
                // The local list replaces the current one only when it has at least as many
                // points, so a longer list from the status reply or the track request wins; e.g.
                // 300 server points are kept over 250 local ones.
                if (this.latLngAndTimes == null) {
                    this.latLngAndTimes = new ArrayList<LatLngAndTime>();
                }
                if (latLngAndTimes != null && latLngAndTimes.size() >= this.latLngAndTimes.size()) {
                    this.latLngAndTimes.clear();
                    this.latLngAndTimes.addAll(latLngAndTimes);
                }
                // With one point or none there is nothing to correct, so the fixed values "-1" and
                // "0" are sent in place of the two distances.
                if (this.latLngAndTimes == null || this.latLngAndTimes.size() <= 1) {
                    showWaitDialog("正在计算最终费用...").setCancelable(false);
                    subscription = Network.orderApi().calcOrderMoney(orderDetails.order.id, "-1", "0")
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(billObserver);
                } else {
                    // Every point becomes a TraceLocation. Points whose time lies inside either
                    // night window, bounds included, also go into the night list.
                    chargeTraceLocations = new ArrayList<>();
                    traceLocations = new ArrayList<>(this.latLngAndTimes.size());
                    for (LatLngAndTime latLngAndTime : this.latLngAndTimes) {
                        TraceLocation traceLocation = new TraceLocation();
                        traceLocation.setLatitude(latLngAndTime.lat);
                        traceLocation.setLongitude(latLngAndTime.lng);
                        traceLocation.setTime(latLngAndTime.time);
                        traceLocation.setSpeed(latLngAndTime.speed);
                        traceLocation.setBearing(latLngAndTime.angle);
                        traceLocations.add(traceLocation);
                        if ((latLngAndTime.time >= AppCacheManager.nightWindowTimes[0] && latLngAndTime.time <= AppCacheManager.nightWindowTimes[1])
                                || (latLngAndTime.time >= AppCacheManager.nightWindowTimes[2] && (latLngAndTime.time) <= AppCacheManager.nightWindowTimes[3])) {
                            chargeTraceLocations.add(traceLocation);
                        }
                    }
                    // The first correction request covers the whole trip with first argument 1000.
                    // onFinished then starts a second request for the night subset with 1005.
                    LBSTraceClient.getInstance(MyApplication.getAppContext()).queryProcessedTrace(1000, traceLocations,
                            1, new TraceListener() {
                                @Override
                                public void onRequestFailed(int i, String s) {
                                    showWaitDialog("正在计算最终费用...").setCancelable(false);
                                    MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(), TAG, s, ""));
                                    subscription = Network.orderApi().calcOrderMoney(orderDetails.order.id, "-1", "0")
                                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(billObserver);
                                }

                                @Override
                                public void onTraceProcessing(int i, int i1, List<LatLng> list) {

                                }

                                @Override
                                public void onFinished(int i, List<LatLng> list, int distance, int i2) {
                                    LogUtils.logError(TAG, orderDetails.order.id + "采用距离纠偏" + distance, true);
                                    correctedDistance = distance;
                                    if (chargeTraceLocations.size() <= 1) {
                                        showWaitDialog("正在计算最终费用...").setCancelable(false);
                                        subscription = Network.orderApi().calcOrderMoney(orderDetails.order.id, numberFormat.format(distance / 1000f), "0")
                                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(billObserver);
                                    } else {
                                        LBSTraceClient.getInstance(MyApplication.getAppContext()).queryProcessedTrace(1005, chargeTraceLocations,
                                                1, new TraceListener() {
                                                    @Override
                                                    public void onRequestFailed(int i, String s) {
                                                        showWaitDialog("正在计算最终费用...").setCancelable(false);
                                                        subscription = Network.orderApi().calcOrderMoney(orderDetails.order.id, numberFormat.format(correctedDistance / 1000f), "-1")
                                                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(billObserver);
                                                    }

                                                    @Override
                                                    public void onTraceProcessing(int i, int i1, List<LatLng> list) {

                                                    }

                                                    @Override
                                                    public void onFinished(int i, List<LatLng> list, int nightDistance, int i2) {
                                                        showWaitDialog("正在计算最终费用...").setCancelable(false);
                                                        subscription = Network.orderApi().calcOrderMoney(orderDetails.order.id, numberFormat.format(correctedDistance / 1000f), numberFormat.format(nightDistance / 1000f))
                                                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(billObserver);
                                                    }
                                                });
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Only logged; naviInitialized stays false, so the init gate never starts the first
     * updateOrderView.
     */
    @Override
    public void onInitNaviFailure() {
        LogUtils.logError(TAG, "onInitNaviFailure", true);
    }

    /**
     * Second half of the gate described at reload.
     */
    @Override
    public void onInitNaviSuccess() {
        LogUtils.logError(TAG, "onInitNaviSuccess", true);
        naviInitialized = true;
        if (orderLoaded && naviInitialized) {
            updateOrderView(true);
        }
    }

    @Override
    public void onStartNavi(int i) {
        LogUtils.logError(TAG, "onStartNavi", true);

    }

    /**
     * Zooms the map to the full route after delay milliseconds, but only outside mode 0. The mode
     * is checked again when the timer fires, so a switch back to the turn panel in between skips
     * it; exceptions from the view are swallowed.
     */
    private void scheduleOverview(int delay) {
        try {
            if (naviView.getNaviMode() == 0) {
                return;
            }
            Observable.timer(delay, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if (naviView.getNaviMode() == 0) {
                                return;
                            }
                            naviView.displayOverview();
                        }
                    });
        } catch (Exception e) {
        }
    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    /**
     * Throttle for the position log: at most one line per 30 seconds.
     */
    private long lastLocationLogTime = 0;
    /**
     * Set on the first state-3 fix that follows an earlier fix. That fix adds no distance, so the
     * leg from the last pickup-phase position is not counted.
     */
    private boolean hasLastPoint = false;

    /**
     * Publishes each fix as the car position and restamps it with server time. In state 3 it adds
     * the straight-line distance from the previous fix when this fix matches the navigation path;
     * the night share is added when the server time falls in either night window. The totals are
     * then published in kilometres as "total:night".
     */
    @Override
    public void onLocationChange(AMapNaviLocation location) {
        NaviLatLng naviLatLng = location.getCoord();
        CarPositionInfo carPositionInfo = new CarPositionInfo();
        carPositionInfo.lat = naviLatLng.getLatitude();
        carPositionInfo.lng = naviLatLng.getLongitude();
        carPositionInfo.speed = location.getSpeed();
        carPositionInfo.angle = location.getBearing();
        carPositionInfo.accuracy = location.getAccuracy();
        CarPositionManager.getInstance().updatePosition(carPositionInfo);
        long cur = System.currentTimeMillis();
        if (cur - 30 * 1000 > lastLocationLogTime) {
            lastLocationLogTime = System.currentTimeMillis();
            LogUtils.logError("navi_location", naviLatLng.getLongitude() + ":" + naviLatLng.getLatitude()
                    + ":" + location.getAccuracy() + ":" + location.getSpeed() + ":" + location.getTime(), true);
        }
        long curTime = AppCacheManager.getInstance().getServerTime();
        // Replacing the device time with server time puts queued points on the same clock as the
        // trip start and the night windows.
        location.setTime(curTime);
        if (lastLatLng != null && MyApplication.orderState == 3) {
            if (hasLastPoint && location.isMatchNaviPath()) {
                // Unmatched fixes add nothing but still become lastLatLng below, so the segment
                // leading to an off-path fix is dropped. For fixes A (matched), B (off path), C
                // (matched), only B to C is counted.
                float distance = AMapUtils.calculateLineDistance(lastLatLng, new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude()));
                totalDistance += distance;
                if ((curTime >= AppCacheManager.nightWindowTimes[0] && curTime <= AppCacheManager.nightWindowTimes[1]) ||
                        (curTime >= AppCacheManager.nightWindowTimes[2] && curTime <= AppCacheManager.nightWindowTimes[3])) {
                    chargeDistance += distance;
                }
                // Only counted fixes are queued.
                AppCacheManager.getInstance().enqueueLocation(location);
            }
            hasLastPoint = true;
        }
        lastLatLng = new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
        // Example: a 12346 m total with no night driving is published as "12.35:0".
        String position = numberFormat.format(totalDistance / 1000f) + ":" + numberFormat.format(chargeDistance / 1000f);
        AppCacheManager.getInstance().setPosition(position);
    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGetNavigationText(String s) {
        LogUtils.logError(TAG, s);
    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    /**
     * Last icon and road name shown in the turn panel; the initial -1 makes the first update set
     * the icon.
     */
    private int lastIconType = -1;
    private String lastRoadName = "";

    /**
     * Starts guidance on the new route, stores its total length and time, and schedules an
     * overview 1.5 s later. It then turns the route coordinates into JSON on a computation thread
     * and uploads them, with the current reCalculateReason, from an io thread; upload failures are
     * only logged.
     */
    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        LogUtils.logError(TAG, "onCalculateRouteSuccess", true);
        aMapNavi.startNavi(1);
        // The global fields hold the route's total length and time first. onNaviInfoUpdate later
        // overwrites them with the remaining values.
        MyApplication.routeRemainDistance = aMapNavi.getNaviPath().getAllLength();
        MyApplication.routeRemainTime = aMapNavi.getNaviPath().getAllTime();
        scheduleOverview(1500);
        final List<NaviLatLng> coordList = aMapNavi.getNaviPath().getCoordList();
        if (coordList != null && !coordList.isEmpty()) {
            pathSubscription = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    boolean isSuccess = true;
                    String naviPath = null;
                    try {
                        Gson gson = new Gson();
                        LogUtils.logError(TAG, "naviPath point size:" + coordList.size());
                        naviPath = gson.toJson(coordList);
                    } catch (Exception e) {
                        isSuccess = false;
                        CrashReport.postCatchedException(e);
                        LogUtils.logError(TAG, "get json:" + e.getMessage());
                    } finally {
                        // Emits exactly one terminal event: the JSON followed by completion, or an
                        // error with a null Throwable when serialisation failed or produced
                        // nothing. onError below checks for that null.
                        if (isSuccess && !TextUtils.isEmpty(naviPath)) {
                            subscriber.onNext(naviPath);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(null);
                        }
                    }
                }
            }).subscribeOn(Schedulers.computation()).observeOn(Schedulers.io()).subscribe(new Observer<String>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (e != null) {
                        LogUtils.logError(TAG, e.getMessage());
                    }
                }

                @Override
                public void onNext(String s) {
                    if (TextUtils.isEmpty(s)) {
                        LogUtils.logError(TAG, "json is empty");
                        return;
                    }
                    // reCalculateReason tells the server why this route was computed: 1 after a
                    // yaw recalculation, 2 after a traffic-jam one, 0 otherwise.
                    Network.orderApi().reportNavigation(MyApplication.orderId, s, reCalculateReason)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<BaseBean>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LogUtils.logError(TAG, "uploadOrderNaviPath:" + e.getMessage());
                                }

                                @Override
                                public void onNext(BaseBean baseBean) {
                                    LogUtils.logError(TAG, "uploadOrderNaviPath is success");
                                }
                            });
                }
            });
        }
    }

    /**
     * Reports every failure, then groups the SDK error codes as written. Some show a retry hint; 3
     * and 6 log the positions and retry without a hint; 10, 11 and 27 show a hint without
     * retrying; 20 closes the screen with hasError set; unlisted codes show a generic hint and
     * retry.
     */
    @Override
    public void onCalculateRouteFailure(int i) {
        LogUtils.logError(TAG, "onCalculateRouteFailure" + i, true);
        CrashReport.postCatchedException(new Exception("onCalculateRouteFailure:" + i));
        boolean reCal = true;
        String errorHint = null;
        switch (i) {
            case 2:
            case 4:
            case 7:
            case 8:
            case 9:
            case 18:
            case 19:
            case 23:
                errorHint = "正在重新计算路径";
                break;
            case 3:
            case 6:
                LogUtils.logError(TAG, String.valueOf(CarPositionManager.getInstance().getPosition()) + ";" +
                        orderDetails.order.source_lat + ":" +
                        orderDetails.order.source_lng + ":" +
                        orderDetails.order.target_lat + ":" +
                        orderDetails.order.target_lng, true);
                break;
            case 10:
                LogUtils.logError(TAG, "起点没有找到道路" + orderDetails.order.target_lat + ":" + orderDetails.order.target_lng);
                errorHint = "起点没有找到道路";
                reCal = false;
                break;
            case 11:
                LogUtils.logError(TAG, "终点没有找到道路" + orderDetails.order.source_lat + ":" + orderDetails.order.source_lng);
                errorHint = "终点没有找到道路";
                reCal = false;
                break;
            case 15:
                errorHint = "请检查网络";
                break;
            case 20:
                hasError = true;
                finish();
                reCal = false;
                break;
            case 27:
                reCal = false;
                errorHint = "无法躲避限行区域";
                break;
            default:
                errorHint = "路经计算发生未知错误";
                break;
        }
        if (reCal) {
            // 5秒后重新计算路线
            recalculateSubscription = Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Long aLong) {
                    reCalculateReason = 0;
                    updateOrderView(true);
                }
            });
        }
        // Codes without a hint, such as 3, 6 and 20, show no toast.
        if (!TextUtils.isEmpty(errorHint)) showLongToast(errorHint);
    }

    @Override
    public void onReCalculateRouteForYaw() {
        LogUtils.logError(TAG, "偏航重算", true);
        // Read when the recalculated route is uploaded in onCalculateRouteSuccess.
        reCalculateReason = 1;
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        LogUtils.logError(TAG, "拥堵重算", true);
        reCalculateReason = 2;
    }

    @Override
    public void onArrivedWayPoint(int i) {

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

    @Override
    public void onPlayRing(int type) {

    }

    /**
     * A completed slide advances the order through handleStatusAction. From state 4 on it repeats
     * the fee calculation instead, so a failed fee request is retried by sliding again. The
     * control is disabled and re-enabled right away in both branches.
     */
    @Override
    public void onSlideComplete(SlideView view) {
        if (isFinishing()) {
            return;
        }
        LogUtils.logError(TAG, "onSlideComplete");
        slideView.setEnabled(false);
        if (MyApplication.orderState >= 4) {
            slideView.setEnabled(true);
            calculateFee();
        } else {
            slideView.setEnabled(true);
            handleStatusAction();
        }
    }

    /**
     * Pickup layout. In mode 0 (dark background, turn panel) the message uses white and yellow; in
     * other modes it uses grey, two sizes and bold on white, and an overview is scheduled. The
     * text is "请前往" + pickup address + "接乘客", with spans over the 3-character prefix, the address
     * and the 3-character suffix. A 2-character address gives an 8-character text with spans 0-3,
     * 3-5 and 5-8.
     */
    private void showPickupView() {
        if (naviView.getNaviMode() == 0) {
            infoView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_282c37));
            alertAndCancel.setVisibility(View.VISIBLE);
            naviAndService.setVisibility(View.GONE);
            naviInfoLarge.setVisibility(View.VISIBLE);
            // Without a stored pickup address a fixed reminder is shown instead; fromAddress is
            // refreshed from the order's source only when it was already non-empty.
            if (TextUtils.isEmpty(fromAddress)) {
                alertMsg.setText("请尽快前往上车点接乘客");
                alertMsg.setTextColor(Color.WHITE);
            } else {
                if (!TextUtils.isEmpty(orderDetails.order.source)) {
                    fromAddress = orderDetails.order.source;
                }
                String msg = !TextUtils.isEmpty(fromAddress) ? "请前往" + fromAddress + "接乘客"
                        : "请前往" + (fromAddress = "") + "接乘客";
                SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
                ForegroundColorSpan fcsWhite = new ForegroundColorSpan(Color.WHITE);
                ForegroundColorSpan fcsYellow = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_ffcd64));
                ForegroundColorSpan fcsWhite2 = new ForegroundColorSpan(Color.WHITE);
                ssb.setSpan(fcsWhite, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(fcsYellow, 3, fromAddress.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(fcsWhite2, msg.length() - 3, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertMsg.setText(ssb);
            }
        } else {
            scheduleOverview(300);
            infoView.setBackgroundColor(Color.WHITE);
            alertAndCancel.setVisibility(View.VISIBLE);
            naviAndService.setVisibility(View.VISIBLE);
            naviInfoLarge.setVisibility(View.GONE);
            if (TextUtils.isEmpty(fromAddress)) {
                alertMsg.setText("请尽快前往上车点接乘客");
                alertMsg.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
            } else {
                if (!TextUtils.isEmpty(orderDetails.order.source)) {
                    fromAddress = orderDetails.order.source;
                }
                String msg = !TextUtils.isEmpty(fromAddress) ? "请前往" + fromAddress + "接乘客"
                        : "请前往" + (fromAddress = "") + "接乘客";
                SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
                ForegroundColorSpan fcsGray666 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_666666));
                AbsoluteSizeSpan ssp13dp = new AbsoluteSizeSpan(DensityUtil.dip2px(this, 13.5f));
                ForegroundColorSpan fcsGray333 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_333333));
                AbsoluteSizeSpan ssp16dp = new AbsoluteSizeSpan(DensityUtil.dip2px(this, 16.5f));
                StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                ForegroundColorSpan fcsGray666Two = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_666666));
                AbsoluteSizeSpan ssp13dpTwo = new AbsoluteSizeSpan(DensityUtil.dip2px(this, 13.5f));
                ssb.setSpan(fcsGray666, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(ssp13dp, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(fcsGray333, 3, fromAddress.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(ssp16dp, 3, fromAddress.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(styleSpan, 3, fromAddress.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(fcsGray666Two, msg.length() - 3, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(ssp13dpTwo, msg.length() - 3, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertMsg.setText(ssb);
            }
        }
        // Both variants hide the destination line, the distance panel and the small turn panel.
        endAddressAlert.setVisibility(View.GONE);
        distanceAndCharge.setVisibility(View.GONE);
        naviInfoSmall.setVisibility(View.GONE);
    }

    /**
     * Drop-off layout. "请前往终点" + address is written to endAddressAlert, with spans over the
     * 5-character prefix and the address; a 2-character address gives spans 0-5 and 5-7. With no
     * destination the fallback text goes to alertMsg. Label colours follow the mode, as in
     * showPickupView.
     */
    private void showDropOffView() {
        if (naviView.getNaviMode() == 0) {
            infoView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_282c37));
            naviAndService.setVisibility(View.GONE);
            naviInfoLarge.setVisibility(View.VISIBLE);
            pathRetainDistanceName.setTextColor(Color.WHITE);
            pathRetainDistanceUnit.setTextColor(Color.WHITE);
            chargeName.setTextColor(Color.WHITE);
            chargeUnit.setTextColor(Color.WHITE);
            if (TextUtils.isEmpty(endAddress)) {
                alertMsg.setText("请询问乘客目标地点");
                alertMsg.setTextColor(Color.WHITE);
            } else {
                String msg = "请前往终点" + endAddress;
                SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
                ForegroundColorSpan fcsWhite = new ForegroundColorSpan(Color.WHITE);
                ForegroundColorSpan fcsYellow = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_ffcd64));
                ssb.setSpan(fcsWhite, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(fcsYellow, 5, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                endAddressAlert.setText(ssb);
            }
        } else {
            scheduleOverview(300);
            infoView.setBackgroundColor(Color.WHITE);
            naviAndService.setVisibility(View.VISIBLE);
            naviInfoLarge.setVisibility(View.GONE);
            pathRetainDistanceName.setTextColor(ContextCompat.getColor(this, R.color.color_666666));
            pathRetainDistanceUnit.setTextColor(ContextCompat.getColor(this, R.color.color_666666));
            chargeName.setTextColor(ContextCompat.getColor(this, R.color.color_666666));
            chargeUnit.setTextColor(ContextCompat.getColor(this, R.color.color_666666));
            if (TextUtils.isEmpty(endAddress)) {
                alertMsg.setText("请询问乘客目标地点");
                alertMsg.setTextColor(Color.WHITE);
            } else {
                String msg = "请前往终点" + endAddress;
                SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
                ForegroundColorSpan fcsGray666 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_666666));
                ForegroundColorSpan fcsGray333 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_333333));
                AbsoluteSizeSpan ssp13dp = new AbsoluteSizeSpan(DensityUtil.dip2px(this, 13.5f));
                AbsoluteSizeSpan ssp16dp = new AbsoluteSizeSpan(DensityUtil.dip2px(this, 16.5f));
                StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                ssb.setSpan(fcsGray666, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(fcsGray333, 5, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(ssp13dp, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(ssp16dp, 5, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(styleSpan, 5, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                endAddressAlert.setText(ssb);
            }
        }
        // Hides the alert and cancel row and shows the remaining distance and time panel, which
        // onNaviInfoUpdate fills in state 3.
        alertAndCancel.setVisibility(View.GONE);
        distanceAndCharge.setVisibility(View.VISIBLE);
        naviInfoSmall.setVisibility(View.GONE);
        endAddressAlert.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviCancel() {

    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    /**
     * Throttle for the navigation info log: at most one line per 15 seconds.
     */
    private long lastNaviInfoLogTime = 0;

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    /**
     * Latest guidance info, kept so the start-navigation button can refill the turn panel without
     * waiting.
     */
    private NaviInfo lastNaviInfo;

    /**
     * Publishes the remaining route distance and time. In state 3 it shows them as kilometres to
     * one decimal and whole minutes, e.g. 12345 m and 725 s show as "12.3" and "12". The turn
     * panel is updated only in mode 0, with a null next road treated as empty.
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        long cur = System.currentTimeMillis();
        if (cur - 15 * 1000 > lastNaviInfoLogTime) {
            lastNaviInfoLogTime = System.currentTimeMillis();
            LogUtils.logError(TAG, "onNaviInfoUpdate:" + (naviinfo.getNextRoadName() == null ? "null" : naviinfo.getNextRoadName()));
        }
        lastNaviInfo = naviinfo;
        MyApplication.routeRemainDistance = naviinfo.getPathRetainDistance();
        MyApplication.routeRemainTime = naviinfo.getPathRetainTime();
        if (MyApplication.orderState == 3) {
            pathRetainDistance.setText(String.format("%.1f", naviinfo.getPathRetainDistance() / 1000f));
            chargeValue.setText("" + naviinfo.getPathRetainTime() / 60);
        }
        if (naviView.getNaviMode() != 0) {
            return;
        }
        int curIconType = naviinfo.getIconType();
        String curRoadName = naviinfo.getNextRoadName() == null ? "" : naviinfo.getNextRoadName();
        if (curRoadName.equals("目的地")) {
            curStepAlertLarge.setText("到达");
            curStepAlertSmall.setText("到达");
        } else {
            curStepAlertLarge.setText("进入");
            curStepAlertSmall.setText("进入");
        }
        if (lastIconType != curIconType) {
            naviDirectionIconLarge.setIconType(curIconType);
            naviDirectionIconSmall.setIconType(curIconType);
        }
        if (!curRoadName.equals(lastRoadName)) {
            curStepNameLarge.setText(curRoadName);
            curStepNameSmall.setText(curRoadName);
        }
        curStepRetainDistanceLarge.setText(String.valueOf(naviinfo.getCurStepRetainDistance()));
        curStepRetainDistanceSmall.setText(String.valueOf(naviinfo.getCurStepRetainDistance()));
        lastIconType = curIconType;
        lastRoadName = curRoadName;
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    /**
     * Shown only in mode 0: the large panel gives way to the small one beside the junction image.
     * The standalone lane view is hidden, since showLaneInfo uses the lane view inside the
     * junction container while it is visible.
     */
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        if (naviView.getNaviMode() != 0) {
            return;
        }
        crossImage.setImageBitmap(aMapNaviCross.getBitmap());
        naviInfoLarge.setVisibility(View.GONE);
        naviInfoSmall.setVisibility(View.VISIBLE);
        driveWayView.setVisibility(View.GONE);
        crossImageAndDriverWayView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the large panel; the standalone lane view comes back only if lanes are still being
     * shown.
     */
    @Override
    public void hideCross() {
        if (naviView.getNaviMode() != 0) {
            return;
        }
        naviInfoLarge.setVisibility(View.VISIBLE);
        naviInfoSmall.setVisibility(View.GONE);
        if (laneInfoShown) {
            driveWayView.setVisibility(View.VISIBLE);
        }
        crossImageAndDriverWayView.setVisibility(View.GONE);
    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    /**
     * Tracks lane visibility from the SDK in every mode, so hideCross knows whether to bring the
     * lane view back.
     */
    private boolean laneInfoShown = false;

    /**
     * Loads the lane bitmaps into both lane views. It shows the one inside the junction container
     * when that container is visible, otherwise the standalone one; outside mode 0 only the flag
     * is updated.
     */
    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] laneBackground, byte[] laneRecommended) {
        laneInfoShown = true;
        if (naviView.getNaviMode() != 0) {
            return;
        }
        driverWayViewCross.loadDriveWayBitmap(laneBackground, laneRecommended);
        driveWayView.loadDriveWayBitmap(laneBackground, laneRecommended);
        if (crossImageAndDriverWayView.getVisibility() == View.VISIBLE) {
            driverWayViewCross.setVisibility(View.VISIBLE);
            driveWayView.setVisibility(View.GONE);
        } else {
            driveWayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs in every mode: both lane views release their bitmaps and are hidden.
     */
    @Override
    public void hideLaneInfo() {
        laneInfoShown = false;
        driverWayViewCross.recycleResource();
        driveWayView.recycleResource();
        driverWayViewCross.setVisibility(View.GONE);
        driveWayView.setVisibility(View.GONE);
    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviViewLoaded() {

    }

    /**
     * When the user unlocks the map in a mode other than 1, auto zoom is turned off and the resume
     * button replaces the overview button, until the resumeNavi click restores both.
     */
    @Override
    public void onLockMap(boolean isLock) {
        if (naviView.getNaviMode() == 1 || isLock) {
            return;
        }
        AMapNaviViewOptions options = naviView.getViewOptions();
        options.setAutoChangeZoom(false);
        naviView.setViewOptions(options);
        resumeNavi.setVisibility(View.VISIBLE);
        zoomSpan.setVisibility(View.GONE);
    }

    /**
     * Uses AlarmManager to launch StartActivity in a new task 6 s from now, then kills this
     * process from a background thread after the same delay, so the app comes back in a fresh
     * process.
     */
    @SuppressLint("WrongConstant")
    private void restartApp() {
        Intent intent = new Intent(MyApplication.getAppContext(), StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent restartIntent = PendingIntent.getActivity(
                MyApplication.getAppContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 6000, restartIntent); // 6秒种后重启应用
        // The sleep runs off the main thread, so the screen stays responsive until the process is
        // killed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).start();
    }
}
