/*
 * First launch screen. It resets timing state, reads leftover crash logs into the log and removes
 * them, and starts the socket service when permissions allow. It then fires off server-time sync
 * and version check requests, whose observers fill AppCacheManager and CacheManager later on the
 * main thread. Without waiting for them, it finishes and opens FirstRunActivity on the first
 * launch or SplashActivity after that, using the stored isFirstRun flag.
 */
package com.welvevio.kqzcdriver.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.APPUpdateBean;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.TimeBean;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.CacheManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.FileUtil;
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.StringUtils;
import com.welvevio.kqzcdriver.utils.TDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 启动应用资源初始化页
 */
public class StartActivity extends Activity {

    private static final String TAG = "StartActivity";

    private String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both static timestamps go back to zero on every cold start through this screen.
        AppCacheManager.lastLocationTime = 0;
        AppCacheManager.lastSyncTime = 0;

        // Any exception from crash-log handling is logged and dropped, so startup goes on.
        try {
            clearCrashLogs();
        } catch (Exception e) {
            LogUtils.logError(TAG, "handlerCrashFile:" + e.getMessage());
        }
        LogUtils.logError(TAG, "onCreate", true);
        // Without every listed permission the socket service is not started here.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            startService(MyApplication.getInstance().getSocketIntent());
        }

        // The reply comes later on the main thread. timeSyncObserver then updates the cached
        // server time and the serverTimeSynced flag.
        Network.generalApi().getServerTime()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timeSyncObserver);

        AppCacheManager.getInstance().fetchGlobalData();

        // This request is made in the same call as the time request, before its reply can arrive,
        // so it carries whatever server time is cached at this moment.
        Network.generalApi().getAppVersions(AppCacheManager.getInstance().getServerTime())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateObserver);


        // A missing value reads as "N". Only "Y" in either case counts as a finished first run;
        // anything else stores "Y" and shows the first-run screen once.
        String firstRunDone = (String) CacheManager.getInstance().get("isFirstRun", "N");
        if (!TextUtils.isEmpty(firstRunDone) && firstRunDone.toUpperCase().equals("Y")) {
            finish();
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            CacheManager.getInstance().putString("isFirstRun", "Y");
            finish();
            startActivity(new Intent(this, FirstRunActivity.class));


        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Each non-empty .log file is written to the log under CrashInfo, and then deleted with the
     * result logged. An empty .log file is left in place. Directories and any other files are
     * deleted.
     */
    private void clearCrashLogs() {

        File crashFolder = FolderManager.getCrashFolder();

        if (null != crashFolder) {
            File[] files = crashFolder.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory() &&
                        files[i].getName().endsWith(".log")) {
                    try {
                        InputStream is = new FileInputStream(files[i]);
                        String fileContent = FileUtil.readStream(is);
                        if (!TextUtils.isEmpty(fileContent)) {
                            LogUtils.logError("CrashInfo", fileContent, true);
                            LogUtils.logError(TAG, (files[i].delete() ? files[i].getName() + ":true"
                                    : files[i].getName() + ":false"));
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                } else {
                    files[i].delete();
                }
            }
        }

    }

    /**
     * Only a reply with code 100 counts. A failed request marks the server time as not synced, and
     * any other code leaves the flag as it was.
     */
    private Observer<BaseBean<TimeBean, Void>> timeSyncObserver = new Observer<BaseBean<TimeBean, Void>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            AppCacheManager.serverTimeSynced = false;
       }

        @Override
        public void onNext(BaseBean<TimeBean, Void> validateBean) {
            handleTimeSync(validateBean);
        }

        private void handleTimeSync(BaseBean<TimeBean, Void> bean) {
            if (bean.code == 100) {
                AppCacheManager.serverTimeSynced = true;
                // A clock within 30 seconds of the server is trusted. With a server time of
                // 1,000,000 ms and a device time of 1,020,000 ms, the gap is 20,000, so the device
                // time is stored. With a gap of 40,000, the server's value is stored.
                if (Math.abs(bean.data.time - System.currentTimeMillis()) < 30 * 1000) {
                    AppCacheManager.getInstance().setServerTime(System.currentTimeMillis());
                } else {
                    AppCacheManager.getInstance().setServerTime(bean.data.time);
                }
                // Elapsed realtime is recorded at the same moment, so the stored server time can
                // later be moved forward by the time that has passed since.
                AppCacheManager.getInstance().setSyncElapsedTime(SystemClock.elapsedRealtime());
                LogUtils.logError(TAG, "时间同步成功:"
                        + StringUtils.getDateFormatForyyyyMMddHHmmss(AppCacheManager.getInstance()
                        .getServerTime()));
            }
        }
    };


    /**
     * Version check result. A failed request is ignored and no update is recorded.
     */
    private Observer<List<APPUpdateBean>> updateObserver =
            new Observer<List<APPUpdateBean>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(List<APPUpdateBean> appUpdateBean) {
                    handleUpdate(appUpdateBean);
                }

                private void handleUpdate(List<APPUpdateBean> records) {
                    // Only the first record with tag 2 is looked at. The loop stops there whether
                    // or not its version is newer.
                    for (APPUpdateBean record : records) {
                        if (record.tag == 2) {
                            // The record is cached under updateJson only when its ver is greater
                            // than the installed version code; otherwise the cache is left
                            // untouched.
                            if (record.ver > TDevice.getVersionCode()) {
                                CacheManager.getInstance().put("updateJson",
                                        record);
                            }
                            break;
                        }
                    }
                }
            };


}
