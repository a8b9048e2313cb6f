/*
 * On message 0, marks the pending order's passenger as blocked in memory and shows a toast, on the
 * main thread.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 reports that the order's passenger is now blocked.
 */
class DefriendHandler extends Handler {
    private final WeakReference<MainServiceOrderContent4Activity> host;

    DefriendHandler(MainServiceOrderContent4Activity activity) {
        super(Looper.getMainLooper());
        // The activity is held weakly, so a late reply does not keep it alive.
        host = new WeakReference<MainServiceOrderContent4Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainServiceOrderContent4Activity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                // Needs app.pendingOrder and its passenger to be non-null while this screen
                // exists. Otherwise this line throws on the main thread.
                activity.app.pendingOrder.passenger.blocked = true;
                activity.showToast("操作成功");
                break;
            default:
                break;
        }
    }
}
