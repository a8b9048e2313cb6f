/*
 * On the main thread, message 0 calls hideKeyboard on the car-type screen while that screen is
 * still reachable, and every other code falls through to the empty default.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 reports the saved car type and closes the screen.
 */
class SetCarTypeHandler extends Handler {
    private final WeakReference<MyServiceSetCarTypeActivity> host;

    SetCarTypeHandler(MyServiceSetCarTypeActivity activity) {
        super(Looper.getMainLooper());
        // Held weakly, so a message still queued after the screen closes does not hold it in
        // memory.
        host = new WeakReference<MyServiceSetCarTypeActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MyServiceSetCarTypeActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.hideKeyboard();
                break;
            default:
                break;
        }
    }
}
