/*
 * Delivers special-line results on the main thread to the line list while it is still reachable:
 * onLinesLoaded for 0 and stopRefresh for 40.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 adds the loaded page of special lines; 40 (a failed load) ends the pull.
 */
class LineListHandler extends Handler {
    private final WeakReference<LineListActivity> host;

    LineListHandler(LineListActivity activity) {
        super(Looper.getMainLooper());
        // Held weakly so queued messages do not keep a finished screen in memory.
        host = new WeakReference<LineListActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        LineListActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.onLinesLoaded();
                break;
            case 40:
                activity.stopRefresh();
                break;
            // Other codes are ignored.
            default:
                break;
        }
    }
}
