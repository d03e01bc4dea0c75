/*
 * Stores cart items, product templates and saved works in a local SQLite database through the
 * helpers of BaseDBManager. One shared instance opens the writable database on its first request
 * and keeps it for later calls. Writes are upserts: they check for an existing row by its key
 * columns, then update that row or insert a new one. Reads turn cursor rows back into CartItem,
 * Template, Work or JSONObject values and close the cursor they obtained.
 */
package com.mellebex.xiaomi.Database.Manager

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.mellebex.xiaomi.Calendar.DataClass.Calendar
import com.mellebex.xiaomi.Cart.Modules.CartItem
import com.mellebex.xiaomi.Database.OpenHelper.MimoDBOpenHelper
import com.mellebex.xiaomi.Photoprint.Module.Photoprint
import com.mellebex.xiaomi.common.Template
import com.mellebex.xiaomi.common.bean.Work
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook
import com.mellebex.xiaomi.util.DateUtil

import java.util.ArrayList

import org.json.JSONObject

class MimoDBManager : BaseDBManager() {

    companion object {
        private var INSTANCE : MimoDBManager? = null

        /**
         * Only the first call's context opens the database; later calls return the same instance
         * whatever context they pass.
         */
        fun getInstance(context: Context): MimoDBManager {
            if (INSTANCE == null) {
                INSTANCE = MimoDBManager().apply { getDatabase(context) }
            }
            return INSTANCE!!
        }
    }

    override var TAG: String = "MimoDBManager"

    // 数据库属性
    private val DB_NAME = "MimoDatabase.db"
    private val DB_VERSION = 1

    // 表名属性
    private val CART_TABLE_NAME = "CartTable"
    private val TEMPLATE_TABLE_NAME = "TemplateTable"
    private val WORKS_TABLE_NAME = "WorksTable"

    /**
     * Assigned in getDatabase, which getInstance runs right after construction. An instance
     * created any other way has no database, and accessing this lateinit property throws.
     */
    override lateinit var mDB: SQLiteDatabase

    override fun getDatabase(context: Context) {
        mDB = MimoDBOpenHelper(context, DB_NAME, null, DB_VERSION).writableDatabase
    }

    /**
     * 插入或更新购物车记录
     */
    fun insertOrUpdateCartItem(cartItem: CartItem): Boolean {
        val contentValues = ContentValues()
        cartItem.let {
            contentValues.put("workId", it.workId)
            contentValues.put("productType", it.prodType)
            contentValues.put("count", it.count)
            contentValues.put("updateTime", it.updateTime)

            // workId is the cart's key, so an existing row is overwritten in place rather than
            // duplicated. Returns true when the update changed at least one row or the insert did
            // not return -1.
            return if (isExist(CART_TABLE_NAME, "workId", it.workId)) {
                update(CART_TABLE_NAME, arrayOf("workId"), arrayOf(it.workId), contentValues) > 0
            } else {
                insert(CART_TABLE_NAME, contentValues) != -1L
            }
        }
    }

    /**
     * 插入或更新模板
     */
    fun insertOrUpdateTemplate(template: Template): Long {
        val contentValues = ContentValues()
        template.let {
            contentValues.put("productType", it.prodType)
            contentValues.put("productId", it.prodId)
            contentValues.put("sizeId", it.sizeId)
            contentValues.put("templateId", it.id)
            contentValues.put("templateType", it.type)
            // Stored as 1 or 0; findTemplatesByProdInfo reads 1 back as true.
            contentValues.put("isDefault", if (it.isDefault) 1 else 0)
            // A null data object stores SQL NULL; otherwise the column holds the JSON text.
            contentValues.put("templateData", it.data?.toString())
            // updateTime records the save time, not a value taken from the template.
            contentValues.put("updateTime", DateUtil.getTimeStamp())
        }

        // Templates are matched on the productId and templateId pair, so the same template id
        // under two products gives two rows. The Long result differs by branch: after an update it
        // is the count of changed rows, and after an insert it is the new row id, or -1 on
        // failure.
        return if (getCount(TEMPLATE_TABLE_NAME, arrayOf("productId", "templateId"), arrayOf(template.prodId, template.id)) > 0) {
            update(TEMPLATE_TABLE_NAME, arrayOf("productId", "templateId"), arrayOf(template.prodId, template.id), contentValues)
        } else {
            insert(TEMPLATE_TABLE_NAME, contentValues)
        }
    }

    /**
     * 插入或更新作品
     */
    fun insertOrUpdateWork(workId: String, prodType: String, prodId: String, attributes: String, designData: String): Long {
        val contentValues = ContentValues()
        contentValues.put("workId", workId)
        contentValues.put("productType", prodType)
        contentValues.put("productId", prodId)
        contentValues.put("attributes", attributes)
        contentValues.put("designData", designData)
        contentValues.put("updateTime", DateUtil.getTimeStamp())

        // Same upsert by workId as the cart, with the same mixed meaning of the result: a
        // changed-row count for updates, a row id or -1 for inserts.
        return if (isExist(WORKS_TABLE_NAME, "workId", workId)) {
            update(WORKS_TABLE_NAME, arrayOf("workId"), arrayOf(workId), contentValues)
        } else {
            insert(WORKS_TABLE_NAME, contentValues)
        }
    }

    /**
     * 根据作品 id 删除某一条购物车记录
     */
    fun deleteCartItemByWorkId(workId: String): Long {
        // Returns the number of rows deleted, 0 when no cart item has that workId.
        return delete(CART_TABLE_NAME, "workId", workId)
    }

    /**
     * 根据作品 id 删除某一条作品记录
     */
    fun deleteWorkByWorkId(workId: String): Long {
        return delete(WORKS_TABLE_NAME, "workId", workId)
    }

    /**
     * 根据作品 id 从购物车表中查找一条记录
     */
    fun findCartItemByWorkId(workId: String): CartItem? {
        // find has already moved to the first row, so the fields below come from the first match,
        // and any further rows are ignored.
        val cursor = find(CART_TABLE_NAME, null, arrayOf("workId"), arrayOf(workId), null, null)
        return if (cursor.count > 0) {
            val cartItem = CartItem().apply {
                this.workId = workId
                prodType = cursor.getString(cursor.getColumnIndex("productType"))
                count = cursor.getInt(cursor.getColumnIndex("count"))
                updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"))
            }
            cursor.close()
            cartItem
        } else {
            cursor.close()
            null
        }
    }

    /**
     * 按更新时间降序从购物车表中查找所有记录
     */
    fun findAllCartItem(): ArrayList<CartItem> {
        val itemArray = arrayListOf<CartItem>()
        // Newest items come first because rows are ordered by updateTime, descending.
        val cursor = findAllOrder(CART_TABLE_NAME, "updateTime desc")
        if (cursor.count > 0) {
            // The do-while reads the row find already moved to before it advances, so the first
            // row is not skipped. The loop ends when moveToNext returns false after the last row.
            do {
                val cartItem = CartItem().apply {
                    workId = cursor.getString(cursor.getColumnIndex("workId"))
                    prodType = cursor.getString(cursor.getColumnIndex("productType"))
                    count = cursor.getInt(cursor.getColumnIndex("count"))
                    updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"))
                }
                itemArray.add(cartItem)
            } while (cursor.moveToNext())
            cursor.close()
        }
        cursor.close()
        return itemArray
    }

    /**
     * 根据条件从购物车表中查找是否有记录
     */
    fun isExistInShoppingCart(key: String, value: String): Boolean {
        // key is placed into the WHERE clause as a column name, so it must name a cart column;
        // only value is bound.
        return isExist(CART_TABLE_NAME, key, value)
    }

    /**
     * 获取购物车表的记录数量
     */
    fun getCountOfShoppingCart(): Long {
        return getCount(CART_TABLE_NAME, null, null)
    }

    /**
     * 根据条件从作品表中查找是否有记录
     */
    fun isWorkExists(key: String, value: String): Boolean {
        return isExist(WORKS_TABLE_NAME, key, value)
    }

    /**
     * 根据作品 id 从作品表中查找一条记录
     */
    fun getWorkByWorkId(workId: String): Work? {
        val cursor = findById(WORKS_TABLE_NAME, "workId", workId)
        return if (cursor.count > 0) {
            val type = cursor.getString(cursor.getColumnIndex("productType"))
            val prodId = cursor.getString(cursor.getColumnIndex("productId"))
            // attributes and designData must hold JSON object text, because the JSONObject
            // constructor throws JSONException on anything else.
            val optAttr = JSONObject(cursor.getString(cursor.getColumnIndex("attributes")))
            val data = JSONObject(cursor.getString(cursor.getColumnIndex("designData")))
            val updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"))
            cursor.close()

            Work(workId, type, prodId, optAttr, data, updateTime)
        } else {
            cursor.close()
            null
        }
    }

    /**
     * 根据作品 id 从表中获取作品选项信息
     */
    fun getWorkAttributesByWorkId(workId: String): JSONObject {
        val cursor = findById(WORKS_TABLE_NAME, "workId", workId)
        // Starts empty, so an unknown workId returns an empty object rather than null.
        var workInfo = JSONObject()
        if (cursor.count > 0) {
            val optAttr = cursor.getString(cursor.getColumnIndex("attributes"))
            workInfo = JSONObject(optAttr)

            val productType = cursor.getString(cursor.getColumnIndex("productType"))
            val designData = JSONObject(cursor.getString(cursor.getColumnIndex("designData")))
            var pageCount = "0"
            // The page count depends on product type, and any type not listed keeps "0". For type
            // "2", print objects with counts 3 and 2 give page "5".
            when (productType) {
                "1" -> {
                    // Type 1 is parsed with Gson as a PhotoBook, and its page_count is used.
                    val photoBook = Gson().fromJson(designData.toString(), PhotoBook::class.java)
                    pageCount = photoBook.page_count.toString()
                }
                "2" -> {
                    val photoprint = Photoprint(designData.toString())
                    var totalCount = 0
                    val printObjectCount = photoprint.printObjectList
                    printObjectCount.forEach {
                        totalCount += it.count
                    }
                    // Only type 2 adds specId and minPageCount to the result.
                    workInfo.put("specId", photoprint.specId)
                    workInfo.put("minPageCount", photoprint.minPageCount)
                    pageCount = totalCount.toString()
                }
                "4" -> {
                    pageCount = Calendar.createCalendarWithJSON(designData).pageList.size.toString()
                }
            }
            // page is always stored as a string and replaces any page key already present in the
            // stored attributes.
            workInfo.put("page", pageCount)
            cursor.close()
        } else {
            cursor.close()
        }
        return workInfo
    }

    /**
     * 根据作品 id 从表中获取作品内容信息
     */
    fun getWorkDesignDataByWorkId(workId: String): JSONObject? {
        val cursor = findById(WORKS_TABLE_NAME, "workId", workId)
        return if (cursor.count > 0) {
            // Parsed fresh from the stored text, so changes to the returned object are not saved
            // back.
            val designData = JSONObject(cursor.getString(cursor.getColumnIndex("designData")))
            cursor.close()
            designData
        } else {
            cursor.close()
            null
        }
    }

    /**
     * 根据商品 id 和尺寸 id 从模板表中模板信息列表
     */
    fun findTemplatesByProdInfo(prodId: String, sizeId: String): ArrayList<Template> {
        val templateArray = arrayListOf<Template>()
        // Both productId and sizeId must match. templateId is not filtered, so every template for
        // that product size is returned.
        val cursor = find(
            TEMPLATE_TABLE_NAME,
            null,
            arrayOf("productId", "sizeId"),
            arrayOf(prodId, sizeId),
            null,
            null
        )
        if (cursor.count > 0) {
            // As in findAllCartItem, the first row is read before moveToNext advances.
            do {
                val template = Template().apply {
                    prodType = cursor.getString(cursor.getColumnIndex("productType"))
                    this.prodId = cursor.getString(cursor.getColumnIndex("productId"))
                    this.sizeId = cursor.getString(cursor.getColumnIndex("sizeId"))
                    id = cursor.getString(cursor.getColumnIndex("templateId"))
                    type = cursor.getInt(cursor.getColumnIndex("templateType"))
                    isDefault = cursor.getInt(cursor.getColumnIndex("isDefault")) == 1
                    // templateData must hold JSON text; a template saved with null data has a null
                    // column here and is read back with null data.
                    data = cursor.getString(cursor.getColumnIndex("templateData"))?.let { JSONObject(it) }
                }
                templateArray.add(template)
            } while (cursor.moveToNext())
            cursor.close()
        }
        cursor.close()
        return templateArray
    }
}
