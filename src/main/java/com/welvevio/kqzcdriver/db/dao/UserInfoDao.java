/*
 * Stores the user profile in user_info. saveUserInfo writes the non-empty fields of a UserInfo,
 * getUserInfo reads them back, and clearUserInfo deletes all rows. Writes use DBManager's
 * acquireDatabase/release pair, and reads use readableDatabase.
 */
package com.welvevio.kqzcdriver.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welvevio.kqzcdriver.bean.UserInfo;
import com.welvevio.kqzcdriver.db.DBManager;

public class UserInfoDao {

    public static final String TABLE_NAME = "user_info";

    public static final String ID_COLUMN = "id";
    public static final String NAME_COLUMN = "name";
    public static final String GENDER_COLUMN = "gender";
    public static final String BIRTHDAY_COLUMN = "birthday";
    public static final String AVATAR_COLUMN = "avatar";
    public static final String LEVEL_COLUMN = "level";
    public static final String NO_COLUMN = "no";
    public static final String QR_COLUMN = "qr";
    public static final String INVITE_CODE_COLUMN = "invite_code";

    public void saveUserInfo(UserInfo userInfo) {
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();
        ContentValues values = new ContentValues();
        // id is fixed at 0, so every save targets the same row id; when id is the key, replace
        // overwrites that row instead of adding another.
        values.put(ID_COLUMN, 0);
        // Empty or null fields are left out of values. Because replace removes the clashing row
        // before inserting, a left-out column takes its default rather than keeping its previous
        // value.
        if (!TextUtils.isEmpty(userInfo.name))
            values.put(NAME_COLUMN, userInfo.name);
        if (!TextUtils.isEmpty(userInfo.gender))
            values.put(GENDER_COLUMN, userInfo.gender);
        if (!TextUtils.isEmpty(userInfo.birthday))
            values.put(BIRTHDAY_COLUMN, userInfo.birthday);
        if (!TextUtils.isEmpty(userInfo.avatar))
            values.put(AVATAR_COLUMN, userInfo.avatar);
        if (!TextUtils.isEmpty(userInfo.level))
            values.put(LEVEL_COLUMN, userInfo.level);
        if (!TextUtils.isEmpty(userInfo.no))
            values.put(NO_COLUMN, userInfo.no);
        if (!TextUtils.isEmpty(userInfo.qr))
            values.put(QR_COLUMN, userInfo.qr);
        if (!TextUtils.isEmpty(userInfo.invite_code))
            values.put(INVITE_CODE_COLUMN, userInfo.invite_code);
        sqLiteDatabase.replace(TABLE_NAME, null, values);
        DBManager.getInstance().release();
    }

    public UserInfo getUserInfo() {
        SQLiteDatabase db = DBManager.getInstance().readableDatabase();
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{NAME_COLUMN, GENDER_COLUMN, BIRTHDAY_COLUMN, AVATAR_COLUMN, LEVEL_COLUMN
                        , NO_COLUMN, QR_COLUMN, INVITE_CODE_COLUMN},
                null, null, null, null, null);
        UserInfo result = null;
        // Only the first row is read.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = new UserInfo();
            result.name = cursor.getString(0);
            result.gender = cursor.getString(1);
            result.birthday = cursor.getString(2);
            result.avatar = cursor.getString(3);
            result.level = cursor.getString(4);
            result.no = cursor.getString(5);
            result.qr = cursor.getString(6);
            result.invite_code = cursor.getString(7);
        }
        // A row whose name is empty or null counts as no profile, so the method returns null. For
        // example, a row saved from a UserInfo with only avatar set reads back as null.
        if (result != null) {
            if (TextUtils.isEmpty(result.name)) {
                result = null;
            }
        }
        if (cursor != null)
            cursor.close();
        return result;
    }

    public void clearUserInfo() {
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();
        // Deleting every row makes the next getUserInfo return null until saveUserInfo runs again.
        sqLiteDatabase.delete(TABLE_NAME, null, null);
        DBManager.getInstance().release();
    }

}
