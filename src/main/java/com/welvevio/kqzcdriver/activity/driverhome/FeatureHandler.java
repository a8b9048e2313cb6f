/*
 * On message 0, calls MyServiceFeatureListActivity.hideKeyboard on the main thread and ignores
 * every other code. The activity is held weakly, so a late save reply does not keep it reachable.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 reports the saved service features and closes the screen.
 */
class FeatureHandler extends Handler {
    private final WeakReference<MyServiceFeatureListActivity> host;

    FeatureHandler(MyServiceFeatureListActivity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<MyServiceFeatureListActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MyServiceFeatureListActivity activity = host.get();
        if (activity == null) {
            return;
        }
        // Only code 0 is dispatched; senders using any other code get no effect.
        switch (msg.what) {
            case 0:
                activity.hideKeyboard();
                break;
            default:
                break;
        }
    }
}
