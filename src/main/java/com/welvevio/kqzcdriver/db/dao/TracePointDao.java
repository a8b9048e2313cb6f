/*
 * Records location fixes per order in trace_point and derives trip distances from them.
 * insertPoint and insertPoints append rows tagged with an order id, and the get methods read an
 * order's rows back into LatLngAndTime objects. calculateDistances sums straight-line distances
 * over the stored route, both in total and for night-time points. Night membership comes from
 * AppCacheManager.nightWindowTimes, read after calling updateNightWindow with a reference time.
 * deletePoints removes an order's rows.
 */
package com.welvevio.kqzcdriver.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.welvevio.kqzcdriver.bean.LatLngAndTime;
import com.welvevio.kqzcdriver.db.DBManager;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class TracePointDao {

    public static final String TABLE_NAME = "trace_point";

    public static final String ID_COLUMN = "id";
    public static final String ORDER_ID_COLUMN = "order_id";
    public static final String LAT_COLUMN = "lat";
    public static final String LNG_COLUMN = "lng";
    //定位的时间
    public static final String TIME_COLUMN = "time";
    //定位的瞬时速度
    public static final String SPEED_COLUMN = "speed";
    //航向
    public static final String BEARING_COLUMN = "bearing";
    public static final String ACCURACY_COLUMN = "accuracy";
    //高德轨迹纠偏状态
    public static final String MATCH_STATUS_COLUMN = "match_status";
    //高德轨迹纠偏点是否在导航路上
    public static final String MATCH_NAVI_PATH_COLUMN = "match_navi_path";

    public static final String LOCATION_TYPE_COLUMN = "location_type";
    public static final String GPS_ACCURACY_COLUMN = "gps_accuracy";

    /**
     * Writes a single point as one insert. insertPoints fills the same columns the same way, so a
     * new column has to be added in both places and read in getPoints.
     */
    public void insertPoint(String orderId, LatLngAndTime point) {
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();
        ContentValues values = new ContentValues();
        values.put(ORDER_ID_COLUMN, orderId);
        values.put(LAT_COLUMN, point.lat);
        values.put(LNG_COLUMN, point.lng);
        values.put(TIME_COLUMN, point.time);
        values.put(SPEED_COLUMN, point.speed);
        values.put(BEARING_COLUMN, point.angle);
        values.put(ACCURACY_COLUMN, point.accuracy);
        values.put(MATCH_STATUS_COLUMN, point.matchStatus);
        values.put(MATCH_NAVI_PATH_COLUMN, point.matchNaviPath);
        values.put(LOCATION_TYPE_COLUMN, point.locType);
        values.put(GPS_ACCURACY_COLUMN, point.gpsAccuracy);
        sqLiteDatabase.insert(TABLE_NAME, null, values);
        DBManager.getInstance().release();
    }

    public void insertPoints(String orderId, List<LatLngAndTime> points) {
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();
        // The whole batch runs in one transaction. setTransactionSuccessful is reached only if
        // every insert ran without throwing, and endTransaction then commits; otherwise
        // endTransaction rolls the batch back and none of its points are kept.
        sqLiteDatabase.beginTransaction();
        try {
            for (LatLngAndTime point : points) {
                ContentValues values = new ContentValues();
                values.put(ORDER_ID_COLUMN, orderId);
                values.put(LAT_COLUMN, point.lat);
                values.put(LNG_COLUMN, point.lng);
                values.put(TIME_COLUMN, point.time);
                values.put(SPEED_COLUMN, point.speed);
                values.put(BEARING_COLUMN, point.angle);
                values.put(ACCURACY_COLUMN, point.accuracy);
                values.put(MATCH_STATUS_COLUMN, point.matchStatus);
                values.put(MATCH_NAVI_PATH_COLUMN, point.matchNaviPath);
                values.put(LOCATION_TYPE_COLUMN, point.locType);
                values.put(GPS_ACCURACY_COLUMN, point.gpsAccuracy);

                sqLiteDatabase.insert(TABLE_NAME, null, values);
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        } finally {
            sqLiteDatabase.endTransaction();
        }


        DBManager.getInstance().release();
    }

    public List<LatLngAndTime> getPoints(String orderId) {
        SQLiteDatabase db = DBManager.getInstance().readableDatabase();
        // No ORDER BY is given, so rows come back in the order SQLite returns them rather than
        // sorted by time.
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{LAT_COLUMN, LNG_COLUMN, TIME_COLUMN, SPEED_COLUMN, BEARING_COLUMN
                        , ACCURACY_COLUMN, MATCH_STATUS_COLUMN, MATCH_NAVI_PATH_COLUMN, LOCATION_TYPE_COLUMN, GPS_ACCURACY_COLUMN},
                ORDER_ID_COLUMN + "=?", new String[]{orderId},
                null, null, null);
        List<LatLngAndTime> result = null;
        // No rows gives null rather than an empty list; the list is sized to the row count up
        // front.
        if (cursor != null && cursor.getCount() > 0) {
            result = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LatLngAndTime point = new LatLngAndTime();
                point.lat = cursor.getDouble(0);
                point.lng = cursor.getDouble(1);
                point.time = cursor.getLong(2);
                point.speed = cursor.getFloat(3);
                point.angle = cursor.getFloat(4);
                point.accuracy = cursor.getFloat(5);
                point.matchStatus = cursor.getInt(6);
                point.matchNaviPath = cursor.getInt(7);
                point.locType = cursor.getInt(8);
                point.gpsAccuracy = cursor.getInt(9);

                result.add(point);
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed())
            cursor.close();
        return result;
    }

    /***
     *
     * @param orderId
     * @return length1/总的路程
     *              lenght2/夜间行程路程
     *              length3/总的点的个数
     */
    public float[] calculateDistances(String orderId, long startTime) {
        // Index 0 holds the total distance, 1 the night distance and 2 the number of points used.
        // Distances are in metres, as returned by AMapUtils.calculateLineDistance.
        float[] resultLength = new float[]{0, 0, 0};

        // An empty or null orderId is reported and answered with all zeros without touching the
        // database.
        if (TextUtils.isEmpty(orderId)) {
            CrashReport.postCatchedException(new Throwable("orderId is null"));
            return resultLength;
        }

        SQLiteDatabase db = DBManager.getInstance().readableDatabase();
        // Only points with match_navi_path = 1 are used, ordered by time so that consecutive rows
        // form the path in driving order.
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{LAT_COLUMN, LNG_COLUMN, TIME_COLUMN, SPEED_COLUMN, BEARING_COLUMN
                        , ACCURACY_COLUMN},
                ORDER_ID_COLUMN + "=? AND " + MATCH_NAVI_PATH_COLUMN + "=1", new String[]{orderId},
                null, null, "time");
        List<LatLngAndTime> positionInfos = null;
        if (cursor != null && cursor.getCount() > 0) {
            positionInfos = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LatLngAndTime point = new LatLngAndTime();
                point.lat = cursor.getDouble(0);
                point.lng = cursor.getDouble(1);
                point.time = cursor.getLong(2);
                point.speed = cursor.getFloat(3);
                point.angle = cursor.getFloat(4);
                point.accuracy = cursor.getFloat(5);

                positionInfos.add(point);
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed())
            cursor.close();

        //没有或者只有一个点
        if (positionInfos == null || positionInfos.size() < 2) {
            // Fewer than two points cannot form a segment, so all three values stay 0, the point
            // count included.
            return resultLength;
        }

        //计算总的行程
        for (int i = 1; i < positionInfos.size(); i++) {
            // Each step adds the straight-line distance between neighbouring points; for points A,
            // B and C lying 100 m and 150 m apart, the total is 250.
            LatLngAndTime point1 = positionInfos.get(i - 1);
            LatLngAndTime point2 = positionInfos.get(i);

            resultLength[0] += AMapUtils.calculateLineDistance(new LatLng(point1.lat, point1.lng),
                    new LatLng(point2.lat, point2.lng));
        }

        //总的点的个数
        resultLength[2] = positionInfos.size();

        //计算夜间行程
        AppCacheManager.updateNightWindow(startTime == 0 ? positionInfos.get(0).time : startTime);

        // updateNightWindow gets startTime, or the first point's time when startTime is 0, and
        // runs before nightWindowTimes is read below as two inclusive ranges, [0..1] and [2..3].
        List<LatLngAndTime> nightPoints = new ArrayList<>();
        for (int i = 0; i < positionInfos.size(); i++) {
            LatLngAndTime point = positionInfos.get(i);

            // A point counts as night when its time falls inside either range, ends included.
            if ((point.time >= AppCacheManager.nightWindowTimes[0] && point.time <= AppCacheManager.nightWindowTimes[1]) ||
                    (point.time >= AppCacheManager.nightWindowTimes[2] && point.time <= AppCacheManager.nightWindowTimes[3])) {
                nightPoints.add(point);
            }
        }
        //没有夜间点或者夜间点只有一个
        if (nightPoints.size() >= 2) {
            //计算夜间行程
            for (int i = 1; i < nightPoints.size(); i++) {
                // Night distance joins consecutive night points in list order. With A, B and C as
                // above and only B and C at night, index 1 becomes 150 while index 0 stays 250.
                LatLngAndTime point1 = nightPoints.get(i - 1);
                LatLngAndTime point2 = nightPoints.get(i);

                resultLength[1] += AMapUtils.calculateLineDistance(new LatLng(point1.lat, point1.lng),
                        new LatLng(point2.lat, point2.lng));
            }

        }

        return resultLength;
    }

    public List<LatLngAndTime> getPointsByAccuracy(String orderId, float maxAccuracy) {
        SQLiteDatabase db = DBManager.getInstance().readableDatabase();
        // Only points whose accuracy is strictly below maxAccuracy are returned, so with
        // maxAccuracy 30 a point of accuracy 30 is left out. maxAccuracy is bound in its String
        // form.
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{LAT_COLUMN, LNG_COLUMN, TIME_COLUMN, SPEED_COLUMN, BEARING_COLUMN, ACCURACY_COLUMN,
                        MATCH_STATUS_COLUMN, MATCH_NAVI_PATH_COLUMN},
                ORDER_ID_COLUMN + "=? AND " + ACCURACY_COLUMN + "<?", new String[]{orderId, String.valueOf(maxAccuracy)},
                null, null, null);
        List<LatLngAndTime> result = null;
        if (cursor != null && cursor.getCount() > 0) {
            result = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // locType and gpsAccuracy are not queried here, so those fields keep whatever
                // LatLngAndTime starts them with.
                LatLngAndTime point = new LatLngAndTime();
                point.lat = cursor.getDouble(0);
                point.lng = cursor.getDouble(1);
                point.time = cursor.getLong(2);
                point.speed = cursor.getFloat(3);
                point.angle = cursor.getFloat(4);
                point.accuracy = cursor.getFloat(5);
                point.matchStatus = cursor.getInt(6);
                point.matchNaviPath = cursor.getInt(7);

                result.add(point);
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed())
            cursor.close();
        return result;
    }

    public void deletePoints(String orderId) {
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().acquireDatabase();
        // Removes every point stored under the order id, which empties what calculateDistances and
        // the get methods return for that order.
        sqLiteDatabase.delete(TABLE_NAME, ORDER_ID_COLUMN + "=?", new String[]{orderId});
        DBManager.getInstance().release();
    }

}
