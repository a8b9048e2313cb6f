package com.welvevio.kqzcdriver.utils;

import android.content.Context;
import android.os.Environment;

import com.welvevio.kqzcdriver.app.MyApplication;

import java.io.File;

/**
 * The app's working folders. They live under the app's external files dir
 * (Android/data/<package>/files), or its internal files dir when external storage is not
 * available, so no storage permission is needed. Every getter creates its folder, so listFiles()
 * on the result does not return null for a missing folder.
 */
public class FolderManager {

    private static final String CRASH = "crash";
    private static final String TRACE = "trace";
    private static final String LOG = "log";
    private static final String DOWNLOAD = "download";
    private static final String IMAGE = "image";
    private static final String EXCEPTION = "exception";

    /**
     * Creates the app's root folder.
     */
    public static void createAppFolder() {
        mkdirs(getAppFolder());
    }

    /**
     * Creates the image folder.
     */
    public static void createImageFolder() {
        mkdirs(new File(getAppFolder(), IMAGE));
    }

    /**
     * Crash reports written by CrashExceptionHandler, one .log file each.
     */
    public static File getCrashFolder() {
        return folder(CRASH);
    }

    /**
     * Path of the crash folder.
     */
    public static String getCrashLogDir() {
        return getCrashFolder().getAbsolutePath();
    }

    /**
     * Exception reports waiting to be uploaded.
     */
    public static File getExceptionFolder() {
        return folder(EXCEPTION);
    }

    /**
     * Trace JSON files of orders, named "<orderId>.json".
     */
    public static File getTraceFolder() {
        return folder(TRACE);
    }

    /**
     * Copies of the log database made for export and upload.
     */
    public static String getLogDir() {
        return folder(LOG).getAbsolutePath();
    }

    /**
     * Downloaded files, such as the update APK. It is on external storage when that is mounted,
     * where DownloadManager can write.
     */
    public static String getDownloadFolder() {
        return folder(DOWNLOAD).getAbsolutePath();
    }

    /**
     * Same folder as getDownloadFolder.
     */
    public static String getDownloadDir() {
        return getDownloadFolder();
    }

    /**
     * Photos taken or cropped for upload, and their compressed copies.
     */
    public static String getImageFolder() {
        return folder(IMAGE).getAbsolutePath();
    }

    /**
     * Same folder as getImageFolder.
     */
    public static String getImageDir() {
        return getImageFolder();
    }

    /**
     * Same folder as getImageFolder.
     */
    public static String getImageCacheDir() {
        return getImageFolder();
    }

    /**
     * Target folder of image compression: the image folder.
     */
    public static String getCompressFolder() {
        return getImageFolder();
    }

    private static File folder(String name) {
        File folder = new File(getAppFolder(), name);
        mkdirs(folder);
        return folder;
    }

    /**
     * The external files dir, else the internal files dir. Before the application has started
     * (no context yet) it falls back to a KQDriver folder on the external storage root.
     */
    private static File getAppFolder() {
        Context context = MyApplication.getAppContext();
        File root = null;
        if (context != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                root = context.getExternalFilesDir(null);
            }
            if (root == null) {
                root = context.getFilesDir();
            }
        }
        if (root == null) {
            root = new File(Environment.getExternalStorageDirectory(), "KQDriver");
        }
        return root;
    }

    private static void mkdirs(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }
}
