// Stand-in for the vendor SDK class com.amap.api.maps.model.BitmapDescriptor (AMap 3D map): an icon
// or line texture handed to markers and polylines. Nothing is drawn; it only keeps its source.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final String assetName;

    BitmapDescriptor(Bitmap bitmap, String assetName) {
        this.bitmap = bitmap;
        this.assetName = assetName;
    }

    /** The bitmap this descriptor was made from, or null when it names an asset. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The asset file name this descriptor was made from, or null when it wraps a bitmap. */
    public String getAssetName() {
        return assetName;
    }
}
