/*
 * Opens MIMO.db at version 6 through OldDBOpenHelper as one shared instance and reads photo book
 * rows from its shopping_cart table. findAllPhotoBook turns each row into a string map with
 * workId, prodType, prodId, sizeId, paperId, designData and updateTime. findPhotoBookCoverByWorkId
 * looks up one row's thumbnail by _workid.
 */
package com.mellebex.xiaomi.Database.Old

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.mellebex.xiaomi.Database.Manager.BaseDBManager
import com.mellebex.xiaomi.util.DateUtil
import com.mellebex.xiaomi.util.LogUtils
import com.mellebex.xiaomi.util.Utils

class OldDBManager : BaseDBManager() {

    override var TAG = "OldDBManager"

    override lateinit var mDB: SQLiteDatabase

    private val DB_NAME = "MIMO.db"

    private val DB_VERSION = 6

    companion object {
        private var instance : OldDBManager? = null
        /**
         * Only the first call opens the database, using its context. Later calls get the same
         * manager.
         */
        fun getInstance(context: Context) : OldDBManager  {
            if (instance == null) {
                val manager = OldDBManager()
                manager.getDatabase(context)
                instance = manager
            }
            return instance!!
        }
    }

    override fun getDatabase(context: Context) {
        val mOpenHelper = OldDBOpenHelper(context, DB_NAME, null, DB_VERSION)
        mDB = mOpenHelper.writableDatabase
    }

    //查找所有照片书
    fun findAllPhotoBook() : ArrayList<HashMap<String, String>> {
        //返回值
        val list = ArrayList<HashMap<String, String>>()
        //生成查询结果
        val cursor = findAllOrder("shopping_cart",null)
        //判断查询结果非空
        if (cursor.getCount() > 0) {
            // The current row is read first, so when the count is positive the cursor must already
            // be on the first row.
            do {
                var item : HashMap<String,String>? = null
                try {
                    item = HashMap<String,String>()
                    //work_id
                    val workId = cursor.getInt(cursor.getColumnIndex("_workid"))
                    item.put("workId",workId.toString())

                    // Every row from this table is tagged with product type "1".
                    item.put("prodType","1")
                    //获取商品id
                    val type = cursor.getInt(cursor.getColumnIndex("type"))
                    // prodId and sizeId are both derived from the stored integer type column by
                    // Utils, not read from the table.
                    var productId = Utils.getProductID(type)

                    item.put("prodId",productId)
                    //抓取物品规格
                    val sizeId = Utils.getSizeId(type)
                    item.put("sizeId", sizeId)
                    val paperId =cursor.getString(cursor.getColumnIndex("papertype")).toString()
                    item.put("paperId", paperId)
                    val designData = cursor.getString(cursor.getColumnIndex("xml_text"))
                    item.put("designData", designData)
                    //获取时间
                    val timeStamp = cursor.getString(cursor.getColumnIndex("updateTime"))
                    // An updateTime that DateUtil cannot parse is replaced by
                    // DateUtil.getTimeStamp(), so one bad date does not drop the row.
                    var time = try {
                        DateUtil.timeToTimeStamp(timeStamp).toString()
                    } catch (e: Exception) {
                        DateUtil.getTimeStamp().toString()
                    }
                    item.put("updateTime",time)
                }catch (e : Exception) {
                    // Any other exception while filling the map leaves item null. That row is left
                    // out of the result, and the loop goes on.
                    e.printStackTrace()
                    item = null
                }
                item?.run {
                    list.add(this)
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list

    }

    //通过work_id 查询照片书封面
    fun findPhotoBookCoverByWorkId(workId : String) : String{
        val cursor = findById("shopping_cart","_workid",workId)
        var coverUrl : String
        // Only the first matching row is read. With no match the result is an empty string, and
        // the cursor is closed on both paths.
        if (cursor.getCount() > 0 ) {
            val thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"))
            LogUtils.i(TAG,"照片书"+workId+" 封面路径:" + thumbnail)
            cursor.close()
            coverUrl = thumbnail
        }
        else {
            cursor.close()
            coverUrl = ""
        }
        return coverUrl
    }
}
