/*
 * Calls SuperActivity.notifyHideKeyboard on the main thread for every message, whatever its what
 * code, as long as the weakly held activity still exists.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The screen's general UI handler: any message hides the soft keyboard.
 */
class UiHandler extends Handler {
    private final WeakReference<SuperActivity> host;

    UiHandler(SuperActivity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<SuperActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        SuperActivity activity = host.get();
        // A message queued after the activity is collected is skipped silently.
        if (activity != null) {
            SuperActivity.notifyHideKeyboard(activity);
        }
    }
}
