/*
 * Declares the two tables of the PhotoPrint database, frame templates and frame orders, each
 * keeping its design in a text column named data.
 */
package com.mellebex.xiaomi.Database.Old

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.mellebex.xiaomi.Database.OpenHelper.BaseDBOpenHelper

class PhotoPrintDBOpenHelper(override var mContext: Context, override var DB_NAME: String, override var factory: SQLiteDatabase.CursorFactory?, override var DB_VERSION: Int) :
    BaseDBOpenHelper(mContext, DB_NAME, factory, DB_VERSION) {

    override var TAG = "PhotoPrintDBOpenHelper"

    /**
     * 相框模板表
     */
    private val createTemplateTableSQL = "create table photoprintTemplateTable (id integer primary key autoincrement,prodId varchar(50),sizeId varchar(50),templateId varchar(50),data text)"

    /**
     * 相框表
     */
    private val createPhotoprintTableSQL =
        "create table photoprintTable (id integer primary key autoincrement,prodType varchar(50),prodId varchar(50),sizeId varchar(50),workId varchar(50),paperId varchar(50),data text)"


    /**
     * The two tables are independent, so their order here does not matter.
     */
    override var createSqlList: Array<String> = arrayOf(createTemplateTableSQL, createPhotoprintTableSQL)

    /**
     * Empty, so a version change runs no migration.
     */
    override fun upgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

}
