/*
 * On message 0, calls MyServiceInCarThingsActivity.hideKeyboard on the main thread and ignores
 * every other code. The activity is held weakly, so a reply after the screen is gone is dropped.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 reports the saved in-car things and closes the screen.
 */
class InCarThingsHandler extends Handler {
    private final WeakReference<MyServiceInCarThingsActivity> host;

    InCarThingsHandler(MyServiceInCarThingsActivity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<MyServiceInCarThingsActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MyServiceInCarThingsActivity activity = host.get();
        if (activity == null) {
            return;
        }
        // Only code 0 has an effect.
        switch (msg.what) {
            case 0:
                activity.hideKeyboard();
                break;
            default:
                break;
        }
    }
}
