package com.welvevio.kqzcdriver.activity;

import android.graphics.Bitmap;

import com.lyuzhuo.util.ImageLoader;
import com.lyuzhuo.util.ImageUtil;
import com.welvevio.kqzcdriver.KQDriverApplication;

/**
 * Shows the passenger's avatar on the metering screen once it has loaded, as the screen sizes it.
 */
class ServicePassengerHeaderCallback implements ImageLoader.ImageCallback {
    private final MainServiceOrderContent2Activity activity;

    ServicePassengerHeaderCallback(MainServiceOrderContent2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void imageLoaded(Bitmap bitmap, String url) {
        activity.headerImage.setImageBitmap(ImageUtil.toRoundBitmap(ImageUtil.scaleBitmap(bitmap, KQDriverApplication.screenWidth / 6)));
    }
}
