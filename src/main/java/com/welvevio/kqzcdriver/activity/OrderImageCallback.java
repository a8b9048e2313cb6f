package com.welvevio.kqzcdriver.activity;

import android.graphics.Bitmap;

import com.lyuzhuo.util.ImageLoader;
import com.lyuzhuo.util.BitmapUtils;
import com.welvevio.kqzcdriver.KQDriverApplication;

/**
 * Shows the passenger's avatar on the new-order screen once it has loaded, as the screen sizes it.
 */
class OrderImageCallback implements ImageLoader.ImageCallback {
    private final MainNewOrderContentActivity activity;

    OrderImageCallback(MainNewOrderContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void imageLoaded(Bitmap bitmap, String url) {
        activity.passengerHeader.setImageBitmap(BitmapUtils.toRound(BitmapUtils.resize(bitmap, KQDriverApplication.screenWidth / 6)));
    }
}
