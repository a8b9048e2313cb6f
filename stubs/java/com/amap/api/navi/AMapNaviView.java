// Stand-in for the vendor SDK class com.amap.api.navi.AMapNaviView (AMap navigation): a plain
// FrameLayout that renders no navigation map. It owns an AMap model (getMap), keeps the view options
// and navigation mode the app sets, follows the lifecycle calls, reports onNaviViewLoaded after
// onCreate, and tracks whether the map is locked to the car: dragging it or displayOverview() unlock
// it (onLockMap(false)), recoverLockMode() locks it again (onLockMap(true)).
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;

public class AMapNaviView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMap map;
    private AMapNaviViewListener listener;
    private AMapNaviViewOptions options = new AMapNaviViewOptions();
    private int naviMode;
    private boolean locked = true;
    private boolean overview;
    private boolean created;
    private boolean resumed;
    private boolean destroyed;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapNaviView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        destroyed = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AMapNaviViewListener l = listener;
                if (l != null && !destroyed) {
                    l.onNaviViewLoaded();
                }
            }
        });
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    /** A copy of the current options; apply changes with setViewOptions. */
    public AMapNaviViewOptions getViewOptions() {
        return options.copy();
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        if (options != null) {
            this.options = options.copy();
        }
    }

    public void setNaviMode(int naviMode) {
        this.naviMode = naviMode;
    }

    public int getNaviMode() {
        return naviMode;
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /** Shows the whole route; this releases the lock on the car. */
    public void displayOverview() {
        overview = true;
        setLocked(false);
    }

    /** Locks the map to the car again and leaves the overview. */
    public void recoverLockMode() {
        overview = false;
        setLocked(true);
    }

    public boolean isOverview() {
        return overview;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getMap().dispatchTouch(ev);
        if (ev != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setLocked(false);
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void setLocked(final boolean lock) {
        if (locked == lock) {
            return;
        }
        locked = lock;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AMapNaviViewListener l = listener;
                if (l != null && !destroyed) {
                    l.onLockMap(lock);
                }
            }
        });
    }
}
