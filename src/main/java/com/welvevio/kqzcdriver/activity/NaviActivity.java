/*
 * Runs in-car route guidance on the AMap navigation engine to the end point passed in the intent,
 * and from the start point if one is given. onCreate gets the navigation object, starts GPS,
 * registers this activity and the TTSController as listeners, and sets up the AMapNaviView.
 * onResume either requests a drive route or, when a path already exists, restarts guidance.
 * Results and progress arrive through the listener callbacks, and only a few of them act: route
 * failures retry or show a toast, parallel-road changes show a toast, and cancel or back closes
 * the screen. onPause and onDestroy pass the lifecycle on to the map view, and onDestroy also
 * stops guidance and unregisters both listeners.
 */
package com.welvevio.kqzcdriver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.TTSController;

import java.util.ArrayList;
import java.util.List;

public class NaviActivity extends Activity implements AMapNaviListener, AMapNaviViewListener {
    protected NaviLatLng startPoint = new NaviLatLng(34.758469, 113.809597);
    protected NaviLatLng endPoint = new NaviLatLng(34.7647, 113.753335);
    //定义起点
    protected final List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
    //定义终点
    protected final List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
    /***途径点，可不设置*/
    protected List<NaviLatLng> wayPoints;


    protected AMapNavi aMapNavi;
    protected AMapNaviView naviView;
    protected TTSController ttsController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The voice controller is added below as a second navigation listener, so it receives the
        // same navigation events as this activity.
        ttsController = TTSController.getInstance(MyApplication.getAppContext());
        setContentView(R.layout.activity_navi);

        LogUtils.logError("t", "" + MyApplication.orderState);
        // The navigation object is obtained with the application context rather than this
        // activity; the listeners added below are removed again in onDestroy.
        aMapNavi = AMapNavi.getInstance(getApplicationContext());

        aMapNavi.startGPS();
        //添加监听
        aMapNavi.addAMapNaviListener(this);
        aMapNavi.addAMapNaviListener(ttsController);

        //设置模拟导航速度
        aMapNavi.setEmulatorNaviSpeed(140);
        // The caller must supply the NaviLatLng extra "end"; "start" may be left out, and then the
        // route starts from the car's own GPS position.
        NaviLatLng start = getIntent().getParcelableExtra("start");
        if (start != null) {
            startList.add(start);
        }
        endList.add((NaviLatLng) getIntent().getParcelableExtra("end"));

        naviView = (AMapNaviView) findViewById(R.id.navi_view);
        // naviView.onCreate has to run here, before onResume calls naviView.onResume, and it
        // receives the saved state for the map view.
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);


        LogUtils.logError("t", "" + MyApplication.orderState);
    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        LogUtils.logError("NaviActivity", aMapNaviLocation.getBearing()+":" +aMapNaviLocation.getTime());
    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArriveDestination(NaviStaticInfo naviStaticInfo) {

    }

    @Override
    public void onArriveDestination(AMapNaviStaticInfo aMapNaviStaticInfo) {

    }

    @Override
    public void onCalculateRouteSuccess() {
        LogUtils.logError("NaviActivity", "onCalculateRouteSuccess");

    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        LogUtils.logError("NaviActivity", "onCalculateRouteFailure:"+errorCode);
        // Code -1 retries with the strategy last set in onResume (0 if strategyConvert has always
        // thrown). Codes 2, 4 and 15 show the same network-check toast, 10, 11 and 12 show a
        // no-road toast, and any other code is only logged.
        switch (errorCode) {
            case -1:
                aMapNavi.reCalculateRoute(strategy);
                break;
            case 2:
                Toast.makeText(this,
                        "请检查网络是否通畅，稍候再试", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this,
                        "请检查网络是否通畅，稍候再试", Toast.LENGTH_SHORT).show();
                break;
            case 15:
                Toast.makeText(this,
                        "请检查网络是否通畅，稍候再试", Toast.LENGTH_SHORT).show();
                break;
            case 10:
            case 11:
            case 12:
                Toast.makeText(this,
                        "没有可行道路", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviCancel() {
        // Cancel in the navigation view closes the screen, and onDestroy then stops guidance.
        finish();
    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onLockMap(boolean b) {

    }

    @Override
    public void onNaviViewLoaded() {

    }



    /**
     * Route strategy shared by onResume's route request and the -1 retry in
     * onCalculateRouteFailure; it stays 0 until strategyConvert succeeds.
     */
    private int strategy = 0;
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume (), 实现地图生命周期管理
        naviView.onResume();
        // With no path yet, a fresh route is requested and its outcome comes back in
        // onCalculateRouteSuccess or onCalculateRouteFailure. With a path, guidance is stopped and
        // started again, so coming back to the screen restarts it rather than resuming it.
        if (aMapNavi.getNaviPath() == null) {
            try {
                strategy = aMapNavi.strategyConvert(true, false, false, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //驾车需要开始位置参数
            if (startList.isEmpty()) {
                // startList is empty only when the intent had no "start", and then the overload
                // without a start list is used.
                aMapNavi.calculateDriveRoute(endList, wayPoints, strategy);
            } else {
                aMapNavi.calculateDriveRoute(startList, endList, wayPoints, strategy);
            }
        } else {
            //已有路径时重新开始导航，1 为GPS导航模式
            aMapNavi.stopNavi();
            aMapNavi.startNavi(1);
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause (), 实现地图生命周期管理
        naviView.onPause();
        // Voice prompts stop whenever the screen leaves the foreground.
        ttsController.stopSpeaking();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        naviView.onDestroy();
        // Stopping guidance and removing both listeners mirrors onCreate, so this activity and its
        // voice controller stop receiving events through these registrations.
        aMapNavi.stopNavi();
        aMapNavi.removeAMapNaviListener(this);
        aMapNavi.removeAMapNaviListener(ttsController);


    }

    @Override
    public boolean onNaviBackClick() {
        // Back in the navigation view does the same as cancel: it finishes the screen, then
        // returns true.
        finish();
        return true;
    }

    @Override
    @Deprecated
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        LogUtils.logError("NaviActivity", "自车方向："+naviInfo.getDirection());

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ints) {

    }

    @Override
    public void notifyParallelRoad(int i) {
        // Values 0, 1 and 2 each show their own toast about the main or side road; any other value
        // does nothing.
        if (i == 0) {
            Toast.makeText(this, "当前在主辅路过渡", Toast.LENGTH_SHORT).show();
        } else if (i == 1) {
            Toast.makeText(this, "当前在主路", Toast.LENGTH_SHORT).show();
        } else if (i == 2) {
            Toast.makeText(this, "当前在辅路", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }
}
