/*
 * Delivers withdrawal results to the withdraw screen on the main thread: code 0 reports a
 * submitted request and closes the screen, code 1 refreshes the money figures, and other codes are
 * ignored.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 reports the withdrawal the server took and closes the screen; 1 shows the driver's
 * wealth figures.
 */
class WithdrawHandler extends Handler {
    private final WeakReference<WithdrawActivity> host;

    WithdrawHandler(WithdrawActivity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<WithdrawActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only a weak reference is kept, so a pending message does not keep a closed screen alive;
        // it is then dropped.
        WithdrawActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                // The notice is queued before finish(), so it is shown even though the screen
                // closes right after.
                activity.showToast("提现申请已提交");
                activity.finish();
                break;
            case 1:
                activity.showMoneyInfo();
                break;
            default:
                break;
        }
    }
}
