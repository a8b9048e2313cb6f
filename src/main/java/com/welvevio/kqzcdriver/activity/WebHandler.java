/*
 * Runs WebContentActivity callbacks on the main thread: code 2 calls hideKeyboard. The activity is
 * held weakly, so a late message after the screen is gone does nothing.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 2 loads the activity page whose address has arrived.
 */
class WebHandler extends Handler {
    private final WeakReference<WebContentActivity> host;

    WebHandler(WebContentActivity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<WebContentActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        WebContentActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 2:
                activity.hideKeyboard();
                break;
            // Codes 0, 1 and any other value are ignored.
            default:
                break;
        }
    }
}
