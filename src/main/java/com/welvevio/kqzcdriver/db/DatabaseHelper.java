package com.welvevio.kqzcdriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvevio.kqzcdriver.db.dao.CacheDao;
import com.welvevio.kqzcdriver.db.dao.CarPositionInfoDao;
import com.welvevio.kqzcdriver.db.dao.LogDao;
import com.welvevio.kqzcdriver.db.dao.LoginInfoDao;
import com.welvevio.kqzcdriver.db.dao.TracePointDao;
import com.welvevio.kqzcdriver.db.dao.UserInfoDao;

/**
 * The app database, file cache.db in the app's database folder (LogManager copies that file for
 * log export). Tables and columns are the ones the DAOs in db/dao read and write.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cache.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Rollback journal instead of write-ahead logging, so every committed row is in cache.db
        // itself and a plain copy of that one file (LogManager) is complete.
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is unique, so CacheDao's replace() overwrites a key's value.
        db.execSQL("CREATE TABLE " + CacheDao.TABLE_NAME + " ("
                + CacheDao.KEY_COLUMN + " TEXT PRIMARY KEY NOT NULL, "
                + CacheDao.VALUE_COLUMN + " TEXT)");

        // One row only; LoginInfoDao updates it and never inserts.
        db.execSQL("CREATE TABLE " + LoginInfoDao.TABLE_NAME + " ("
                + LoginInfoDao.ID_COLUMN + " INTEGER PRIMARY KEY, "
                + LoginInfoDao.TOKEN_COLUMN + " TEXT, "
                + LoginInfoDao.UID_COLUMN + " TEXT, "
                + LoginInfoDao.PHONE_COLUMN + " TEXT)");
        ContentValues login = new ContentValues();
        login.put(LoginInfoDao.ID_COLUMN, 0);
        login.put(LoginInfoDao.TOKEN_COLUMN, "");
        login.put(LoginInfoDao.UID_COLUMN, "");
        login.put(LoginInfoDao.PHONE_COLUMN, "");
        db.insert(LoginInfoDao.TABLE_NAME, null, login);

        // UserInfoDao always writes id 0, so replace() keeps a single row.
        db.execSQL("CREATE TABLE " + UserInfoDao.TABLE_NAME + " ("
                + UserInfoDao.ID_COLUMN + " INTEGER PRIMARY KEY, "
                + UserInfoDao.NAME_COLUMN + " TEXT, "
                + UserInfoDao.GENDER_COLUMN + " TEXT, "
                + UserInfoDao.BIRTHDAY_COLUMN + " TEXT, "
                + UserInfoDao.AVATAR_COLUMN + " TEXT, "
                + UserInfoDao.LEVEL_COLUMN + " TEXT, "
                + UserInfoDao.NO_COLUMN + " TEXT, "
                + UserInfoDao.QR_COLUMN + " TEXT, "
                + UserInfoDao.INVITE_CODE_COLUMN + " TEXT)");

        // accuracy must have REAL affinity: getPointsByAccuracy binds its bound as text, which is
        // then compared as a number.
        db.execSQL("CREATE TABLE " + TracePointDao.TABLE_NAME + " ("
                + TracePointDao.ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TracePointDao.ORDER_ID_COLUMN + " TEXT, "
                + TracePointDao.LAT_COLUMN + " REAL, "
                + TracePointDao.LNG_COLUMN + " REAL, "
                + TracePointDao.TIME_COLUMN + " INTEGER, "
                + TracePointDao.SPEED_COLUMN + " REAL, "
                + TracePointDao.BEARING_COLUMN + " REAL, "
                + TracePointDao.ACCURACY_COLUMN + " REAL, "
                + TracePointDao.MATCH_STATUS_COLUMN + " INTEGER, "
                + TracePointDao.MATCH_NAVI_PATH_COLUMN + " INTEGER, "
                + TracePointDao.LOCATION_TYPE_COLUMN + " INTEGER, "
                + TracePointDao.GPS_ACCURACY_COLUMN + " INTEGER)");
        db.execSQL("CREATE INDEX trace_point_order_id ON " + TracePointDao.TABLE_NAME
                + " (" + TracePointDao.ORDER_ID_COLUMN + ")");

        db.execSQL("CREATE TABLE " + LogDao.TABLE_NAME + " ("
                + LogDao.ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LogDao.TAG_COLUMN + " TEXT, "
                + LogDao.MSG_COLUMN + " TEXT, "
                + LogDao.TIME_COLUMN + " INTEGER)");

        // One row only; CarPositionInfoDao updates it and never inserts.
        db.execSQL("CREATE TABLE " + CarPositionInfoDao.TABLE_NAME + " ("
                + CarPositionInfoDao.ID_COLUMN + " INTEGER PRIMARY KEY, "
                + CarPositionInfoDao.LAT_COLUMN + " REAL, "
                + CarPositionInfoDao.LNG_COLUMN + " REAL, "
                + CarPositionInfoDao.SPEED_COLUMN + " REAL, "
                + CarPositionInfoDao.ANGLE_COLUMN + " REAL, "
                + CarPositionInfoDao.CITYCODE_COLUMN + " TEXT)");
        ContentValues position = new ContentValues();
        position.put(CarPositionInfoDao.ID_COLUMN, 0);
        position.put(CarPositionInfoDao.LAT_COLUMN, 0.0);
        position.put(CarPositionInfoDao.LNG_COLUMN, 0.0);
        position.put(CarPositionInfoDao.SPEED_COLUMN, 0f);
        position.put(CarPositionInfoDao.ANGLE_COLUMN, 0f);
        db.insert(CarPositionInfoDao.TABLE_NAME, null, position);
    }

    /**
     * Everything stored is a cache or comes from the server again, so an upgrade starts over
     * with empty tables (the user has to log in again).
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAll(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAll(db);
        onCreate(db);
    }

    private void dropAll(SQLiteDatabase db) {
        String[] tables = {CacheDao.TABLE_NAME, LoginInfoDao.TABLE_NAME, UserInfoDao.TABLE_NAME,
                TracePointDao.TABLE_NAME, LogDao.TABLE_NAME, CarPositionInfoDao.TABLE_NAME};
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }
}
