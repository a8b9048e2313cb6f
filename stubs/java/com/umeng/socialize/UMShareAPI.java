// Stand-in for UMeng share's com.umeng.socialize.UMShareAPI: the share singleton; it keeps the
// context and counts the activity results forwarded to it; release() drops them.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private Context context;
    private int forwardedResults;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        Context app = context == null ? null
                : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
        if (instance == null) instance = new UMShareAPI(app);
        else if (instance.context == null) instance.context = app;
        return instance;
    }

    /** A share started here never returns through an activity result; the call is only counted. */
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        forwardedResults++;
    }

    public synchronized int forwardedResultCount() {
        return forwardedResults;
    }

    public synchronized void release() {
        forwardedResults = 0;
    }
}
