/*
 * Opens a per-user SQLite file whose table has the same name, for example subjectDao_abc in
 * subjectDao_abc.db, with one column per question field. getInstance keeps one helper per
 * logged-in user in static fields and rebuilds it, with tableName reset to the base name, when the
 * login changes. DAOs read tableName at query time, so it must be settled by getInstance before
 * they query. A version change drops the table and creates it empty.
 */
package com.dorrevio.itembank.dao;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrevio.itembank.AppInstance;

public class SubjectDbHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	/**
	 * Public and changed at run time; it names both the database file and its table.
	 */
	public static String tableName = "subjectDao";
	private static SubjectDbHelper helper = null;
	/**
	 * Login of the user the current helper was built for; compared with the login on each call.
	 */
	private static String user;

	/**
	 * Returns null when no suffix is configured. The suffix is the user's and is added once per user, for example
	 * subjectDao_abc in subjectDao_abc.db.
	 */
	public static synchronized SubjectDbHelper getInstance(Context context) {
		String[] login = AppInstance.getInstance().getLoginInfo();
		// Another user has logged in since the file was opened: that user's own file is opened.
		if (helper != null && login.length > 0 && !login[0].equals(user)) {
			helper = null;
			tableName = "subjectDao";
		}
		if (helper == null) {
			String[] loginInfo = AppInstance.getInstance().getLoginInfo();
			if (loginInfo.length == 0) {
				return helper;
			}
			String suffix = loginInfo[0];
			user = suffix;
			// Appending works only because tableName was reset to the base name, either at class
			// load or at the user switch above.
			tableName += ("_" + suffix);
			helper = new SubjectDbHelper(context);
		}
		return helper;
	}

	public SubjectDbHelper(Context context) {
		// The file name is taken from tableName at construction, so the suffix must be added
		// first.
		super(context, tableName + ".db", null, DB_VERSION);
	}

	private String buildCreateTableSql() {
		String sql = "create table "
				+ tableName
				+ "(id integer primary key,subject varchar,answer varchar,analysis varchar, type integer,A varchar,B varchar,C varchar,D varchar,E varchar,F varchar,"
				+ "update_date varchar," + "first_id integer,"
				+ "second_id integer," + "third_id integer)";
		return sql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(buildCreateTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored question is discarded; onCreate rebuilds the table empty.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(db);
	}

	public SubjectDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public SubjectDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

}
