/*
 * Keeps the car's position in car_position_info. updatePosition overwrites the stored lat, lng,
 * speed and angle, and getPosition reads them back into a CarPositionInfo. Writing goes through
 * DBManager's acquireDatabase/release pair, reading through readableDatabase.
 */
package com.welvevio.kqzcdriver.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvevio.kqzcdriver.bean.CarPositionInfo;
import com.welvevio.kqzcdriver.db.DBManager;

public class CarPositionInfoDao {

    public static final String TABLE_NAME = "car_position_info";

    public static final String ID_COLUMN = "id";
    public static final String LAT_COLUMN = "lat";
    public static final String LNG_COLUMN = "lng";
    public static final String SPEED_COLUMN = "speed";
    public static final String ANGLE_COLUMN = "angle";
    public static final String CITYCODE_COLUMN = "citycode";

    public void updatePosition(CarPositionInfo info) {
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();

        ContentValues values = new ContentValues();
        values.put(LAT_COLUMN, info.lat);
        values.put(LNG_COLUMN, info.lng);
        values.put(SPEED_COLUMN, info.speed);
        values.put(ANGLE_COLUMN, info.angle);

        // With no where clause the update changes every row in the table, and on an empty table it
        // changes nothing, so a row must already exist for the position to be saved. citycode is
        // not written here.
        sqLiteDatabase.update(TABLE_NAME, values, null, null);
        DBManager.getInstance().release();
    }

    public CarPositionInfo getPosition() {
        SQLiteDatabase db = DBManager.getInstance().readableDatabase();
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{LAT_COLUMN, LNG_COLUMN, SPEED_COLUMN, ANGLE_COLUMN, CITYCODE_COLUMN},
                null, null, null, null, null);
        CarPositionInfo result = null;
        // Only the first returned row is used; with no rows the method returns null.
        if (cursor != null && cursor.getCount() > 0
                && cursor.moveToFirst()) {
            result = new CarPositionInfo();
            result.lat = cursor.getDouble(0);
            result.lng = cursor.getDouble(1);
            result.speed = cursor.getFloat(2);
            result.angle = cursor.getFloat(3);
        }
        if (cursor != null)
            cursor.close();
        return result;
    }

}
