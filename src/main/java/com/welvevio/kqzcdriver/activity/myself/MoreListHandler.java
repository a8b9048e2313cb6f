package com.welvevio.kqzcdriver.activity.myself;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvevio.kqzcdriver.R;

import java.lang.ref.WeakReference;

/**
 * Message 0 (the newest package is known) asks whether to download it; a yes comes back to the
 * screen as result 1001.
 */
class MoreListHandler extends Handler {
    private final WeakReference<MoreListActivity> host;

    MoreListHandler(MoreListActivity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<MoreListActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MoreListActivity activity = host.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.openConfirmActivity(activity.resources.getString(R.string.OK), activity.resources.getString(R.string.cancel),
                        "是否下载最新版本?", 1001);
                break;
            default:
                break;
        }
    }
}
