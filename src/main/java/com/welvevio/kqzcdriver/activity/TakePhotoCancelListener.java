/*
 * Dismisses SuperActivity's takePhotoPopup when the view is clicked.
 */
package com.welvevio.kqzcdriver.activity;

import android.view.View;

/**
 * The photo popup's cancel button closes the popup.
 */
class TakePhotoCancelListener implements View.OnClickListener {
    private final SuperActivity activity;

    TakePhotoCancelListener(SuperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The null check makes a click do nothing when no popup has been created.
        if (activity.takePhotoPopup != null) {
            activity.takePhotoPopup.dismiss();
        }
    }
}
