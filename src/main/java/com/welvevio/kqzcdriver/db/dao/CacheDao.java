/*
 * Stores string key/value pairs in the cache_info table and reads them back either as simple typed
 * values or as Gson-parsed objects. Writers take the database from DBManager with acquireDatabase
 * and hand it back with release after the last statement. Readers use readableDatabase and only
 * close their cursor. Values are always stored as text, so typed reads parse the string on the way
 * out.
 */
package com.welvevio.kqzcdriver.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvevio.kqzcdriver.db.DBManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class CacheDao {

    public static final String TABLE_NAME = "cache_info";

    public static final String KEY_COLUMN = "key";
    public static final String VALUE_COLUMN = "value";

    public void saveValue(String key, String value) {
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_COLUMN, key);
        values.put(VALUE_COLUMN, value);
        // replace is SQLite's INSERT OR REPLACE: when the row clashes on a unique constraint, such
        // as one on key, the old row is deleted and this one inserted; otherwise the row is simply
        // added.
        sqLiteDatabase.replace(TABLE_NAME, null, values);
        DBManager.getInstance().release();
    }

    public void saveAll(Map<String, String> vals) {
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();
        Set<String> keys = vals.keySet();
        // Each entry gets its own replace with no transaction, so a failure partway leaves the
        // earlier entries saved.
        for (String key : keys) {
            String value = vals.get(key);
            ContentValues values = new ContentValues();
            values.put(KEY_COLUMN, key);
            values.put(VALUE_COLUMN, value);
            sqLiteDatabase.replace(TABLE_NAME, null, values);
        }
        DBManager.getInstance().release();
    }

    public void removeKeys(String... keys) {
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();
        for (String key : keys) {
            // Each key is bound as a parameter; a key with no row deletes nothing.
            sqLiteDatabase.delete(TABLE_NAME, KEY_COLUMN + " = ?", new String[]{key});
        }
        DBManager.getInstance().release();
    }

    /**
     * Reads the cached value for the key, converted to the type of defVal.
     *
     * @param key    cache key
     * @param defVal default value, also selects the result type
     * @return defVal if nothing is cached, null if the value cannot be converted
     */
    public Object getValue(String key, Object defVal) {
        SQLiteDatabase db = DBManager.getInstance().readableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{VALUE_COLUMN}, KEY_COLUMN + " = ?", new String[]{key}, null, null, null);
        String value = null;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            value = cursor.getString(0);
        if (cursor != null)
            cursor.close();

        // A missing row or an empty stored string keeps defVal. Once a non-empty value exists,
        // result starts as null, so a failed parse, a null defVal or a defVal type not listed
        // below all yield null.
        Object result = defVal;
        if (!TextUtils.isEmpty(value)) {
            result = null;
            try {
                // Boolean.valueOf gives true only for "true" in any letter case, so "1" reads as
                // false. Integer.parseInt("3.5") throws, is reported to CrashReport and leaves
                // null.
                if (defVal instanceof String)
                    result = value;

                else if (defVal instanceof Integer)
                    result = Integer.parseInt(value);

                else if (defVal instanceof Boolean)
                    result = Boolean.valueOf(value);

                else if (defVal instanceof Float)
                    result = Float.valueOf(value);

                else if (defVal instanceof Long)
                    result = Long.valueOf(value);

                else if (defVal instanceof Double)
                    result = Double.valueOf(value);

            } catch (Exception ex) {
                CrashReport.postCatchedException(ex);
            }
        }
        return result;
    }

    public <T> T getJson(String key, Type type) {
        SQLiteDatabase db = DBManager.getInstance().readableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{VALUE_COLUMN}, KEY_COLUMN + " = ?", new String[]{key}, null, null, null);
        String value = null;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            value = cursor.getString(0);

        try {
            T result = null;
            if (!TextUtils.isEmpty(value)) {
                // Gson parses the text into the given type; malformed JSON is caught below,
                // reported, and turns into null.
                result = new Gson().fromJson(value, type);
            }
            return result;
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);

        } finally {
            // Closes the cursor on both the normal return and the exception path.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

}
