package com.welvevio.kqzcdriver.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught exception handler. Writes each crash to a .log file in the crash folder, then
 * hands the exception on to the handler that was the default when this one was created (on
 * Android the platform's, which ends the process; Bugly, installed later, hands on to this
 * one). StartActivity reports and deletes the .log files on the next start.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashExceptionHandler";

    private final Context context;
    private final String crashDir;
    private final Thread.UncaughtExceptionHandler previousHandler;

    /**
     * @param context  any context; only the application context is kept
     * @param crashDir folder the .log files go to, created when missing
     */
    public CrashExceptionHandler(Context context, String crashDir) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.crashDir = crashDir;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Never hand on to ourselves, which would loop.
        this.previousHandler = current instanceof CrashExceptionHandler ? null : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashLog(thread, ex);
        } catch (Throwable t) {
            // Writing the log must never hide the original crash.
            Log.e(TAG, "saving crash log failed", t);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        } else {
            // Only on a plain JVM (on Android a default handler always exists): do what the JVM
            // does without a handler and print the trace; the thread then ends.
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace();
        }
    }

    private void saveCrashLog(Thread thread, Throwable ex) throws Exception {
        File folder = new File(crashDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        long now = System.currentTimeMillis();
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date(now));
        File file = new File(folder, "crash-" + stamp + "-" + now % 1000 + ".log");

        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        PrintWriter pw = new PrintWriter(writer);
        try {
            pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now)));
            pw.println("thread: " + thread.getName());
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                pw.println("version: " + info.versionName + " (" + info.versionCode + ")");
            } catch (Exception e) {
                pw.println("version: unknown");
            }
            pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL);
            pw.println("android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
            pw.println();
            ex.printStackTrace(pw);
            pw.flush();
        } finally {
            pw.close();
        }
    }
}
