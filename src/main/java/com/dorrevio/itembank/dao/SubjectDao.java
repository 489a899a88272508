/*
 * Reads and writes question rows in the per-user subject table. Each method pairs
 * connection.openWritableDatabase() with connection.close() on a shared SubjectDbConnection, which
 * opens the database on the first open and closes it only when its count drops back to zero. Every
 * query reads SubjectDbHelper.tableName at call time, so the table follows whichever user the
 * helper was last built for. Batch writes run in one transaction and report through Callback.
 */
package com.dorrevio.itembank.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorrevio.itembank.model.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目数据访问接口类
 * 
 */
public class SubjectDao {
	/**
	 * Shared with every other caller that passed the same helper; its open count decides when the
	 * database really closes.
	 */
	private SubjectDbConnection connection;
	private SubjectDbHelper dbHelper;
	/**
	 * Compiled again on each insertAll call, so this only holds the statement from the latest
	 * call.
	 */
	private SQLiteStatement insertStatement;
	private static SubjectDao instance;

	public SubjectDao(Context context) {
		dbHelper = SubjectDbHelper.getInstance(context);
		connection = SubjectDbConnection.getInstance(dbHelper);
	}

	/**
	 * The SubjectDbHelper.getInstance call in this test also resets the helper when another user
	 * has logged in, so the comparison sees the new helper.
	 */
	public static synchronized SubjectDao getInstance(Context context) {
		// An instance made while logged out has no helper, and one made for an earlier user has that
		// user's helper; it is made again when the helper of the user now logged in differs.
		if (null == instance || instance.dbHelper != SubjectDbHelper.getInstance(context)) {
			instance = new SubjectDao(context);
		}
		return instance;
	}

	/**
	 * 根据third_id查询题目
	 */
	public synchronized List<Subject> findByThirdId(String thirdId) {
		SQLiteDatabase db = connection.openWritableDatabase();
		String sql = "select * from " + SubjectDbHelper.tableName
				+ " where third_id=?";
		// thirdId is bound as a parameter; no matching rows gives an empty list.
		Cursor c = db.rawQuery(sql, new String[] { thirdId });
		List<Subject> list = new ArrayList<Subject>();
		if (c != null) {
			while (c.moveToNext()) {
				Subject subject = new Subject();
				subject.setId(c.getInt(c.getColumnIndex("id")));
				subject.setSubject(c.getString(c.getColumnIndex("subject")));
				subject.setAnswer(c.getString(c.getColumnIndex("answer")));
				subject.setAnalysis(c.getString(c.getColumnIndex("analysis")));
				subject.setType(c.getInt(c.getColumnIndex("type")));
				subject.setA(c.getString(c.getColumnIndex("A")));
				subject.setB(c.getString(c.getColumnIndex("B")));
				subject.setC(c.getString(c.getColumnIndex("C")));
				subject.setD(c.getString(c.getColumnIndex("D")));
				subject.setE(c.getString(c.getColumnIndex("E")));
				subject.setF(c.getString(c.getColumnIndex("F")));
				subject.setUpdate_date(c.getString(c.getColumnIndex("update_date")));
				subject.setFirst_id(c.getLong(c.getColumnIndex("first_id")));
				subject.setSecond_id(c.getLong(c.getColumnIndex("second_id")));
				subject.setThird_id(c.getLong(c.getColumnIndex("third_id")));
				list.add(subject);
			}
		}
		// The cursor is closed before the connection is released, so a final count drop does not
		// close the database under an open cursor.
		c.close();
		connection.close();
		return list;
	}

	/**
	 * 根据thirdId获得最新的update_date，无题目时返回"0"
	 */
	public synchronized String getLatestUpdateDate(String thirdId) {
		// A first count query lets an empty result return "0" without running the sorted query.
		long count;
		SQLiteDatabase db = connection.openWritableDatabase();
		String sql = "select count(*) from " + SubjectDbHelper.tableName
				+ " where third_id=? ";
		Cursor cur = db.rawQuery(sql, new String[] { thirdId });
		cur.moveToFirst();
		count = cur.getLong(0);
		cur.close();
		if (count == 0) {
			connection.close();
			return "0";
		} else {
			// update_date is a varchar column, so the descending sort compares text; "limit 0,1"
			// keeps only the first row.
			sql = "select update_date from " + SubjectDbHelper.tableName
					+ " where third_id=? order by update_date desc limit 0,1";
			cur = db.rawQuery(sql, new String[] { thirdId });
			String version = "";
			// The limit leaves at most one row, so this loop runs once or not at all.
			while (cur.moveToNext()) {
				version = cur
						.getString(cur.getColumnIndex("update_date"));
			}
			cur.close();
			connection.close();
			return version;
		}
	}

	/**
	 * All rows go in one transaction; a plain insert of an id that already exists breaks the
	 * primary key and throws, rolling back every row of this call.
	 */
	public synchronized void insertAll(List<Subject> list, Callback callback) {
		SQLiteDatabase db = connection.openWritableDatabase();
		String sql = "insert into "
				+ SubjectDbHelper.tableName
				+ " (id,subject,answer,analysis,type,A,B,C,D,E,F,update_date,first_id,second_id,third_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		insertStatement = db.compileStatement(sql);
		db.beginTransaction();
		try {
			for (Subject subject : list) {
				// Bind indexes follow the column order in the SQL above; each bind overwrites the
				// previous row's value.
				insertStatement.bindLong(1, subject.getId());
				insertStatement.bindString(2, subject.getSubject());
				insertStatement.bindString(3, subject.getAnswer());
				insertStatement.bindString(4, subject.getAnalysis());
				insertStatement.bindLong(5, subject.getType());
				insertStatement.bindString(6, subject.getA());
				insertStatement.bindString(7, subject.getB());
				insertStatement.bindString(8, subject.getC());
				insertStatement.bindString(9, subject.getD());
				insertStatement.bindString(10, subject.getE());
				insertStatement.bindString(11, subject.getF());
				insertStatement.bindString(12, subject.getUpdate_date());
				insertStatement.bindLong(13, subject.getFirst_id());
				insertStatement.bindLong(14, subject.getSecond_id());
				insertStatement.bindLong(15, subject.getThird_id());
				insertStatement.executeInsert();
			}
			// endTransaction commits only because the transaction was marked successful here;
			// without this line it rolls back.
			db.setTransactionSuccessful();// 设置事务成功
			db.endTransaction();
			connection.close();
			// The callback runs after the connection is released, so it may open the database
			// again itself.
			callback.onSuccess();
		} catch (SQLException | IllegalArgumentException e) {
			e.printStackTrace();
			// Ending without setTransactionSuccessful discards all rows inserted so far in this
			// call.
			db.endTransaction();
			connection.close();
			// Reports the failure only after the rollback and connection release; a null text field
			// (bindString's IllegalArgumentException) is reported as an SQLException too.
			callback.onError(e instanceof SQLException ? (SQLException) e : new SQLException(e.getMessage(), e));
		}
	}

	/**
	 * 批量更新/插入题目
	 */
	public void upsertAll(List<Subject> subjectList,
                          Callback callback) {
		SQLiteDatabase db = connection.openWritableDatabase();
		db.beginTransaction();

		for (int i = 0; i < subjectList.size(); i++) {
			Subject subject = subjectList.get(i);
			ContentValues values = new ContentValues();
			values.put("id", subject.getId());
			values.put("subject", subject.getSubject());
			values.put("answer", subject.getAnswer());
			values.put("analysis", subject.getAnalysis());
			values.put("type", subject.getType());
			values.put("A", subject.getA());
			values.put("B", subject.getB());
			values.put("C", subject.getC());
			values.put("D", subject.getD());
			values.put("E", subject.getE());
			values.put("F", subject.getF());
			values.put("update_date", subject.getUpdate_date());
			values.put("first_id", subject.getFirst_id());
			values.put("second_id", subject.getSecond_id());
			values.put("third_id", subject.getThird_id());

			// 先尝试更新一下，看是否存在该题目的记录
			int result = db.updateWithOnConflict(SubjectDbHelper.tableName, values,
					"id=?",
					new String[] { String.valueOf(subject.getId()) },
					SQLiteDatabase.CONFLICT_REPLACE);
			// update returns the number of changed rows; for id 7 with no row, it returns 0 and
			// the row is inserted instead.
			if (result <= 0) {
				// 插入
				db.insertWithOnConflict(SubjectDbHelper.tableName, null,
						values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}

		// Commits every update and insert of the list at once.
		db.setTransactionSuccessful();// 设置事务成功
		db.endTransaction();
		connection.close();
		callback.onSuccess();
	}

	/**
	 * 删除数据库中对应third_id的题目
	 */
	public synchronized void deleteByThirdId(String thirdId) {
		SQLiteDatabase db = connection.openWritableDatabase();
		db.delete(SubjectDbHelper.tableName, "third_id=?",
				new String[] { thirdId });
		connection.close();
	}
	
	/**
	 * 回调接口
	 * 
	 */
	public interface Callback {
		void onSuccess();

		void onError(SQLException e);
	}
}
