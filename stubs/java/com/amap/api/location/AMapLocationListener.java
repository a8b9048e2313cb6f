// Stand-in for the vendor SDK interface com.amap.api.location.AMapLocationListener (AMap location):
// receives each fix delivered by an AMapLocationClient, on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
