/*
 * Runs message 0 on the main thread as a call to showErrorOrDefault on the passenger home screen,
 * if that activity is still reachable; other codes are ignored.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 shows the loaded passenger counts.
 */
class PassengerHomeHandler extends Handler {
    private final WeakReference<MyPassengerHomeActivity> host;

    PassengerHomeHandler(MyPassengerHomeActivity activity) {
        // Bound to the main looper, so the call below lands on the UI thread.
        super(Looper.getMainLooper());
        host = new WeakReference<MyPassengerHomeActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MyPassengerHomeActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.showErrorOrDefault();
                break;
            default:
                break;
        }
    }
}
