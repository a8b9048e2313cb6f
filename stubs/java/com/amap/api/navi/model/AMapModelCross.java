// Stand-in for the vendor SDK class com.amap.api.navi.model.AMapModelCross (AMap navigation): the 3D junction model,
// passed to AMapNaviListener callbacks. The app reads none of its members, so it carries no data.
package com.amap.api.navi.model;

public class AMapModelCross {
}
