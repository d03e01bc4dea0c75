/*
 * Defines the single cartTable schema for Cart.db and hands its create statement to
 * BaseDBOpenHelper through createSqlList.
 */
package com.mellebex.xiaomi.Database.Old

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.mellebex.xiaomi.Database.OpenHelper.BaseDBOpenHelper

class CartDBOpenHelper(override var mContext: Context,
                       override var DB_NAME: String,
                       override var factory: SQLiteDatabase.CursorFactory?,
                       override var DB_VERSION: Int
) : BaseDBOpenHelper(mContext, DB_NAME, factory, DB_VERSION) {

    override var TAG = "CartDBOpenHelper"

    /**
     * count and updateTime are text columns, so readers must parse them. updateTime falls back to
     * a fixed default string when an insert leaves it out.
     */
    private val CREATE_CART_TABLE = "create table cartTable (id integer primary key autoincrement,prodType varchar(50)," +
            "count varchar(50),workId varchar(50),updateTime text default '2018-06-20 10:00:00')"
    override  var createSqlList = arrayOf(CREATE_CART_TABLE)
//本表对象无需升级
    override fun upgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

}
