/*
 * Runs message 0 on the main thread as updateCounts on the account screen, provided the activity
 * has not been collected; other codes do nothing.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 shows the loaded point account.
 */
class MyAccountHandler extends Handler {
    private final WeakReference<MyAccountActivity> host;

    MyAccountHandler(MyAccountActivity activity) {
        super(Looper.getMainLooper());
        // Held weakly, so a queued message does not keep the closed screen in memory.
        host = new WeakReference<MyAccountActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MyAccountActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.updateCounts();
                break;
            default:
                break;
        }
    }
}
