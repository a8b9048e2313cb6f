/*
 * Carries intercity-line results to the main thread, calling onDataLoaded for 0 and stopRefresh
 * for 40 on the list screen while it still exists.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 adds the loaded page of intercity lines; 40 (a failed load) ends the pull.
 */
class CityLineHandler extends Handler {
    private final WeakReference<CityLineListActivity> host;

    CityLineHandler(CityLineListActivity activity) {
        // Tied to the main looper so the list and pull views are updated on the UI thread.
        super(Looper.getMainLooper());
        host = new WeakReference<CityLineListActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        CityLineListActivity activity = host.get();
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
