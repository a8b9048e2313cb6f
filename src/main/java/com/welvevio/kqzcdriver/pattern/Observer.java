package com.welvevio.kqzcdriver.pattern;

import com.amap.api.location.AMapLocation;

/**
 * Receives the location fixes that MainActivity hands on to the observers registered with
 * MainActivity.addObserver. A null fix stands for a failed one.
 */
public interface Observer {

    void onLocationChanged(AMapLocation aMapLocation);
}
