// Stand-in for the vendor SDK class com.autonavi.tbt.TrafficFacilityInfo (AMap navigation, TBT
// engine): a traffic facility ahead, passed to AMapNaviListener.OnUpdateTrafficFacility. The app reads
// none of its members, so it carries no data.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
