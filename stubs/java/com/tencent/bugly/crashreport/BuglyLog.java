// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.BuglyLog: writes each line to
// android.util.Log and keeps the most recent lines in memory, up to the cache size in bytes.
package com.tencent.bugly.crashreport;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class BuglyLog {
    private static final ArrayDeque<String> lines = new ArrayDeque<>();
    private static int cacheBytes = 10 * 1024;
    private static int usedBytes;

    private BuglyLog() {
    }

    public static synchronized void setCache(int bytes) {
        cacheBytes = Math.max(0, bytes);
        trim();
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
        keep("V", tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        keep("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        keep("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        keep("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        keep("E", tag, msg);
    }

    /** The cached lines, oldest first ("E/tag: msg"). */
    public static synchronized List<String> cachedLines() {
        // Bugly's own BuglyLog has no such method; this stub adds it so its in-memory cache can be
        // read back.
        return new ArrayList<>(lines);
    }

    private static synchronized void keep(String level, String tag, String msg) {
        String line = level + "/" + tag + ": " + msg;
        lines.addLast(line);
        usedBytes += line.length() * 2;
        trim();
    }

    private static void trim() {
        while (usedBytes > cacheBytes && !lines.isEmpty()) {
            usedBytes -= lines.removeFirst().length() * 2;
        }
    }
}
