/*
 * Wraps the SQLiteDatabase held in mDB with generic insert, delete, update, query and count
 * helpers for subclasses. A subclass supplies mDB through getDatabase, and that must happen before
 * any helper runs. The query helpers build equality WHERE clauses joined with "and" and pass the
 * values as bound arguments. They return cursors already on their first row, and callers must
 * close those cursors.
 */
package com.mellebex.xiaomi.Database.Manager

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

abstract class BaseDBManager {
    protected abstract var TAG: String

    protected abstract var mDB: SQLiteDatabase

    protected abstract fun getDatabase(context: Context)

    /**
     * 插入记录
     */
    protected fun insert(tableName: String, contentValues: ContentValues): Long {
        return mDB.insert(tableName, null, contentValues)
    }

    /**
     * 删除记录
     */
    protected fun delete(tableName: String, key: String, value: String): Long {
        // Returns the number of rows removed, which is 0 when no row's key column equals value.
        return mDB.delete(tableName, "$key = ?", arrayOf(value)).toLong()
    }

    /**
     * 更新记录
     */
    protected fun update(
        tableName: String,
        keys: Array<String>,
        values: Array<String>,
        contentValues: ContentValues
    ): Long {
        // For keys ["productId", "templateId"] the clause is "productId = ? and templateId = ?".
        // The values must match the keys in count and order, because they fill the placeholders in
        // sequence.
        val stringBuilder = StringBuilder()
        for (i in keys.indices) {
            stringBuilder.append(keys[i] + " = ?")
            if (i != keys.size - 1) {
                stringBuilder.append(" and ")
            }
        }
        return mDB.update(tableName, contentValues, stringBuilder.toString(), values).toLong()
    }

    /**
     * 查找表中的所有数据，可排序
     */
    protected fun findAllOrder(tableName: String, order: String?): Cursor {
        return find(tableName, null, null, null, order, null)
    }

    /**
     * 根据指定列查找
     */
    protected fun findById(tableName: String, key: String, value: String): Cursor {
        return find(tableName, null, arrayOf(key), arrayOf(value), null, null)
    }

    /**
     * 查找数据
     */
    @SuppressLint("Recycle")
    protected fun find(
        tableName: String,
        columns: Array<String>?,
        selections: Array<String>?,
        values: Array<String>?,
        order: String?,
        limit: String?
    ): Cursor {
        val cursor: Cursor
        // Rows are filtered only when both arrays are given; if either is null, the whole table is
        // read.
        if (selections != null && values != null) {
            val stringBuilder = StringBuilder()
            for (i in selections.indices) {
                stringBuilder.append(selections[i]).append(" = ?")

                if (i != selections.size - 1) {
                    stringBuilder.append(" and ")
                }
            }
            cursor = mDB.query(
                tableName,
                columns,
                stringBuilder.toString(),
                values,
                null,
                null,
                order,
                limit
            )
        } else {
            cursor = mDB.query(tableName, columns, null, null, null, null, order, limit)
        }
        // The cursor is moved to its first row so callers can read a single-row result right after
        // checking count. It stays open, and the caller closes it.
        cursor.moveToFirst()
        return cursor
    }

    /**
     * 根据条件获取数量
     */
    protected fun getCount(tableName: String, keys: Array<String>?, values: Array<Any?>?): Long {
        val count: Long
        if (keys != null && values != null) {
            val builder = StringBuilder()
            builder.append("select count(*) from $tableName where ")

            // 字符串值通过参数绑定传入
            val args = arrayListOf<String>()
            for (i in keys.indices) {
                // String values become placeholders with bound arguments, and any other value is
                // written into the SQL as its string form. For example, keys ["a", "b"] with
                // values ["x", 3] give "where a = ? and b = 3" with args ["x"].
                if (values[i] is String) {
                    builder.append(keys[i] + " = ?")
                    args.add(values[i] as String)
                } else {
                    builder.append(keys[i] + " = " + values[i])
                }
                if (i != keys.size - 1) {
                    builder.append(" and ")
                }
            }
            val cursor = mDB.rawQuery(builder.toString(), args.toTypedArray())
            cursor.moveToFirst()
            // count(*) always returns exactly one row, so reading column 0 works even when nothing
            // matches.
            count = cursor.getLong(0)
            cursor.close()
        } else {
            val cursor = mDB.rawQuery("select count(*) from $tableName", null)
            cursor.moveToFirst()
            count = cursor.getLong(0)
            cursor.close()
        }
        return count
    }

    /**
     * 判断记录是否存在
     */
    protected fun isExist(tableName: String, key: String, value: String): Boolean {
        return getCount(tableName, arrayOf(key), arrayOf(value)) > 0
    }

    /**
     * 自定义SQL
     */
    protected fun execSQL(sql: String): Any? {
        // The branch depends only on whether the lowercase text "select" appears anywhere in sql.
        // Those statements return an open cursor for the caller to close; all others run through
        // execSQL and return null.
        if (sql.contains("select")) {
            return mDB.rawQuery(sql, null)
        } else {
            mDB.execSQL(sql)
        }
        return null
    }
}
