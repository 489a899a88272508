package com.dorrevio.itembank.dao;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrevio.itembank.AppInstance;

/**
 * Opens one database file whose name matches the table name, with a per-instance suffix.
 */
public class CuotiDbHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	public static String tableName = "cuotiDao";
	private static CuotiDbHelper helper = null;
	private static String user;

	/**
	 * Returns null when no suffix is configured. The suffix is the user's and is appended once
	 * per user, because tableName is changed only just before helper is set. For example, suffix "abc" gives table
	 * cuotiDao_abc in cuotiDao_abc.db.
	 */
	public static synchronized CuotiDbHelper getInstance(Context context) {
		String[] login = AppInstance.getInstance().getLoginInfo();
		// Another user has logged in since the file was opened: that user's own file is opened.
		if (helper != null && login.length > 0 && !login[0].equals(user)) {
			helper = null;
			tableName = "cuotiDao";
		}
		if (helper == null) {
			String[] loginInfo = AppInstance.getInstance().getLoginInfo();
			if (loginInfo.length == 0) {
				return helper;
			}
			String suffix = loginInfo[0];
			user = suffix;
			tableName += ("_" + suffix);
			helper = new CuotiDbHelper(context);
		}
		return helper;
	}

	/**
	 * Uses the current static tableName. Calling this before getInstance opens the file without
	 * the suffix.
	 */
	public CuotiDbHelper(Context context) {
		super(context, tableName + ".db", null, DB_VERSION);
	}

	private String buildCreateTableSql() {
		String sql = "create table " + tableName
				+ "(id integer primary key,type integer)";
		return sql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(buildCreateTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops every stored wrong-question row.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(db);
	}

	public CuotiDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public CuotiDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

}
