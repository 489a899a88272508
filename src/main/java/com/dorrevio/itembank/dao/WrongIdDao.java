/*
 * Records wrong-answer question ids with a type flag in the per-user cuoti table, where 0 means
 * unresolved and 1 resolved. Each method opens the database through the shared CuotiDbConnection
 * and releases it after its statement. getInstance rebuilds the dao when the user's helper
 * changes, and all SQL reads CuotiDbHelper.tableName at call time.
 */
package com.dorrevio.itembank.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrevio.itembank.model.WrongID;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题dao
 */
public class WrongIdDao {
	/**
	 * Shared reference-counted connection; every open here is matched by a close.
	 */
	private CuotiDbConnection connection;
	private CuotiDbHelper cuotiHelper;
	private static WrongIdDao wrongIdDao;

	public WrongIdDao(Context context) {
		// This can be null when no database suffix exists. getInstance then builds a new instance on
		// the next call, and the connection takes the helper that exists by then.
		cuotiHelper = CuotiDbHelper.getInstance(context);
		connection = CuotiDbConnection.getInstance(cuotiHelper);
	}

	/**
	 * 单例模式获取实例
	 */
	public static synchronized WrongIdDao getInstance(Context context) {
		// Made again after login, or after another user logged in: the helper then differs.
		if (null == wrongIdDao || wrongIdDao.cuotiHelper != CuotiDbHelper.getInstance(context)) {
			wrongIdDao = new WrongIdDao(context);
		}
		return wrongIdDao;
	}

	/**
	 * 查询单个
	 */
	public synchronized WrongID findById(String id) {
		// With no matching row the returned WrongID keeps its default values; id is the primary
		// key, so at most one row matches.
		SQLiteDatabase db = connection.openWritableDatabase();
		String sql = "select * from " + CuotiDbHelper.tableName
				+ " where id=?";
		Cursor c = db.rawQuery(sql, new String[] { id });
		WrongID wrongID = new WrongID();
		if (c != null) {
			while (c.moveToNext()) {
				wrongID.setId(c.getInt(c.getColumnIndex("id")));
				wrongID.setType(c.getInt(c.getColumnIndex("type")));
			}
		}
		c.close();
		connection.close();
		return wrongID;
	}

	/**
	 * 插入
	 */
	public synchronized void insert(WrongID wrongID) {
		// A plain insert, so an id already stored breaks the primary key and throws; finally still
		// releases the connection.
		SQLiteDatabase db = connection.openWritableDatabase();
		String sql = "insert into " + CuotiDbHelper.tableName
				+ " (id,type) values (?,?)";
		try {
			db.execSQL(sql, new String[] { String.valueOf(wrongID.getId()),
					String.valueOf(wrongID.getType()) });
		} finally {
			connection.close();
		}
	}

	/**
	 * 查询未解决的题目
	 */
	public synchronized List<WrongID> findUnresolved() {
		// Only the id column is read, so the returned objects carry no type.
		SQLiteDatabase db = connection.openWritableDatabase();
		String sql = "select id from " + CuotiDbHelper.tableName
				+ " where type=0";
		Cursor c = db.rawQuery(sql, null);
		List<WrongID> wrongList = new ArrayList<WrongID>();
		if (c != null) {
			while (c.moveToNext()) {
				WrongID wrongID = new WrongID();
				wrongID.setId(c.getInt(c.getColumnIndex("id")));
				wrongList.add(wrongID);
			}
		}
		c.close();
		connection.close();
		return wrongList;
	}

	/**
	 * 将一个错题标记为已解决，即修改type标志位为1.
	 */
	public synchronized void markResolved(String id) {
		SQLiteDatabase db = connection.openWritableDatabase();
		ContentValues values = new ContentValues();
		// The text "1" is stored as integer 1 because the type column has integer affinity.
		values.put("type", "1");
		db.update(CuotiDbHelper.tableName, values, "id=?",
				new String[] { id });
		connection.close();
	}

	/**
	 * 将一次练习涉及的题目全部标记为已解决
	 */
	public synchronized void markAllResolved(List<WrongID> wrongList) {
		// Each id gets its own update with no transaction, so each one commits on its own; ids
		// with no row change nothing.
		SQLiteDatabase db = connection.openWritableDatabase();
		for (int i = 0; i < wrongList.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("type", "1");
			db.update(CuotiDbHelper.tableName, values, "id=?",
					new String[] { String.valueOf(wrongList.get(i).getId()) });
		}
		connection.close();
	}
}
