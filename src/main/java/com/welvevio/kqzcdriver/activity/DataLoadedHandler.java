/*
 * Runs MainServiceOrderContent1Activity callbacks on the main thread, chosen by the message's what
 * code, so a background request can hand its result to the screen.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 shows the loaded order, 1 moves the order to its next step, 2 closes after a reassignment.
 */
class DataLoadedHandler extends Handler {
    private final WeakReference<MainServiceOrderContent1Activity> host;

    DataLoadedHandler(MainServiceOrderContent1Activity activity) {
        // Posting from a worker thread works because the handler is tied to the main looper.
        super(Looper.getMainLooper());
        host = new WeakReference<MainServiceOrderContent1Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainServiceOrderContent1Activity activity = host.get();
        // A message that arrives after the screen has been collected does nothing.
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.loadOrderFromDetail();
                break;
            case 1:
                activity.advanceOrderStatus();
                break;
            case 2:
                activity.onReassignSuccess();
                break;
            // Any other code is ignored.
            default:
                break;
        }
    }
}
