// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// UsualGallery is the horizontal pager of the welcome guide (UsualActivity). Its callers use only
// what android.widget.Gallery already has (adapter, listeners, getCount), so it is a plain Gallery
// that can be inflated from XML.
package com.lyuzhuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class UsualGallery extends Gallery {

    public UsualGallery(Context context) {
        super(context);
    }

    public UsualGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsualGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
