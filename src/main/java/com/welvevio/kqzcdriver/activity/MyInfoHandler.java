/*
 * Runs MainServiceOrderContent2Activity callbacks on the main thread: code 0 calls refreshTimer
 * and code 1 calls hideKeyboard. The activity is held weakly, so repeated posts do not keep a
 * closed screen alive.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 refreshes the meter display; 1 opens navigation to the destination (auto navigation).
 */
class MyInfoHandler extends Handler {
    private final WeakReference<MainServiceOrderContent2Activity> host;

    MyInfoHandler(MainServiceOrderContent2Activity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<MainServiceOrderContent2Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainServiceOrderContent2Activity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                // Each code 0 message refreshes the display once; a repeating display depends on
                // the sender posting again.
                activity.refreshTimer();
                break;
            case 1:
                activity.hideKeyboard();
                break;
            default:
                break;
        }
    }
}
