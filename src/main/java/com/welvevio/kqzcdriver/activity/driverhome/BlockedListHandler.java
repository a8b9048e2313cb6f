/*
 * Runs MyPassengerBlockedListActivity callbacks on the main thread: code 0 calls onDataLoaded and
 * code 40 calls stopRefresh. The activity is held weakly, so a request that finishes after the
 * screen is gone is dropped.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 adds the loaded page of blocked passengers; 40 ends the refresh after a refused request.
 */
class BlockedListHandler extends Handler {
    private final WeakReference<MyPassengerBlockedListActivity> host;

    BlockedListHandler(MyPassengerBlockedListActivity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<MyPassengerBlockedListActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MyPassengerBlockedListActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.onDataLoaded();
                break;
            // Code 40 only ends the pull-to-refresh state, so the list is left as it was.
            case 40:
                activity.stopRefresh();
                break;
            default:
                break;
        }
    }
}
