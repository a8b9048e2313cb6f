package com.welvevio.kqzcdriver.activity;

import android.view.View;

/**
 * A tap outside the photo popup's buttons closes the popup.
 */
class PopupDismissListener implements View.OnClickListener {
    private final SuperActivity activity;

    PopupDismissListener(SuperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.takePhotoPopup != null) {
            activity.takePhotoPopup.dismiss();
        }
    }
}
