/*
 * Carries work-number results to the main thread. Code 0 calls fillRecommendId, 1 calls
 * bindWorkNoList and 2 calls onRelationSuccess on the host, unless it has been collected.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 fills in the proposed referrer, 1 shows the work numbers to choose from, 2 follows a
 * linked work number.
 */
class ChooseNumHandler extends Handler {
    private final WeakReference<ChooseNumActivity> host;

    ChooseNumHandler(ChooseNumActivity activity) {
        super(Looper.getMainLooper());
        // A weak reference keeps a pending message from holding the activity after it closes.
        host = new WeakReference<ChooseNumActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ChooseNumActivity activity = host.get();
        // get() returns null once the activity is collected, and the message is then dropped.
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.fillRecommendId();
                break;
            case 1:
                activity.bindWorkNoList();
                break;
            case 2:
                activity.onRelationSuccess();
                break;
            default:
                break;
        }
    }
}
