/*
 * Holds the login token, uid and phone in login_info. saveLoginInfo overwrites them,
 * clearLoginInfo blanks them, and getLoginInfo reads them back. Every write is an update rather
 * than an insert, so both writers rely on a row already being in the table.
 */
package com.welvevio.kqzcdriver.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvevio.kqzcdriver.bean.LoginInfo;
import com.welvevio.kqzcdriver.db.DBManager;

public class LoginInfoDao {

    public static final String TABLE_NAME = "login_info";

    public static final String ID_COLUMN = "id";
    public static final String TOKEN_COLUMN = "token";
    public static final String UID_COLUMN = "uid";
    public static final String PHONE_COLUMN = "phone";

    public void saveLoginInfo(LoginInfo loginInfo) {
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();

        ContentValues values = new ContentValues();
        values.put(TOKEN_COLUMN, loginInfo.token);
        values.put(UID_COLUMN, loginInfo.uid);
        values.put(PHONE_COLUMN, loginInfo.phone);

        // There is no where clause, so every row is updated; on an empty table nothing is saved.
        sqLiteDatabase.update(TABLE_NAME, values, null, null);

        DBManager.getInstance().release();
    }

    public void clearLoginInfo() {
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();

        // Clearing writes empty strings instead of deleting the row. The row stays available for
        // later saves, and getLoginInfo afterwards returns a LoginInfo whose fields are empty
        // rather than null.
        ContentValues values = new ContentValues();
        values.put(TOKEN_COLUMN, "");
        values.put(UID_COLUMN, "");
        values.put(PHONE_COLUMN, "");

        sqLiteDatabase.update(TABLE_NAME, values, null, null);

        DBManager.getInstance().release();
    }

    public LoginInfo getLoginInfo() {
        SQLiteDatabase db = DBManager.getInstance().readableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{TOKEN_COLUMN, UID_COLUMN, PHONE_COLUMN}, null, null, null, null, null);
        LoginInfo result = null;
        // Only the first row is read; null comes back only when the table has no row.
        if (cursor != null && cursor.getCount() > 0
                && cursor.moveToFirst()) {
            result = new LoginInfo();
            result.token = cursor.getString(0);
            result.uid = cursor.getString(1);
            result.phone = cursor.getString(2);
        }
        if (cursor != null)
            cursor.close();
        return result;
    }

}
