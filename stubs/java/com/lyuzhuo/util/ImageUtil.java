// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// ImageUtil is BitmapUtils under another simple name (MainServiceOrderContent1/2Activity): it
// inherits scaleBitmap and adds toRoundBitmap, the same circle cut as BitmapUtils.toRoundedBitmap.
package com.lyuzhuo.util;

import android.graphics.Bitmap;

public class ImageUtil extends BitmapUtils {

    private ImageUtil() {
    }

    /** Same as BitmapUtils.toRoundedBitmap. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        return toRoundedBitmap(bitmap);
    }
}
