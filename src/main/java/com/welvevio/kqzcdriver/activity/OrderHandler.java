/*
 * Runs MainNewOrderContentActivity callbacks on the main thread: code 0 calls computeDistance,
 * code 1 onAccepted and code 2 onRejected. Messages that arrive after the weakly held activity is
 * collected are dropped.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 shows the loaded order, 1 closes after accepting, 2 closes after refusing.
 */
class OrderHandler extends Handler {
    private final WeakReference<MainNewOrderContentActivity> host;

    OrderHandler(MainNewOrderContentActivity activity) {
        super(Looper.getMainLooper());
        // The weak reference keeps a slow request's reply from keeping the screen reachable.
        host = new WeakReference<MainNewOrderContentActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainNewOrderContentActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.computeDistance();
                break;
            case 1:
                activity.onAccepted();
                break;
            case 2:
                activity.onRejected();
                break;
            default:
                // Unknown codes do nothing.
                break;
        }
    }
}
