/*
 * Sets the screen's downloadCancelled flag when the download dialog is cancelled. DownloadThread
 * reads the flag before each write, and DownloadHandler drops its messages once the flag is set.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;

/**
 * Cancelling the download dialog stops the running download.
 */
class DownloadCancelListener implements DialogInterface.OnCancelListener {
    private final SuperActivity activity;

    DownloadCancelListener(SuperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.downloadCancelled = true;
    }
}
