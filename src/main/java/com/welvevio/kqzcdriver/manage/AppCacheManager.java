/*
 * Process-wide cache for driver-app state: global settings, city settings, client info and night
 * surcharge times are kept in memory and mirrored into CacheManager, then reloaded from it lazily
 * whenever a field is empty. It also tracks open activities as a stack whose last element is the
 * top. It estimates server time from one sync point plus elapsed realtime, and turns the night
 * start and end strings into four millisecond boundaries. When global settings are missing, a
 * network fetch is started; its result is rewritten and stored through setGlobalData, which sends
 * a local broadcast.
 */
package com.welvevio.kqzcdriver.manage;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.amap.api.navi.model.AMapNaviLocation;
import com.welvevio.kqzcdriver.activity.AppointmentOrderActivity;
import com.welvevio.kqzcdriver.activity.BaseActivity;
import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.activity.SplashActivity;
import com.welvevio.kqzcdriver.activity.TravelBillActivity;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.CitySettingDataBean;
import com.welvevio.kqzcdriver.bean.GlobalData;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * 应用全局数据缓存
 */
public class AppCacheManager {

    /**
     * Created lazily through double-checked locking in getInstance; volatile so other threads see
     * a fully built instance.
     */
    private volatile static AppCacheManager instance = null;
    public static final String CLIENT_INFO_KEY = "clientInfo";
    public static final String DEVICE_ID_KEY = "deviceId";
    public static final String GLOBAL_DATA_KEY = "globalData";
    public static final String NIGHT_START_TIME_KEY = "nightStartTime";//夜间开始时间
    public static final String NIGHT_END_TIME_KEY = "nightEndTime";//夜间结束时间
    public static final String CITY_SET_DATA_KEY = "citySetData";
    /**
     * 最后接收到定位的时间戳
     */
    public static long lastLocationTime = 0;
    /**
     * 最后本地时间和服务器时间同步的elapsedTime
     */
    public static long lastSyncTime = 0;
    /**
     * 夜间加价时间窗口
     */
    public static long[] nightWindowTimes = new long[4];
    /**
     * 服务器时间是否已同步
     */
    public static boolean serverTimeSynced = false;
    /**
     * 夜间加价是否有锁定中的订单(该订单夜间加价期间不可取消)
     */
    public static boolean isNightLock = false;
    /**
     * 系统设置的夜间时间
     */
    private static String nightStartTime;
    /**
     * Both night strings are held with a leading space and seconds, e.g. " 05:00:00", so they can
     * be appended directly to a yyyy-MM-dd date.
     */
    private static String nightEndTime;


    /**
     * Used as a stack: pushActivity appends and the last element is the top; every access locks on
     * the list itself.
     */
    private List<BaseActivity> activityStack = new ArrayList<>();
    private String clientInfo;
    private String position;
    private GlobalData globalData;
    private CitySettingDataBean citySetData;
    /**
     * serverTime and syncElapsedTime together form the sync point read by getServerTime; a zero
     * serverTime means no sync has happened yet.
     */
    private long serverTime;
    private long syncElapsedTime;
    public static int nightCount = 0;
    /**
     * Created on the first enqueueLocation call, so it is null until then.
     */
    public static LinkedBlockingQueue<AMapNaviLocation> naviLocationQueue;

    /**
     * Warms the caches at creation; getGlobalData(false) may start a network fetch without showing
     * a toast.
     */
    private AppCacheManager() {
        getClientInfo();
        getGlobalData(false);
        getNightStartTime();
        getNightEndTime();
        getCitySetData();
    }

    public static AppCacheManager getInstance() {
        if (instance == null) {
            synchronized (AppCacheManager.class) {
                if (instance == null) {
                    instance = new AppCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds four millisecond boundaries from the calendar day of serverTime, in the device time
     * zone: [1] is that day at the end time, [2] that day at the start time, [0] the start one day
     * earlier and [3] the end one day later. With start 22:00 and end 05:00 on day D, [0]..[1]
     * spans 22:00 of D-1 to 05:00 of D, and [2]..[3] spans 22:00 of D to 05:00 of D+1.
     */
    public static void updateNightWindow(long serverTime) {
        try {
            // The stored time begins with a space, so "yyyy-MM-dd" plus " 05:00:00" matches the
            // "yyyy-MM-dd HH:mm:ss" pattern.
            nightWindowTimes[1] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date(serverTime)) + AppCacheManager.getNightEndTime()).getTime();
            nightWindowTimes[2] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date(serverTime)) + AppCacheManager.getNightStartTime()).getTime();
            // 24 * 60 * 60 * 1000 is one day, 86,400,000 ms, which fits in an int without
            // overflow.
            nightWindowTimes[0] = nightWindowTimes[2] - 24 * 60 * 60 * 1000;
            nightWindowTimes[3] = nightWindowTimes[1] + 24 * 60 * 60 * 1000;
        } catch (ParseException e) {
            // On a parse failure the exception is only printed, and entries not yet assigned keep
            // their previous values (zero before any successful run).
            e.printStackTrace();
        }
    }

    /**
     * Must be paired with setSyncElapsedTime, given SystemClock.elapsedRealtime() at the same
     * moment, because getServerTime measures the time passed since that pair.
     */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setSyncElapsedTime(long syncElapsedTime) {
        this.syncElapsedTime = syncElapsedTime;
    }

    /**
     * Before a sync (serverTime 0) this returns the device clock. Afterwards it adds the realtime
     * elapsed since the sync to the synced server time, so changes to the device clock have no
     * effect. Example: synced to S at elapsed 1,000 ms, at elapsed 61,000 ms it returns S +
     * 60,000.
     */
    public synchronized long getServerTime() {
        if (serverTime == 0) {
            return System.currentTimeMillis();
        } else {
            return SystemClock.elapsedRealtime() - syncElapsedTime + serverTime;
        }
    }

    /**
     * 插入一条高德轨迹数据
     *
     * @param location
     */
    public void enqueueLocation(AMapNaviLocation location) {
        // The queue is created with Integer.MAX_VALUE capacity, so offer does not block.
        if (naviLocationQueue == null) naviLocationQueue = new LinkedBlockingQueue<>();
        naviLocationQueue.offer(location);
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        // Returns "0:0" when no position has been set or it is empty.
        return TextUtils.isEmpty(position) ? "0:0" : position;
    }

    public void pushActivity(BaseActivity activity) {
        synchronized (activityStack) {
            activityStack.add(activity);
        }
    }

    public void popActivity(BaseActivity activity) {
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
    }

    /**
     * True only when the most recently pushed activity still in the stack is an
     * AppointmentOrderActivity; false on an empty stack.
     */
    public boolean isAppointmentOrderTop() {
        synchronized (activityStack) {
            boolean res = false;
            if (activityStack == null || activityStack.size() == 0) {
                res = false;
            } else {
                if (activityStack.get(activityStack.size() - 1) instanceof AppointmentOrderActivity) {
                    res = true;
                }
            }
            return res;
        }
    }

    /**
     * Simple class name of the top activity, or null when the stack is empty.
     */
    public String getTopActivityName() {
        synchronized (activityStack) {
            String res = null;
            if (activityStack == null || activityStack.size() == 0) {
                res = null;
            } else {
                res = activityStack.get(activityStack.size() - 1).getClass().getSimpleName();
            }
            return res;
        }
    }

    public BaseActivity getTopActivity() {
        synchronized (activityStack) {
            BaseActivity res = null;
            if (activityStack == null || activityStack.size() == 0) {
                res = null;
            } else {
                res = activityStack.get(activityStack.size() - 1);
            }
            return res;
        }
    }

    /**
     * Finishes every tracked activity and then empties the list in one step, because removing
     * entries inside the for-each loop would throw ConcurrentModificationException.
     */
    public void finishAllActivities() {
        synchronized (activityStack) {
            for (BaseActivity activity : activityStack) {
                activity.finish();
            }
            activityStack.clear();
        }
    }

    public boolean isOfflineMode(){
        return false;
    }

    public void finishAllActivitiesExceptMain() {
        synchronized (activityStack) {
            // Walks from the end so that removing index i-1 never shifts an entry still to be
            // visited. Example: [Main, A, B] removes B at i=3, removes A at i=2 and keeps Main at
            // i=1; every MainActivity instance stays.
            for (int i = activityStack.size(); i > 0; i--) {
                BaseActivity activity = activityStack.get(i - 1);
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                    activityStack.remove(i - 1);
                }
            }
        }
    }

    /**
     * Same backward walk, keeping every SplashActivity.
     */
    public void finishAllActivitiesExceptSplash() {
        synchronized (activityStack) {
            for (int i = activityStack.size(); i > 0; i--) {
                BaseActivity activity = activityStack.get(i - 1);
                if (!(activity instanceof SplashActivity)) {
                    activity.finish();
                    activityStack.remove(i - 1);
                }
            }
        }
    }

    /**
     * Checks the whole stack, not only the top.
     */
    public boolean hasTravelBillActivity() {
        synchronized (activityStack) {
            for (BaseActivity activity : activityStack) {
                if (activity instanceof TravelBillActivity) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Kept in memory and persisted as JSON under CITY_SET_DATA_KEY, so a later process can reload
     * it in getCitySetData.
     */
    public void setCitySetData(CitySettingDataBean citySetData) {
        this.citySetData = citySetData;
        CacheManager.getInstance().put(CITY_SET_DATA_KEY, citySetData);
    }

    public CitySettingDataBean getCitySetData() {
        // The store is read only while the field is null, so a missing entry is looked up again on
        // each call.
        if (citySetData == null) {
            citySetData = CacheManager.getInstance().getObject(CITY_SET_DATA_KEY, CitySettingDataBean.class);
        }
        return citySetData;
    }

    /**
     * Expects "HH:mm" values; "22:00" becomes " 22:00:00", and the leading space lets
     * updateNightWindow append it to a date. nightWindowTimes is not recalculated here, so
     * updateNightWindow must be called for new times to take effect.
     */
    public void setNightTime(String nightStartTime, String nightEndTime) {
        AppCacheManager.nightStartTime = " " + nightStartTime + ":00";
        AppCacheManager.nightEndTime = " " + nightEndTime + ":00";

        Map<String, String> nightTime = new HashMap<>();
        nightTime.put(NIGHT_START_TIME_KEY, AppCacheManager.nightStartTime);
        nightTime.put(NIGHT_END_TIME_KEY, AppCacheManager.nightEndTime);
        // Both times are written to the store in one putAll call.
        CacheManager.getInstance().putAll(nightTime);
    }

    /**
     * 获取系统设置的夜间加价时间or取缓存
     *
     * @return
     */
    public static String getNightStartTime() {
        if (TextUtils.isEmpty(nightStartTime)) {
            // " 22:00:00" is passed to the store as the default and uses the same leading-space
            // format that setNightTime produces.
            nightStartTime = (String) CacheManager.getInstance().get(NIGHT_START_TIME_KEY, " 22:00:00");
        }
        return nightStartTime;
    }

    /**
     * 获取系统设置的夜间加价时间or取缓存
     *
     * @return
     */
    public static String getNightEndTime() {
        if (TextUtils.isEmpty(nightEndTime)) {
            // The default " 05:00:00" keeps the format that setNightTime produces.
            nightEndTime = (String) CacheManager.getInstance().get(NIGHT_END_TIME_KEY, " 05:00:00");
        }
        return nightEndTime;
    }

    /**
     * 获取全局数据or获取内存缓存
     *
     * @return
     */
    public GlobalData getGlobalData(boolean isShowLoadTips) {
        // Looks in memory, then in the store. If both miss, it returns null for this call and
        // starts an asynchronous fetch whose result arrives later through setGlobalData. Each call
        // made while nothing is loaded starts another fetch.
        if (globalData == null) {
            globalData = CacheManager.getInstance().getObject(GLOBAL_DATA_KEY, GlobalData.class);
        }
        if (globalData == null) {
            if (isShowLoadTips)
                ToastManager.getInstance().showToast("正在加载数据，请稍后");
            fetchGlobalData();
        }
        return globalData;
    }

    /**
     * 设置全局数据，并写入cache
     *
     * @param globalData
     */
    public void setGlobalData(GlobalData globalData) {
        // Sets the memory copy first, then persists it as JSON, then broadcasts, so a receiver
        // that calls getGlobalData gets the new object.
        this.globalData = globalData;
        CacheManager.getInstance().put(GLOBAL_DATA_KEY, globalData);
        //发送一个全局数据改变的广播
        Intent intent = new Intent("com.kqzcdriver.globaldata_change_ACTION");
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * 获取clientInfo
     *
     * @return
     */
    public String getClientInfo() {
        if (TextUtils.isEmpty(clientInfo)) {
            // Reads the store, with "android_driver" passed as the default, only while the field
            // is empty.
            clientInfo = (String) CacheManager.getInstance().get(CLIENT_INFO_KEY, "android_driver");
        }
        return clientInfo;
    }


    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
        // Stored as a plain string rather than JSON, matching the string read in getClientInfo.
        CacheManager.getInstance().putString(CLIENT_INFO_KEY, clientInfo);
    }


    public String getDeviceId() {
        // Not cached here: each call asks DeviceIdManager and substitutes "android_driver" when it
        // returns null or empty.
        String deviceId = DeviceIdManager.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "android_driver";
        }
        return deviceId;
    }

    /**
     * 拉取全局数据
     */
    public void fetchGlobalData() {
        // The request and its callbacks both run on the io scheduler, so setGlobalData and its
        // broadcast happen off the main thread. Errors are ignored and globalData stays as it was,
        // so a later getGlobalData call that finds nothing starts another fetch.
        Network.generalApi().getGlobalSettings(System.currentTimeMillis()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new Observer<GlobalData>() {
                    @Override
                    public void onNext(GlobalData globalData) {
                        appendDriverPages(globalData);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    // Mutates the received object, appending the driver type query to each page
                    // URL before it is stored. join_member_page also gets "&isUp=Y", and
                    // join_driver_page is changed only when it is non-empty.
                    private void appendDriverPages(GlobalData globalData) {
                        globalData.use_page += "?type=Driver";
                        globalData.reg_page += "?type=Driver";
                        globalData.withdraw_rule_page += "?type=Driver";
                        globalData.about_page += "?type=Driver";
                        globalData.bank_page += "?type=Driver";
                        globalData.ticket_page += "?type=Driver";
                        globalData.sells_page += "?type=Driver";
                        globalData.invite_page += "?type=Driver";
                        globalData.grant_page +="?type=Driver";
                        globalData.out_page += "?type=Driver";
                        globalData.team_page+="?type=Driver";
                        globalData.my_kqcoin_page+="?type=Driver";
                        globalData.my_cxcoin_page+="?type=Driver";
                        globalData.my_wallet_page+="?type=Driver";
                        globalData.join_member_page = globalData.join_member_page + "?type=Driver&isUp=Y";
                        if(!TextUtils.isEmpty(globalData.join_driver_page))globalData.join_driver_page += "?type=Driver";
                        globalData.red_detail_page+="?type=Driver";
                        setGlobalData(globalData);
                    }
                });
    }

}
