/*
 * Runs passenger-screen results on the main thread. Message 0 maps to onDetailLoaded, 1 to
 * onBlockSuccess and 2 to onUnblockSuccess on the host while it still exists, and any other code
 * is ignored.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 shows the loaded passenger, 1 and 2 report a block or an unblock.
 */
class PassengerHandler extends Handler {
    private final WeakReference<PassengerContentActivity> host;

    PassengerHandler(PassengerContentActivity activity) {
        super(Looper.getMainLooper());
        // Only a weak reference is held, so a queued message does not keep a closed screen
        // reachable.
        host = new WeakReference<PassengerContentActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        PassengerContentActivity activity = host.get();
        // The host is gone, so there is nothing to update.
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.onDetailLoaded();
                break;
            case 1:
                activity.onBlockSuccess();
                break;
            case 2:
                activity.onUnblockSuccess();
                break;
            default:
                break;
        }
    }
}
