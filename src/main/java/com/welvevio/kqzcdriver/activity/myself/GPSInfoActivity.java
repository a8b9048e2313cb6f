/*
 * Shows live GPS status in a four-row list: signal state, satellite count, longitude and latitude.
 * onCreate binds the title and list, then picks the best enabled provider for a fine-accuracy,
 * no-cost, low-power Criteria. If location permission is held, it registers GpsLocationListener
 * for position updates and GpsStatusListener for status changes. updateSatelliteInfo writes into
 * infoValues, the array given to GpsInfoAdapter, and notifies the adapter. onDestroy unregisters
 * both listeners.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.GpsInfoAdapter;

import java.util.Iterator;

/**
 * 更多GPS信息界面
 */
public class GPSInfoActivity extends SuperActivity {
    /**
     * Passed to the adapter as its selected row; it stays 0 in this class.
     */
    private int selectedIndex = 0;
    private ListView listView;
    private LocationManager locationManager;
    private Location lastLocation;
    private LocationListener locationListener = new GpsLocationListener(this);
    GpsInfoAdapter adapter;
    /**
     * Row values, aligned by index with the labels in hideKeyboard: 0 is signal, 1 is satellites,
     * 2 is longitude and 3 is latitude.
     */
    String[] infoValues;

    /**
     * 监视GPS状态的变化
     */
    GpsStatus.Listener gpsStatusListener = new GpsStatusListener(this);

    /**
     * 注册定位监听
     */
    private void initScreenMetrics() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        //根据Criteria获取最佳位置提供者（如：GPS、Wifi）
        try {
            // Passing true limits the choice to enabled providers. Any exception while choosing
            // the provider or registering listeners is caught and ignored, and the list then gets
            // no updates.
            String bestProvider = locationManager.getBestProvider(
                    onDownloadFailed(), true);
            //检查定位权限
            if (Build.VERSION.SDK_INT >= 23
                    && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showToast("请开启定位权限");
            } else {
                lastLocation = locationManager.getLastKnownLocation(bestProvider);
                // The status listener is registered together with position updates, at most every
                // 3000 ms or after 10 m of movement.
                locationManager.addGpsStatusListener(gpsStatusListener);
                //请求位置更新：最短间隔3秒，最小距离10米
                locationManager.requestLocationUpdates(bestProvider, 3000, 10,
                        locationListener);
            }
        } catch (Exception e) {
        }

    }

    //初始化Criteria
    private Criteria onDownloadFailed() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置为最大精度
        criteria.setSpeedRequired(false);// 不要求速度信息
        criteria.setCostAllowed(false);// 不允许产生资费
        criteria.setBearingRequired(false);// 不要求方位信息
        criteria.setAltitudeRequired(false);// 不要求海拔信息
        criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗
        return criteria;
    }

    private void showErrorOrDefault() {
        initBackButton();// 显示返回键
        showTitleRes(R.string.moreGPSInfo);
    }

    /**
     * 初始化GPS信息列表
     */
    private void hideKeyboard() {
        listView = (ListView) findViewById(R.id.listViewContent);
        String[] itemTexts = new String[]{"信号状态:", "卫星数量:", "经度:", "纬度:"};
        infoValues = new String[itemTexts.length];
        adapter = new GpsInfoAdapter(this, itemTexts, infoValues, selectedIndex);
        listView.setAdapter(adapter);
    }

    /**
     * 更新卫星数量
     */
    final void updateSatelliteInfo() {
        // If reading the status fails, the exception is ignored and the rows keep their earlier
        // values.
        try {
            // Passing null makes the manager allocate a new GpsStatus snapshot.
            GpsStatus gpsStatus = locationManager.getGpsStatus(null);
            int satelliteCount = 0;
            //获取最大的卫星数
            int maxSatellites = gpsStatus.getMaxSatellites();
            //遍历所有卫星
            Iterator<GpsSatellite> iterator = gpsStatus.getSatellites()
                    .iterator();
            // Counting stops once satelliteCount exceeds maxSatellites. For example, with a
            // maximum of 2 and five satellites listed, the loop ends at 3.
            while ((iterator.hasNext()) && (satelliteCount <= maxSatellites)) {
                iterator.next();
                ++satelliteCount;
            }
            // Reaching this line means the status was read, so the signal row is set to available.
            infoValues[0] = "可用";
            infoValues[1] = satelliteCount + "颗";
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    public void initViews() {
        showErrorOrDefault();
        hideKeyboard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpsinfo);
        initViews();
        initScreenMetrics(); //注册定位监听
    }

    @Override
    public void onDestroy() {
        try {
            //在界面退出时将LocationManager的监听删除掉，保证资源的释放
            if (locationManager != null) {
                // Both listeners are removed before super.onDestroy so that no callbacks arrive
                // after the activity has finished.
                locationManager.removeUpdates(locationListener);
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }

            locationListener = null;
            locationManager = null;
        } catch (Exception e) {

        }

        super.onDestroy();
    }

}
