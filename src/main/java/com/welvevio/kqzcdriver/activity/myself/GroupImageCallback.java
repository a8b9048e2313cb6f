package com.welvevio.kqzcdriver.activity.myself;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lyuzhuo.util.BitmapUtils;
import com.lyuzhuo.util.ImageLoader;
import com.welvevio.kqzcdriver.KQDriverApplication;

/**
 * Shows the team leader's photo once it has loaded, as the team screen sizes it.
 */
class GroupImageCallback implements ImageLoader.ImageCallback {
    private final MyGroupActivity activity;
    private final ImageView view;

    GroupImageCallback(MyGroupActivity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void imageLoaded(Bitmap bitmap, String url) {
        view.setImageBitmap(BitmapUtils.roundBitmap(BitmapUtils.zoomBitmap(bitmap, KQDriverApplication.screenWidth / 9)));
    }
}
