/*
 * Reads device identity, Android build fields, the active connection's kind and whether location
 * providers are on, each method asking Build or a system service directly with no state shared
 * between calls. getDeviceId prefers the IMEI and falls back to ANDROID_ID, while getNetworkType
 * turns the active connection into a text label and folds mobile subtypes into generation names. A
 * system service that comes back null gives a fallback answer ("NONE" or false) instead of an
 * exception.
 */
package com.welvevio.kqzcdriver.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device and system information.
 */
public class SystemUtils {

    /**
     * Android version, such as "9".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Phone model, such as "MI 8".
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * Same as getSystemModel.
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Brand, such as "Xiaomi".
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * The IMEI while READ_PHONE_STATE is granted and the system still hands it out (before
     * Android 10). Otherwise the ANDROID_ID. "" when neither is available.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String deviceId = null;
        // SDK 29 is Android 10; below it the IMEI is read only while READ_PHONE_STATE is granted,
        // otherwise this step is skipped.
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
            } catch (Exception e) {
                // SecurityException on devices that restrict it further.
                deviceId = null;
            }
        }
        // Catches every way the IMEI can be missing: the read was skipped, it threw, or the device
        // returned null or "" (such as a device without telephony). In each case ANDROID_ID is
        // used instead.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // ANDROID_ID can itself be null, so callers get "" rather than null.
        return deviceId == null ? "" : deviceId;
    }

    /**
     * "NONE", "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (unknown mobile generation) or the type
     * name of another connection, such as "ETHERNET".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // A null type name gives "OTHER". toUpperCase uses the default locale.
            return info.getTypeName() == null ? "OTHER" : info.getTypeName().toUpperCase();
        }
        // Subtype is read only for mobile connections, which is why Wi-Fi and other types return
        // above. For example, HSPAP is grouped as "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, cellular service carried over a WLAN, is reported as "4G".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // NETWORK_TYPE_UNKNOWN and any subtype not listed above end here.
            default:
                return "MOBILE";
        }
    }

    /**
     * Whether the GPS location provider is switched on.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Whether location is switched on at all: GPS or network location.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // Short-circuits, so the network provider is queried only when GPS is off.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
