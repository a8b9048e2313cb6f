package com.welvevio.kqzcdriver.activity.myself;

import android.graphics.Bitmap;

import com.lyuzhuo.util.BitmapUtils;
import com.lyuzhuo.util.ImageLoader;
import com.welvevio.kqzcdriver.KQDriverApplication;

/**
 * Shows the member's photo on the member card once it has loaded, as the card sizes it.
 */
class MemberImageCallback implements ImageLoader.ImageCallback {
    private final MemberContentActivity activity;

    MemberImageCallback(MemberContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void imageLoaded(Bitmap bitmap, String url) {
        activity.portraitView.setImageBitmap(BitmapUtils.roundBitmap(BitmapUtils.zoomBitmap(bitmap, KQDriverApplication.screenWidth / 9)));
    }
}
