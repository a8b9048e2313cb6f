// Stand-in for the vendor SDK class com.amap.api.navi.model.AMapNaviCross (AMap navigation): the
// junction picture shown at a crossing. Plain data (the stand-in engine never shows crossings).
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class AMapNaviCross {

    private final Bitmap bitmap;

    public AMapNaviCross(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
