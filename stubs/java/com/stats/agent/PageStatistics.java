// Stand-in for the com.stats.agent page-statistics SDK's PageStatistics: records, in memory, each
// page the app reports with track(Activity) (the page's class name and the time); sends nothing.
package com.stats.agent;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PageStatistics {
    private static final List<String> tracked = new ArrayList<>();

    private PageStatistics() {
    }

    public static synchronized void track(Activity activity) {
        if (activity == null) return;
        tracked.add(activity.getClass().getName() + "@" + System.currentTimeMillis());
    }

    /** "class@millis" for each track call, oldest first. */
    public static synchronized List<String> trackedPages() {
        return new ArrayList<>(tracked);
    }
}
