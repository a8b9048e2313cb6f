package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog drops it, so the next showProgress builds a new one.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final SuperActivity activity;

    DialogCancelListener(SuperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dismissProgress();
    }
}
