package com.dorrevio.itembank.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库管理类
 */
public class CuotiDbConnection {
	/**
	 * Process-wide singleton. A different helper passed in gets a new connection.
	 */
	private static CuotiDbConnection connection;
	private static SQLiteOpenHelper helper;
	private SQLiteDatabase database;
	/**
	 * One count covers both readable and writable opens. Every open must be matched by exactly one
	 * close().
	 */
	private AtomicInteger openCount;

	public CuotiDbConnection() {
		super();
		openCount = new AtomicInteger();
	}

	// 单例模式，获取一个连接实例
	public synchronized static CuotiDbConnection getInstance(
			SQLiteOpenHelper _helper) {
		// A connection made while logged out holds a null helper, and one made for an earlier user holds
		// that user's helper; it is replaced once another helper is passed in.
		if (connection == null || helper != _helper) {
			CuotiDbConnection.init(_helper);
		}
		return connection;
	}

	// 初始化操作
	public static synchronized void init(SQLiteOpenHelper _helper) {
		if (connection == null || helper != _helper) {
			connection = new CuotiDbConnection();
			CuotiDbConnection.helper = _helper;
		}
	}

	// 打开数据库链接，或者返回已经打开的连接
	public synchronized SQLiteDatabase openWritableDatabase() {
		int count = openCount.incrementAndGet();
		if (count == 1) {
			// The first opener decides which database is held. Later callers get that same object,
			// even if they asked for the other kind.
			database = helper.getWritableDatabase();
		}
		return database;
	}

	// 关闭数据库的链接，只有在没有其他使用者时才真正关闭
	public synchronized void close() {
		int count = openCount.decrementAndGet();
		if (count == 0) {
			// After this, the next open with count 1 fetches the database again from the helper.
			database.close();
		}
	}

	public synchronized SQLiteDatabase openReadableDatabase() {
		int count = openCount.incrementAndGet();
		if (count == 1) {
			database = helper.getReadableDatabase();
		}
		return database;
	}
}
