package com.welvevio.kqzcdriver.activity.myself;

import android.location.GpsStatus;

/**
 * Any change of the GPS status updates the signal state and the number of satellites.
 */
class GpsStatusListener implements GpsStatus.Listener {
    private final GPSInfoActivity activity;

    GpsStatusListener(GPSInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        activity.updateSatelliteInfo();
    }
}
