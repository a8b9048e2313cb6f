/*
 * Wraps BuglyLog with level-named helpers that take either a tag or an object whose simple class
 * name becomes the tag. Verbose, info, debug and warn calls go only to BuglyLog and depend on the
 * enabled flag. Error calls ignore that flag and also build a LogBean stamped with the server time
 * from AppCacheManager, then queue it with LogManager.addLog, which can be told to force an
 * upload.
 */
package com.welvevio.kqzcdriver.utils;

import com.welvevio.kqzcdriver.bean.LogBean;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.LogManager;
import com.tencent.bugly.crashreport.BuglyLog;

public class LogUtils {
    /**
     * Compile-time constant gating verbose, info, debug and warn output; the logError overloads
     * never check it.
     */
    private static final boolean enabled = true;

    public static void logVerbose(String tag, String msg) {
        if (enabled) {
            BuglyLog.v(tag, msg);
        }
    }

    public static void logVerbose(Object instance, String msg) {
        if (enabled) {
            BuglyLog.v(instance.getClass().getSimpleName(), msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {
            BuglyLog.i(tag, msg);
        }
    }

    public static void logInfo(Object instance, String msg) {
        if (enabled) {
            BuglyLog.i(instance.getClass().getSimpleName(), msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {
            BuglyLog.d(tag, msg);
        }
    }

    public static void logDebug(Object instance, String msg) {
        if (enabled) {
            BuglyLog.d(instance.getClass().getSimpleName(), msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (enabled) {
            BuglyLog.w(tag, msg);
        }
    }

    public static void logWarn(Object instance, String msg) {
        if (enabled) {
            BuglyLog.w(instance.getClass().getSimpleName(), msg);
        }
    }

    public static void logError(String tag, Object msg) {
        // Appending an empty string turns any object, including null, into text, so a null msg is
        // logged as "null" rather than throwing.
        BuglyLog.e(tag, msg + "");
        LogBean bean = new LogBean();
        bean.tag = tag;
        bean.msg = msg + "";
        bean.time = AppCacheManager.getInstance().getServerTime();
        // Passes false, so this overload never forces an upload; the three-argument form is the
        // one that can.
        LogManager.getInstance().addLog(bean, false);
    }
    public static void logError(String tag, Object msg, boolean forceUpload) {
        BuglyLog.e(tag, msg + "");
        LogBean bean = new LogBean();
        bean.tag = tag;
        bean.msg = msg + "";
        bean.time = AppCacheManager.getInstance().getServerTime();
        LogManager.getInstance().addLog(bean, forceUpload);
    }

    public static void logError(Object instance, Object msg) {
        // instance must be non-null, because getClass() is called on it for both the Bugly tag and
        // the bean tag.
        BuglyLog.e(instance.getClass().getSimpleName(), msg + "");
        LogBean bean = new LogBean();
        bean.tag = instance.getClass().getSimpleName();
        bean.msg = msg + "";
        bean.time = AppCacheManager.getInstance().getServerTime();
        LogManager.getInstance().addLog(bean, false);
    }

}
