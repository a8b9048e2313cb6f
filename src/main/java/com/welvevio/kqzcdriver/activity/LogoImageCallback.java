package com.welvevio.kqzcdriver.activity;

import android.graphics.Bitmap;

import com.lyuzhuo.util.ImageLoader;

/**
 * Shows the banner picture on the logo screen once it has loaded.
 */
class LogoImageCallback implements ImageLoader.ImageCallback {
    private final LogoActivity activity;

    LogoImageCallback(LogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void imageLoaded(Bitmap bitmap, String url) {
        activity.logoView.setImageBitmap(bitmap);
    }
}
