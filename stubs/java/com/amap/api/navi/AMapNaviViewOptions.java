// Stand-in for the vendor SDK class com.amap.api.navi.AMapNaviViewOptions (AMap navigation): display
// settings of an AMapNaviView. Plain state: each setter the app calls, with its getter.
package com.amap.api.navi;

/**
 * Keeps each display setting as a plain field, with a getter and a setter that stores the value as
 * given; every flag starts true and tilt starts at 35. copy() duplicates all sixteen fields, and
 * AMapNaviView uses it in both getViewOptions and setViewOptions so that the view and the caller
 * never share one options object.
 */
public class AMapNaviViewOptions {

    private boolean autoChangeZoom = true;
    private boolean autoDrawRoute = true;
    private boolean cameraBubbleShow = true;
    private boolean cameraInfoUpdateEnabled = true;
    private boolean compassEnabled = true;
    private boolean laneInfoShow = true;
    private boolean layoutVisible = true;
    private boolean modeCrossDisplayShow = true;
    private boolean realCrossDisplayShow = true;
    private boolean routeListButtonShow = true;
    private boolean screenAlwaysBright = true;
    private boolean settingMenuEnabled = true;
    private int tilt = 35;
    private boolean trafficBarEnabled = true;
    private boolean trafficInfoUpdateEnabled = true;
    private boolean trafficLine = true;

    public void setAutoChangeZoom(boolean v) {
        autoChangeZoom = v;
    }

    public boolean isAutoChangeZoom() {
        return autoChangeZoom;
    }

    public void setAutoDrawRoute(boolean v) {
        autoDrawRoute = v;
    }

    public boolean isAutoDrawRoute() {
        return autoDrawRoute;
    }

    public void setCameraBubbleShow(boolean v) {
        cameraBubbleShow = v;
    }

    public boolean isCameraBubbleShow() {
        return cameraBubbleShow;
    }

    public void setCameraInfoUpdateEnabled(boolean v) {
        cameraInfoUpdateEnabled = v;
    }

    public boolean isCameraInfoUpdateEnabled() {
        return cameraInfoUpdateEnabled;
    }

    public void setCompassEnabled(boolean v) {
        compassEnabled = v;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setLaneInfoShow(boolean v) {
        laneInfoShow = v;
    }

    public boolean isLaneInfoShow() {
        return laneInfoShow;
    }

    public void setLayoutVisible(boolean v) {
        layoutVisible = v;
    }

    public boolean isLayoutVisible() {
        return layoutVisible;
    }

    public void setModeCrossDisplayShow(boolean v) {
        modeCrossDisplayShow = v;
    }

    public boolean isModeCrossDisplayShow() {
        return modeCrossDisplayShow;
    }

    public void setRealCrossDisplayShow(boolean v) {
        realCrossDisplayShow = v;
    }

    public boolean isRealCrossDisplayShow() {
        return realCrossDisplayShow;
    }

    public void setRouteListButtonShow(boolean v) {
        routeListButtonShow = v;
    }

    public boolean isRouteListButtonShow() {
        return routeListButtonShow;
    }

    public void setScreenAlwaysBright(boolean v) {
        screenAlwaysBright = v;
    }

    public boolean isScreenAlwaysBright() {
        return screenAlwaysBright;
    }

    public void setSettingMenuEnabled(boolean v) {
        settingMenuEnabled = v;
    }

    public boolean isSettingMenuEnabled() {
        return settingMenuEnabled;
    }

    /** Map tilt in degrees. */
    public void setTilt(int v) {
        tilt = v;
    }

    public int getTilt() {
        return tilt;
    }

    public void setTrafficBarEnabled(boolean v) {
        trafficBarEnabled = v;
    }

    public boolean isTrafficBarEnabled() {
        return trafficBarEnabled;
    }

    public void setTrafficInfoUpdateEnabled(boolean v) {
        trafficInfoUpdateEnabled = v;
    }

    public boolean isTrafficInfoUpdateEnabled() {
        return trafficInfoUpdateEnabled;
    }

    public void setTrafficLine(boolean v) {
        trafficLine = v;
    }

    public boolean isTrafficLine() {
        return trafficLine;
    }

    AMapNaviViewOptions copy() {
        AMapNaviViewOptions c = new AMapNaviViewOptions();
        c.autoChangeZoom = autoChangeZoom;
        c.autoDrawRoute = autoDrawRoute;
        c.cameraBubbleShow = cameraBubbleShow;
        c.cameraInfoUpdateEnabled = cameraInfoUpdateEnabled;
        c.compassEnabled = compassEnabled;
        c.laneInfoShow = laneInfoShow;
        c.layoutVisible = layoutVisible;
        c.modeCrossDisplayShow = modeCrossDisplayShow;
        c.realCrossDisplayShow = realCrossDisplayShow;
        c.routeListButtonShow = routeListButtonShow;
        c.screenAlwaysBright = screenAlwaysBright;
        c.settingMenuEnabled = settingMenuEnabled;
        c.tilt = tilt;
        c.trafficBarEnabled = trafficBarEnabled;
        c.trafficInfoUpdateEnabled = trafficInfoUpdateEnabled;
        c.trafficLine = trafficLine;
        return c;
    }
}
