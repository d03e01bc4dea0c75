/*
 * Wraps one shared SQLiteDatabase taken from SQLDataBaseHelper and offers helpers for insert,
 * delete, update, queries, raw SQL and reading image blobs. The connection, the helper and the
 * open counter are static, so every instance shares them, and getInstance caches one manager.
 * open() must run before any helper, because the helpers use the shared database directly. Every
 * open() needs a matching close(), and the database closes only when the count returns to zero.
 * Most helpers catch exceptions, print them, and return -1, false or null instead.
 */
package com.mellebex.xiaomi.Database.Old;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class DBManager {
    private static final String TAG = "DBManager";
    /**
     * Shared by all instances; null until the first open().
     */
    private static SQLiteDatabase mSQLiteDatabase;
    private static SQLDataBaseHelper mDatabaseHelper;
    private static DBManager mDbManager;
    /**
     * Number of open() calls not yet matched by close(); it starts at 0.
     */
    private static int mCount;

    private String TABLE_IMAGE = "image_data";
    public String T_ID = "_id";
    public String T_BLOB = "T_BLOB";
    /**
     * Order matters: getData reads index 0 as the id and index 1 as the blob.
     */
    private String[] col = {T_ID, T_BLOB};

    /**
     * Lazily creates the cached manager; this method is not synchronized.
     */
    public static DBManager getInstance(Context context) {
        if(mDbManager == null) {
            mDbManager = new DBManager(context);
        }
        return mDbManager;
    }

    public DBManager(Context context) {
        // Assigns the static helper, so constructing any instance replaces the helper used by all
        // of them.
        mDatabaseHelper = SQLDataBaseHelper.getInstance(context);
    }

    public synchronized SQLiteDatabase open() {
        // Only the first open obtains the database. For example, open, open, close, close moves
        // the count 1, 2, 1, 0, and only the last close closes it.
        if (mCount == 0) {
            mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        }
        mCount++;
        return mSQLiteDatabase;
    }

    public synchronized void close() {
        // Precondition: a matching open() was called earlier.
        mCount--;
        if (mCount == 0) {
            mSQLiteDatabase.close();
        }
    }

    /**
     * 实现插入数据操作
     * @param table        表名
     * @param nullColumnHack 其他需要的参数，默认填null
     * @param values       需要插入的map 集合
     * @return             数据库表的某当前行ID号
     */
    public long insert(String table, String nullColumnHack,
                       ContentValues values) {
        // -1 is returned both when SQLite reports a failed insert and when the call throws.
        long insert = -1;
        try {
            insert = mSQLiteDatabase.insert(table, nullColumnHack, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insert;
    }

    /**
     * 实现数据删除操作
     * @param table
     * @param id
     * @param whereColumn  where 条件 的id   例如：_id = 1
     * @return
     */
    public long delete(String table, String whereColumn, int id) {
        int delete = -1;
        try {
            // The clause is built by concatenation, so whereColumn "_id" with id 5 gives "_id =
            // 5". The result is the number of rows deleted.
            delete = mSQLiteDatabase.delete(table, whereColumn + " = " + id,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delete;
    }
    /**
     * 删除 所有数据
     * @param table    表名
     * @return
     */
    public long deleteAll(String table) {
        int delete = -1;
        try {
            // A null where clause deletes every row and returns how many were removed.
            delete = mSQLiteDatabase.delete(table, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delete;
    }
    /**
     * 查询所有数据
     * @param table    表名
     * @param columns  要查询出来的列名
     * @return
     */
    public Cursor findAll(String table, String[] columns) {
        try {
            Cursor cursor = mSQLiteDatabase.query(table, columns, null, null, null, null, null);
            // The cursor starts on its first row, or past the end when the table is empty; the
            // caller must close it.
            cursor.moveToFirst();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public Cursor findAll(String table, String[] columns, String order) {
        try {
            Cursor cursor = mSQLiteDatabase.query(table, columns, null, null, null, null, order);
            cursor.moveToFirst();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Cursor findAllByWorkIdWithOrder(String table, String[] columns, String workId, String order) {
        try {
            // The table must have a _workid column; the value is bound to the placeholder.
            Cursor cursor = mSQLiteDatabase.query(table, columns, "_workid = ?",
                    new String[]{String.valueOf(workId)}, null, null, order);
            cursor.moveToFirst();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 查询某一条数据
     * @param table
     * @param whereColumn where条件语句中 where 后面要赋的值的 字段名 例如：select * from db_info where id=1
     * @param id      where条件语句的 自增长的id 例如：select * from db_info where id=1
     * @param columns 要查询出来的列名
     * @return
     */
    public Cursor findById(String table, String whereColumn, int id,
                           String[] columns) {

        try {
            // Unlike the other finders, this cursor is not moved to its first row, so the caller
            // must position it before reading.
            Cursor cursor = mSQLiteDatabase.query(table, columns, whereColumn
                    + " = " + id, null, null, null, null);
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }
    /**
     * 使用自定义的条件查询
     * @param table             表名
     * @param whereColumnNames  字段名 例如：name=? and age=?       name age 前面对应的字段名
     *                          例如：whereColumnNames = new String[]{"name","age"}
     * @param whereColumn       占位符中的值 例如：name=? and age=？ 占位符 ？ 的值
     * @param columns           要查询出来的列名
     * @return
     */
    public Cursor find(String table, String[] whereColumnNames,
                       String[] whereColumn, String[] columns,
                       String orderBy, String limitStr) {
        StringBuffer whereStr = new StringBuffer();
        // For example, {"name","age"} builds "name = ? and age = ?", and the values in whereColumn
        // bind in that same order.
        for (int i = 0; i < whereColumnNames.length; i++) {
            whereStr.append(whereColumnNames[i]).append(" = ?");
            if (i != whereColumnNames.length - 1) {
                whereStr.append(" and ");
            }
        }
        // The first argument true makes the query DISTINCT, so duplicate rows collapse; limitStr
        // caps the row count, for example "10".
        Cursor cursor = mSQLiteDatabase.query(true, table, columns,
                whereStr.toString(), whereColumn, null, null, orderBy,
                limitStr);
        cursor.moveToFirst();
        return cursor;
    }
    /**
     * 实现数据更新 操作
     * @param table
     * @param whereColumn where 后面接的字段名 例如：name=? and id=?
     *                    例如：whereColumn = new String[]{"name","id"}
     * @param whereValues where后面接的占位符的值：例如：name=? and id=? 占位符 ？ 的值
     *                    例如：whereValues = new String[] { "小二","1" };
     * @param values      更新的字段
     * @return  更新的对象成功与否
     */
    public boolean update(String table, String[] whereColumn,
                          String[] whereValues, ContentValues values) {
        try {
            StringBuffer whereBuilder = new StringBuffer();
            for (int i=0;i<whereColumn.length;i++) {
                whereBuilder.append(whereColumn[i]).append("=?");
                if (i != whereColumn.length-1) {
                    whereBuilder.append(" and ");
                }
            }
            // Returns true only when at least one row was updated.
            return mSQLiteDatabase.update(table, values,
                            whereBuilder.toString(), whereValues) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void executeSql(String sql) {
        mSQLiteDatabase.execSQL(sql);
    }


    public Bitmap getData(int id) {
        // Filters on psid but reads _id and T_BLOB. The loop keeps only the last matching row's
        // bitmap, and no match returns null.
        Cursor cursor = mSQLiteDatabase.query(TABLE_IMAGE, col, "psid = " + id, null, null, null, null);
        cursor.moveToFirst();
        Bitmap bmp = null;
        HashMap<String,Object> map = new HashMap<String, Object>();
        while(!cursor.isAfterLast()) {
            long i = cursor.getLong(0);
            map.put(T_ID, i);
            byte[] date = cursor.getBlob(1);
            // 将 blob 格式数据转化为 bitmap 格式 便于显示
            bmp = BitmapFactory.decodeByteArray(date, 0, date.length);
            cursor.moveToNext();
        }
        cursor.close();
        return bmp;
    };
    public void delete(){
        // Removes all rows from image_data without catching errors.
        mSQLiteDatabase.delete(TABLE_IMAGE,null,null);
    }

    public String findXmlTextByWorkId(String workId) {
        // Uses the cached instance from getInstance, not this object, so that method must have run
        // first. The method returns the xml_text of the first row matching workId, or null when
        // there is no row or the query failed.
        Cursor cursor = mDbManager.findAllByWorkIdWithOrder("shopping_cart",
                new String[]{"xml_text"}, workId, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                String xmlText = cursor.getString(0);
                cursor.close();
                return xmlText;
            }
            cursor.close();
        }
        return null;
    }
}
