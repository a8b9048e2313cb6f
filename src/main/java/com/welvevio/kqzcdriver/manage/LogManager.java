/*
 * Collects LogBean entries in memory and writes them to the LogDao table in batches, at most once
 * per 10 seconds of server time unless a forced log flushes at once. Entries are recorded only
 * when forced or when the per-user debug flag, fetched by updateDebugMode, is on. exportLogs and
 * uploadLogs first flush the buffer, then copy the whole "cache" database file into the log
 * directory on an io thread. Export reports by toast and clears the table on success. Upload sends
 * the copy as a multipart file and clears the table once the response carries a non-empty id.
 */
package com.welvevio.kqzcdriver.manage;

import android.text.TextUtils;

import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.LogBean;
import com.welvevio.kqzcdriver.bean.UpLoadOrderTraceBean;
import com.welvevio.kqzcdriver.bean.UserDebug;
import com.welvevio.kqzcdriver.db.dao.LogDao;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.FileUtil;
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.welvevio.kqzcdriver.utils.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LogManager {
    private static volatile LogManager _instance;
    private LogDao logDao;
    /**
     * Guarded by its own monitor because export and upload flush it outside the synchronized
     * addLog.
     */
    private List<LogBean> tempLogBeanList = new ArrayList<>();
    /**
     * Server time of the last flush to the database, in the same units as getServerTime.
     */
    private long lastTime = 0;
    private boolean isDebugMode = false;

    public static LogManager getInstance() {
        if (_instance == null) {
            synchronized (LogManager.class) {
                if (_instance == null) {
                    _instance = new LogManager();
                }
            }
        }
        return _instance;
    }

    private LogManager() {
        logDao = new LogDao();
    }

    public synchronized void addLog(LogBean logBean, boolean forceLog) {
        if (forceLog || isDebugMode) {
            if (forceLog) {
                // Forces the flush check to pass: the gap becomes (now - lastTime) + 10001, for
                // example 5000 + 10001 = 15001 > 10000.
                lastTime -= 10001;
            }
            addLogAfterCheck(logBean);
        }
    }

    private void addLogAfterCheck(LogBean logBean) {
        synchronized (tempLogBeanList) {
            tempLogBeanList.add(logBean);
            if (AppCacheManager.getInstance().getServerTime() - lastTime > 10000 && !tempLogBeanList.isEmpty()) {
                lastTime = AppCacheManager.getInstance().getServerTime();
                // The buffer is cleared only after the insert, so a batch leaves memory only once
                // it has been written.
                logDao.insertLogs(tempLogBeanList);
                tempLogBeanList.clear();
            }
        }
    }

    public synchronized void updateDebugMode(String uid) {
        // Asynchronous: the flag changes later on an io thread, and a failed request leaves the
        // current mode untouched.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Network
                .userApi()
                .getUserDebug(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<UserDebug>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(UserDebug userDebug) {
                        onSaveMmzSuccess(userDebug);
                    }

                    private void onSaveMmzSuccess(UserDebug userDebug) {
                        isDebugMode = userDebug.debug;
                    }
                });
    }

    public void exportLogs() {
        List<LogBean> logBeanList = logDao.getLogs();
        // An empty table ends the export early, so buffered entries are flushed only when the
        // table already holds some.
        if (logBeanList.isEmpty()) {
            return;
        }
        synchronized (tempLogBeanList) {
            if (!tempLogBeanList.isEmpty()) {
                logDao.insertLogs(tempLogBeanList);
                tempLogBeanList.clear();
            }
        }
        Observable
                .create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        try {
                            // The source path is the "cache" database path with ".db" appended.
                            File dbFile = new File(MyApplication.getAppContext().getDatabasePath("cache") + ".db");
                            // Named by the current server time, so each export gets its own file.
                            File destFile = new File(FolderManager.getLogDir(), AppCacheManager.getInstance().getServerTime() + ".db");
                            FileUtil.copyFile(dbFile, destFile);
                            subscriber.onNext(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                            subscriber.onNext(false);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        if (isSuccess) {
                            ToastManager.getInstance().showToast("日志导出成功");
                            // Clearing only on success keeps failed exports available for the next
                            // attempt.
                            logDao.clearLogs();
                        } else {
                            ToastManager.getInstance().showToast("日志导出失败");
                        }
                    }
                });
    }

    public void uploadLogs() {
        try {
            List<LogBean> logBeanList = logDao.getLogs();
            if (logBeanList == null || logBeanList.isEmpty()) return;
            synchronized (tempLogBeanList) {
                if (!tempLogBeanList.isEmpty()) {
                    logDao.insertLogs(tempLogBeanList);
                    tempLogBeanList.clear();
                }
            }
            String uid = UserManager.getInstance().getUid();
            // Name is the uid, or the device id when no uid is known, then "_debug_", the date
            // string and the raw server time; for example, uid "42" gives "42_debug_" followed by
            // the date and the millis.
            final String fileName = (TextUtils.isEmpty(uid) ? AppCacheManager.getInstance().getDeviceId() : uid)
                    + "_debug_" + StringUtils.getDateStrForyyyy_MM_dd(AppCacheManager.getInstance().getServerTime())
                    + AppCacheManager.getInstance().getServerTime();
            Observable
                    .create(new Observable.OnSubscribe<File>() {
                        @Override
                        public void call(Subscriber<? super File> subscriber) {
                            try {
                                File dbFile = new File(MyApplication.getAppContext().getDatabasePath("cache") + ".db");
                                if (dbFile == null) {
                                    subscriber.onNext(null);
                                    return;
                                }
                                File destFile = new File(FolderManager.getLogDir(), fileName + ".db");
                                FileUtil.copyFile(dbFile, destFile);
                                subscriber.onNext(destFile);
                            } catch (Exception e) {
                                CrashReport.postCatchedException(e);
                                subscriber.onNext(null);
                            }

                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {
                            if (file != null) {
                                RequestBody requestBody = RequestBody.create(MediaType.parse("*/*"), file);
                                // The absolute path is sent as the part's filename, while fileName
                                // also goes as a separate argument.
                                MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getAbsolutePath(), requestBody);
                                Network
                                        .orderApi()
                                        .uploadLog(fileName, part)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(uploadObserver);
                            }

                        }
                    });
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            // Any failure while preparing the upload discards the stored logs.
            logDao.clearLogs();
        }
    }

    /**
     * One observer is shared by every upload call.
     */
    private Observer<BaseBean<UpLoadOrderTraceBean, Void>> uploadObserver = new Observer<BaseBean<UpLoadOrderTraceBean, Void>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable throwable) {
            CrashReport.postCatchedException(throwable);
        }

        @Override
        public void onNext(BaseBean<UpLoadOrderTraceBean, Void> upLoadLogBeanVoidBaseBean) {
            handleUploadResult(upLoadLogBeanVoidBaseBean);
        }

        private void handleUploadResult(BaseBean<UpLoadOrderTraceBean, Void> upLoadLogBeanVoidBaseBean) {
            // A non-empty id in the response data is the only sign of success that clears the
            // table.
            if (!TextUtils.isEmpty(upLoadLogBeanVoidBaseBean.data.id)) {
                logDao.clearLogs();
            }
        }
    };

}
