// Stand-in for the vendor SDK interface com.amap.api.navi.AMapNaviViewListener (AMap navigation): the
// callbacks of an AMapNaviView (view loaded, map lock changes, and its built-in buttons, which the
// stand-in view does not draw).
package com.amap.api.navi;

public interface AMapNaviViewListener {

    void onNaviSetting();

    void onNaviCancel();

    /** Back pressed on the navigation view; true when handled. */
    boolean onNaviBackClick();

    void onNaviMapMode(int mode);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    /** The map was locked to the car (true) or unlocked from it (false). */
    void onLockMap(boolean locked);

    void onNaviViewLoaded();
}
