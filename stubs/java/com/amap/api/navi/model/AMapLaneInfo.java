// Stand-in for the vendor SDK class com.amap.api.navi.model.AMapLaneInfo (AMap navigation): the lane guidance of a road section,
// passed to AMapNaviListener callbacks. The app reads none of its members, so it carries no data.
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
