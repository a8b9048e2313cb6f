package com.welvevio.kqzcdriver.activity;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A tap on the image popup closes it. The placeholder bitmap is the one the popup started with.
 */
class ImageClickListener implements View.OnClickListener {
    private final SuperActivity activity;

    ImageClickListener(SuperActivity activity, Bitmap placeholder) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.imagePopup != null) {
            activity.imagePopup.dismiss();
        }
    }
}
