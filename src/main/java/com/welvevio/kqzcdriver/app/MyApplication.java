/*
 * Sets up the whole process when the application starts. attachBaseContext installs multidex;
 * onCreate then initialises the customer-service chat SDK, publishes the instance for static
 * access, prepares the socket service Intent, and sets up crash handling, sharing, networking,
 * push, the database and the crash reporter, in that order. Static fields hold the driver's and
 * the current order's state, and the crash callback attaches that state to each report.
 * reportError sends a handled error as JSON. releaseResources saves the last car position and
 * stops the socket service.
 */
package com.welvevio.kqzcdriver.app;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.bean.CarPositionInfo;
import com.welvevio.kqzcdriver.bean.ErrorInfoBean;
import com.welvevio.kqzcdriver.bean.LogBean;
import com.welvevio.kqzcdriver.db.DBManager;
import com.welvevio.kqzcdriver.db.DatabaseHelper;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.CacheManager;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.manage.DeviceIdManager;
import com.welvevio.kqzcdriver.manage.LogManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.network.clientAndApi.HttpClientAndFactory;
import com.welvevio.kqzcdriver.service.SocketService;
import com.welvevio.kqzcdriver.utils.CrashExceptionHandler;
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyApplication extends KQDriverApplication {
    private static MyApplication instance;

    static {
        // Runs once, when the class is initialised and before attachBaseContext or onCreate; if
        // the library cannot be found, UnsatisfiedLinkError stops the class from loading.
        System.loadLibrary("nativelib");
    }

    public static String TAG = MyApplication.class.getSimpleName();

    /**
     * Process-wide mutable state kept in static fields; orderId, orderState and driverOnline are
     * read by the crash callback and attached to every crash report.
     */
    public static boolean driverOnline = false;//司机是否上线
    public static int orderState = -1;//订单状态
    public static String orderId = "";
    public static long tripStartTime = 0L; // 行程开始时间
    public static boolean navigating = false; // 是否正在百度导航
    public static boolean orderDialogShowing = false;
    public static int routeRemainDistance = 0;//路线剩余距离（米）
    public static int routeRemainTime = 0;//路线剩余时间（秒）
    public static int retryCount = 0;
    public static String regionLng = "";
    public static String regionLat = "";
    public static boolean isCancelDialogShowing = false;
    /**
     * Straight-line metres within which a driver counts as at the pickup point or the destination
     * (the distance OrderServiceActivity uses for the same check).
     */
    public static float arriveDistance = 2000;

    /**
     * Null until onCreate builds it, so releaseResources checks it before stopping the service.
     */
    private Intent socketIntent;

    public static Context getAppContext() {
        return instance;
    }

    public Intent getSocketIntent() {
        return socketIntent;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes placed in secondary dex files can load on
        // devices without native multidex support.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // The parent's setup runs first, before any SDK initialisation in this method.
        super.onCreate();
        //**********环信客服SDK初始化***************
        ChatClient.Options options = new ChatClient.Options();
        options.setAppkey("YOUR_EASEMOB_APPKEY");
        options.setTenantId("YOUR_TENANT_ID");
        options.setConsoleLog(false);
        //初始化
        boolean success = ChatClient.getInstance().init(this, options);
        //*********************************
        if (success) {
            // The chat UI layer is set up only when the client init returns true; otherwise
            // startup continues without it.
            UIProvider.getInstance().init(this);
        }


        // Set only after the chat SDK init call, so code that runs before this point cannot use
        // getAppContext.
        instance = this;
        // Only builds the Intent; SocketService is not started here.
        socketIntent = new Intent(this, SocketService.class);

        //Bugly调试设置
        BuglyLog.setCache(30 * 1024);

        //友盟统计
        MobclickAgent.setCatchUncaughtExceptions(false);

        //初始化异常捕获Handler
        initCrashHandler();

        CrashReport.setAppChannel(this, "qq");

        //第三方分享
        UMShareAPI.get(this);
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");

        //初始化网络请求框架
        HttpClientAndFactory.init();

        //极光推送
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);

        //初始化数据库
        DBManager.init(new DatabaseHelper(instance));

        //Bugly自定义上传数据初始化
        if (UserManager.getInstance().isLoggedIn()) {
            // Crash reports carry the phone number as user id only when it is non-empty, while uid
            // is attached whenever the user is logged in.
            final String userId = UserManager.getInstance().getPhone();
            //登录id为空时不设置
            if (!TextUtils.isEmpty(userId)) {
                CrashReport.setUserId(this, userId);
            }
            CrashReport.putUserData(this, "uid", UserManager.getInstance().getUid());
        }

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("orderId", orderId);
                map.put("orderState", orderState + "");
                map.put("driverState", driverOnline ? "true" : "false");
                map.put("login", UserManager.getInstance().isLoggedIn() ? "true" : "false");

                //保存异常log
                LogBean logBean = new LogBean();
                // Stamped with the cached server time rather than the device clock.
                logBean.time = AppCacheManager.getInstance().getServerTime();
                logBean.tag = errorType;
                logBean.msg = errorMessage + "\r\n" + errorStack;
                LogManager.getInstance().addLog(logBean, true);

                return map;
            }
        });

        // The callback is set on the strategy before this call, so it applies from the first
        // report.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy);
        DeviceIdManager.getInstance().init(MyApplication.this, true);
    }

    /**
     * Same object as getAppContext; null until onCreate sets it.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 初始化日志捕获
     */
    private void initCrashHandler() {
        CrashExceptionHandler crashHandler = new CrashExceptionHandler(this, FolderManager.getCrashLogDir());
        // Replaces any default uncaught-exception handler installed earlier in the process, and
        // this happens before the crash reporter is initialised.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * 上传异常信息
     */
    public void reportError(ErrorInfoBean model) {
        // The bean is serialised with Gson and carried as the Throwable message, so the report
        // shows time, tag, exception and http_content as JSON.
        CrashReport.postCatchedException(new Throwable(new Gson().toJson(model)));
    }

    /**
     * 释放资源
     */
    public void releaseResources() {
        // The last known car position is cached under last_location before the socket service is
        // stopped; stopService on a service that is not running just returns false.
        CarPositionInfo lastPosition = CarPositionManager.getInstance().loadLastPosition();
        if (lastPosition != null) {
            CacheManager.getInstance().put("last_location", lastPosition);
        }
        if (socketIntent != null) {
            stopService(socketIntent);
        }
    }

}
