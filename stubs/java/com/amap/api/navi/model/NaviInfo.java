// Stand-in for the vendor SDK class com.amap.api.navi.model.NaviInfo (AMap navigation): one guidance
// update: remaining distance (m) and time (s) of the route and of the current step, the manoeuvre
// icon, the next road name and the car's direction (degrees). Plain data.
package com.amap.api.navi.model;

public class NaviInfo {

    private int pathRetainDistance;
    private int pathRetainTime;
    private int curStepRetainDistance;
    private int iconType;
    private String nextRoadName = "";
    private int direction;

    public NaviInfo() {
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    public void setPathRetainDistance(int metres) {
        this.pathRetainDistance = metres;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public void setPathRetainTime(int seconds) {
        this.pathRetainTime = seconds;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public void setCurStepRetainDistance(int metres) {
        this.curStepRetainDistance = metres;
    }

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public void setNextRoadName(String nextRoadName) {
        this.nextRoadName = nextRoadName == null ? "" : nextRoadName;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
