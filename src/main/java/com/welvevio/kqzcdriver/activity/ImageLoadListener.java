package com.welvevio.kqzcdriver.activity;

import android.graphics.Bitmap;

import com.lyuzhuo.util.BitmapUtils;
import com.lyuzhuo.util.ImageLoader;
import com.welvevio.kqzcdriver.KQDriverApplication;

import uk.co.senab.photoview.PhotoView;

/**
 * Puts a picture loaded for the image popup into its photo view, scaled to the screen width.
 */
class ImageLoadListener implements ImageLoader.ImageCallback {
    private final SuperActivity activity;
    private final PhotoView photoView;

    ImageLoadListener(SuperActivity activity, PhotoView photoView) {
        this.activity = activity;
        this.photoView = photoView;
    }

    @Override
    public void imageLoaded(Bitmap bitmap, String url) {
        photoView.setImageBitmap(BitmapUtils.scaleBitmap(bitmap, KQDriverApplication.screenWidth));
    }
}
