package com.welvevio.kqzcdriver.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one database connection among the DAOs. Writers pair acquireDatabase() with release();
 * readers call readableDatabase() and release nothing.
 * <p>
 * The connection stays open for the life of the process. Readers never release, so closing it
 * when the writers' count drops to zero could close it under a reader on another thread.
 * SQLiteDatabase serialises access itself, so one shared open connection is safe from any thread.
 */
public class DBManager {

    private static DBManager instance;

    private final SQLiteOpenHelper helper;

    private DBManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Called once at application start, before any DAO is used. A later call replaces the
     * helper.
     */
    public static synchronized void init(SQLiteOpenHelper helper) {
        if (helper == null) {
            throw new IllegalArgumentException("helper == null");
        }
        instance = new DBManager(helper);
    }

    /**
     * @throws IllegalStateException before init
     */
    public static synchronized DBManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DBManager.class.getSimpleName()
                    + " is not initialized, call init(..) first");
        }
        return instance;
    }

    /**
     * The writable database. Call release() when done.
     */
    public synchronized SQLiteDatabase acquireDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Ends one acquireDatabase(). The connection itself stays open (see above), so there is
     * nothing to free here.
     */
    public synchronized void release() {
    }

    /**
     * The database for queries. Nothing to release.
     */
    public synchronized SQLiteDatabase readableDatabase() {
        return helper.getReadableDatabase();
    }
}
