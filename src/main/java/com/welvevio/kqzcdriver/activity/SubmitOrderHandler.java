/*
 * On message 0, calls MainServiceOrderContent3Activity.onSubmitSuccess on the main thread, so a
 * background submit can move the screen on. The activity is held weakly, and messages are dropped
 * once it is gone.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 goes on to the final page once the bill is submitted.
 */
class SubmitOrderHandler extends Handler {
    private final WeakReference<MainServiceOrderContent3Activity> host;

    SubmitOrderHandler(MainServiceOrderContent3Activity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<MainServiceOrderContent3Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainServiceOrderContent3Activity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.onSubmitSuccess();
                break;
            // Any other code, including a failure code if one is sent, is ignored here.
            default:
                break;
        }
    }
}
