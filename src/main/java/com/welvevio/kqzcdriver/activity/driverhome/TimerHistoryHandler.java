/*
 * Routes results for the timed-ride history list to the main thread. Code 0 calls onListLoaded, 1
 * calls onDeleteSuccess and 40 calls stopRefreshing on the host activity while it is still
 * reachable.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 adds the loaded page of published timed rides, 1 drops the deleted one, 40 ends the refresh.
 */
class TimerHistoryHandler extends Handler {
    private final WeakReference<MyPublishedTimerCarHistoryListActivity> host;

    TimerHistoryHandler(MyPublishedTimerCarHistoryListActivity activity) {
        // Bound to the main looper, so each call runs on the UI thread whatever thread sent the
        // message.
        super(Looper.getMainLooper());
        host = new WeakReference<MyPublishedTimerCarHistoryListActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MyPublishedTimerCarHistoryListActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.onListLoaded();
                break;
            case 1:
                activity.onDeleteSuccess();
                break;
            case 40:
                activity.stopRefreshing();
                break;
            // Codes other than 0, 1 and 40 reach this branch and do nothing.
            default:
                break;
        }
    }
}
