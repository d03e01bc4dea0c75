/*
 * Base SQLite open helper: subclasses supply the table-creation statements and an upgrade routine.
 * onCreate runs each statement on a new database, and onUpgrade passes the version pair to upgrade
 * unchanged.
 */
package com.mellebex.xiaomi.Database.OpenHelper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class BaseDBOpenHelper(open var mContext: Context, open var DB_NAME: String, open var factory: SQLiteDatabase.CursorFactory?, open var DB_VERSION: Int) : SQLiteOpenHelper(mContext, DB_NAME, factory, DB_VERSION) {
    protected abstract var TAG:String
    protected abstract var createSqlList:Array<String>
    override fun onCreate(db: SQLiteDatabase?) {
        // Statements run in array order on a fresh database.
        for (sql in createSqlList) {
            // A null database skips every statement without error.
            db?.execSQL(sql)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        upgrade(db, oldVersion, newVersion)
    }

    protected abstract fun upgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int)
}
