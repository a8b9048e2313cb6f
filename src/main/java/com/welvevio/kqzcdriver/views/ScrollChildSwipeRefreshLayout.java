/*
 * Swipe-to-refresh layout that checks a chosen view, set through setScrollUpChild, to decide
 * whether a pull scrolls that view or starts a refresh; with none set, the base class check
 * applies.
 */
package com.welvevio.kqzcdriver.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class ScrollChildSwipeRefreshLayout extends SwipeRefreshLayout {

    private View scrollUpChild;

    public ScrollChildSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollChildSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean canChildScrollUp() {
        // Direction -1 asks whether the view can still scroll toward its top; if it can, the pull
        // is left to the child instead of refreshing.
        return scrollUpChild != null ? ViewCompat.canScrollVertically(scrollUpChild, -1) : super.canChildScrollUp();
    }

    public void setScrollUpChild(View scrollUpChild) {
        this.scrollUpChild = scrollUpChild;
    }

}
