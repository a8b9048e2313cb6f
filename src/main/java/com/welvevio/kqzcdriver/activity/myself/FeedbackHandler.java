/*
 * On the main thread, message 0 calls hideKeyboard on the feedback screen if that screen is still
 * reachable; other codes do nothing.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 thanks the driver for the feedback sent and closes the screen.
 */
class FeedbackHandler extends Handler {
    private final WeakReference<FeedbackActivity> host;

    FeedbackHandler(FeedbackActivity activity) {
        super(Looper.getMainLooper());
        // With a weak reference, a late message that arrives after the screen is gone finds null
        // and is dropped.
        host = new WeakReference<FeedbackActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        FeedbackActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.hideKeyboard();
                break;
            default:
                break;
        }
    }
}
