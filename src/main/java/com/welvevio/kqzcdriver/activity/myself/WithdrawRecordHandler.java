/*
 * Carries withdrawal-history load results back to the list screen on the main thread: code 0 hands
 * over a loaded page, code 40 only stops the pull-to-refresh, and other codes are ignored.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 adds the loaded page of withdrawals; 40 (a failed load) ends the pull.
 */
class WithdrawRecordHandler extends Handler {
    private final WeakReference<WithdrawRecordListActivity> host;

    WithdrawRecordHandler(WithdrawRecordListActivity activity) {
        // The main looper makes the callbacks run on the UI thread, where the list and its refresh
        // view may be changed.
        super(Looper.getMainLooper());
        host = new WeakReference<WithdrawRecordListActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        WithdrawRecordListActivity activity = host.get();
        if (activity == null) {
            // Once the screen has been collected, late messages are dropped here.
            return;
        }
        switch (msg.what) {
            case 0:
                activity.onDataLoaded();
                break;
            case 40:
                activity.stopRefresh();
                break;
            default:
                break;
        }
    }
}
