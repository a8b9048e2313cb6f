// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// AppInitializer is the app's small key/value store: String preferences kept in one private
// SharedPreferences file. All writers store the same way under different names (init, writePref,
// putString, savePreference); readPref gives "" for a key never written; clearAppData empties it.
package com.lyuzhuo.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppInitializer {

    private static final String PREFS_NAME = "lyuzhuo_app_prefs";

    private AppInitializer() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void store(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /** The stored value, or "" when the key was never written. */
    public static String readPref(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void writePref(Context context, String key, String value) {
        store(context, key, value);
    }

    /** Stores a first-run marker, e.g. init(ctx, "0.1", "true") once the guide has been seen. */
    public static void init(Context context, String key, String value) {
        store(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        store(context, key, value);
    }

    public static void savePreference(Context context, String key, String value) {
        store(context, key, value);
    }

    /** Removes every value this store holds (saved login, first-run marker, switches). */
    public static void clearAppData(Context context) {
        prefs(context).edit().clear().commit();
    }
}
