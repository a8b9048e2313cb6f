package com.welvevio.kqzcdriver.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Brings a download's progress to the screen on the main thread: PROGRESS (arg1 = percent),
 * FINISHED (obj = file name) and FAILED; none once the screen's downloadCancelled is set.
 */
class DownloadHandler extends Handler {
    static final int PROGRESS = 0;
    static final int FINISHED = 1;
    static final int FAILED = 2;

    private final WeakReference<SuperActivity> host;

    DownloadHandler(SuperActivity activity) {
        super(Looper.getMainLooper());
        host = new WeakReference<SuperActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        SuperActivity activity = host.get();
        if (activity == null || activity.downloadCancelled) {
            return;
        }
        switch (msg.what) {
            case PROGRESS:
                SuperActivity.notifyDownloadProgress(activity, msg);
                break;
            case FINISHED:
                SuperActivity.notifyDownloadFinished(activity, msg);
                break;
            case FAILED:
                SuperActivity.notifyDownloadFailed(activity);
                break;
            default:
                break;
        }
    }
}
