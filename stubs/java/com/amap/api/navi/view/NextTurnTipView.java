// Stand-in for the vendor SDK class com.amap.api.navi.view.NextTurnTipView (AMap navigation): an
// ImageView for the next manoeuvre. It draws no icon; it keeps the icon type the app sets.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NextTurnTipView extends ImageView {

    private int iconType = -1;

    public NextTurnTipView(Context context) {
        super(context);
    }

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextTurnTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    /** The last icon type set, or -1 when none is set (or after recycleResource). */
    public int getIconType() {
        return iconType;
    }

    public void recycleResource() {
        iconType = -1;
    }
}
