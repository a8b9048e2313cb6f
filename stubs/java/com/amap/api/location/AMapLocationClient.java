// Stand-in for the vendor SDK class com.amap.api.location.AMapLocationClient (AMap location): delivers
// the fixes the host's android.location.LocationManager has. startLocation() registers for updates
// from the GPS and/or network providers (per the option's mode, at the option's interval) on the
// main looper and also delivers the newest last-known fix, if any; each android.location.Location is
// handed to the listener as an AMapLocation. stopLocation()/onDestroy() unregister. No fix, nothing
// delivered.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each startLocation first drops any earlier registration and pending last-known delivery, so
 * restarting after setLocationOption never registers twice. Deliveries after stopLocation are
 * dropped by the started check, and a once-location option stops the client before its first fix
 * reaches the listener. Unlike the AMap SDK, which reports a failed fix to the listener with a
 * non-zero error code, this stub stays silent when permission, providers or fixes are missing.
 * City and address come only from the fix's extras, whatever needAddress says, and wifiActiveScan
 * and mockEnable are ignored.
 */
public class AMapLocationClient {

    /** Location extras read into the AMapLocation, when present. */
    static final String EXTRA_CITY_CODE = "cityCode";
    static final String EXTRA_CITY = "city";
    static final String EXTRA_ADDRESS = "address";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    private final Runnable deliverLastKnown = new Runnable() {
        @Override
        public void run() {
            Location last = newestLastKnown();
            if (last != null) {
                deliver(last);
            }
        }
    };

    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final List<String> activeProviders = new ArrayList<>();
    private boolean started;

    public AMapLocationClient(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Takes a copy of the option; a running client restarts with it. */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option.copy() : new AMapLocationClientOption();
        if (started) {
            startLocation();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        unregister();
        started = true;
        LocationManager lm = locationManager();
        if (lm == null) {
            return;
        }
        List<String> available;
        try {
            available = lm.getAllProviders();
        } catch (RuntimeException e) {
            available = new ArrayList<>();
        }
        for (String provider : providersFor(option.getLocationMode())) {
            if (!available.contains(provider)) {
                continue;
            }
            try {
                lm.requestLocationUpdates(provider, option.getInterval(), 0f, providerListener,
                        Looper.getMainLooper());
                activeProviders.add(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: that source delivers nothing.
            }
        }
        mainHandler.post(deliverLastKnown);
    }

    public void stopLocation() {
        unregister();
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void unregister() {
        mainHandler.removeCallbacks(deliverLastKnown);
        if (!activeProviders.isEmpty()) {
            LocationManager lm = locationManager();
            if (lm != null) {
                try {
                    lm.removeUpdates(providerListener);
                } catch (RuntimeException e) {
                    // Nothing registered any more.
                }
            }
            activeProviders.clear();
        }
    }

    private static List<String> providersFor(AMapLocationClientOption.AMapLocationMode mode) {
        List<String> providers = new ArrayList<>();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private Location newestLastKnown() {
        LocationManager lm = locationManager();
        if (lm == null) {
            return null;
        }
        Location newest = null;
        for (String provider : activeProviders) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            } catch (RuntimeException e) {
                // No permission or no such provider.
            }
        }
        return newest;
    }

    private void deliver(Location location) {
        if (!started || location == null) {
            return;
        }
        AMapLocationListener l = listener;
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (l != null) {
            l.onLocationChanged(toAMapLocation(location));
        }
    }

    /** Converts a platform fix into the AMap form: success code, type from the provider, extras. */
    static AMapLocation toAMapLocation(Location location) {
        AMapLocation a = new AMapLocation(location);
        a.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        a.setErrorInfo("success");
        if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            a.setLocationType(AMapLocation.LOCATION_TYPE_WIFI);
            a.setGpsAccuracyStatus(AMapLocation.GPS_ACCURACY_UNKNOWN);
        } else {
            a.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
            a.setGpsAccuracyStatus(AMapLocation.GPS_ACCURACY_GOOD);
        }
        Bundle extras = location.getExtras();
        if (extras != null) {
            a.setCityCode(extras.getString(EXTRA_CITY_CODE, ""));
            a.setCity(extras.getString(EXTRA_CITY, ""));
            a.setAddress(extras.getString(EXTRA_ADDRESS, ""));
        }
        return a;
    }

    private LocationManager locationManager() {
        if (context == null) {
            return null;
        }
        try {
            return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
