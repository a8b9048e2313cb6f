// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// FileUtils gathers the small file, URL, device and phone helpers of the old screens: file names
// from URLs, the external-storage checks used before downloading, cache keys for ImageLoader,
// opening URLs and files, dialling, reading a raw resource, and the device/app description.
package com.lyuzhuo.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * The last path segment of a URL or path, without query or fragment: "http://h/a/b.pdf?x=1"
     * gives "b.pdf". "" when there is none (null, or a URL ending in '/').
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String s = url.trim();
        int cut = s.length();
        int q = s.indexOf('?');
        if (q >= 0) {
            cut = q;
        }
        int h = s.indexOf('#');
        if (h >= 0 && h < cut) {
            cut = h;
        }
        s = s.substring(0, cut);
        int slash = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        String name = s.substring(slash + 1);
        if (slash < 0 && name.contains(":")) {
            // "http:" alone, or another bare scheme, names no file.
            return "";
        }
        return name;
    }

    /** True when external storage is mounted read/write. */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when external storage holds dir/name, dir being relative to its root, e.g. "/KQDriver/". */
    public static boolean exists(String dir, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), dir == null ? "" : dir);
        return new File(folder, name).isFile();
    }

    /**
     * Opens a file when there is no external storage: the copy in the app's cache folder when one
     * is there, otherwise the URL itself in a browser.
     */
    public static void openCachedFile(Context context, String url) {
        String name = getFileName(url);
        if (name.length() > 0) {
            File cached = new File(context.getCacheDir(), name);
            if (cached.isFile()) {
                start(context, IntentUtils.createOpenFileIntent(cached.getAbsolutePath()));
                return;
            }
        }
        openUrl(context, url);
    }

    /** The key ImageLoader caches an image under: the URL itself, cleaned as by toUrl. */
    public static String getCacheName(String url) {
        return toUrl(url);
    }

    /** Same as getCacheName: the cleaned URL, which ImageLoader and openFile both accept. */
    public static String getCachePath(String url) {
        return toUrl(url);
    }

    /** The device, e.g. "Xiaomi MI 6; Android 9 (28)". */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")";
    }

    /**
     * The app's version name, e.g. "2.1.0"; "" if unknown. Its callers store the result in
     * KQDriverApplication.deviceId and show it as the version ("当前版本:V" + deviceId).
     */
    public static String getDeviceId(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A URL as the server sent it, trimmed; "" for null or the text "null". Spaces become %20. */
    public static String toUrl(String url) {
        if (url == null) {
            return "";
        }
        String s = url.trim();
        if (s.equalsIgnoreCase("null")) {
            return "";
        }
        return s.replace(" ", "%20");
    }

    /** toUrl, plus "http://" in front of an address that has no scheme, for WebView.loadUrl. */
    public static String normalizeUrl(String url) {
        String s = toUrl(url);
        if (s.length() == 0) {
            return s;
        }
        if (s.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*")) {
            return s;
        }
        if (s.startsWith("//")) {
            return "http:" + s;
        }
        return "http://" + s;
    }

    /** Opens the URL in the browser; does nothing for an empty URL or when no app can open it. */
    public static void openUrl(Context context, String url) {
        String s = normalizeUrl(url);
        if (s.length() == 0) {
            return;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
    }

    /** Opens the dialler with the number filled in; the user places the call. */
    public static void dial(Context context, String phone) {
        if (phone == null || phone.trim().length() == 0) {
            return;
        }
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
    }

    /**
     * Calls the number directly when the app holds CALL_PHONE, otherwise opens the dialler with
     * it filled in.
     */
    public static void callPhone(Context context, String phone) {
        if (phone == null || phone.trim().length() == 0) {
            return;
        }
        boolean granted = context.checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        Uri uri = Uri.parse("tel:" + phone.trim());
        if (granted) {
            try {
                context.startActivity(withNewTask(context, new Intent(Intent.ACTION_CALL, uri)));
                return;
            } catch (SecurityException e) {
                // Revoked between the check and the call: fall back to the dialler.
            } catch (ActivityNotFoundException e) {
                // No phone app for ACTION_CALL: fall back to the dialler.
            }
        }
        start(context, new Intent(Intent.ACTION_DIAL, uri));
    }

    /** The raw resource as UTF-8 text, or "" if it cannot be read. */
    public static String readRawFile(Context context, int rawRes) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawRes);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } catch (RuntimeException e) {
            // Resources.NotFoundException
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static Intent withNewTask(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(withNewTask(context, intent));
        } catch (ActivityNotFoundException e) {
            // Nothing on the device handles it; the old screens ignore this case.
        }
    }
}
