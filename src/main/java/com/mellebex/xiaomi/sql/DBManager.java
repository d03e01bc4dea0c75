/*
 * Wraps one SQLiteDatabase handle on MIMO.db with generic insert, delete, query and update
 * helpers, plus reading and clearing bitmaps stored as blobs in image_data. open() must run before
 * any other call, because it builds the SQLDataBaseHelper, which creates or migrates the schema,
 * and sets mSQLiteDatabase. insert, delete by id, deleteAll, findAll, findById and update catch
 * exceptions and return -1, false or null. find rethrows, and executeSql, getData and delete() let
 * errors propagate. findAll and find keep their cursor in mCursor so close() releases it together
 * with the helper.
 */
package com.mellebex.xiaomi.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.HashMap;

public class DBManager {
	public static final String DB_NAME = "MIMO.db";
	private static final int DB_VERSION = 4;
	private static final String TAG = "DBManager";
	private static DBManager mDbManager = null;
	private SQLDataBaseHelper mDatabaseHelper = null;
	private SQLiteDatabase mSQLiteDatabase;
	private Context mContext = null;
	private Cursor mCursor;
	private String TABLE_IMAGE = "image_data";
	public String T_ID = "_id";
	public String T_BLOB = "T_BLOB";
	private String[] col = new String[] { T_ID, T_BLOB };

	public DBManager(Context context) {
		mContext = context;
	}

	/**
	 * Lazily creates one shared instance, so the first caller's Context is kept and later Context
	 * arguments are ignored.
	 */
	public static DBManager getInstance(Context context) {
		if (mDbManager == null) {
			mDbManager = new DBManager(context);
		}
		return mDbManager;
	}

	public void open() {
		mDatabaseHelper = new SQLDataBaseHelper(mContext, DB_NAME, null,
				DB_VERSION);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		mSQLiteDatabase = mDatabaseHelper.getReadableDatabase();
	}

	public void close() {
		if (mDatabaseHelper != null)
			mDatabaseHelper.close();
		// Closes the cursor last kept by findAll or find, so callers must stop using that cursor
		// after close().
		if (mCursor != null)
			mCursor.close();
	}

	/**
	 * 
	 * @param table
	 *            表名称
	 * @param nullColumnHack
	 * @param values
	 *            需要插入的ContentValues
	 * @return 成功返回插入数据的id,失败返回-1
	 */
	public long insert(String table, String nullColumnHack,
			ContentValues values) {
		long r = -1;
		try {
			r = mSQLiteDatabase.insert(table, nullColumnHack, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;

	}

	/**
	 * 
	 * @param table_name
	 *            表名称
	 * @param column
	 *            要匹配的列
	 * @param id
	 *            匹配值
	 * @return 成功返回删除的行数,失败返回-1
	 */
	public long delete(String table_name, String column, int id) {
		long r = -1;
		try {
			// The id is concatenated into the clause: delete("shopping_cart", "_id", 5) runs with
			// the where clause "_id = 5", and the result is 0 when no row matched.
			r = mSQLiteDatabase.delete(table_name, column + " = " + id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 删除表中所有数据
	 * 
	 * @param table_name
	 *            表名称
	 * @return 成功返回删除的行数,失败返回-1
	 */
	public long deleteAll(String table_name) {
		long r = -1;
		try {
			r = mSQLiteDatabase.delete(table_name, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 
	 * @param table_name
	 *            表名称
	 * @param columns
	 *            需要查询的内容
	 * @return 成功返回Cursor,失败返回null
	 */
	public Cursor findAll(String table_name, String[] columns) {
		Cursor c = null;

		try {
			mCursor = mSQLiteDatabase.query(table_name, columns, null, null,
					null, null, null);
			// Positions the cursor on the first row for the caller; on an empty result it returns
			// false and there is no current row to read.
			mCursor.moveToFirst();
			c = mCursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * 
	 * @param table_name
	 *            表名称
	 * @param column1
	 *            要匹配的列
	 * @param id
	 *            用于查询
	 * @param columns
	 *            需要查询的内容
	 * @return 成功返回Cursor,失败返回null
	 */

	public Cursor findById(String table_name, String column1, int id,
			String[] columns) {
		Cursor c = null;

		try {
			// Unlike findAll, this cursor is neither positioned nor stored in mCursor, so the
			// caller must move and close it.
			c = mSQLiteDatabase.query(table_name, columns, column1 + " = " + id,
					null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * @throws Exception
	 * 
	 * @param table_name
	 *            表名称
	 * @param columns
	 *            要匹配的列
	 * @param values
	 *            匹配值
	 * @param return_columns
	 *            需要查询的内容
	 * @param orderColumn
	 *            排序
	 * @param limit
	 *            返回条数限制
	 * @return Cursor
	 */
	public Cursor find(String table_name, String[] columns, String[] values,
			String[] return_columns, String orderColumn, String limit) throws Exception {
		StringBuffer sb = new StringBuffer();

		// Builds one placeholder per column joined with and, so columns {"psid","type"} gives
		// "psid = ? and type = ?". The values array must supply one argument per column, in the
		// same order.
		for (int i = 0; i < columns.length; i++) {
			sb.append(columns[i]);
			sb.append(" = ?");
			if (i != columns.length - 1) {
				sb.append(" and ");
			}
		}
		try {
			// The leading true asks for distinct rows, and errors are rethrown instead of
			// swallowed.
			mCursor = mSQLiteDatabase.query(true, table_name, return_columns,
					sb.toString(), values, null, null, orderColumn, limit);
			mCursor.moveToFirst();
		} catch (Exception e) {

			throw e;
		}

		return mCursor;
	}

	/**
	 * 
	 * @param table_name
	 *            表名称
	 * @param columns
	 *            要匹配的列
	 * @param id
	 *            匹配值
	 * @param values
	 *            要修改的值
	 * @return 有数据被修改返回true,否则返回false
	 */
	public boolean update(String table_name, String[] columns, String[] id,
			ContentValues values) {
		boolean f = false;
		try {
			
			StringBuffer sb = new StringBuffer();

			// Same clause shape as find, without spaces around =; the id array binds one value per
			// column. The method returns true only when at least one row changed.
			for (int i = 0; i < columns.length; i++) {
				sb.append(columns[i]);
				sb.append("=?");
				if (i != columns.length - 1) {
					sb.append(" and ");
				}
			}
	
			Log.d(TAG, sb.toString());
			
			if (mSQLiteDatabase.update(table_name, values, sb.toString(), id) > 0) {
				f = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}

	
	public void executeSql(String sql) {
		mSQLiteDatabase.execSQL(sql);
	}

	/**
	 * 从数据库取出数据
	 * 
	 * @return 按psid取出的图片,没有数据时返回null
	 */
	public Bitmap getData(int psid) {

		// psid is concatenated into the where clause, and col fixes the column order that
		// getLong(0) and getBlob(1) rely on.
		Cursor cursor = mSQLiteDatabase.query(TABLE_IMAGE, col, "psid = "
				+ psid, null, null, null, null);

		byte[] data;
		HashMap<String, Object> hashMap;
		Bitmap bitmap = null, bmpout = null;
		cursor.moveToFirst();
		// Every matching row is decoded and bmpout keeps only the last one; with no rows the loop
		// never runs and null is returned.
		while (!cursor.isAfterLast()) {
			hashMap = new HashMap<String, Object>();
			hashMap.put(T_ID, cursor.getLong(0));
			data = cursor.getBlob(1);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			bmpout= bitmap;
			cursor.moveToNext();
		}
		cursor.close();
		Log.e("Image ", "get a Bitmap.");
		return bmpout;

	}

	/***
	 * 删除所有图片数据并关闭数据库
	 * */
	public void delete() {
		// Clears all image rows and then closes the handle, so any later call needs open() again.
		mSQLiteDatabase.delete(TABLE_IMAGE, null, null);
		mSQLiteDatabase.close();
		Log.i("Image ", "delete all data.");
	}
}
