/*
 * On message 0, calls InviteFriendsActivity.showErrorOrDefault on the main thread and ignores
 * every other code. The activity is held weakly, so a reply after the screen is collected does
 * nothing.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 reports the sent invitation and closes the screen.
 */
class InviteFriendsHandler extends Handler {
    private final WeakReference<InviteFriendsActivity> host;

    InviteFriendsHandler(InviteFriendsActivity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<InviteFriendsActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        InviteFriendsActivity activity = host.get();
        if (activity == null) {
            return;
        }
        // Only code 0 reaches the activity.
        switch (msg.what) {
            case 0:
                activity.showErrorOrDefault();
                break;
            default:
                break;
        }
    }
}
