/*
 * Keeps the last accepted car position and the current city code. updatePosition filters positions
 * by a coordinate box, stamps the accepted one with the current time and records the same moment
 * in AppCacheManager.lastLocationTime. The city code is mirrored into CacheManager and read back
 * lazily.
 */
package com.welvevio.kqzcdriver.manage;

import android.text.TextUtils;

import com.welvevio.kqzcdriver.bean.CarPositionInfo;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.StringUtils;

public class CarPositionManager {

    private static volatile CarPositionManager instance = null;
    private static CarPositionInfo lastPosition;
    private long lastLogTime=0;

    private CarPositionManager() {
    }

    public static CarPositionManager getInstance() {
        if (instance == null) {
            synchronized (CarPositionManager.class) {
                if (instance == null) {
                    instance = new CarPositionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Positions outside latitude 3–54 or longitude 73–135 are logged and dropped; for example
     * 39.9, 116.4 is kept while longitude 140 is rejected. An accepted object is stored as it is,
     * and its time field is overwritten with the current millis.
     */
    public void updatePosition(CarPositionInfo CarPositionInfo) {
        synchronized (instance){
            if(CarPositionInfo.lat > 54  ||
                    CarPositionInfo.lat < 3 ||
                    CarPositionInfo.lng > 135 ||
                    CarPositionInfo.lng < 73)
            {
                LogUtils.logError("error location",CarPositionInfo.toString(),true);
            }else {
                //每60s记录一次位置日志
                if (System.currentTimeMillis()-lastLogTime>60*1000){
                    LogUtils.logError("location_info",CarPositionInfo.toString()+ StringUtils.getDateFormatForyyyyMMddHHmmss(System.currentTimeMillis()));
                    lastLogTime=System.currentTimeMillis();
                }
                AppCacheManager.lastLocationTime=System.currentTimeMillis();
                CarPositionManager.lastPosition = CarPositionInfo;
                CarPositionManager.lastPosition.time=System.currentTimeMillis();
            }
        }
    }

    /**
     * Returns null until the first accepted update.
     */
    public CarPositionInfo getPosition() {
        synchronized (instance){
            return lastPosition;
        }
    }

    /**
     * Reads the "last_location" entry of the store, independent of lastPosition.
     */
    public CarPositionInfo loadLastPosition() {
        return CacheManager.getInstance().getObject("last_location", CarPositionInfo.class);
    }

    private static String cityCode="";
    private static final Object cityCodeLock = new Object();

    public void setCityCode(String cityCode) {
        synchronized (cityCodeLock){
            // Writes to the store only when the code changes, not on every call.
            if (TextUtils.isEmpty(CarPositionManager.cityCode) || !CarPositionManager.cityCode.equals(cityCode)) {
                CarPositionManager.cityCode = cityCode;
                CacheManager.getInstance().putString("cityCode", cityCode);
            }
        }
    }

    public static String currentCityCode;

    /**
     * Never returns null or empty: it loads from the store with "empty" as the default and also
     * turns an empty stored value into "empty".
     */
    public String getCityCode() {
        synchronized (cityCodeLock){
            if (TextUtils.isEmpty(cityCode)) {
                cityCode = (String) CacheManager.getInstance().get("cityCode", "empty");
            }
            if (TextUtils.isEmpty(cityCode)) {
                cityCode = "empty";
            }
            return cityCode;
        }
    }

    @Override
    public String toString() {
        // Formats as "lat:lng:cityCode"; getCityCode may read the store.
        return lastPosition==null?
                "CarPositionInfo is null":lastPosition.lat+":"+lastPosition.lng+":"+getCityCode();
    }
}
