package com.welvevio.kqzcdriver.utils;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Reads the whole stream as UTF-8 text and closes it. Returns null if reading fails, so the
     * caller only has to check for empty text.
     */
    public static String readStream(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Copies src over dest, creating dest's folder when needed.
     *
     * @throws IOException when src cannot be read or dest cannot be written
     */
    public static void copyFile(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("cannot create folder " + parent);
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * The extension of the file name in path, lower-cased and without the dot, such as "jpg" for
     * "/a/b/IMG_1.JPG". Returns "" when there is none. Used as the subtype of "image/...".
     */
    public static String getExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase();
    }

    /**
     * Same as getExtension.
     */
    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    /**
     * A Uri another app may be given for file. Uses the app's FileProvider
     * (authority "<package>.fileprovider") when the manifest declares one. Without it, a file://
     * Uri, which Android 7 and later refuse to pass to other apps.
     */
    static Uri getShareableUri(Context context, File file) {
        String authority = context.getPackageName() + ".fileprovider";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ProviderInfo provider = context.getPackageManager().resolveContentProvider(authority, 0);
            if (provider != null) {
                try {
                    return FileProvider.getUriForFile(context, authority, file);
                } catch (IllegalArgumentException e) {
                    // The provider's paths do not cover this file.
                    e.printStackTrace();
                }
            }
        }
        return Uri.fromFile(file);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
