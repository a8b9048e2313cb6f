package com.welvevio.kqzcdriver.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welvevio.kqzcdriver.app.MyApplication;

import java.io.File;

/**
 * Device helpers. The methods without a Context argument use the application context.
 */
public class TDevice {

    private static final String TAG = "TDevice";

    /**
     * getNetworkType results.
     */
    private static final int NETTYPE_NONE = 0;
    private static final int NETTYPE_WIFI = 1;
    private static final int NETTYPE_MOBILE = 2;
    private static final int NETTYPE_OTHER = 3;

    /**
     * Screen width in pixels.
     */
    public static float getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static float getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the status bar in pixels, or 0 when the system does not say.
     */
    public static int getStatusBarHeight() {
        Context context = MyApplication.getAppContext();
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * versionCode of the installed app, 0 if unknown.
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * versionName of the installed app, "" if unknown.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Manufacturer, product and hardware names, such as "Xiaomi,dipper,qcom".
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + "," + Build.PRODUCT + "," + Build.HARDWARE;
    }

    /**
     * Push tag naming this app version on Android, such as "android_71". Only letters, digits
     * and '_', which push tags accept.
     */
    public static String getDeviceTag() {
        return "android_" + getVersionCode();
    }

    /**
     * 0 without a connection, 1 Wi-Fi, 2 mobile data, 3 any other connection.
     */
    public static int getNetworkType() {
        Context context = MyApplication.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETTYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETTYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETTYPE_MOBILE;
            default:
                return NETTYPE_OTHER;
        }
    }

    /**
     * Hides the soft keyboard shown for the window view belongs to. A null view is ignored.
     */
    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses editText and shows the soft keyboard for it.
     */
    public static void showSoftKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Calls the number straight away while CALL_PHONE is granted; otherwise opens the dialer with
     * the number filled in.
     */
    public static void callPhone(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNumber.trim()));
        startActivity(context, intent);
    }

    /**
     * Opens the dialer with the number filled in; the user places the call. This is also the way
     * to reach emergency numbers, which ACTION_CALL refuses.
     */
    public static void dialPhone(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.trim())));
    }

    /**
     * Opens the system installer for apkFile. From Android 7 the manifest must declare the
     * FileProvider "<package>.fileprovider" covering the download folder (see FileUtil).
     */
    public static void installApk(Context context, File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtil.getShareableUri(context, apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
        } catch (RuntimeException e) {
            // SecurityException for ACTION_CALL, or a file:// Uri refused on Android 7 and later.
            Log.e(TAG, "cannot start " + intent, e);
        }
    }

    private static DisplayMetrics getDisplayMetrics() {
        return MyApplication.getAppContext().getResources().getDisplayMetrics();
    }

    private static PackageInfo getPackageInfo() {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
