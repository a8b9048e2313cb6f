/*
 * Runs RegisteredActivity callbacks on the main thread, chosen by the message's what code. The
 * activity is held only weakly, so a queued or delayed message does not keep it reachable on its
 * own.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 1 opens the join wizard after registering; 10 shows a countdown tick; 11 lets the code be sent again.
 */
class CountdownHandler extends Handler {
    private final WeakReference<RegisteredActivity> host;

    CountdownHandler(RegisteredActivity activity) {
        // Bound to the main looper, so the activity's UI methods run on the UI thread whatever
        // thread posts the message.
        super(Looper.getMainLooper());
        host = new WeakReference<RegisteredActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        RegisteredActivity activity = host.get();
        // Once the activity has been collected, every message is dropped.
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                activity.openDriverJoin();
                break;
            case 10:
                activity.showCountdown();
                break;
            case 11:
                activity.resetSendButton();
                break;
            // Codes other than 1, 10 and 11 are ignored.
            default:
                break;
        }
    }
}
