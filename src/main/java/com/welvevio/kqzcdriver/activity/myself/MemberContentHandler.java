/*
 * On the main thread, message 0 calls updateView on the member card screen if that activity still
 * exists; all other codes are ignored.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 shows the loaded member card.
 */
class MemberContentHandler extends Handler {
    private final WeakReference<MemberContentActivity> host;

    MemberContentHandler(MemberContentActivity activity) {
        // Bound to the main looper because updateView touches views, which must happen on the UI
        // thread.
        super(Looper.getMainLooper());
        host = new WeakReference<MemberContentActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MemberContentActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.updateView();
                break;
            default:
                break;
        }
    }
}
