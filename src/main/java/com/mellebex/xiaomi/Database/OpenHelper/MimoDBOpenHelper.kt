/*
 * Creates the works, cart and template tables and, only when the database is first created, copies
 * rows from three older stores into them. onCreate runs the inherited table creation first, so the
 * tables exist before migrateData writes to them. Each migrated row is matched on workId through
 * isExist: an existing row is updated in place, otherwise a new one is inserted. No step in this
 * class runs on a version upgrade.
 */
package com.mellebex.xiaomi.Database.OpenHelper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.mellebex.xiaomi.Cart.Modules.CartItem
import com.mellebex.xiaomi.Database.Old.CartDBManager
import com.mellebex.xiaomi.Database.Old.OldDBManager
import com.mellebex.xiaomi.Database.Old.PhotoPrintDBManager
import org.json.JSONObject

class MimoDBOpenHelper(override var mContext: Context,
                       override var DB_NAME: String,
                       override var factory: SQLiteDatabase.CursorFactory?,
                       override var DB_VERSION: Int) : BaseDBOpenHelper(mContext, DB_NAME, factory, DB_VERSION) {

    override var TAG: String = "MimoDBOpenHelper"

    /**
     * Each template row keeps its JSON body as text in templateData, and isDefault is stored as an
     * integer column.
     */
    private val CREATE_TEMPLATE_TABLE =
            "CREATE TABLE TemplateTable(" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "productType TEXT NOT NULL," +
                    "productId TEXT NOT NULL," +
                    "sizeId TEXT NOT NULL," +
                    "templateId TEXT NOT NULL," +
                    "templateType INTEGER NOT NULL," +
                    "isDefault INTEGER NOT NULL," +
                    "templateData TEXT NOT NULL," +
                    "updateTime INTEGER(8) NOT NULL"+
            ")"
    private val CREATE_WORKS_TABLE =
            "CREATE TABLE WorksTable(" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "workId TEXT NOT NULL," +
                    "productType TEXT NOT NULL," +
                    "productId TEXT NOT NULL," +
                    "attributes TEXT NOT NULL," +
                    "designData TEXT NOT NULL," +
                    "updateTime INTEGER(8) NOT NULL"+
            ")"
    private val CREATE_SHOPPING_CART_TABLE =
            "CREATE TABLE CartTable(" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "workId TEXT NOT NULL, " +
                    "productType TEXT NOT NULL, " +
                    "count INTEGER NOT NULL, " +
                    "updateTime INTEGER(8) NOT NULL"+
            ")"

    /**
     * No statement references another table, so the order only has to put all three before the
     * migration in onCreate.
     */
    override var createSqlList: Array<String> = arrayOf(CREATE_WORKS_TABLE, CREATE_SHOPPING_CART_TABLE, CREATE_TEMPLATE_TABLE)


    override fun onCreate(db: SQLiteDatabase?) {
        super.onCreate(db)
        migrateData(db)
    }

    override fun upgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // 数据库升级
    }

    // Copies rows from the old cart, photo book and photo print databases into the new tables
    private fun migrateData(db: SQLiteDatabase?) {
        if (db != null) {
            migrateCartData(db, CartDBManager.getInstance(mContext).findAllCartItem())
            migrateWorksData(db, OldDBManager.getInstance(mContext).findAllPhotoBook())
            migrateWorksData(db, PhotoPrintDBManager.getInstance(mContext).findAllPhotoPrint())
        }
    }

    /**
     * Rows are matched on workId, so if the old cart holds two items with the same workId, the
     * later item's count and updateTime overwrite the earlier one.
     */
    private fun migrateCartData(db: SQLiteDatabase?, cartItems:ArrayList<CartItem>) {
        cartItems.forEach {
            val cv = ContentValues()
            cv.put("workId", it.workId)
            cv.put("productType", it.prodType)
            cv.put("count", it.count)
            cv.put("updateTime", it.updateTime)
            if (isExist(db, "CartTable", "workId", it.workId)) {
                db?.update("CartTable", cv, "workId = ?", arrayOf(it.workId))
            } else {
                db?.insert("CartTable", null, cv)
            }
        }

    }

    /**
     * Each old work map becomes one WorksTable row. sizeId, paperId and prodId are packed into a
     * JSON attributes string, and prodId is also kept in its own productId column. A missing
     * sizeId or paperId is left out of the JSON, because org.json's put with a null value removes
     * the key.
     */
    private fun migrateWorksData(db: SQLiteDatabase?, works:ArrayList<HashMap<String, String>>) {
        works.forEach {
            val cv = ContentValues()
            cv.put("workId", it["workId"])
            cv.put("productType", it["prodType"])
            cv.put("productId", it["prodId"])
            val attributes = JSONObject()
            attributes.put("sizeId", it["sizeId"])
            attributes.put("paperId", it["paperId"])
            attributes.put("prodId", it["prodId"])
            cv.put("attributes", attributes.toString())
            cv.put("designData", it["designData"])
            // The map holds updateTime as text. A non-numeric value throws NumberFormatException,
            // and a missing one stores null, which the NOT NULL column rejects.
            cv.put("updateTime", it["updateTime"]?.toLong())

            // A work without a workId stops the migration with NullPointerException. Because
            // SQLiteOpenHelper runs onCreate inside a transaction, that exception aborts the whole
            // creation.
            if (isExist(db, "WorksTable", "workId", it["workId"] ?: throw NullPointerException())) {
                db?.update("WorksTable", cv, "workId = ?", arrayOf(it["workId"] ?: throw NullPointerException()))
            } else {
                db?.insert("WorksTable", null, cv)
            }
        }
    }

    /**
     * Counts the rows whose key column equals value, or all rows of the table when key or value is
     * null. For example, isExist(db, "CartTable", "workId", "w1") is true when at least one cart
     * row has workId w1. Table and column names go into the SQL text, and only value is bound. A
     * null db gives a count of 0 and so returns false.
     */
    private fun isExist(db:SQLiteDatabase?, tableName:String, key:String?, value:String?):Boolean {
        var count = 0L
        if (key != null && value != null) {
            val sql = "select count(*) from $tableName where $key = ?"
            val cursor = db?.rawQuery(sql, arrayOf(value))
            cursor?.moveToFirst()
            count = cursor?.getLong(0) ?: 0
            cursor?.close()
        } else {
            val sql = "select count(*) from $tableName"
            val cursor = db?.rawQuery(sql, null)
            cursor?.moveToFirst()
            count = cursor?.getLong(0) ?: 0
            cursor?.close()
        }
        return count > 0
    }
}
