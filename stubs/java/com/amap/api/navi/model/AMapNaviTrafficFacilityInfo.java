// Stand-in for the vendor SDK class com.amap.api.navi.model.AMapNaviTrafficFacilityInfo (AMap navigation): the traffic facility ahead,
// passed to AMapNaviListener callbacks. The app reads none of its members, so it carries no data.
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
