// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// BitmapUtils does the picture work of the old screens with android.graphics: scaling a bitmap to
// a width (scaleBitmap, resize, zoomBitmap are one operation under three names), cutting it to a
// circle (toRoundedBitmap, toRound, roundBitmap likewise), and emptying ImageLoader's caches.
package com.lyuzhuo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapUtils {

    BitmapUtils() {
    }

    /**
     * The bitmap scaled to the given width, height in proportion (at least 1 px). null stays
     * null; a width of 0 or less, or the bitmap's own width, returns the bitmap unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() == width || bitmap.getWidth() <= 0) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Same as scaleBitmap. */
    public static Bitmap resize(Bitmap bitmap, int width) {
        return scaleBitmap(bitmap, width);
    }

    /** Same as scaleBitmap. */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width) {
        return scaleBitmap(bitmap, width);
    }

    /**
     * A new square ARGB bitmap, as wide as the shorter side, holding the centre of the picture
     * inside a circle and transparent outside it. null stays null.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int size = Math.min(w, h);
        if (size <= 0) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix shift = new android.graphics.Matrix();
        shift.setTranslate(-(w - size) / 2f, -(h - size) / 2f);
        shader.setLocalMatrix(shift);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return out;
    }

    /** Same as toRoundedBitmap. */
    public static Bitmap toRound(Bitmap bitmap) {
        return toRoundedBitmap(bitmap);
    }

    /** Same as toRoundedBitmap. */
    public static Bitmap roundBitmap(Bitmap bitmap) {
        return toRoundedBitmap(bitmap);
    }

    /** Empties ImageLoader's memory and disk caches (used when the user resets the app). */
    public static void clearBitmapCache() {
        ImageLoader.clearCaches();
    }
}
