// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// LibraryManager is set up once from Application.onCreate with init(Context). It keeps the
// application context, which ImageLoader needs for its disk cache and FileUtils for cached files.
package com.lyuzhuo.util;

import android.content.Context;

import java.io.File;

public class LibraryManager {

    private static final LibraryManager INSTANCE = new LibraryManager();

    private volatile Context appContext;

    private LibraryManager() {
    }

    public static LibraryManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context and prepares the image cache folder. */
    public void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File images = imageCacheDir();
        if (images != null && !images.isDirectory()) {
            images.mkdirs();
        }
    }

    /** The application context, or null before init. */
    Context context() {
        return appContext;
    }

    /** Folder of downloaded images, or null before init. */
    File imageCacheDir() {
        Context c = appContext;
        return c == null ? null : new File(c.getCacheDir(), "images");
    }
}
