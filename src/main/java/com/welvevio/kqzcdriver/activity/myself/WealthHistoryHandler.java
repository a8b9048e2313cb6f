/*
 * Carries wealth-point history load results back to the list screen on the main thread: code 0
 * hands over a loaded page, code 40 only stops the pull-to-refresh, and other codes are ignored.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 adds the loaded page of wealth-point history; 40 (a failed load) ends the pull.
 */
class WealthHistoryHandler extends Handler {
    private final WeakReference<WealthPointHistoryListActivity> host;

    WealthHistoryHandler(WealthPointHistoryListActivity activity) {
        // The main looper makes both callbacks run on the UI thread, where the list and its
        // refresh view may be touched.
        super(Looper.getMainLooper());
        host = new WeakReference<WealthPointHistoryListActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        WealthPointHistoryListActivity activity = host.get();
        // The weak reference lets a closed screen be collected; messages arriving after that are
        // dropped.
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.onDataLoaded();
                break;
            case 40:
                activity.stopRefresh();
                break;
            default:
                break;
        }
    }
}
