/*
 * Streams a URL into a .tmp file on a worker thread and posts PROGRESS, FINISHED or FAILED
 * messages to a DownloadHandler. Progress is sent only when the whole percent changes. Cancelling
 * is cooperative: the loop polls the activity's downloadCancelled flag.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to KQDriver/fileName.tmp on external storage, reporting progress through a
 * DownloadHandler of the screen. It stops, and drops the partial file, once the screen's
 * downloadCancelled is set.
 */
class DownloadThread extends Thread {
    private final SuperActivity activity;
    private final String url;
    private final String fileName;
    private final Handler handler;

    DownloadThread(SuperActivity activity, String url, String fileName) {
        this.activity = activity;
        this.url = url;
        this.fileName = fileName;
        // DownloadHandler binds itself to the main looper, so making it on this constructing
        // thread still delivers messages on the main thread.
        this.handler = new DownloadHandler(activity);
    }

    @Override
    public void run() {
        File dir = new File(Environment.getExternalStorageDirectory(), "KQDriver");
        File tmp = new File(dir, fileName + ".tmp");
        HttpURLConnection connection = null;
        try {
            // The result is not checked; if the folder cannot be made, FileOutputStream throws
            // below and the download reports FAILED.
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status outside 200 to 299 fails. For example, 404 / 100 is 4, so it throws.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // -1 when the server sends no length; the percent then stays 0 throughout.
            long total = connection.getContentLength();
            long done = 0;
            // Starting at -1 makes the first chunk send a PROGRESS message even at 0 percent.
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked before each write, so cancelling stops at the next chunk with no
                    // partial file kept and no FINISHED or FAILED message sent.
                    if (activity.downloadCancelled) {
                        out.close();
                        tmp.delete();
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // The long arithmetic avoids int overflow on large files; 4096 of 8192 bytes
                    // gives 50.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // With a known length this sends at most 101 progress messages, one per
                    // percent value.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        handler.obtainMessage(DownloadHandler.PROGRESS, percent, 0).sendToTarget();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Sent only after both streams close without error; the data is still under its .tmp
            // name.
            handler.obtainMessage(DownloadHandler.FINISHED, fileName).sendToTarget();
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure, a malformed URL included, removes the partial file
            // before FAILED is sent.
            tmp.delete();
            handler.sendEmptyMessage(DownloadHandler.FAILED);
        } finally {
            if (connection != null) {
                // Runs on every path, the cancel return included.
                connection.disconnect();
            }
        }
    }
}
