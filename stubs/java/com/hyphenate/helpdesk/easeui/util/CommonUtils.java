// Stand-in for Easemob easeui's com.hyphenate.helpdesk.easeui.util.CommonUtils: tells whether the
// caller's task holds a single activity (so leaving it would leave the app).
package com.hyphenate.helpdesk.easeui.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class CommonUtils {
    private CommonUtils() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isSingleActivity(Context context) {
        if (context == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningTaskInfo> tasks;
        try {
            tasks = am.getRunningTasks(1);
        } catch (SecurityException e) {
            return false;
        }
        if (tasks == null || tasks.isEmpty()) return false;
        return tasks.get(0).numActivities == 1;
    }
}
