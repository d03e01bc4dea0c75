/*
 * Opens Cart.db through CartDBOpenHelper as one shared instance and reads its cartTable rows into
 * CartItem objects. Get the manager through getInstance so that mDB is set before any query runs.
 */
package com.mellebex.xiaomi.Database.Old

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.mellebex.xiaomi.Cart.Modules.CartItem
import com.mellebex.xiaomi.Database.Manager.BaseDBManager
import com.mellebex.xiaomi.util.DateUtil

class CartDBManager : BaseDBManager() {

    override var TAG = "CartDBManager"

    override lateinit var mDB: SQLiteDatabase

    private val DB_NAME = "Cart.db"

    private val DB_VERSION = 1

    override fun getDatabase(context: Context) {
        val mOpenHelper = CartDBOpenHelper(context, DB_NAME, null, DB_VERSION)
        mDB = mOpenHelper.writableDatabase
    }

    companion object {
        private var instance : CartDBManager? = null
        /**
         * The first call builds the manager and opens the database with the given context. Later
         * calls return that instance and ignore their context argument.
         */
        fun getInstance(context: Context) : CartDBManager  {
            if (instance == null) {
                val manager = CartDBManager()
                manager.getDatabase(context)
                instance = manager
            }
            return instance!!
        }
    }


    // 查询本地临时数据
    fun findAllCartItem() : ArrayList<CartItem> {
        val list = ArrayList<CartItem>()
        val cursor = findAllOrder("cartTable",null)
        if (cursor.getCount() > 0) {
            // The current row is read before moveToNext is called, so the cursor from findAllOrder
            // must already sit on the first row.
            do {
                val phyPhoto = cursor.getString(cursor.getColumnIndex("prodType"))
                // In a do-while, continue jumps to the moveToNext check, so rows whose prodType is
                // "3" never reach the list.
                if (phyPhoto == "3") continue
                var item : CartItem? = null
                try{
                    item = CartItem()
                    item.workId = cursor.getString(cursor.getColumnIndex("workId"))
                    item.prodType = cursor.getString(cursor.getColumnIndex("prodType"))
                    // count is stored as text. A value that is not an integer throws here, and the
                    // catch drops the whole row.
                    item.count = cursor.getString(cursor.getColumnIndex("count")).toInt()
                    val timeStamp = cursor.getString(cursor.getColumnIndex("updateTime"))
                    item.updateTime = try {
                        DateUtil.timeToTimeStamp(timeStamp)
                    } catch (e: Exception) {
                        DateUtil.getTimeStamp()
                    }
                }catch (e : Exception){
                    e.printStackTrace()
                    item = null
                }
                item?.run { list.add(this) }
            } while (cursor.moveToNext())

            cursor.close()
        }
        cursor.close()
        return list
    }

}
