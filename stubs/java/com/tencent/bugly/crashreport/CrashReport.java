// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport: records what the app
// hands it (user id, user data, channel, caught exceptions) and sends nothing. Caught exceptions
// are written to android.util.Log. initCrashReport chains an uncaught-exception handler that asks
// the strategy's CrashHandleCallback for extra data, records the crash, then passes it on.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";

    /** Crash type passed to CrashHandleCallback for a Java crash. */
    public static final int CRASHTYPE_JAVA_CRASH = 0;
    /** Crash type of an exception posted with postCatchedException. */
    public static final int CRASHTYPE_JAVA_CATCH = 1;

    /** Asked for extra key/value data when a crash is handled. */
    public static class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                  String errorMessage, String errorStack) {
            return null;
        }
    }

    /** Options for initCrashReport. */
    public static class UserStrategy {
        private final Context context;
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public synchronized UserStrategy setCrashHandleCallback(CrashHandleCallback callback) {
            this.crashHandleCallback = callback;
            return this;
        }

        public synchronized CrashHandleCallback getCrashHandleCallback() {
            return crashHandleCallback;
        }
    }

    private static final List<Throwable> posted = new ArrayList<>();
    private static final List<Map<String, String>> crashes = new ArrayList<>();
    private static final Map<String, String> userData = new LinkedHashMap<>();
    private static String userId;
    private static String appChannel;
    private static String appId;
    private static boolean debug;
    private static UserStrategy strategy;
    private static boolean handlerInstalled;

    private CrashReport() {
    }

    public static void postCatchedException(Throwable t) {
        Log.e(TAG, "caught exception", t);
        synchronized (CrashReport.class) {
            posted.add(t);
        }
    }

    public static synchronized void setUserId(Context context, String id) {
        userId = id;
    }

    public static synchronized String getUserId() {
        return userId;
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        if (key != null) userData.put(key, value);
    }

    public static synchronized String getUserData(Context context, String key) {
        return userData.get(key);
    }

    public static synchronized void setAppChannel(Context context, String channel) {
        appChannel = channel;
    }

    public static synchronized String getAppChannel() {
        return appChannel;
    }

    public static void initCrashReport(Context context, String id, boolean isDebug, UserStrategy userStrategy) {
        synchronized (CrashReport.class) {
            appId = id;
            debug = isDebug;
            strategy = userStrategy;
            if (handlerInstalled) return;
            handlerInstalled = true;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                recordCrash(e);
                if (previous != null) previous.uncaughtException(thread, e);
            }
        });
    }

    public static synchronized String getAppId() {
        return appId;
    }

    public static synchronized boolean isDebug() {
        return debug;
    }

    /** The exceptions posted so far, oldest first. */
    public static synchronized List<Throwable> postedExceptions() {
        return new ArrayList<>(posted);
    }

    /** The data the CrashHandleCallback returned for each uncaught crash, oldest first. */
    public static synchronized List<Map<String, String>> recordedCrashes() {
        return new ArrayList<>(crashes);
    }

    private static void recordCrash(Throwable e) {
        CrashHandleCallback callback;
        synchronized (CrashReport.class) {
            callback = strategy == null ? null : strategy.getCrashHandleCallback();
        }
        Map<String, String> extra = null;
        if (callback != null) {
            try {
                extra = callback.onCrashHandleStart(CRASHTYPE_JAVA_CRASH, e.getClass().getName(),
                        String.valueOf(e.getMessage()), Log.getStackTraceString(e));
            } catch (Throwable ignored) {
                // A failing callback must not hide the crash itself.
            }
        }
        Log.e(TAG, "uncaught crash", e);
        synchronized (CrashReport.class) {
            crashes.add(extra == null ? Collections.<String, String>emptyMap() : new HashMap<>(extra));
        }
    }
}
