/*
 * On message 100, calls SuperActivity.notifyShowError on the main thread. The activity is held
 * weakly, so a message queued after the screen is gone is dropped.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Shows the screen's error message (message 100) on the main thread.
 */
class ErrorHandler extends Handler {
    private final WeakReference<SuperActivity> host;

    ErrorHandler(SuperActivity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<SuperActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        SuperActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            // Only code 100 is handled; every other code is ignored.
            case 100:
                SuperActivity.notifyShowError(activity);
                break;
            default:
                break;
        }
    }
}
