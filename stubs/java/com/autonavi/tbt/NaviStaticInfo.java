// Stand-in for the vendor SDK class com.autonavi.tbt.NaviStaticInfo (AMap navigation, TBT engine):
// the trip summary passed to AMapNaviListener.onArriveDestination(NaviStaticInfo). The app reads none
// of its members, so it carries no data.
package com.autonavi.tbt;

public class NaviStaticInfo {
}
