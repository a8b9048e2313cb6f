/*
 * Brings the order-type save result back to the settings activity on the main thread: code 0 calls
 * onSettingSaved, and every other code is ignored.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 closes the screen once the server accepted the order type.
 */
class TypeSettingHandler extends Handler {
    private final WeakReference<ReceiveOrderTypeSettingActivity> host;

    TypeSettingHandler(ReceiveOrderTypeSettingActivity activity) {
        // Bound to the main looper, so onSettingSaved runs on the UI thread whatever thread sends
        // the message.
        super(Looper.getMainLooper());
        host = new WeakReference<ReceiveOrderTypeSettingActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ReceiveOrderTypeSettingActivity activity = host.get();
        // The activity may already have been collected; the late message is then dropped.
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.onSettingSaved();
                break;
            default:
                break;
        }
    }
}
