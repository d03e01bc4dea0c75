/*
 * Reads stored photo-frame orders from the PhotoPrint database and turns each row into a string
 * map. getInstance builds one shared manager on first use and opens its database before handing it
 * out. findAllPhotoPrint walks the rows of photoprintTable, fills blank product fields with
 * defaults, and takes the update time from the JSON in the data column.
 */
package com.mellebex.xiaomi.Database.Old

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.mellebex.xiaomi.Database.Manager.BaseDBManager
import com.mellebex.xiaomi.util.DateUtil

import org.json.JSONObject

class PhotoPrintDBManager : BaseDBManager() {

    override lateinit var mDB: SQLiteDatabase

    override var TAG = "PhotoPrintDBManager"
    private val DB_NAME = "PhotoPrint.db"
    private val DB_VERSION = 1

    companion object {
        /**
         * 单例模式
         */
        private var instance: PhotoPrintDBManager? = null

        /**
         * Only the first call's context is used; later calls return the same manager whatever
         * context they pass.
         */
        fun getInstance(context: Context): PhotoPrintDBManager {
            if (null == instance) {
                val manager = PhotoPrintDBManager()
                manager.getDatabase(context)
                instance = manager
            }
            return instance!!
        }
    }

    override fun getDatabase(context: Context) {
        val helper = PhotoPrintDBOpenHelper(context, DB_NAME, null, DB_VERSION)
        // mDB is lateinit; getInstance sets it here before any query runs.
        mDB = helper.writableDatabase
    }


    /**
     * 获取全部相框订单
     * @return ArrayList<HashMap<String, String>>
     */
    fun findAllPhotoPrint(): ArrayList<HashMap<String, String>> {
        val list: ArrayList<HashMap<String, String>> = ArrayList()

        val cursor: Cursor = findAllOrder("photoprintTable", null)

        // Each pass reads the current row before calling moveToNext, so this relies on the cursor
        // already being on the first row when count is above zero.
        if (cursor.count > 0) {

            do {
                // 异常不往下传递
                var detail: HashMap<String, String>? = null
                try {
                    detail = HashMap()

                    val workId = cursor.getString(cursor.getColumnIndex("workId"))
                    detail["workId"] = workId

                    detail["prodType"] = "2"

                    // A null or empty prodId falls back to the default, so "" becomes "PROD0003".
                    // sizeId and paperId follow the same rule.
                    detail["prodId"] =
                        cursor.getString(cursor.getColumnIndex("prodId")).takeIf({ !it.isNullOrEmpty() })
                            ?: "PROD0003"

                    detail["sizeId"] =
                        cursor.getString(cursor.getColumnIndex("sizeId")).takeIf({ !it.isNullOrEmpty() })
                            ?: "S0005"

                    detail["paperId"] =
                        cursor.getString(cursor.getColumnIndex("paperId")).takeIf({ !it.isNullOrEmpty() })
                            ?: "P0001"

                    val photoprintData = cursor.getString(cursor.getColumnIndex("data"))
                    // Data that is not JSON or lacks updateTime throws here, and the outer catch
                    // drops the whole row; for example, data "{}" yields no entry.
                    val updateTimeText = JSONObject(photoprintData).getString("updateTime")
                    detail["designData"] = photoprintData

                    try {
                        val updateTime = DateUtil.timeToTimeStamp(updateTimeText!!)
                        detail["updateTime"] = updateTime.toString()
                    } catch (e: Exception) {
                        // A stored time that cannot be parsed is replaced by the current
                        // timestamp, and the row is kept.
                        detail["updateTime"] = DateUtil.getTimeStamp().toString()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    detail = null
                }

                if (detail != null) {
                    list.add(detail)
                }

            } while (cursor.moveToNext())
        }

        cursor.close()
        return list
    }
}
