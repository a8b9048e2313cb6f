// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// ActivityTracker is the stack of live activities: each registers in onCreate and unregisters in
// onDestroy, so the newest created activity still alive is on top.
package com.lyuzhuo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {

    private static final List<Activity> STACK = new ArrayList<Activity>();

    private ActivityTracker() {
    }

    /** Pushes the activity; registering it again moves it to the top. */
    public static synchronized void register(Activity activity) {
        if (activity == null) {
            return;
        }
        STACK.remove(activity);
        STACK.add(activity);
    }

    /** Removes the activity wherever it is in the stack. */
    public static synchronized void unregister(Activity activity) {
        STACK.remove(activity);
    }
}
