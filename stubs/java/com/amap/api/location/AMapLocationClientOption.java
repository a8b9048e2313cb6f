// Stand-in for the vendor SDK class com.amap.api.location.AMapLocationClientOption (AMap location):
// the settings of a location client. The mode picks the Android providers used and the interval is
// the update interval requested from them; the other settings are plain state.
package com.amap.api.location;

public class AMapLocationClientOption {

    /** Which sources a client listens to. */
    public enum AMapLocationMode {
        /** Satellite and network fixes. (The misspelling is the name the app uses.) */
        Hight_Accuracy,
        /** Network fixes only. */
        Battery_Saving,
        /** Satellite fixes only. */
        Device_Sensors
    }

    /** What the fixes are for; recorded only. */
    public enum AMapLocationPurpose {
        SignIn,
        Transport,
        Sport
    }

    /** Update interval used when none is set, in milliseconds. */
    public static final long DEFAULT_INTERVAL_MS = 2000L;

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private AMapLocationPurpose locationPurpose;
    private long interval = DEFAULT_INTERVAL_MS;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean wifiActiveScan = true;
    private boolean mockEnable;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        if (mode != null) {
            this.locationMode = mode;
        }
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) {
        this.locationPurpose = purpose;
        return this;
    }

    public AMapLocationPurpose getLocationPurpose() {
        return locationPurpose;
    }

    /** Update interval in milliseconds; values below 1000 are raised to 1000. */
    public AMapLocationClientOption setInterval(long intervalMs) {
        this.interval = Math.max(1000L, intervalMs);
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    /** When true the client delivers one fix and then stops. */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
        return this;
    }

    public boolean isWifiActiveScan() {
        return wifiActiveScan;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    AMapLocationClientOption copy() {
        AMapLocationClientOption c = new AMapLocationClientOption();
        c.locationMode = locationMode;
        c.locationPurpose = locationPurpose;
        c.interval = interval;
        c.needAddress = needAddress;
        c.onceLocation = onceLocation;
        c.wifiActiveScan = wifiActiveScan;
        c.mockEnable = mockEnable;
        return c;
    }
}
