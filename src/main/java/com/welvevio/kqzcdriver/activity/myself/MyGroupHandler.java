/*
 * On the main thread, message 0 calls onGroupLoaded on the team screen while that screen is still
 * reachable; every other code is ignored.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 shows the loaded team.
 */
class MyGroupHandler extends Handler {
    private final WeakReference<MyGroupActivity> host;

    MyGroupHandler(MyGroupActivity activity) {
        super(Looper.getMainLooper());
        // This is a weak reference: after collection, get() returns null and the message is
        // dropped.
        host = new WeakReference<MyGroupActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MyGroupActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.onGroupLoaded();
                break;
            default:
                break;
        }
    }
}
