package com.dorrevio.itembank.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库管理类
 */
public class SubjectDbConnection {
	/**
	 * Process-wide singleton. A different helper passed in gets a new connection.
	 */
	private static SubjectDbConnection connection;
	private static SQLiteOpenHelper helper;
	private SQLiteDatabase database;
	/**
	 * Shared by readable and writable opens. Opens and close() calls must pair one to one.
	 */
	private AtomicInteger openCount;

	public SubjectDbConnection() {
		super();
		openCount = new AtomicInteger();
	}

	// 单例模式，获取一个连接实例
	public synchronized static SubjectDbConnection getInstance(
			SQLiteOpenHelper _helper) {
		// A connection made while logged out holds a null helper, and one made for an earlier user holds
		// that user's helper; it is replaced once another helper is passed in.
		if (connection == null || helper != _helper) {
			SubjectDbConnection.init(_helper);
		}
		return connection;
	}

	// 初始化操作
	public static synchronized void init(SQLiteOpenHelper _helper) {
		if (connection == null || helper != _helper) {
			connection = new SubjectDbConnection();
			SubjectDbConnection.helper = _helper;
		}
	}

	// 打开数据库链接，或者返回已经打开的连接
	public synchronized SQLiteDatabase openWritableDatabase() {
		if (openCount.incrementAndGet() == 1) {
			// The database is fetched only when the count goes from 0 to 1. After that, the same
			// object is returned.
			database = helper.getWritableDatabase();
		}
		return database;
	}

	// 关闭数据库的链接，只有在没有其他使用者时才真正关闭
	public synchronized void close() {
		if (openCount.decrementAndGet() == 0) {
			// Closes only when the last user releases it. The next open fetches it again.
			database.close();
		}
	}

	public synchronized SQLiteDatabase openReadableDatabase() {
		if (openCount.incrementAndGet() == 1) {
			database = helper.getReadableDatabase();
		}
		return database;
	}
}
