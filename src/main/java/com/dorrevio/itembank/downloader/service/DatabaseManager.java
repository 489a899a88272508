/*
 * Shares one SQLiteDatabase between callers by counting opens. The first open gets it from the
 * helper, later opens return that same object, and the close that brings the count back to zero
 * closes it. The instance and the helper are fixed by the first init or getInstance call.
 */
package com.dorrevio.itembank.downloader.service;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private static DatabaseManager DATABASE_INSTANCE = null;
    private static SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    /**
     * Readable and writable opens share this count, so the first opener picks the mode and each
     * open needs exactly one closeDatabase.
     */
    private AtomicInteger openCount = new AtomicInteger();

    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
        if (DATABASE_INSTANCE == null) {
            init(helper);
        }
        return DATABASE_INSTANCE;
    }

    public static synchronized void init(SQLiteOpenHelper helper) {
        if (DATABASE_INSTANCE == null) {
            DATABASE_INSTANCE = new DatabaseManager();
            DatabaseManager.openHelper = helper;
        }
    }

    public synchronized SQLiteDatabase openWritableDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = openHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }

    public synchronized SQLiteDatabase openReadableDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = openHelper.getReadableDatabase();
        }
        return database;
    }
}
