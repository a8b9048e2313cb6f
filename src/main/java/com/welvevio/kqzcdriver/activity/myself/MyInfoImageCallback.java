package com.welvevio.kqzcdriver.activity.myself;

import android.graphics.Bitmap;

import com.lyuzhuo.util.BitmapUtils;
import com.lyuzhuo.util.ImageLoader;
import com.welvevio.kqzcdriver.KQDriverApplication;

/**
 * Shows the driver's photo on the profile screen once it has loaded, as the screen sizes it.
 */
class MyInfoImageCallback implements ImageLoader.ImageCallback {
    private final MyInfoActivity activity;

    MyInfoImageCallback(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void imageLoaded(Bitmap bitmap, String url) {
        activity.headerView.setImageBitmap(BitmapUtils.roundBitmap(BitmapUtils.zoomBitmap(bitmap, KQDriverApplication.screenWidth / 6)));
    }
}
