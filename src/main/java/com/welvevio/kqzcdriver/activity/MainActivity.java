/*
 * Runs the driver's main screen. It hosts the waiting-order fragment, fills the side drawer with
 * the driver's profile and web pages, and switches the driver on or off duty through the server. A
 * floating status window is added through WindowManager and rechecked every 10 seconds and on
 * broadcasts. It reports the first failing condition among network, duty flag, GPS, permissions,
 * location age and socket health. reload() registers RxBus streams and a local broadcast receiver,
 * then posts handler message 5 after 700 ms to load state. A "Service" driver state reopens the
 * running order. Updates are downloaded as an APK and installed only when its package and
 * signatures match this app. onDestroy undoes the registrations.
 */
package com.welvevio.kqzcdriver.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.APPUpdateBean;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.CitySettingDataBean;
import com.welvevio.kqzcdriver.bean.DriverStateBean;
import com.welvevio.kqzcdriver.bean.MsgBean;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.bean.PushMessageBean;
import com.welvevio.kqzcdriver.bean.PushMsgData;
import com.welvevio.kqzcdriver.bean.UserInfo;
import com.welvevio.kqzcdriver.fragments.WaitOrderFragment;
import com.welvevio.kqzcdriver.glide.CropCircleTransformation;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.AudioPlayManager;
import com.welvevio.kqzcdriver.manage.CacheManager;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.manage.SocketActionAndOrderManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.manage.UserSetDataManager;
import com.welvevio.kqzcdriver.musicplay.PlaybackService;
import com.welvevio.kqzcdriver.network.clientAndApi.HttpClientAndFactory;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.receiver.CallReceiver;
import com.welvevio.kqzcdriver.rxbus.RxBus;
import com.welvevio.kqzcdriver.service.SocketService;
import com.welvevio.kqzcdriver.service.UpLoadOrderTraceService;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.StringUtils;
import com.welvevio.kqzcdriver.utils.SystemUtils;
import com.welvevio.kqzcdriver.utils.TDevice;
import com.welvevio.kqzcdriver.utils.TTSController;
import com.welvevio.kqzcdriver.views.AdDialog;
import com.welvevio.kqzcdriver.views.NoticeDialog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Besides being the main screen, the activity is the touch listener for its own floating status
 * window, which is dragged and then snapped to a screen edge.
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnTouchListener {

    /**
     * Log tag that is also passed to ErrorHandler and LogUtils.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code for the system location settings screen; onActivityResult matches it to reset
     * the GPS dialog guard.
     */
    private static final int REQUEST_CODE_GPS_SETTINGS = 4;
    /**
     * Counts failed driver-state queries for the life of this instance; driverStateObserver reads
     * it.
     */
    private int errorCount = 0;
    @BindView(R.id.textViewName)
    TextView nickName;
    @BindView(R.id.btn_state)
    Button state;
    @BindView(R.id.acceptOrderModel)
    TextView acceptOrderModel;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.hezuo_ll)
    View hezuo;
    @BindView(R.id.imageViewHeader)
    ImageView avatar;
    /**
     * The only fragment added in initViews; receives push messages, banner ads and new or removed
     * orders from this activity.
     */
    private WaitOrderFragment waitOrderFragment;
    private MessageReceiver messageReceiver;
    /**
     * Created in reload(); carries download progress (messages 1 to 4) and the delayed first state
     * load (5) onto the main thread.
     */
    private MyHandler handler;
    private ProgressDialog progressDialog;
    private NoticeDialog noticeDialog;
    private AdDialog adDialog;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Kept so onDestroy can unregister the same stream from RxBus.
     */
    private Observable<OrderDetails> orderDetailsObservable;
    /**
     * Set and cleared by playbackConnection; only used while serviceBound is true.
     */
    private PlaybackService playbackService;
    private Observable<String> locationObservable;
    /**
     * True between onServiceConnected and onServiceDisconnected; every music broadcast checks it
     * before touching playbackService.
     */
    private boolean serviceBound;
    private IntentFilter intentFilter;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The window is moved by its top-left corner. Recording where the finger sits inside the
        // view on DOWN keeps that point under the finger during MOVE.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX/getY are relative to the view, so they are the offset of the finger from
                // the window's corner.
                touchOffsetX = motionEvent.getX();
                touchOffsetY = motionEvent.getY();
                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY() - statusBarHeight;
                touchRawX = motionEvent.getRawX();
                touchRawY = motionEvent.getRawY() - statusBarHeight;
                break;
            // On release the window snaps to whichever half holds its centre. On a 1080-wide
            // screen, a 200-wide view at x=500 has its centre at 600, which is past 540, so it
            // goes to the right edge with the left-facing background.
            case MotionEvent.ACTION_UP:
                // Integer division on the width terms; the comparison is only a side test, so the
                // lost fraction does not matter.
                if (toastLayoutParams.x + toastView.getWidth() / 2 > TDevice.getScreenWidth() / 2) {
                    toastLayoutParams.x = (int) TDevice.getScreenWidth();
                    toastView.setBackgroundResource(R.drawable.left_bg);
                    leftImage.setVisibility(View.VISIBLE);
                    rightImage.setVisibility(View.GONE);
                } else {
                    toastLayoutParams.x = 0;
                    toastView.setBackgroundResource(R.drawable.right_bg);
                    leftImage.setVisibility(View.GONE);
                    rightImage.setVisibility(View.VISIBLE);
                }
                // The snapped position is saved so showToastView restores it the next time the
                // window is built.
                windowManager.updateViewLayout(toastView, toastLayoutParams);
                CacheManager.getInstance().putString("toastViewX", String.valueOf(toastLayoutParams.x));
                CacheManager.getInstance().putString("toastViewY", String.valueOf(toastLayoutParams.y));
                break;
            // The new corner is the finger's raw position minus the offset taken on DOWN, so the
            // grabbed point stays under the finger.
            case MotionEvent.ACTION_MOVE:
                touchRawX = motionEvent.getRawX();
                touchRawY = motionEvent.getRawY() - statusBarHeight;
                toastLayoutParams.x = (int) (touchRawX - touchOffsetX);
                toastLayoutParams.y = (int) (touchRawY - touchOffsetY);
                windowManager.updateViewLayout(toastView, toastLayoutParams);
                break;
            default:
                break;
        }
        // Consuming every event keeps the drag stream coming to this listener.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionRequested = false;
        showToastView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigning app before super.onCreate means any use of it during the base class's creation
        // work sees the application instance.
        app = MyApplication.getInstance();
        super.onCreate(savedInstanceState);
        showToastView();

        // Sends the user to login if not logged in, otherwise shows any push payload the launch
        // intent carries.
        handleLaunchIntent(getIntent());

        bindPlaybackService();
        // The socket service is started here and again in reload(); starting a running service
        // only delivers another start command.
        startService(MyApplication.getInstance().getSocketIntent());
        startService(new Intent(this, UpLoadOrderTraceService.class).setAction("com.kqzcdriver.upload_ordertrace_all_ACTION"));
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Cached in a static field that onTouch subtracts from every raw Y.
        statusBarHeight = TDevice.getStatusBarHeight();
    }

    /**
     * The bound flag is set only when playbackConnection reports the connection, not when
     * bindService returns.
     */
    public void bindPlaybackService() {
        Intent intent = new Intent(this, PlaybackService.class);
        bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinding is skipped unless the connection came up, since unbindService on a connection that
     * is not bound throws.
     */
    public void unbindPlaybackService() {
        if (serviceBound) {
            unbindService(playbackConnection);
        }
    }

    /**
     * Channel 0 is a forced refresh that ignores the 3-second throttle; any other channel, such as
     * the timer's 4, is dropped if the last refresh was under 3 seconds ago. The checks run in
     * order and the first failure sets the text and returns. So the reminder sound below is only
     * counted when the window is absent or every check passes.
     */
    private void refreshToastStatus(int channel) {
        // During a phone call nothing is updated, not even the throttle time or the reminder
        // counter.
        if (CallReceiver.isCalling) {
            return;
        }

        if (channel != 0) {
            if (System.currentTimeMillis() - lastToastShowTime < 3000) {
                return;
            }
        }

        // The timestamp is taken before the null check, so a refresh with no window still restarts
        // the throttle.
        lastToastShowTime = System.currentTimeMillis();
        if (toastView != null) {
            rightImage.setImageResource(R.mipmap.exception);
            leftImage.setImageResource(R.mipmap.exception);

            if (!CallReceiver.shouldResumePlay) {
                toastAlertText.setText("没有网络");
                LogUtils.logError(TAG, "没有网络");
                return;
            }

            if (!MyApplication.driverOnline) {
                toastAlertText.setText("未出车");
                return;
            }

            // When GPS is off, ensureGpsEnabled may show its dialog and hide this window; the text
            // is still set on the old view.
            if (!ensureGpsEnabled()) {
                TTSController.getInstance(app).speak("定位被关闭，请打开定位");
                toastAlertText.setText("定位未打开");
                LogUtils.logError(TAG, "定位未打开", true);
                return;
            }

            // hasPermissions needs all five entries of locationPermissions, so a missing storage
            // or phone-state grant also reports missing permission.
            if (!EasyPermissions.hasPermissions(this, locationPermissions)) {
                TTSController.getInstance(app).speak("定位出错，请检查定位权限设置");
                toastAlertText.setText("缺少权限");
                LogUtils.logError(TAG, "定位出错，请检查定位权限设置", true);
                return;
            }

            // A fix older than 30 seconds, in milliseconds against the wall clock, counts as a
            // location error even with GPS and permissions in place.
            if (System.currentTimeMillis() - AppCacheManager.lastLocationTime > 30000) {
                toastAlertText.setText("定位错误");
                LogUtils.logError(TAG, "定位错误:" + AppCacheManager.lastLocationTime, true);
                return;
            }

            if (!SocketService.isConnected) {
                toastAlertText.setText("网络错误");
                LogUtils.logError(TAG, "Socket 没有连接");
                return;
            }

            // The socket may report connected yet still fail here when its last sync is over 30
            // seconds old.
            if (System.currentTimeMillis() - AppCacheManager.lastSyncTime > 30000) {
                toastAlertText.setText("网络错误");
                LogUtils.logError(TAG, "Socket 网络不畅:" + AppCacheManager.lastSyncTime);
                return;
            }

            leftImage.setImageResource(R.mipmap.good);
            rightImage.setImageResource(R.mipmap.good);
            toastAlertText.setText("接单正常");
        }


        // The counter rises once per refresh that reaches this point. With
        // order_audio_paly_interval 300 the divisor is 30, so the sound plays every 30th refresh,
        // about 300 seconds if only the 10-second timer calls this. Values under 10 give 0, which
        // disables the sound.
        app.retryCount++;
        int interval = AppCacheManager.getInstance().getGlobalData(false).order_audio_paly_interval / 10;
        if (interval != 0 && app.retryCount > 0 && app.retryCount % interval == 0) {
            // The counter resets only when the sound actually plays. It keeps growing while there
            // is an order or orderDialogShowing is set.
            if (TextUtils.isEmpty(app.orderId) && !app.orderDialogShowing) {
                app.retryCount = 0;
                AudioPlayManager.getInstance(MyApplication.getAppContext()).playSound(7);
            }

        }
    }

    /**
     * Static, set in onCreate; onTouch subtracts it from every raw Y coordinate.
     */
    private static int statusBarHeight;
    /**
     * Static, so the 3-second throttle is shared by every instance of this activity.
     */
    private static long lastToastShowTime = 0L;

    /**
     * 添加悬浮窗到手机窗口
     */
    private void showToastView() {
        try {
            // The window is built only when no reference exists, so repeated calls add it once;
            // hideToastView clears the reference so the next call rebuilds it.
            if (toastView == null) {
                //吐司view不存在,初始化并且添加进windowManager
                windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
                // Inflated with the application context, so the window does not depend on this
                // activity's theme.
                toastView = View.inflate(app, R.layout.toast_layout, null);
                toastView.setOnTouchListener(this);
                toastAlertText = (TextView) toastView.findViewById(R.id.alert);
                rightImage = (ImageView) toastView.findViewById(R.id.rightImg);
                leftImage = (ImageView) toastView.findViewById(R.id.leftImg);
                rightImage.setVisibility(View.GONE);
                //windowManager布局参数
                toastLayoutParams = new WindowManager.LayoutParams();
                toastLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                toastLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                toastLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                toastLayoutParams.x = 0;
                toastLayoutParams.y = 0;
                // Any failure while reading the saved position leaves 0,0, which the next step
                // treats as no saved position.
                try {
                    toastLayoutParams.x = (int) CacheManager.getInstance().get("toastViewX", 0);
                    toastLayoutParams.y = (int) CacheManager.getInstance().get("toastViewY", 0);
                } catch (Exception e) {

                }

                // With no saved position the window starts at the right edge three quarters down;
                // on a 1920-high screen y is 1440.
                if (toastLayoutParams.x == 0 && toastLayoutParams.y == 0) {
                    toastLayoutParams.x = (int) TDevice.getScreenWidth();
                    toastLayoutParams.y = (int) (TDevice.getScreenHeight() / 4f * 3);
                }

                // The same side test as onTouch. A saved x left of centre keeps the right-facing
                // look; anything else is pinned to the right edge.
                if (toastLayoutParams.x < TDevice.getScreenWidth() / 2.0F) {
                    toastView.setBackgroundResource(R.drawable.right_bg);
                    leftImage.setVisibility(View.GONE);
                    rightImage.setVisibility(View.VISIBLE);
                } else {
                    toastLayoutParams.x = (int) TDevice.getScreenWidth();
                    toastView.setBackgroundResource(R.drawable.left_bg);
                    leftImage.setVisibility(View.VISIBLE);
                    rightImage.setVisibility(View.GONE);
                }

                // Not focusable, so touches outside and key input still reach the app under it;
                // the screen stays on while the window is shown.
                toastLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                toastLayoutParams.format = -2;
                // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
                // versions use TYPE_TOAST.
                if (Build.VERSION.SDK_INT >= 26) {
                    toastLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    toastLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }

                windowManager.addView(toastView, toastLayoutParams);

                // The first status is shown at once, then the 10-second loop starts. The loop is
                // posted only here and removed in hideToastView, so one chain runs per added
                // window.
                refreshToastStatus(4);

                mainHandler.postDelayed(toastRefreshRunnable, 10000);
            }

        } catch (Exception e) {
            // Failures, such as addView being refused, are only logged.
            LogUtils.logError("addToastView", e.getMessage());
        }
    }

    private void hideToastView() {
        try {
            // The pending refresh is removed first so no refresh runs while the window is gone.
            mainHandler.removeCallbacks(toastRefreshRunnable);
            if (toastView != null && windowManager != null) {
                windowManager.removeView(toastView);
                // Clearing both references is what lets showToastView build the window again.
                toastView = null;
                windowManager = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Re-posts itself every 10 seconds using channel 4, which is subject to the 3-second throttle.
     */
    private Runnable toastRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshToastStatus(4);
            mainHandler.postDelayed(toastRefreshRunnable, 10000);
        }
    };
    /**
     * Created during construction on the main thread, so its posts run on the main looper.
     */
    private Handler mainHandler = new Handler();
    /**
     * Shared by the user-info retry back-off and the KQZC_CHANGE broadcast.
     */
    private Runnable userInfoRetryRunnable = new Runnable() {
        @Override
        public void run() {
            requestUserInfo();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initViews() {
        // A fresh main screen clears the app-wide reminder counter and the order-dialog and
        // navigation flags, so stale values from a previous instance cannot hold back the reminder
        // sound.
        MyApplication.retryCount = 0;
        MyApplication.orderDialogShowing = false;
        MyApplication.navigating = false;

        waitOrderFragment = new WaitOrderFragment();
        waitOrderFragment.setMainActivity(this);
        // The fragment is added without a back-stack entry, so Back never pops it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, waitOrderFragment).show(waitOrderFragment).commit();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved bound flag is kept only while the playback service is actually connected.
            serviceBound = savedInstanceState.getBoolean("mIsServiceBound", false) && playbackService != null;
        }
    }

    /**
     * Brings this task forward with the home screen behind it; used on the move_to_front broadcast
     * and when a new order arrives.
     */
    public void bringToFront() {
        activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
    }

    @Override
    protected void reload() {
        orderDetailsObservable = RxBus.getInstance().register("START_APPOINTMENT_ORDER", OrderDetails.class);
        orderDetailsObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OrderDetails>() {
            @Override
            public void onNext(OrderDetails orderDetails) {
                openOrderService(orderDetails);

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showShortToast("操作失败，请重试");
            }
        });

        // The location stream carries marker strings and fix times: "call" resets the night
        // counter, "location_error" starts error handling, and any other value counts as a fix.
        locationObservable = RxBus.getInstance().register("LOCATION_CHANGE", String.class);
        locationObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onNext(String times) {

                if (times.equals("call")) {
                    AppCacheManager.nightCount = 0;
                } else if (times.equals("location_error")) {
                    handleLocationError();
                } else {
                    // Only the first fix after creation loads the city settings and the banner
                    // ads.
                    if (firstLocationUpdate) {
                        uploadCarPosition();
                        waitOrderFragment.loadBannerAds();
                    }

                    // Set by applyDriverState when a "Service" state came in with no known
                    // position; the first fix repeats the state query so the order can be
                    // restored.
                    if (waitingForLocation) {
                        waitingForLocation = false;
                        queryDriverState(true);
                    }

                    firstLocationUpdate = false;
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

        // The handler must exist before the receiver and the delayed message below, since both use
        // it.
        handler = new MyHandler(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        messageReceiver = new MessageReceiver(this);
        startService(MyApplication.getInstance().getSocketIntent());
        intentFilter = new IntentFilter();
        intentFilter.addAction("COM.KEQIONGZCdriver.KQZC.KQZC_LOGOUT");
        intentFilter.addAction("COM.KEQIONGZCdriver.KQZC.KQZC_CHANGE");
        intentFilter.addAction("com.kqzcdriver.check_update_ACTION");
        intentFilter.addAction("com.kqzcdriver.new_msg_ACTION");
        intentFilter.addAction("com.kqzcdriver.APP_STATE_CHANGE");
        intentFilter.addAction("com.kqzcdriver.TOAST_VIEW_CHANGE");
        intentFilter.addAction("com.kqzcdriver.close_activity_ACTION");
        intentFilter.addAction("com.kqzcdriver.move_to_front");
        intentFilter.addAction("com.kqzcdriver.music.ACTION.ADD");
        intentFilter.addAction("com.kqzcdriver.music.ACTION.PAUSE");
        intentFilter.addAction("com.kqzcdriver.music.ACTION.PLAY");
        intentFilter.addAction("com.kqzcdriver.orderserviceactivity.ACTION.EXCEPTION");
        intentFilter.addAction("com.kqzcdriver.add_new_order");
        intentFilter.addAction("com.kqzcdriver.globaldata_change_ACTION");
        // Local broadcasts only reach receivers in this process.
        localBroadcastManager.registerReceiver(messageReceiver, intentFilter);
        requestUserInfo();
        // Message 5 runs refreshMainState 700 ms later on the main thread.
        handler.sendEmptyMessageDelayed(5, 700);
    }

    /**
     * Runs from a delayed message, so it does nothing once the activity is finishing or gone.
     */
    public void refreshMainState() {
        if (!isFinishing() && !isDestroyed()) {
            showUserInfo(UserManager.getInstance().getUserInfo());
            requestMessages();
            ensureGpsEnabled();
            // Querying with the wait dialog shown; the result decides on-duty state and may reopen
            // a running order.
            queryDriverState(true);
            // The partner entry in the drawer appears only when the global data has a non-empty
            // partner page URL; the globaldata_change broadcast applies the same rule.
            if (AppCacheManager.getInstance().getGlobalData(true) != null && !TextUtils.isEmpty(AppCacheManager.getInstance().getGlobalData(false).partner_mer_page)) {
                hezuo.setVisibility(View.VISIBLE);
            } else {
                hezuo.setVisibility(View.GONE);
            }
        }
    }

    private void requestMessages() {
        // Results go to messageObserver, which hands each message to the fragment.
        Network.userApi().getMessages(3, 1, AppCacheManager.getInstance().getServerTime())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(messageObserver);
    }

    public void requestUserInfo() {
        // Failures are retried by userInfoObserver with a growing delay.
        Network.userApi().getUserInfo(UserManager.getInstance().getUid(), AppCacheManager.getInstance().getServerTime())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(userInfoObserver);

    }

    /**
     * Keeps at most one GPS dialog open; cleared only in onActivityResult after the settings
     * screen returns.
     */
    private boolean gpsDialogShown = false;

    /**
     * Returns whether GPS is on. The first time it finds GPS off, it hides the status window and
     * shows a dialog that cannot be dismissed, whose button opens the location settings for a
     * result.
     */
    private boolean ensureGpsEnabled() {
        if (!SystemUtils.isGpsEnabled(this)) {
            if (gpsDialogShown) {
                return false;
            }
            gpsDialogShown = true;
            hideToastView();
            DialogHelp.createMessageDialog(this, "请打开GPS定位", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, REQUEST_CODE_GPS_SETTINGS);
                }
            })
                    .setCancelable(false)
                    .show();

            return false;
        }

        return true;
    }

    /**
     * Guards against nested calls; every branch clears it before returning.
     */
    private boolean locationErrorHandling = false;

    /**
     * GPS is checked before permissions. Permissions are requested only once until
     * onRequestPermissionsResult clears permissionRequested, and the status window is hidden while
     * the system prompt is up.
     */
    private void handleLocationError() {
        if (locationErrorHandling) {
            return;
        }

        locationErrorHandling = true;
        if (!ensureGpsEnabled()) {
            TTSController.getInstance(MainActivity.this).speak("请打开GPS设置");
            showLongToast("请打开GPS定位");
            locationErrorHandling = false;
        } else if (!EasyPermissions.hasPermissions(this, locationPermissions)) {
            if (!permissionRequested) {
                hideToastView();
                TTSController.getInstance(MainActivity.this).speak("请打开定位权限");
                showLongToast("请打开定位权限");
                permissionRequested = true;
                ActivityCompat.requestPermissions(this, locationPermissions, 48);
            }
            locationErrorHandling = false;
        } else {
            locationErrorHandling = false;
        }
    }

    /**
     * Start time of the last accepted duty toggle, used for the 5-second debounce.
     */
    private long lastStateClickTime = 0;

    @OnClick({2131689787, 2131689788, 2131689729, 2131689726, 2131689721, 2131689734, 2131689786, 2131689789,
            2131689719, 2131689718, 2131689722, 2131689724, 2131689732, 2131689736, 2131689738
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewHeader:
                if (AppCacheManager.getInstance().getGlobalData(true) != null) {
                    startActivity(new Intent(this, HtmlActivity.class).putExtra("url", AppCacheManager.getInstance().getGlobalData(false).driver_my_page));
                    drawerLayout.closeDrawer(Gravity.START);
                }

                break;
            case R.id.qr:
                // Without cached user info the QR page is not opened; a new fetch is started, and
                // the drawer closes either way.
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo == null) {
                    showShortToast("获取用户信息失败,稍后重试");
                    requestUserInfo();
                } else {
                    startActivity(new Intent(this, MyQrCodeActivity.class).putExtra("userInfo", userInfo));
                }
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.person_purse_rl:  //我的钱包
                if (AppCacheManager.getInstance().getGlobalData(true) != null) {
                    startActivity(new Intent(this, HtmlActivity.class).putExtra("url", AppCacheManager.getInstance().getGlobalData(false).my_wallet_page));
                    drawerLayout.closeDrawer(Gravity.START);
                }

                break;
            case R.id.person_order_rl: //我的历史订单
                drawerLayout.closeDrawer(Gravity.START);
                startActivity(new Intent(this, HistoryOrderActivity.class));
                break;
            case R.id.system_msg_rl: //历史消息
            case R.id.moreMessage:
                startActivity(new Intent(this, HistoryMsgActivity.class));
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.hezuo_rl:  //合作企业
                if (AppCacheManager.getInstance().getGlobalData(true) != null) {
                    startActivity(new Intent(this, HtmlActivity.class).putExtra("url", AppCacheManager.getInstance().getGlobalData(false).partner_mer_page));
                    drawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.invitaion_frient_rl:  //邀请好友
                if (AppCacheManager.getInstance().getGlobalData(true) != null) {
                    startActivity(new Intent(this, HtmlActivity.class).putExtra("url", AppCacheManager.getInstance().getGlobalData(false).invite_page));
                    drawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.user_policy_rl:  //服务规则
                if (AppCacheManager.getInstance().getGlobalData(true) != null && !TextUtils.isEmpty(AppCacheManager.getInstance().getGlobalData(false).d_policy_page)) {
                    // The service rules URL gets the current city code appended, so the page shown
                    // depends on the car's city.
                    startActivity(new Intent(this, HtmlActivity.class).putExtra("url", AppCacheManager.getInstance().getGlobalData(false).d_policy_page + CarPositionManager.getInstance().getCityCode()));
                    drawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.person_contact_service_rl://联系客服
                startActivity(new Intent(this, HtmlActivity.class).putExtra("url", "https://h5.ridehail.example/h5pages/faq/driver/index.html"));
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.setting_rl://设置

                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.imgv_myself:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.acceptSet:
                Intent intent = new Intent(this, AcceptOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_state:
                // A rejected click does not move the timestamp. After a toggle at 0 s, a click at
                // 4 s is refused and a click at 6 s toggles again.
                if (System.currentTimeMillis() - lastStateClickTime <= 5000) {
                    showShortToast("操作频繁，请5秒后重试");
                } else {
                    lastStateClickTime = System.currentTimeMillis();
                    toggleCarState();
                }

                break;
        }
    }


    /**
     * Sends "On" when off duty and "Off" when on duty. The local flag is flipped only in
     * stateToggleObserver after the server answers, so a failed call leaves the state unchanged.
     * Nothing happens without global data.
     */
    private void toggleCarState() {
        LogUtils.logDebug(TAG, "switchCarState");
        if (AppCacheManager.getInstance().getGlobalData(true) != null) {
            String tip;
            String url;

            if (!MyApplication.driverOnline) {
                tip = "正在准备接单...";
                url = "On";
            } else {
                tip = "正在停止接单...";
                url = "Off";
            }

            showWaitDialog(tip).setCancelable(false);
            // subscription is also written by queryDriverState, so it holds only the latest
            // request.
            subscription = Network.userApi().changeCarState(url)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(stateToggleObserver);

        }
    }

    /**
     * Stores the city settings; it is observed on the computation scheduler, so the cache is
     * written off the main thread, and errors are ignored.
     */
    private Observer<CitySettingDataBean> cityObserver = new Observer<CitySettingDataBean>() {
        @Override
        public void onNext(CitySettingDataBean citySettingDataBean) {
            AppCacheManager.getInstance().setCitySetData(citySettingDataBean);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }
    };

    /**
     * Code 100 is taken as success and the branch follows the flag as it was before the request.
     * Code 102 sends the user to login; other codes go to ErrorHandler.
     */
    private Observer<BaseBean> stateToggleObserver = new Observer<BaseBean>() {
        @Override
        public void onNext(BaseBean baseBean) {
            if (baseBean.code == 100) {
                if (!MyApplication.driverOnline) {
                    AudioPlayManager.getInstance(MyApplication.getAppContext()).playSound(0);
                    state.setSelected(true);
                    state.setText("收车");
                    MyApplication.driverOnline = true;

                    // Tells other components the driver is on duty.
                    localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.connection_ACTION"));
                    if (toastView != null) {
                        rightImage.setImageResource(R.mipmap.good);
                        leftImage.setImageResource(R.mipmap.good);
                        toastAlertText.setText("已出车");
                    }
                } else {
                    // Going off duty clears the reminder counter and the order flags so the next
                    // on-duty period starts clean.
                    app.retryCount = 0;
                    app.orderDialogShowing = false;
                    app.navigating = false;
                    AudioPlayManager.getInstance(MyApplication.getAppContext()).playSound(1);
                    state.setSelected(false);
                    state.setText("出车");
                    // The flag is cleared before the forced refresh below, so the status window
                    // then reads as not on duty.
                    MyApplication.driverOnline = false;

                    localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.release_ACTION"));
                    refreshToastStatus(0);
                    // Queued orders are cleared in the manager and in the list on screen.
                    SocketActionAndOrderManager.getInstance().clearAll();
                    waitOrderFragment.clearOrders();
                }
            } else if (baseBean.code == 102) {  //账号认证过期
                finish();
                MainActivity.this.showLongToast("用户登录已经过期");
                LoginActivity.start(MainActivity.this);
            } else {
                ErrorHandler.handleActivityBeanError(MainActivity.this, MainActivity.class.getSimpleName(), baseBean);
            }
        }

        @Override
        public void onCompleted() {
            // Only a completed request hides the wait dialog; onError leaves it to ErrorHandler.
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(MainActivity.this, TAG, e, true);
        }
    };


    private void showCancelledOrder() {
        try {
            // The order is copied before OrderServiceActivity is finished, so the addresses stay
            // readable after its static state may be released.
            OrderDetails orderDetails = OrderServiceActivity.orderDetails.clone();
            OrderServiceActivity.finishInstance();
            showOrderCancelView(orderDetails.order.source, orderDetails.order.target);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as there being no current order, is reported to crash reporting
            // and the navigating flag is cleared so the reminder logic is not held back.
            CrashReport.postCatchedException(e);
            app.navigating = false;
        }
    }

    private View orderCancelView;
    private Button iKnowButton;
    private TextView startAddressView;
    private TextView endAddressView;

    /**
     * The panel is inflated from its ViewStub only once and reused afterwards. The navigating flag
     * stays set while it is visible and is cleared by its button or by openOrderService.
     */
    private void showOrderCancelView(String startAddress, String endAddress) {
        LogUtils.logError(TAG, "showOrderCancelView");
        app.navigating = true;
        TTSController.getInstance(MyApplication.getAppContext()).stopSpeaking();
        AudioPlayManager.getInstance(MyApplication.getAppContext()).playSound(6);
        if (orderCancelView == null) {
            orderCancelView = ((ViewStub) findViewById(R.id.orderCancelView)).inflate();
            startAddressView = (TextView) findViewById(R.id.startAddress);
            endAddressView = (TextView) findViewById(R.id.endAddress);
            iKnowButton = (Button) findViewById(R.id.iKnow);
            hideBackButton();
            setTitleText("订单已取消");
            iKnowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderCancelView.setVisibility(View.GONE);
                    app.navigating = false;
                    // After the panel is dismissed, the next pending order, if any, is opened
                    // through the same RxBus stream reload() listens on.
                    OrderDetails orderDetails = SocketActionAndOrderManager.getInstance().pollPendingOrder();
                    if (orderDetails != null) {
                        RxBus.getInstance().post("START_APPOINTMENT_ORDER", orderDetails);
                    }
                }
            });
        }
        if (orderCancelView.getVisibility() != View.VISIBLE) {
            orderCancelView.setVisibility(View.VISIBLE);
        }

        startAddressView.setText(startAddress);
        endAddressView.setText(endAddress);
    }

    /**
     * Requests the settings for the car's current city code; cityObserver stores them.
     */
    private void uploadCarPosition() {
        Network.generalApi().getCitySettings(CarPositionManager.getInstance().getCityCode())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe(cityObserver);
    }

    @Override
    protected void onDestroy() {
        LogUtils.logError(TAG, "onDestroy", true);
        // Removes every message MyHandler handles, so no download step or delayed state load runs
        // after teardown.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
        localBroadcastManager.unregisterReceiver(messageReceiver);
        RxBus.getInstance().unregister("LOCATION_CHANGE", locationObservable);
        messageReceiver = null;
        unbindPlaybackService();
        app.orderDialogShowing = false;
        app.navigating = false;
        AudioPlayManager.getInstance(MyApplication.getAppContext()).release();
        TTSController.getInstance(MyApplication.getAppContext()).destroy();
        RxBus.getInstance().unregister("START_APPOINTMENT_ORDER", orderDetailsObservable);
        // Read by isDestroyed on API levels below 17.
        destroyed = true;
        // Removes the overlay window and its refresh loop; the window is attached through the
        // application context, so it is not removed with the activity.
        hideToastView();
        SocketActionAndOrderManager.getInstance().clearAll();
        MyApplication.getInstance().releaseResources();
        // super.onDestroy runs last, after all the cleanup above.
        super.onDestroy();
    }

    /**
     * Maps the order's state text to the ordetState extra without regard to case: Accept 0, Go 1,
     * OK 2, Start 3, End 4. "go" gives 1, and any other text adds no extra. The restore extra is
     * true only when the order's restore field is 1.
     */
    public void openOrderService(OrderDetails orderDetails) {
        AppCacheManager.naviLocationQueue = null;
        Intent intent = new Intent(MainActivity.this, OrderServiceActivity.class);
        intent.putExtra("restore", orderDetails.order.restore == 1);
        if (orderDetails.order.state.equalsIgnoreCase("Accept")) {
            intent.putExtra("ordetState", 0);
        } else if (orderDetails.order.state.equalsIgnoreCase("Go")) {
            intent.putExtra("ordetState", 1);
        } else if (orderDetails.order.state.equalsIgnoreCase("OK")) {
            intent.putExtra("ordetState", 2);
        } else if (orderDetails.order.state.equalsIgnoreCase("Start")) {
            intent.putExtra("ordetState", 3);
        } else if (orderDetails.order.state.equalsIgnoreCase("End")) {
            intent.putExtra("ordetState", 4);
        }

        // Opening an order replaces the cancelled-order panel and releases the navigating flag it
        // held.
        if (orderCancelView != null && orderCancelView.getVisibility() == View.VISIBLE) {
            orderCancelView.setVisibility(View.GONE);
            app.navigating = false;
        }

        launchOrderService(intent, orderDetails);
    }

    public void launchOrderService(Intent intent, OrderDetails orderDetails) {
        LogUtils.logError(TAG, "launchOrderServiceActivity:" + orderDetails.order.id);
        try {
            // The night lock is set before the order screen starts and is cleared only if
            // launching fails here.
            AppCacheManager.isNightLock = true;
            AppCacheManager.getInstance().finishAllActivitiesExceptMain();
            // OrderServiceActivity reads the order from this static field rather than from the
            // intent, so it is set before startActivity.
            OrderServiceActivity.orderDetails = orderDetails.clone();
            startActivity(intent);
        } catch (Exception e) {
            AppCacheManager.isNightLock = false;
            // On failure the server state is fetched again without a dialog, which may retry the
            // launch through applyDriverState.
            queryDriverState(false);
        }
    }

    /**
     * Pass false to refresh quietly, as the launch-failure and order-screen-exception paths do.
     */
    public void queryDriverState(boolean showDialog) {
        if (showDialog) {
            showWaitDialog("正在查询当前状态...").setCancelable(false);
        }

        subscription = Network.userApi().getDriverState()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(driverStateObserver);
    }

    private Observer<BaseBean<DriverStateBean, Void>> driverStateObserver = new Observer<BaseBean<DriverStateBean, Void>>() {
        @Override
        public void onNext(BaseBean<DriverStateBean, Void> baseBean) {
            if (baseBean.code == 100) {
                // The night window from the server is stored before the state is applied.
                AppCacheManager.getInstance().setNightTime(baseBean.data.setting.nightStart, baseBean.data.setting.nightEnd);
                applyDriverState(baseBean.data);
            } else {
                ErrorHandler.handleActivityBeanError(MainActivity.this, TAG, baseBean);
            }
        }

        @Override
        public void onCompleted() {
            // Every successful query ends with a forced status refresh that ignores the throttle.
            hideWaitDialog();
            refreshToastStatus(0);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            if (e instanceof HttpException) {
                HttpException exception = (HttpException) e;
                hideWaitDialog();
                try {
                    // Reading the error body consumes it; a 403 whose body contains "102" or "109"
                    // closes every activity and opens login.
                    String error = exception.response().errorBody().string();
                    if (exception.code() == 403 && (error.contains("102") || error.contains("109"))) {
                        AppCacheManager.getInstance().finishAllActivities();
                        LoginActivity.start(MainActivity.this);
                        return;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    CrashReport.postCatchedException(e1);
                }
            }

            CrashReport.postCatchedException(e);
            ErrorHandler.handleActivityError(MainActivity.this, TAG, e, false);
            errorCount++;
            // errorCount is never reset here, so from the third failure on each failure shows the
            // blocking dialog that finishes the activity. Earlier failures retry at once, with the
            // wait dialog showing.
            if (errorCount >= 3) {
                AlertDialog.Builder builder = DialogHelp.createMessageDialog(MainActivity.this, "当前网络出错，暂时无法服务", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });

                builder.setCancelable(false);
                builder.show();
            } else {
                queryDriverState(true);
            }
        }
    };
    private boolean waitingForLocation = false;
    private boolean firstLocationUpdate = true;

    /**
     * "Wait" means on duty. "Service" means an order is running and is reopened with restore set.
     * "Stop", a null bean or a null state means off duty and sends check_update, which this
     * activity's receiver turns into checkUpdate(). Any other state text changes nothing.
     */
    private void applyDriverState(DriverStateBean driverStateBean) {
        if (driverStateBean != null && driverStateBean.state != null) {
            if (driverStateBean.state.equals("Wait")) {
                MyApplication.driverOnline = true;
                state.setSelected(true);
                state.setText("收车");
                localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.connection_ACTION"));
            } else if (driverStateBean.state.equals("Service")) {
                // Restoring an order needs a position, either the current fix or the last saved
                // one. Without one it waits for the next location fix, which queries again.
                if (CarPositionManager.getInstance().getPosition() == null && CarPositionManager.getInstance().loadLastPosition() == null) {
                    waitingForLocation = true;
                    showWaitDialog("正在定位...").setCancelable(false);
                    return;
                }

                OrderDetails orderDetails = driverStateBean.order;
                state.setSelected(true);
                state.setText("收车");
                MyApplication.driverOnline = true;
                localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.connection_ACTION"));
                Intent intent = new Intent(MainActivity.this, OrderServiceActivity.class);
                intent.putExtra("restore", true);
                if (orderDetails.order.state.equalsIgnoreCase("Accept")) {
                    intent.putExtra("ordetState", 0);
                } else if (orderDetails.order.state.equalsIgnoreCase("Go")) {
                    intent.putExtra("ordetState", 1);
                } else if (orderDetails.order.state.equalsIgnoreCase("OK")) {
                    intent.putExtra("ordetState", 2);
                } else if (orderDetails.order.state.equalsIgnoreCase("Start")) {
                    intent.putExtra("ordetState", 3);
                } else if (orderDetails.order.state.equalsIgnoreCase("End")) {
                    intent.putExtra("ordetState", 4);
                }

                launchOrderService(intent, orderDetails);

            } else if (driverStateBean.state.equals("Stop")) {
                MyApplication.driverOnline = false;
                state.setSelected(false);
                state.setText("出车");
                localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.check_update_ACTION"));
            }
        } else {
            MyApplication.driverOnline = false;
            state.setSelected(false);
            state.setText("出车");
            localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.check_update_ACTION"));
        }
    }

    @Override
    public void onBackPressed() {
        if (MyApplication.driverOnline) {
            showLongToast("您已出车，请保持程序前台运行");
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both branches do the same thing: whatever the settings screen returned, the GPS dialog
        // may show again, the status window is restored and GPS is checked again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GPS_SETTINGS:
                    gpsDialogShown = false;
                    showToastView();
                    ensureGpsEnabled();
                    break;
            }
        } else {
            switch (requestCode) {
                case REQUEST_CODE_GPS_SETTINGS:
                    gpsDialogShown = false;
                    showToastView();
                    ensureGpsEnabled();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Set before the permission prompt and cleared in onRequestPermissionsResult, so only one
     * prompt is open at a time.
     */
    private boolean permissionRequested = false;
    /**
     * hasPermissions requires every entry here, so location checks also fail when storage or
     * phone-state access is missing.
     */
    private String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so the pre-17 isDestroyed fallback reports a live activity again.
        destroyed = false;
        if (toastView == null) {
            showToastView();
        }
        // The order mode label is read again on each resume, so changes made on the settings page
        // show when returning here.
        acceptOrderModel.setText(UserSetDataManager.getInstance().isSystemAssign() ? "指派模式" : "抢单模式");
        // Permissions are requested once per flag, and the overlay is hidden while the system
        // prompt is up.
        if (!EasyPermissions.hasPermissions(this, locationPermissions)) {
            if (!permissionRequested) {
                hideToastView();
                TTSController.getInstance(MainActivity.this).speak("请打开定位权限");
                showLongToast("请打开定位权限");
                permissionRequested = true;

                ActivityCompat.requestPermissions(this, locationPermissions, 48);
            }
            return;
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initData reads this back and keeps it only if the service is connected.
        outState.putBoolean("mIsServiceBound", serviceBound);
    }

    private boolean destroyed;

    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return destroyed;
        }
    }

    /**
     * Drag state written by onTouch; coordinates are raw screen values less statusBarHeight.
     */
    private float touchRawX;
    private float touchRawY;
    private float downRawX;
    private float downRawY;
    private float touchOffsetX;
    private float touchOffsetY;

    private Observer<UserInfo> userInfoObserver = new Observer<UserInfo>() {
        @Override
        public void onNext(UserInfo userInfo) {
            showUserInfo(userInfo);
            UserManager.getInstance().saveUserInfo(userInfo);
            // A success resets the back-off, so a later failure starts again at 2 seconds.
            userInfoRetryCount = 0;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // Delays are count times 2 seconds: 2, 4, 6 and 8 s. After the fourth retry the count
            // is 4 and retries stop.
            if (userInfoRetryCount <= 3) {
                userInfoRetryCount++;
                mainHandler.postDelayed(userInfoRetryRunnable, userInfoRetryCount * 2 * 1000);
            }
        }
    };
    private int userInfoRetryCount = 0;

    private Observer<List<APPUpdateBean>> updateObserver = new Observer<List<APPUpdateBean>>() {
        @Override
        public void onNext(List<APPUpdateBean> datas) {
            // Only the first entry with tag 2 is considered; the loop stops there whether or not
            // it is newer than the installed version code.
            for (APPUpdateBean bean : datas) {
                if (bean.tag == 2) {
                    if (bean.ver > TDevice.getVersionCode()) {
                        showUpdateDialog(bean);
                    }
                    break;
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(MainActivity.this, TAG, e, false);
        }
    };
    private Observer<BaseBean<Void, MsgBean>> messageObserver = new Observer<BaseBean<Void, MsgBean>>() {
        @Override
        public void onNext(BaseBean<Void, MsgBean> msgBeanVoidBaseBean) {
            if (msgBeanVoidBaseBean.code == 100) {
                if (msgBeanVoidBaseBean.datas != null && msgBeanVoidBaseBean.datas.size() > 0) {
                    // Messages are handed over from last to first, so the first item in the server
                    // list is shown last.
                    for (int i = msgBeanVoidBaseBean.datas.size() - 1; i >= 0; --i) {
                        MsgBean msgBean = msgBeanVoidBaseBean.datas.get(i);
                        PushMessageBean pushMsg = new PushMessageBean();
                        pushMsg.data = new PushMsgData();
                        pushMsg.data.msg = msgBean.msg;
                        pushMsg.data.title = msgBean.title;
                        pushMsg.data.time = msgBean.time;
                        // The URL is copied only when the whole action path holds a non-empty URL;
                        // otherwise it stays unset.
                        if (msgBean.action != null && msgBean.action.data != null && !TextUtils.isEmpty(msgBean.action.data.url)) {
                            pushMsg.data.url = msgBean.action.data.url;
                        }

                        waitOrderFragment.showPushMessage(pushMsg);
                    }
                }
            } else {
                ErrorHandler.handleActivityBeanError(MainActivity.this, TAG, msgBeanVoidBaseBean);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(MainActivity.this, TAG, e, false);
        }
    };

    /**
     * Null user info is ignored; loading errors are swallowed, so the header keeps its previous
     * content.
     */
    private void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            try {
                Glide.with(this).load(userInfo.avatar)
                        .crossFade().placeholder(R.mipmap.defaultheader).bitmapTransform(new CropCircleTransformation(this)).into(avatar);
                nickName.setText(userInfo.name);

            } catch (Exception e) {

            }

        }
    }

    /**
     * A cached update from an earlier showUpdateDialog is shown again without a network call while
     * it is newer than this build. Once it is not newer it is dropped and the server list is
     * fetched again.
     */
    private void checkUpdate() {
        String updateJson = (String) CacheManager.getInstance().get("updateJson", "");
        if (!TextUtils.isEmpty(updateJson)) {
            APPUpdateBean updateBean = new Gson().fromJson(updateJson, APPUpdateBean.class);
            if (updateBean.ver > TDevice.getVersionCode()) {
                showUpdateDialog(updateBean);
            } else {
                CacheManager.getInstance().remove("updateJson");
                Network.generalApi().getAppVersions(AppCacheManager.getInstance().getServerTime())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(updateObserver);
            }
        } else {
            Network.generalApi().getAppVersions(AppCacheManager.getInstance().getServerTime())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(updateObserver);
        }

    }

    /**
     * The update is cached before the dialog opens, so a failed download can bring it back through
     * checkUpdate. A forced update uses a one-button dialog, an optional one a confirm/cancel
     * dialog, and neither can be dismissed by Back.
     */
    private void showUpdateDialog(final APPUpdateBean appUpdate) {
        CacheManager.getInstance().putString("updateJson", new Gson().toJson(appUpdate));
        if (appUpdate.force) {
            final AlertDialog.Builder builder = DialogHelp.createMessageDialog(this, appUpdate.desc, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // No download starts while an order id is set; the dialog closes and the
                    // cached update waits for a later check.
                    if (!TextUtils.isEmpty(MyApplication.orderId)) {
                        showLongToast("当前有订单，请服务完成后升级");
                    } else {
                        if (MyApplication.driverOnline) {
                            // Going off duty is requested without waiting for the reply; the
                            // download starts at once.
                            localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.release_ACTION"));
                            toggleCarState();
                        }

                        downloadApk(appUpdate.url);
                    }

                }
            });

            builder.setTitle("更新提醒");
            builder.setCancelable(false);
            builder.show();
        } else {
            final AlertDialog.Builder builder = DialogHelp.createConfirmCancelDialog(this, appUpdate.desc, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (!TextUtils.isEmpty(MyApplication.orderId)) {
                        showLongToast("当前有订单，请服务完成后升级");
                    } else {
                        if (MyApplication.driverOnline) {
                            localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.release_ACTION"));
                            toggleCarState();
                        }

                        downloadApk(appUpdate.url);
                    }
                }
            });

            builder.setTitle("更新提醒");
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Becomes true only after every byte is written and flushed; the finally block uses it to tell
     * success from failure.
     */
    private boolean downloadFinished;

    /**
     * Runs on an OkHttp worker thread and reports through handler: 1 opens the progress dialog, 2
     * gives a percentage, 3 carries the file name on success and 4 means failure. A URL with no
     * file name does nothing.
     */
    private void downloadApk(String url) {
        downloadFinished = false;
        final String fileName = StringUtils.getFileName(url);
        if (!fileName.isEmpty()) {
            handler.sendEmptyMessage(1);
            Request request = new Request.Builder().url(url).build();
            HttpClientAndFactory.getInstance().getPlainClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(4);

                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Any status other than 200 closes the body and reports failure.
                    if (response.code() == 200) {
                        final int bufferSize = 2048;
                        byte[] buffer = new byte[bufferSize];
                        int bufferLength = 0;
                        InputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        try {
                            inputStream = response.body().byteStream();
                            long contentLength = response.body().contentLength();
                            File file = new File(FolderManager.getDownloadFolder(), fileName);
                            outputStream = new FileOutputStream(file);
                            long total = 0;
                            while ((bufferLength = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, bufferLength);
                                total += bufferLength;
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                // The percentage is the bytes so far over the content length;
                                // 5,000,000 of 10,000,000 bytes gives 50.
                                msg.obj = (int) ((total * 1.0f / contentLength) * 100);
                                handler.sendMessage(msg);
                            }

                            outputStream.flush();
                            downloadFinished = true;
                        } catch (Exception e) {
                            handler.sendEmptyMessage(4);
                        } finally {
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }

                                if (outputStream != null) {
                                    outputStream.close();
                                    // Success is reported only after both streams are closed, so
                                    // the installer reads a complete file.
                                    if (downloadFinished) {
                                        Message msg = handler.obtainMessage();
                                        msg.what = 3;
                                        msg.obj = fileName;
                                        handler.sendMessage(msg);
                                    }
                                }

                            } catch (IOException e) {
                                handler.sendEmptyMessage(4);
                            }
                        }
                    } else {
                        response.body().close();
                        handler.sendEmptyMessage(4);
                    }
                }
            });
        }
    }

    /**
     * The archive must declare this app's package name and carry at least one signature, and its
     * signature array must equal the installed app's element by element. Any exception counts as a
     * mismatch.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)
                    || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A push tapped while this activity exists arrives here and gets the same login check and
        // dispatch as a launch.
        handleLaunchIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * When not logged in, opens login and finishes. Otherwise push type 2 shows or updates a
     * notice dialog, type 3 opens its URL in HtmlActivity, and type 5 shows or updates an ad
     * dialog; other types are ignored.
     */
    private void handleLaunchIntent(Intent intent) {
        if (!UserManager.getInstance().isLoggedIn()) {
            LoginActivity.start(this);
            finish();
        } else {
            PushMessageBean pushMsg = intent.getParcelableExtra("msg");
            if (pushMsg != null) {
                switch (pushMsg.type) {
                    case 2:
                        // An open dialog is updated in place rather than stacked under a new one.
                        if (noticeDialog != null && noticeDialog.isShowing()) {
                            noticeDialog.updateContent(pushMsg.data.title, pushMsg.data.msg);
                        } else {
                            noticeDialog = new NoticeDialog(this, pushMsg.data.title, pushMsg.data.msg);
                            noticeDialog.show();
                        }
                        break;
                    case 3:
                        startActivity(new Intent(this, HtmlActivity.class).putExtra("url", pushMsg.data.url));
                        break;
                    case 5:
                        if (adDialog != null && adDialog.isShowing()) {
                            adDialog.updateAd(pushMsg.data.img, pushMsg.data.url);
                        } else {
                            adDialog = new AdDialog(this, pushMsg.data.img, pushMsg.data.url);
                            adDialog.show();
                        }
                        break;
                }
            }
        }
    }


    private TextView toastAlertText;

    private ActivityManager activityManager;

    private WindowManager windowManager;
    private View toastView;
    private ImageView rightImage;
    private ImageView leftImage;
    private WindowManager.LayoutParams toastLayoutParams;
    private MyApplication app;

    /**
     * Every case runs on the main thread; messages arrive after the activity is gone are dropped
     * through the weak reference check.
     */
    private class MyHandler extends Handler {

        private WeakReference<MainActivity> activityRef;

        public MyHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            final MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMessage("正在更新...");
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    break;
                case 2:
                    // Progress before the dialog exists, or after it is closed, is ignored.
                    if (progressDialog != null) {
                        progressDialog.setProgress((int) msg.obj);
                    }
                    break;
                case 3:
                    // The finished file is handled only while the progress dialog is open.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;

                        final File file = new File(FolderManager.getDownloadFolder(), (String) msg.obj);
                        long fileSize = file.length();
                        if (file.exists()) {
                            // The app finishes before the installer starts; a file that fails the
                            // check is deleted.
                            if (isSignedLikeThisApp(file)) {
                                finish();
                                TDevice.installApk(activity, file);
                            } else {
                                file.delete();
                                showShortToast("文件下载失败");
                            }
                        }
                    }

                    break;
                case 4:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // checkUpdate shows the cached update again, so the user can retry at once.
                    checkUpdate();
                    showShortToast("文件下载失败");
                    break;
                case 5:
                    refreshMainState();
                    break;

            }

            super.handleMessage(msg);
        }
    }

    /**
     * Dispatches the local broadcasts registered in reload() on the main thread; the weak
     * reference lets a late broadcast after teardown be ignored.
     */
    class MessageReceiver extends BroadcastReceiver {

        private WeakReference<MainActivity> activityRef;

        public MessageReceiver(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activityRef.get() == null) {
                return;
            }
            final MainActivity activity = activityRef.get();

            final String action = intent.getAction();
            if (action.equals("COM.KEQIONGZCdriver.KQZC.KQZC_LOGOUT")) {
                // Tells other components to release duty before the user is sent to login.
                localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.release_ACTION"));
                LoginActivity.start(activityRef.get());
                finish();
            } else if (action.equals("com.kqzcdriver.check_update_ACTION")) {
                boolean fromJpush = intent.getBooleanExtra("isFromJpush", false);
                int versionCode = intent.getIntExtra("versionCode", 0);
                // A push-triggered check acts only for version codes above 71. While on duty with
                // no order, duty is switched off after 2 seconds, and the update is checked after
                // 5 seconds either way. Off duty it is checked at once.
                if (fromJpush) {
                    if (versionCode > 71) {
                        if (MyApplication.driverOnline) {
                            if (TextUtils.isEmpty(MyApplication.orderId)) {
                                TTSController.getInstance(MyApplication.getAppContext()).speak("正在帮您自动收车，方便您升级APP。");
                                Observable.timer(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        toggleCarState();
                                    }
                                });
                            }


                            Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    checkUpdate();
                                }
                            });
                        } else {
                            activity.checkUpdate();
                        }
                    }
                } else {
                    activity.checkUpdate();
                }


            } else if (action.equals("com.kqzcdriver.new_msg_ACTION")) {
                PushMessageBean pushMessageBean = intent.getParcelableExtra("msg");
                activity.waitOrderFragment.showPushMessage(pushMessageBean);
            } else if (action.equals("COM.KEQIONGZCdriver.KQZC.KQZC_CHANGE")) {
                // User info is fetched again 5 seconds after a change notice, using the same
                // runnable as the retry back-off.
                activity.mainHandler.postDelayed(userInfoRetryRunnable, 5000);
            } else if (action.equals("com.kqzcdriver.globaldata_change_ACTION")) {
                if (AppCacheManager.getInstance().getGlobalData(true) != null && !TextUtils.isEmpty(AppCacheManager.getInstance().getGlobalData(false).partner_mer_page)) {
                    hezuo.setVisibility(View.VISIBLE);
                } else {
                    hezuo.setVisibility(View.GONE);
                }
            } else if (action.equals("com.kqzcdriver.APP_STATE_CHANGE")) {
                // A missing channel extra defaults to 0, which bypasses the 3-second throttle.
                activity.refreshToastStatus(intent.getIntExtra("channel", 0));
            } else if (action.equals("com.kqzcdriver.TOAST_VIEW_CHANGE")) {
                // A missing extra means show.
                boolean show = intent.getBooleanExtra("isShow", true);
                if (show) {
                    activity.showToastView();
                } else {
                    activity.hideToastView();
                }
            } else if (action.equals("com.kqzcdriver.close_activity_ACTION")) {
                showCancelledOrder();
            } else if (action.equals("com.kqzcdriver.move_to_front")) {
                bringToFront();
            } else if (action.equals("com.kqzcdriver.music.ACTION.ADD")) {
                // While speech, a call or a sound is active, the URL is only queued; otherwise it
                // is played at once. Nothing happens unless the service is bound.
                if (TTSController.isSpeaking || CallReceiver.isCalling || AudioPlayManager.isPlaying) {
                    if (serviceBound) {
                        playbackService.addToPlaylist(intent.getStringExtra("url"));
                    }

                } else {
                    if (serviceBound) {
                        playbackService.addAndPlay(intent.getStringExtra("url"));
                    }

                }
            } else if (action.equals("com.kqzcdriver.music.ACTION.PAUSE")) {
                // This action resumes playback, only when it is stopped and no speech, call or
                // sound is using audio.
                if (TTSController.isSpeaking || CallReceiver.isCalling || AudioPlayManager.isPlaying) {

                } else {
                    if (serviceBound && !playbackService.isPlaying()) {
                        playbackService.play();
                    }

                }
            } else if (action.equals("com.kqzcdriver.music.ACTION.PLAY")) {
                // This action pauses playback when it is running.
                if (serviceBound && playbackService.isPlaying()) {
                    playbackService.pause();
                }
            } else if (action.equals("com.kqzcdriver.orderserviceactivity.ACTION.EXCEPTION")) {
                // If the order screen failed to start, the server state is fetched again quietly.
                queryDriverState(false);
                LogUtils.logError(TAG, "orderServiceActivity init exception", true);
            } else if (action.equals("com.kqzcdriver.add_new_order")) {
                // Type 0 removes the order from the list and type 1 adds it and brings the app
                // forward; other types are ignored and errors are only logged.
                int type = intent.getIntExtra("type", -1);
                final String orderId = intent.getStringExtra("id");
                if (type == 0) {
                    try {
                        waitOrderFragment.removeOrder(orderId);
                    } catch (Throwable throwable) {
                        LogUtils.logError(TAG, Log.getStackTraceString(throwable));
                    }
                } else if (type == 1) {
                    try {
                        waitOrderFragment.onNewOrder(orderId);
                        activity.bringToFront();
                    } catch (Throwable throwable) {
                        LogUtils.logError(TAG, Log.getStackTraceString(throwable));
                    }
                }
            }
        }
    }

    /**
     * Binding sets these fields asynchronously, so code using playbackService checks serviceBound
     * first.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlaybackService.LocalBinder binder = (PlaybackService.LocalBinder) service;
            playbackService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            playbackService = null;
            serviceBound = false;
        }
    };

    /**
     * The order states a page on this screen moves the app to, as MyApplication.orderState counts
     * them: no order, then Accept, Go, OK, Start, End.
     */
    public final int[] states = {-1, 0, 1, 2, 3, 4};

    /**
     * Writes the app-wide order state, normally one of the values in states.
     */
    public void setState(int state) {
        MyApplication.orderState = state;
    }

    /** Shows the page at the given index, in the order the pages were added, and hides the others. */
    public void showPage(int index) {
        List<android.support.v4.app.Fragment> pages = getSupportFragmentManager().getFragments();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            if (i == index) {
                transaction.show(pages.get(i));
            } else {
                transaction.hide(pages.get(i));
            }
        }
        transaction.commit();
    }

    /** Pages that follow the location fixes; SocketService hands its fixes on through notifyObservers. */
    private static final List<com.welvevio.kqzcdriver.pattern.Observer> observers = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Observers are compared with equals, so adding one twice keeps a single entry. The list is
     * static and outlives any instance of this activity.
     */
    public static void addObserver(com.welvevio.kqzcdriver.pattern.Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void removeObserver(com.welvevio.kqzcdriver.pattern.Observer observer) {
        observers.remove(observer);
    }

    /**
     * Runs on the caller's thread. The copy-on-write list lets an observer remove itself during
     * this loop without a ConcurrentModificationException.
     */
    public static void notifyObservers(com.amap.api.location.AMapLocation aMapLocation) {
        for (com.welvevio.kqzcdriver.pattern.Observer observer : observers) {
            observer.onLocationChanged(aMapLocation);
        }
    }

}
