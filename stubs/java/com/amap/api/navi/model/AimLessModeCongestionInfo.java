// Stand-in for the vendor SDK class com.amap.api.navi.model.AimLessModeCongestionInfo (AMap navigation): the congestion seen while cruising without a route,
// passed to AMapNaviListener callbacks. The app reads none of its members, so it carries no data.
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
