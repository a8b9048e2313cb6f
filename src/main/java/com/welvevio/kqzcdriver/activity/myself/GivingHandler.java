/*
 * Runs message 1, not 0, as a hideKeyboard call on the giving screen on the main thread; message 0
 * and all other codes fall to the default branch.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 1 tells the driver the gift went through.
 */
class GivingHandler extends Handler {
    private final WeakReference<GivingActivity> host;

    GivingHandler(GivingActivity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<GivingActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        GivingActivity activity = host.get();
        // A collected activity yields null here, and the message is skipped.
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                activity.hideKeyboard();
                break;
            default:
                break;
        }
    }
}
