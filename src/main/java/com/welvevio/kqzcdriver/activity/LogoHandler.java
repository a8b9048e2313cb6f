/*
 * Runs LogoActivity callbacks on the main thread: code 0 calls hideKeyboard and code 2 calls
 * loadBanner. A message is dropped once the weakly held activity is gone.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 leaves the logo screen once its wait is over; message 2 shows the loaded banner.
 */
class LogoHandler extends Handler {
    private final WeakReference<LogoActivity> host;

    LogoHandler(LogoActivity activity) {
        // The main looper lets delayed or background messages touch the activity's views.
        super(Looper.getMainLooper());
        host = new WeakReference<LogoActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        LogoActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.hideKeyboard();
                break;
            case 2:
                activity.loadBanner();
                break;
            // Code 1 and any other code fall through with no effect.
            default:
                break;
        }
    }
}
