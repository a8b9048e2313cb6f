// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// ImageLoader fetches pictures (avatars, banners) by URL. load/loadBitmap return the bitmap at once
// when it is in memory; otherwise they return null, fetch it on a worker thread (from the disk
// cache set up by LibraryManager, or from the network) and hand it to the ImageCallback on the
// main thread, where the caller puts it into its ImageView.
package com.lyuzhuo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {

    /** Receives a picture that was not in memory, on the main thread, once it has loaded. */
    public interface ImageCallback {
        /** bitmap is never null; url is the string given to load/loadBitmap. */
        void imageLoaded(Bitmap bitmap, String url);
    }

    /** Longest side a picture is decoded at; larger pictures are subsampled. */
    private static final int MAX_SIDE = 2048;

    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };

    private static final Map<String, List<ImageCallback>> PENDING = new HashMap<String, List<ImageCallback>>();

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader() {
    }

    /** Same as loadBitmap. */
    public Bitmap load(String url, ImageCallback callback) {
        return loadBitmap(url, callback);
    }

    /**
     * The picture at url (http/https, file:// or an absolute file path) if it is in memory;
     * otherwise null, and the picture goes to callback once fetched. A picture that cannot be
     * fetched never reaches the callback, so the caller's placeholder stays.
     */
    public Bitmap loadBitmap(final String url, ImageCallback callback) {
        if (url == null || url.length() == 0) {
            return null;
        }
        Bitmap cached = MEMORY.get(url);
        if (cached != null) {
            return cached;
        }
        synchronized (PENDING) {
            List<ImageCallback> waiting = PENDING.get(url);
            if (waiting != null) {
                // Already being fetched: this callback is answered with the same picture.
                if (callback != null) {
                    waiting.add(callback);
                }
                return null;
            }
            waiting = new ArrayList<ImageCallback>();
            if (callback != null) {
                waiting.add(callback);
            }
            PENDING.put(url, waiting);
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = fetch(url);
                } catch (IOException e) {
                    bitmap = null;
                } catch (RuntimeException e) {
                    bitmap = null;
                } catch (OutOfMemoryError e) {
                    bitmap = null;
                }
                if (bitmap != null) {
                    MEMORY.put(url, bitmap);
                }
                deliver(url, bitmap);
            }
        });
        return null;
    }

    /** Empties the memory cache and deletes the downloaded pictures. */
    static void clearCaches() {
        MEMORY.evictAll();
        File dir = LibraryManager.getInstance().imageCacheDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private void deliver(final String url, final Bitmap bitmap) {
        final List<ImageCallback> waiting;
        synchronized (PENDING) {
            waiting = PENDING.remove(url);
        }
        if (bitmap == null || waiting == null || waiting.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ImageCallback cb : waiting) {
                    cb.imageLoaded(bitmap, url);
                }
            }
        });
    }

    private static Bitmap fetch(String url) throws IOException {
        String lower = url.toLowerCase(java.util.Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            File cacheFile = diskFile(url);
            if (cacheFile != null && cacheFile.isFile()) {
                Bitmap b = decodeFile(cacheFile);
                if (b != null) {
                    return b;
                }
                cacheFile.delete();
            }
            return download(url, cacheFile);
        }
        if (lower.startsWith("file://")) {
            return decodeFile(new File(url.substring(7)));
        }
        if (url.startsWith("/")) {
            return decodeFile(new File(url));
        }
        // A relative path or bare file name names no place to fetch from.
        return null;
    }

    private static Bitmap download(String url, File cacheFile) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                if (cacheFile == null) {
                    return BitmapFactory.decodeStream(in);
                }
                File tmp = new File(cacheFile.getPath() + ".tmp");
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                if (!tmp.renameTo(cacheFile)) {
                    Bitmap b = decodeFile(tmp);
                    tmp.delete();
                    return b;
                }
                return decodeFile(cacheFile);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Bitmap decodeFile(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeStream(file, bounds);
        int sample = 1;
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decodeStream(file, options);
    }

    private static Bitmap decodeStream(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Where the picture from url is kept on disk, or null before LibraryManager.init. */
    private static File diskFile(String url) {
        File dir = LibraryManager.getInstance().imageCacheDir();
        if (dir == null) {
            return null;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, md5(url));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
