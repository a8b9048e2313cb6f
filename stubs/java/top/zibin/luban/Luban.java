// Stand-in for Luban's top.zibin.luban.Luban: compresses photos for upload with android.graphics.
// A file smaller than ignoreBy KB is handed back as it is; a larger one is decoded with a
// power-of-two sample size so its longer side is at most 1280 px, turned upright by its EXIF
// orientation, and written as a JPEG of quality 60 into the target directory. Work runs on a
// background thread; the listener is called on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Luban {
    /** Longest side of a compressed image, in pixels. */
    public static final int MAX_SIDE = 1280;
    /** JPEG quality of a compressed image. */
    public static final int QUALITY = 60;

    private static final AtomicInteger SEQ = new AtomicInteger();

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreByKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Files below this size in KB are not compressed. */
        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            this.targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Compresses each loaded file in the background, reporting each to the listener. */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final List<String> todo = new ArrayList<>(paths);
            final OnCompressListener l = listener;
            final File dir = outputDir();
            final long ignoreBytes = ignoreByKb * 1024L;
            for (final String path : todo) {
                if (l != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onStart();
                        }
                    });
                }
                // Each file gets its own thread here, so files compress in parallel and onSuccess
                // or onError can arrive in any order. All onStart calls are also posted before any
                // work begins. Luban runs the files one after another on AsyncTask's serial
                // executor, posting onStart just before each file's compression.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final File out = compress(path, dir, ignoreBytes);
                            if (l != null) {
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        l.onSuccess(out);
                                    }
                                });
                            }
                        } catch (final Throwable e) {
                            if (l != null) {
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        l.onError(e);
                                    }
                                });
                            }
                        }
                    }
                }, "luban-compress").start();
            }
        }

        private File outputDir() {
            if (!TextUtils.isEmpty(targetDir)) return new File(targetDir);
            File cache = context == null ? null : context.getCacheDir();
            return cache == null ? null : new File(cache, "luban_disk_cache");
        }
    }

    static File compress(String path, File dir, long ignoreBytes) throws IOException {
        if (TextUtils.isEmpty(path)) throw new IOException("no image path");
        File source = new File(path);
        if (!source.isFile()) throw new IOException("image not found: " + path);
        if (source.length() < ignoreBytes) return source;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + path);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longer / sample > MAX_SIDE) sample *= 2;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) throw new IOException("cannot decode: " + path);
        bitmap = upright(bitmap, path);

        if (dir == null) throw new IOException("no target directory");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File out = new File(dir, System.currentTimeMillis() + "_" + SEQ.incrementAndGet() + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                throw new IOException("cannot encode " + out);
            }
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out;
    }

    private static Bitmap upright(Bitmap bitmap, String path) {
        int degrees;
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException | RuntimeException e) {
            degrees = 0;
        }
        if (degrees == 0) return bitmap;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (turned != bitmap) bitmap.recycle();
        return turned;
    }
}
