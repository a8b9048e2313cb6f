// Stand-in for the vendor SDK class com.amap.api.maps.model.BitmapDescriptorFactory (AMap 3D map):
// builds BitmapDescriptors from a bitmap or from an asset name (the asset is not loaded).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** Wraps the bitmap; a null bitmap gives no descriptor (null). */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDescriptor(bitmap, null);
    }

    /** Names an image in the app's assets; a null name gives no descriptor (null). */
    public static BitmapDescriptor fromAsset(String assetName) {
        if (assetName == null) {
            return null;
        }
        return new BitmapDescriptor(null, assetName);
    }
}
