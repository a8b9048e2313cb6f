/*
 * Copies each location fix into the GPS info list and refreshes it; the other three
 * LocationListener callbacks are empty.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Shows each new fix's longitude and latitude, and the satellites then in view.
 */
class GpsLocationListener implements LocationListener {
    private final GPSInfoActivity activity;

    GpsLocationListener(GPSInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Slots 2 and 3 of infoValues hold longitude and latitude as text.
        activity.infoValues[2] = String.valueOf(location.getLongitude());
        activity.infoValues[3] = String.valueOf(location.getLatitude());
        // Called only after both writes, so the list redraws with the new pair together.
        activity.adapter.notifyDataSetChanged();
        activity.updateSatelliteInfo();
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
}
