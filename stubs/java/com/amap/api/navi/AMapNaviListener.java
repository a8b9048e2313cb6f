// Stand-in for the vendor SDK interface com.amap.api.navi.AMapNaviListener (AMap navigation): the
// callbacks of the navigation engine (AMapNavi), delivered on the main thread. The app's listeners
// come from two SDK generations and each overrides a different subset, so every callback the app
// overrides is declared here as a no-op default method; an implementer overrides only what it needs.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;

public interface AMapNaviListener {

    /** The engine could not start. */
    default void onInitNaviFailure() {
    }

    /** The engine is ready; sent to each listener after it is added. */
    default void onInitNaviSuccess() {
    }

    /** Guidance started; the argument is the navigation type passed to startNavi. */
    default void onStartNavi(int naviType) {
    }

    default void onTrafficStatusUpdate() {
    }

    /** A fix from the engine (GPS or emulated). */
    default void onLocationChange(AMapNaviLocation location) {
    }

    default void onGetNavigationText(int type, String text) {
    }

    default void onGetNavigationText(String text) {
    }

    /** The emulated drive ended. */
    default void onEndEmulatorNavi() {
    }

    default void onArriveDestination() {
    }

    default void onArriveDestination(NaviStaticInfo info) {
    }

    default void onArriveDestination(AMapNaviStaticInfo info) {
    }

    /** A route was computed; read it with AMapNavi.getNaviPath(). */
    default void onCalculateRouteSuccess() {
    }

    /** A route was computed; the argument holds its route id(s). */
    default void onCalculateRouteSuccess(int[] routeIds) {
    }

    default void onCalculateMultipleRoutesSuccess(int[] routeIds) {
    }

    /** No route; the argument is the error code. */
    default void onCalculateRouteFailure(int errorCode) {
    }

    default void onReCalculateRouteForYaw() {
    }

    default void onReCalculateRouteForTrafficJam() {
    }

    /** A way point was passed; the argument is its index. */
    default void onArrivedWayPoint(int index) {
    }

    default void onGpsOpenStatus(boolean enabled) {
    }

    default void onNaviInfoUpdated(AMapNaviInfo info) {
    }

    /** Guidance progress: what is left of the route. */
    default void onNaviInfoUpdate(NaviInfo info) {
    }

    default void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
    }

    default void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
    }

    default void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
    }

    default void showCross(AMapNaviCross cross) {
    }

    default void hideCross() {
    }

    default void showModeCross(AMapModelCross cross) {
    }

    default void hideModeCross() {
    }

    default void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackground, byte[] laneRecommended) {
    }

    default void hideLaneInfo() {
    }

    default void notifyParallelRoad(int type) {
    }

    default void updateAimlessModeStatistics(AimLessModeStat stat) {
    }

    default void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
    }

    default void updateCameraInfo(AMapNaviCameraInfo[] infos) {
    }

    default void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) {
    }

    default void onPlayRing(int type) {
    }
}
