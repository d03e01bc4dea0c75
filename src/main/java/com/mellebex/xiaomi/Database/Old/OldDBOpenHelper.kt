/*
 * Defines the schema of the older app database and migrates existing databases to it. A new
 * database is described by createSqlList, which holds twelve create statements and uses the
 * version-6 shape of shopping_cart. An existing database goes through upgrade, where each step is
 * guarded by oldVersion, so the steps run in ascending order starting from the first version the
 * stored database has not reached. Most steps rename a table to a temporary name, create it again
 * with the newer columns, and copy the old rows back, either with a fixed column list or through
 * copyCartBack. Each step runs in its own transaction.
 */
package com.mellebex.xiaomi.Database.Old

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.mellebex.xiaomi.Database.OpenHelper.BaseDBOpenHelper
import com.mellebex.xiaomi.util.LogUtils

class OldDBOpenHelper(override var mContext: Context, override var DB_NAME: String, override var factory: SQLiteDatabase.CursorFactory?, override var DB_VERSION: Int) :
    BaseDBOpenHelper(mContext, DB_NAME, factory, DB_VERSION) {
    /**
     * Used as the log tag for the upgrade messages.
     */
    override var TAG = "OldDBOpenHelper"

    /*****************创建数据库*************************/
    private val CREAT_CARD =
        "create table card(id integer primary key autoincrement,card_img blob, pages integer)"

    private val CREAT_HANDLERBOOK =
        "create table handlerbook(id integer primary key autoincrement,handler_img blob,pages integer)"

    private val CREAT_CRADSTATE =
        "create table cardstate(_id integer primary key autoincrement,_statuslist varchar(1000),_numlist varchar(50),_cardname varchar(50),_type integer,_binding integer,_cover integer,_cropimg varchar(1000),_cropimgtopreview varchar(1000),_papertype integer,_updatetime varchar(100),_workid integer)"

    /**
     * Shape of shopping_cart for new databases. It matches the table the version-6 upgrade step
     * builds, so new and migrated databases end with the same sixteen columns, the last being
     * updateTime with a fixed text default.
     */
    private val CREAT_SHOPPING_CART_VERSION_6 =
        "create table shopping_cart(_id integer primary key autoincrement,xml_text varchar(1000),photo_list varchar(1000),type integer,name varchar(50),page integer,binding integer,papertype integer,cover integer,thumbnail blop,allphoto_list varchar(1000),_workid integer,photobooks_count integer,_printworkid integer,print_photo_count varchar(1000),updateTime text default '2018-06-05 19:34:56')"

    private val CREAT_PHOTO_PREVIEW =
        "create table print_photo(_id integer primary key autoincrement,name varchar(50),photo_count varchar(1000),photo_list varchar(1000),templatewidth integer,pepertype varchar(50),paper varchar(1000),templateheight integer,papersize varchar(50),workid integer,printworkid integer,xml_text varchar(1000),photo_list_md5 varchar(1000),templatename varchar(1000))"

    private val CREAT_BOOKFORAT =
        "create table bookformat(id integer primary key autoincrement,product_id integer,format varchar(5000))"

    private val CREAT_BOOKPRICE =
        "create table bookprice(id integer primary key autoincrement,product_id integer,price varchar(5000))"
    private val CREAT_PRINT_PHOTO =
        "create table printpaper(id integer primary key autoincrement,product_id integer,paper_id integer,paper varchar(5000))"

    private val CREAT_PENDANTSHADING =
        "create table pendantshading(id integer primary key autoincrement,pendantshading varchar(500000))"

    private val CREAT_PRINT_TEMPLATELIST =
        "create table photoprinttemplatelist(id integer primary key autoincrement,product_id integer,templatelist varchar(5000))"

    private val CREAT_PHOTOBOOK_CACHE =
        "create table photocache(id integer primary key autoincrement,workid integer,photolist varchar(5000))"

    private val TABLE_IMAGE_CREATE = "create table image_data (" +
            "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT ," +
            "psid integer," +
            "T_BLOB BLOB );"

    /**
     * Twelve statements, one per table; none of the tables references another, so their order
     * carries no dependency.
     */
    override var createSqlList =
        arrayOf<String>(CREAT_CARD,
            CREAT_HANDLERBOOK,
            CREAT_CRADSTATE,
            CREAT_SHOPPING_CART_VERSION_6,
            CREAT_BOOKFORAT,
            CREAT_PENDANTSHADING,
            TABLE_IMAGE_CREATE,
            CREAT_PHOTO_PREVIEW,
            CREAT_PRINT_PHOTO,
            CREAT_BOOKPRICE,
            CREAT_PRINT_TEMPLATELIST,
            CREAT_PHOTOBOOK_CACHE)

    /**************数据库更新*******************/

    private val CREAT_SHOPPING_CART =
        "create table shopping_cart(_id integer primary key autoincrement,xml_text varchar(1000),photo_list varchar(1000),type integer,name varchar(50),page integer,binding integer,papertype integer,cover integer,thumbnail blop,allphoto_list varchar(1000),_workid integer,photobooks_count integer,_printworkid integer,print_photo_count varchar(1000))"
    /**
     * Used by the version-5 step; the version-6 step later copies this column into updateTime.
     */
    private val SHOPPING_CART_VERSION_5 = "alter table shopping_cart add column modified_time text"
    /**
     * Each rename keeps the old rows under a temporary name while the table is recreated.
     * temp_cardstate_old serves both the version-2 and version-4 steps, but each cart step uses
     * its own name, because none of the temporary cart tables is dropped and a rename onto an
     * existing name fails.
     */
    private val TEMP_SQL_CREATE_TABLE_SUBSCRIBE =
        "alter table cardstate rename to temp_cardstate_old"
    private val TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART_2 =
        "alter table shopping_cart rename to temp_shopping_cart_2"
    private val TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART_3 =
        "alter table shopping_cart rename to temp_shopping_cart_3"
    private val TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART_6 =
        "alter table shopping_cart rename to temp_shopping_cart_6"

    /**
     * Copies the rows of a renamed cart table back into the new shopping_cart, under the columns
     * that the renamed table holds.
     */
    private fun copyCartBack(db: SQLiteDatabase?, renamedTable: String) {
        // Queries with limit 0 only to learn the renamed table's column names; no rows are
        // fetched. A null db returns here, so db is non-null below.
        val cursor = db?.rawQuery("select * from $renamedTable limit 0", null) ?: return
        val columns = cursor.columnNames.joinToString(",")
        cursor.close()
        // Only the old table's columns are listed, so columns added by the new definition stay
        // null in copied rows. Every column of the renamed table must also exist in shopping_cart,
        // or the insert fails. Example: an old cart holding _id, xml_text and type copies just
        // those three columns.
        db.execSQL("INSERT INTO shopping_cart ($columns) SELECT $columns FROM $renamedTable")
    }

    /**
     * Only oldVersion selects the steps and newVersion is not read; for example, upgrading from 3
     * runs the version 4, 5 and 6 steps in that order.
     */
    override fun upgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

        // Renames cardstate and shopping_cart, recreates both, creates six further tables, then
        // copies the saved rows back.
        if (oldVersion < 2) {
            db?.beginTransaction()
            db?.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE)
            db?.execSQL(TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART_2)
            db?.execSQL(CREAT_CRADSTATE)
            db?.execSQL(CREAT_SHOPPING_CART)
            db?.execSQL(CREAT_PENDANTSHADING)
            db?.execSQL(CREAT_PHOTO_PREVIEW)
            db?.execSQL(CREAT_PRINT_PHOTO)
            db?.execSQL(CREAT_BOOKPRICE)
            db?.execSQL(CREAT_PRINT_TEMPLATELIST)
            db?.execSQL(CREAT_PHOTOBOOK_CACHE)

            // Copies nine named columns; the remaining cardstate columns are null in the copied
            // rows.
            db?.execSQL("INSERT INTO cardstate (_id, _statuslist, _numlist, _cardname, _type, _binding, _cover, _cropimg, _papertype) SELECT " + "_id," + "_statuslist, " + "_numlist" + "," + "_cardname" + "," + "_type" + "," + "_binding" + "," + "_cover" + "," + "_cropimg" + "," + "_papertype FROM temp_cardstate_old")
            copyCartBack(db, "temp_shopping_cart_2")
            db?.setTransactionSuccessful()
            db?.endTransaction()

        }

        // The version 3 step creates shopping_cart again and copies the earlier rows back from
        // temp_shopping_cart_3.
        if (oldVersion < 3) {
            db?.beginTransaction()
            // The _3 name is needed because temp_shopping_cart_2 from the previous step still
            // exists when both steps run.
            db?.execSQL(TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART_3)
            db?.execSQL(CREAT_SHOPPING_CART)
            copyCartBack(db, "temp_shopping_cart_3")
            db?.setTransactionSuccessful()
            db?.endTransaction()
        }

        if (oldVersion < 4) {
            db?.beginTransaction()
            // Removes the temp_cardstate_old left by the version-2 step, so the rename below does
            // not collide with it.
            db?.execSQL("DROP TABLE IF EXISTS temp_cardstate_old")
            db?.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE)
            db?.execSQL(CREAT_CRADSTATE)
            // Positional insert: the twelve selected values fill cardstate's twelve columns in
            // declared order, so _cropimg fills both _cropimg and _cropimgtopreview. Reordering
            // either list would shift values into the wrong columns.
            db?.execSQL("INSERT INTO cardstate SELECT " + "_id," + "_statuslist, " + "_numlist" + "," + "_cardname" + "," + "_type" + "," + "_binding" + "," + "_cover" + "," + "_cropimg" + "," + "_cropimg," + "_papertype," + "_updatetime," + "_workid FROM temp_cardstate_old")
            db?.setTransactionSuccessful()
            db?.endTransaction()
            LogUtils.e(TAG, "更新数据库-version-4")
        }

        if (oldVersion < 5) {
            db?.beginTransaction()
            // Adding a column needs no copy; existing rows get null for modified_time.
            db?.execSQL(SHOPPING_CART_VERSION_5)
            db?.setTransactionSuccessful()
            db?.endTransaction()
            LogUtils.e(TAG, "更新数据库-version-5")
        }
        if (oldVersion < 6) {
            db?.beginTransaction()
            db?.execSQL(TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART_6)
            db?.execSQL(CREAT_SHOPPING_CART_VERSION_6)
            // Also positional: the sixteen values fill the version-6 columns in order, so the old
            // modified_time lands in updateTime instead of that column's default.
            db?.execSQL("INSERT INTO shopping_cart SELECT _id, xml_text, photo_list, type, name, page, binding, papertype, cover, thumbnail, allphoto_list, _workid, photobooks_count, _printworkid, print_photo_count, modified_time FROM temp_shopping_cart_6")
            db?.setTransactionSuccessful()
            db?.endTransaction()
            LogUtils.e(TAG, "更新数据库-version-6")
        }
    }
}
