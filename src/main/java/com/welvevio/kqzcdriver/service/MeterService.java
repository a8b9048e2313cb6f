package com.welvevio.kqzcdriver.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.model.MeterData;

/**
 * The meter of the order in service, started by MainServiceOrderContent2Activity when the trip
 * starts and stopped when it ends. Every second it writes the time since the start into
 * KQDriverApplication.orderState.seconds; every location fix adds the straight distance from the
 * previous fix to orderState.meters. Time and distance already on the meter when it starts are
 * kept, so a restarted meter goes on from them.
 */
public class MeterService extends Service implements AMapLocationListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private KQDriverApplication app;
    /** elapsedRealtime at which the meter would have shown 0 seconds. */
    private long zeroAt;
    private double travelled;
    private Location lastFix;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            app.orderState.seconds = (int) ((SystemClock.elapsedRealtime() - zeroAt) / 1000);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        app = (KQDriverApplication) getApplication();
        if (app.orderState == null) {
            app.orderState = new MeterData();
        }
        zeroAt = SystemClock.elapsedRealtime() - app.orderState.seconds * 1000L;
        travelled = app.orderState.meters;
        app.startLocation(this);
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        if (lastFix != null) {
            travelled += lastFix.distanceTo(location);
            app.orderState.meters = (int) travelled;
        }
        lastFix = new Location(location);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        if (app.locationClient != null) {
            app.locationClient.onDestroy();
            app.locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
