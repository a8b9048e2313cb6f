/*
 * Runs publish results on the main thread. Message 0 calls onPublishSuccess on the host activity
 * while that activity still exists, and other codes do nothing.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 reports the published timed ride and opens the history.
 */
class MyInfoHandler extends Handler {
    private final WeakReference<PublishNewTimerCarActivity> host;

    MyInfoHandler(PublishNewTimerCarActivity activity) {
        // The main looper makes handleMessage run on the UI thread, whichever thread sends the
        // message.
        super(Looper.getMainLooper());
        host = new WeakReference<PublishNewTimerCarActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        PublishNewTimerCarActivity activity = host.get();
        // If the host has already been collected, the message is dropped.
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.onPublishSuccess();
                break;
            default:
                break;
        }
    }
}
