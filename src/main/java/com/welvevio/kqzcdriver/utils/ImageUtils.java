package com.welvevio.kqzcdriver.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Picking, taking and cropping photos, and finding the file behind an image Uri.
 * <p>
 * Results come back to onActivityResult with these request codes: 16 picked from the gallery
 * (the Uri is in the result's data), 17 taken with the camera (the Uri takePhoto returned), 18
 * cropped (the Uri cropImage returned). Photos and crops are written to
 * FolderManager.getImageFolder().
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    private static final int REQUEST_PICK = 16;
    private static final int REQUEST_CAMERA = 17;
    private static final int REQUEST_CROP = 18;

    /**
     * Longest side loadBitmap decodes to.
     */
    private static final int MAX_DECODE_SIZE = 1280;

    /**
     * Output Uris handed out by takePhoto and cropImage, mapped to their files, so getPathFromUri
     * also resolves them when they are FileProvider content Uris.
     */
    private static final Map<String, String> outputFiles = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Opens the gallery; the result comes with request code 16.
     */
    public static void openAlbum(Activity activity) {
        startForResult(activity, null, createPickIntent(), REQUEST_PICK);
    }

    /**
     * Same as openAlbum.
     */
    public static void pickImage(Activity activity) {
        startForResult(activity, null, createPickIntent(), REQUEST_PICK);
    }

    /**
     * Opens the gallery for fragment; the result comes with request code 16.
     */
    public static void pickImage(Fragment fragment) {
        startForResult(fragment.getActivity(), fragment, createPickIntent(), REQUEST_PICK);
    }

    /**
     * Same as pickImage(Fragment).
     */
    public static void pickPhoto(Fragment fragment) {
        pickImage(fragment);
    }

    /**
     * Opens the camera for fragment, writing the photo to a new file in the image folder. The
     * result comes with request code 17 and carries no data, so keep the returned Uri.
     *
     * @return where the photo goes, or null when the file could not be prepared or no camera app
     * is installed
     */
    public static Uri takePhoto(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "未找到相机", Toast.LENGTH_SHORT).show();
            return null;
        }
        Uri output = createOutputUri(activity, newImageFile("IMG_"));
        if (output == null) {
            Toast.makeText(activity, "无法创建图片文件", Toast.LENGTH_SHORT).show();
            return null;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        grantToHandlers(activity, intent, output);
        return startForResult(activity, fragment, intent, REQUEST_CAMERA) ? output : null;
    }

    /**
     * Crops source to outputX x outputY pixels (same aspect ratio) with the system crop screen,
     * writing the result to a new file in the image folder. The result comes with request code 18;
     * keep the returned Uri. Where no crop screen exists the image is centre-cropped here and the
     * result is still delivered to fragment.onActivityResult with code 18.
     *
     * @return where the cropped image goes, or null when the file could not be prepared
     */
    public static Uri cropImage(final Fragment fragment, Uri source, int outputX, int outputY) {
        Activity activity = fragment.getActivity();
        if (activity == null || source == null) {
            return null;
        }
        File outputFile = newImageFile("CROP_");

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        List<ResolveInfo> croppers = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (croppers == null || croppers.isEmpty()) {
            final Uri output = Uri.fromFile(outputFile);
            if (!cropLocally(activity, source, outputFile, outputX, outputY)) {
                Toast.makeText(activity, "裁剪图片失败", Toast.LENGTH_SHORT).show();
                return null;
            }
            outputFiles.put(output.toString(), outputFile.getAbsolutePath());
            // Posted, so the caller has stored the returned Uri before its result handler runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (fragment.isAdded()) {
                        fragment.onActivityResult(REQUEST_CROP, Activity.RESULT_OK, new Intent().setData(output));
                    }
                }
            });
            return output;
        }

        Uri output = createOutputUri(activity, outputFile);
        if (output == null) {
            Toast.makeText(activity, "无法创建图片文件", Toast.LENGTH_SHORT).show();
            return null;
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        grantToHandlers(activity, intent, output);
        return startForResult(activity, fragment, intent, REQUEST_CROP) ? output : null;
    }

    /**
     * The file path of a file:// Uri, or of a Uri returned by takePhoto or cropImage. Null for
     * any other Uri; use one of the Context variants for those.
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return outputFiles.get(uri.toString());
    }

    /**
     * Same as getPathFromUri.
     */
    public static String getImagePath(Uri uri) {
        return getPathFromUri(uri);
    }

    /**
     * The file behind any image Uri: a file:// Uri, a Uri handed out here, a document from the
     * system picker (external storage, downloads, media), or a media store entry. When no
     * readable file is behind it (another app's provider, or storage the app cannot read
     * directly), the image is copied into the image folder and that copy's path returned.
     * Null when the image cannot be read at all.
     */
    public static String queryPathFromUri(Uri uri, Context context) {
        if (uri == null || context == null) {
            return null;
        }
        String path = getPathFromUri(uri);
        if (TextUtils.isEmpty(path) && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = findFilePath(context, uri);
            if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
                path = copyToImageFolder(context, uri);
            }
        }
        return TextUtils.isEmpty(path) ? null : path;
    }

    /**
     * Same as queryPathFromUri.
     */
    public static String queryImagePath(Context context, Uri uri) {
        return queryPathFromUri(uri, context);
    }

    /**
     * Same as queryPathFromUri.
     */
    public static String getImagePathFromContent(Uri uri, Context context) {
        return queryPathFromUri(uri, context);
    }

    /**
     * Same as queryPathFromUri.
     */
    public static String resolveImagePath(Uri uri, Context context) {
        return queryPathFromUri(uri, context);
    }

    /**
     * Decodes the image file, scaled down by a power of two so its longest side is at most 1280
     * pixels. Null when path is empty or the file is not a decodable image.
     */
    public static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, MAX_DECODE_SIZE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Intent createPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * Starts for a result from fragment when given, else from activity. False when nothing can
     * handle the intent or the system refuses it.
     */
    private static boolean startForResult(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
            if (activity != null) {
                Toast.makeText(activity, "未找到可用的应用", Toast.LENGTH_SHORT).show();
            }
        } catch (RuntimeException e) {
            // A file:// Uri refused on Android 7 and later, or a SecurityException.
            Log.e(TAG, "cannot start " + intent, e);
        }
        return false;
    }

    /**
     * A new, not yet existing file in the image folder, such as IMG_20240101_120000_123.jpg.
     */
    private static File newImageFile(String prefix) {
        FolderManager.createImageFolder();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
        return new File(FolderManager.getImageFolder(), prefix + stamp + ".jpg");
    }

    /**
     * A Uri another app (camera, crop screen) can write file through: the app's FileProvider
     * when declared, a file:// Uri before Android 7, else a new media store entry (whose file
     * is then found through the media store, not at file).
     */
    private static Uri createOutputUri(Context context, File file) {
        Uri uri = FileUtil.getShareableUri(context, file);
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                Log.e(TAG, "cannot create a media store entry", e);
                return null;
            }
        }
        outputFiles.put(uri.toString(), file.getAbsolutePath());
        return uri;
    }

    /**
     * Lets every app that can handle intent read and write uri. The intent flags alone do not
     * cover EXTRA_OUTPUT on every Android version.
     */
    private static void grantToHandlers(Context context, Intent intent, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return;
        }
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (handlers == null) {
            return;
        }
        for (ResolveInfo info : handlers) {
            try {
                context.grantUriPermission(info.activityInfo.packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (SecurityException e) {
                Log.e(TAG, "cannot grant " + uri, e);
            }
        }
    }

    /**
     * The file path a content Uri stands for, or null.
     */
    private static String findFilePath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/Camera/x.jpg"
                String[] split = docId.split(":", 2);
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // "image:1234"
                String[] split = docId.split(":", 2);
                if (split.length == 2) {
                    return queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
                return null;
            }
            return null;
        }
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            // Providers without a _data column, or without permission to read it.
            Log.w(TAG, "no file path for " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the Uri's content to a new file in the image folder. Null on failure.
     */
    private static String copyToImageFolder(Context context, Uri uri) {
        File file = newImageFile("COPY_");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "cannot copy " + uri, e);
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Centre-crops source to the aspect ratio of width:height, scales it to width x height and
     * writes it to output as JPEG. Honours the EXIF orientation of camera photos.
     */
    private static boolean cropLocally(Context context, Uri source, File output, int width, int height) {
        String path = queryPathFromUri(source, context);
        Bitmap bitmap = null;
        Bitmap cropped = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return false;
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, Math.max(width, height) * 2);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return false;
            }
            int degrees = exifRotation(path);

            int srcW = bitmap.getWidth();
            int srcH = bitmap.getHeight();
            // The crop box in the stored (unrotated) image has the rotated target's aspect.
            float aspect = (degrees == 90 || degrees == 270) ? (float) height / width : (float) width / height;
            int cropW = srcW;
            int cropH = Math.round(srcW / aspect);
            if (cropH > srcH) {
                cropH = srcH;
                cropW = Math.round(srcH * aspect);
            }
            Matrix matrix = new Matrix();
            if (degrees != 0) {
                matrix.postRotate(degrees);
            }
            boolean sideways = degrees == 90 || degrees == 270;
            float scale = (float) width / (sideways ? cropH : cropW);
            matrix.postScale(scale, scale);
            cropped = Bitmap.createBitmap(bitmap, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH, matrix, true);

            OutputStream out = new FileOutputStream(output);
            try {
                return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                closeQuietly(out);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot crop " + source, e);
            return false;
        } finally {
            if (cropped != null && cropped != bitmap) {
                cropped.recycle();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    private static int exifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The smallest power of two with max(width, height) / sample <= maxSize.
     */
    private static int sampleSize(int width, int height, int maxSize) {
        int sample = 1;
        int longest = Math.max(width, height);
        while (maxSize > 0 && longest / sample > maxSize) {
            sample *= 2;
        }
        return sample;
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
