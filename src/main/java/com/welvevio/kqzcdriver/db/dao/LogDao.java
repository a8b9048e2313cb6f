/*
 * Buffers log entries in log_info. insertLogs appends a batch, getLogs reads every stored entry
 * back, and clearLogs empties the table. Writes go through DBManager's acquireDatabase/release
 * pair and reads through readableDatabase.
 */
package com.welvevio.kqzcdriver.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvevio.kqzcdriver.bean.LogBean;
import com.welvevio.kqzcdriver.db.DBManager;

import java.util.ArrayList;
import java.util.List;

public class LogDao {

    public static final String TABLE_NAME = "log_info";

    public static final String ID_COLUMN = "id";
    public static final String TAG_COLUMN = "tag";
    public static final String MSG_COLUMN = "msg";
    public static final String TIME_COLUMN = "time";

    public void insertLogs(List<LogBean> logBeans) {
        // A null or empty list returns before the database is acquired, so there is nothing to
        // release.
        if (logBeans == null || logBeans.isEmpty())
            return;

        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();
        for (LogBean logBean : logBeans) {
            ContentValues values = new ContentValues();
            values.put(TAG_COLUMN, logBean.tag);
            values.put(MSG_COLUMN, logBean.msg);
            values.put(TIME_COLUMN, logBean.time);

            // Each entry is a separate insert without a transaction. id is not supplied here, so
            // its value comes from the table definition.
            sqLiteDatabase.insert(TABLE_NAME, null, values);
        }

        DBManager.getInstance().release();
    }

    public List<LogBean> getLogs() {
        SQLiteDatabase db = DBManager.getInstance().readableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{TAG_COLUMN, MSG_COLUMN, TIME_COLUMN},
                null, null, null, null, null);
        List<LogBean> result = null;
        // An empty table yields null, not an empty list, so callers must check for null. No sort
        // order is given, so rows come back in whatever order the query returns.
        if (cursor != null && cursor.getCount() > 0) {
            result = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LogBean logBean = new LogBean();
                logBean.tag = cursor.getString(0);
                logBean.msg = cursor.getString(1);
                logBean.time = cursor.getLong(2);
                result.add(logBean);

                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return result;
    }

    public void clearLogs() {
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();
        // A null where clause deletes all rows.
        sqLiteDatabase.delete(TABLE_NAME, null, null);
        DBManager.getInstance().release();

    }


}
