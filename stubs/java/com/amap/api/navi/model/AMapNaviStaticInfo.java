// Stand-in for the vendor SDK class com.amap.api.navi.model.AMapNaviStaticInfo (AMap navigation): the trip summary given on arrival,
// passed to AMapNaviListener callbacks. The app reads none of its members, so it carries no data.
package com.amap.api.navi.model;

public class AMapNaviStaticInfo {
}
