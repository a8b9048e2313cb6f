/*
 * Runs message 1, not 0, as onInfoLoaded on the profile screen on the main thread; 0 and every
 * other code fall to the empty default.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 1 keeps the driver profile just loaded.
 */
class MyInfoHandler extends Handler {
    private final WeakReference<MyInfoActivity> host;

    MyInfoHandler(MyInfoActivity activity) {
        // Bound to the main looper, so onInfoLoaded runs on the UI thread.
        super(Looper.getMainLooper());
        host = new WeakReference<MyInfoActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MyInfoActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                activity.onInfoLoaded();
                break;
            default:
                break;
        }
    }
}
