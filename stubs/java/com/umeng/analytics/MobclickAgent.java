// Stand-in for UMeng analytics' com.umeng.analytics.MobclickAgent: records the page sessions
// (onResume/onPause) and the crash-catching switch in memory; sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static boolean catchUncaughtExceptions = true;
    private static final List<String> events = new ArrayList<>();

    private MobclickAgent() {
    }

    public static synchronized void onResume(Context context) {
        events.add("resume:" + name(context));
    }

    public static synchronized void onPause(Context context) {
        events.add("pause:" + name(context));
    }

    public static synchronized void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static synchronized boolean isCatchUncaughtExceptions() {
        return catchUncaughtExceptions;
    }

    /** "resume:Class" / "pause:Class" for each call, oldest first. */
    public static synchronized List<String> recordedEvents() {
        return new ArrayList<>(events);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
