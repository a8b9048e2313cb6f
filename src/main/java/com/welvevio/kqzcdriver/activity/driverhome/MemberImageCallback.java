package com.welvevio.kqzcdriver.activity.driverhome;

import android.graphics.Bitmap;

import com.lyuzhuo.util.ImageLoader;
import com.lyuzhuo.util.BitmapUtils;
import com.welvevio.kqzcdriver.KQDriverApplication;

/**
 * Shows the passenger's photo on the passenger screen once it has loaded, as the screen sizes it.
 */
class MemberImageCallback implements ImageLoader.ImageCallback {
    private final PassengerContentActivity activity;

    MemberImageCallback(PassengerContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void imageLoaded(Bitmap bitmap, String url) {
        activity.headerImage.setImageBitmap(BitmapUtils.toRoundedBitmap(BitmapUtils.scaleBitmap(bitmap, KQDriverApplication.screenWidth / 6)));
    }
}
