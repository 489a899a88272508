/*
 * Defines the SQLite file "download.db" and its single table "download", which DownloadDao reads
 * and writes with one row per download thread or main record. getInstance hands out one shared
 * helper, while the public constructors create independent ones.
 */
package com.dorrevio.itembank.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "download";
    private static DownloadDatabaseHelper instance = null;

    public DownloadDatabaseHelper(Context context) {
        super(context, "download.db", null, DATABASE_VERSION);
    }

    public DownloadDatabaseHelper(Context context, String name,
                                  SQLiteDatabase.CursorFactory factory,
                                  int version) {
        super(context, name, factory, version);
    }

    /**
     * Creates the shared helper on the first call; later calls return that helper and ignore their
     * Context.
     */
    public static synchronized DownloadDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabaseHelper(context);
        }
        return instance;
    }

    public DownloadDatabaseHelper(Context context, String name,
                                  SQLiteDatabase.CursorFactory factory, int version,
                                  DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 下载的状态表
        db.execSQL(createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so raising DATABASE_VERSION discards
        // every recorded download and its progress.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    private String createTableSql() {
        // _id autoincrements, so repeated inserts for the same fileUrl and threadId produce
        // separate rows instead of conflicting.
        String sql = "create table " + TABLE_NAME
                + "(_id integer primary key autoincrement,"
                + "fileId varchar,"
                + "fileUrl text,"
                + "filename varchar, "
                + "length integer ,"
                + "finished integer,"
                + "threadId integer,"
                + "filePic varchar,"
                + "keyword integer)";
        return sql;
    }

}
