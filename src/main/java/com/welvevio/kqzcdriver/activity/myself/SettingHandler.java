/*
 * On the main thread, message 0 calls applySettings on the order-setting screen while that screen
 * is still reachable; other codes do nothing.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 applies the order-taking settings the server accepted.
 */
class SettingHandler extends Handler {
    private final WeakReference<ReceiveOrderSettingActivity> host;

    SettingHandler(ReceiveOrderSettingActivity activity) {
        super(Looper.getMainLooper());
        // Held weakly so a message still queued when the screen closes does not keep it in memory.
        host = new WeakReference<ReceiveOrderSettingActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ReceiveOrderSettingActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.applySettings();
                break;
            default:
                break;
        }
    }
}
