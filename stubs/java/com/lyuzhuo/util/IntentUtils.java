// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// IntentUtils builds the Intent that opens a local file in whatever app handles its type, the type
// taken from the file extension (for example .pdf, .doc, .apk), "*/*" when unknown.
package com.lyuzhuo.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class IntentUtils {

    private IntentUtils() {
    }

    /**
     * ACTION_VIEW on a file:// Uri. On Android 7+ an app targeting API 24 or higher must share
     * files through a FileProvider instead; this app targets 26 and would get
     * FileUriExposedException from startActivity.
     */
    public static Intent createOpenFileIntent(String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), mimeTypeOf(file.getName()));
        return intent;
    }

    static String mimeTypeOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            String ext = name.substring(dot + 1).toLowerCase(Locale.US);
            if (ext.equals("apk")) {
                return "application/vnd.android.package-archive";
            }
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }
}
