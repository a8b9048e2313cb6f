// Stand-in for the vendor SDK class com.amap.api.navi.view.DriveWayView (AMap navigation): the lane
// guidance strip. It draws nothing; it keeps the lane picture data the app loads into it.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DriveWayView extends ImageView {

    private byte[] background;
    private byte[] recommended;

    public DriveWayView(Context context) {
        super(context);
    }

    public DriveWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DriveWayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Keeps the lane data: one byte per lane for the lane shapes and for the recommended lanes. */
    public void loadDriveWayBitmap(byte[] background, byte[] recommended) {
        this.background = background == null ? null : background.clone();
        this.recommended = recommended == null ? null : recommended.clone();
    }

    /** Whether lane data is loaded (and not yet recycled). */
    public boolean hasDriveWay() {
        return background != null;
    }

    public void recycleResource() {
        background = null;
        recommended = null;
    }
}
