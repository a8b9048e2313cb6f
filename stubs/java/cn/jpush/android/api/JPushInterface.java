// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface: keeps the push state in memory
// (initialised, debug mode, registration id, alias and tags) and, in place of the push server,
// offers deliverCustomMessage(...) which broadcasts a custom message to the app's own package with
// the action and extras the SDK uses, so the app's receiver handles it as a real push.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    /** Result code the stand-in gives setAliasAndTags before init(...). */
    public static final int ERROR_NOT_INITIALIZED = 6001;

    private static final AtomicLong MSG_IDS = new AtomicLong(System.currentTimeMillis());
    private static Context appContext;
    private static boolean debugMode;
    private static String registrationId = "";
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    private JPushInterface() {
    }

    public static synchronized void init(Context context) {
        if (context == null) return;
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
        }
    }

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized boolean isDebugMode() {
        return debugMode;
    }

    /** The id given at init, "" before. */
    public static synchronized String getRegistrationID(Context context) {
        return registrationId;
    }

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized Set<String> getTags() {
        return tags;
    }

    /**
     * Sets the alias (null keeps the current one) and the tags (null keeps the current ones) and
     * answers on the main thread: 0 with the stored values, or ERROR_NOT_INITIALIZED before init.
     */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
                                       final TagAliasCallback callback) {
        final int code;
        final String resultAlias;
        final Set<String> resultTags;
        synchronized (JPushInterface.class) {
            if (appContext == null) {
                code = ERROR_NOT_INITIALIZED;
            } else {
                code = 0;
                if (newAlias != null) alias = newAlias;
                if (newTags != null) tags = Collections.unmodifiableSet(new LinkedHashSet<>(newTags));
            }
            resultAlias = code == 0 ? alias : newAlias;
            resultTags = code == 0 ? tags : newTags;
        }
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, resultAlias, resultTags);
            }
        });
    }

    /**
     * Delivers a custom (pass-through) message as the SDK does: the broadcast ACTION_MESSAGE_RECEIVED
     * to the app's package with EXTRA_MESSAGE, EXTRA_EXTRA and EXTRA_MSG_ID. Nothing is sent before
     * init(...); returns whether the broadcast went out.
     */
    public static boolean deliverCustomMessage(Context context, String message, String extras) {
        Context ctx;
        synchronized (JPushInterface.class) {
            ctx = appContext;
        }
        if (ctx == null) return false;
        if (context == null) context = ctx;
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extras == null ? "{}" : extras);
        intent.putExtra(EXTRA_MSG_ID, String.valueOf(MSG_IDS.incrementAndGet()));
        context.sendBroadcast(intent);
        return true;
    }
}
