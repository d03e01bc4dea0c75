/*
 * Wraps MimoDBManager for cart rows keyed by workId, fetching the manager singleton on every call.
 * Adding and deleting post the string event "carSumAdd" on the default EventBus; count and time
 * updates post nothing. getAllCartItems enriches each item whose product type is not "3" with its
 * work attributes, a Chinese warning text from WorkTool's design check, and a cover thumbnail
 * path.
 */
package com.mellebex.xiaomi.Database.Tool

import android.content.Context
import com.mellebex.xiaomi.Cart.Modules.CartItem
import com.mellebex.xiaomi.Database.Manager.MimoDBManager
import com.mellebex.xiaomi.util.DateUtil
import de.greenrobot.event.EventBus

object CartTool {
    private const val TAG = "CartTool"

    fun addItemToShoppingCart(context: Context, workId: String, prodType: String): Boolean {
        val manager = MimoDBManager.getInstance(context)
        val item = CartItem()
        item.workId = workId
        item.prodType = prodType
        item.count = 1
        item.updateTime = DateUtil.getTimeStamp()

        // The event is posted before the row is written, whatever the insert returns.
        val event = "carSumAdd"
        EventBus.getDefault().post(event)
        return manager.insertOrUpdateCartItem(item)
    }

    /**
     * Returns false when no cart row has this workId; only updateTime is changed.
     */
    fun updateTimeInShoppingCart(context: Context, workId: String): Boolean {
        val manager = MimoDBManager.getInstance(context)
        val item = manager.findCartItemByWorkId(workId)
        if (item != null) {
            item.updateTime = DateUtil.getTimeStamp()
            return MimoDBManager.getInstance(context).insertOrUpdateCartItem(item)
        } else {
            return false
        }
    }

    fun updateCountInShoppingCart(context: Context, workId: String, count:Int): Boolean {
        val manager = MimoDBManager.getInstance(context)
        val item = manager.findCartItemByWorkId(workId)
        if (item != null) {
            // The given count replaces the stored value rather than being added to it.
            item.count = count
            item.updateTime = DateUtil.getTimeStamp()
            return MimoDBManager.getInstance(context).insertOrUpdateCartItem(item)
        } else {
            return false
        }
    }

    /**
     * Each workId is deleted separately. The event is posted once after the loop, even when the
     * list is empty.
     */
    fun deleteItemsFromShoppingCart(context: Context, list: ArrayList<String>) {
        list.forEach {
            val manager = MimoDBManager.getInstance(context)
            manager.deleteCartItemByWorkId(it)
        }
        // Deletion reuses the same "carSumAdd" event name, so listeners treat it as a generic
        // cart-changed signal.
        val event = "carSumAdd"
        EventBus.getDefault().post(event)
    }

    fun getAllCartItems(context: Context): ArrayList<CartItem> {
        val cartItems = MimoDBManager.getInstance(context).findAllCartItem()
        for (index in cartItems.indices) {
            // Items of product type "3" are returned as stored, without attributes, warning or
            // thumbnail.
            if (cartItems[index].prodType != "3") {
                cartItems[index].attributes = MimoDBManager.getInstance(context).getWorkAttributesByWorkId(cartItems[index].workId)
                val result = WorkTool.checkWorkDesignData(context, cartItems[index].workId)
                // The first matching error wins: lost image, then blank page, then too few pages,
                // and the last applies only to product type "2". For example, a type-2 item
                // failing with both TYPE_NULL and TYPE_NOT_ENOUGHT shows the blank-page text. When
                // attributes or minPageCount is absent, the page hint prints "null".
                cartItems[index].warningHint = when {
                    result.result == false -> when {
                        result.errorType
                                .contains(WorkTool.WorkCheckResult.TYPE_LOSS) -> "图片丢失"
                        result.errorType
                                .contains(WorkTool.WorkCheckResult.TYPE_NULL) -> "有空白页"
                        result.errorType
                                .contains(WorkTool.WorkCheckResult.TYPE_NOT_ENOUGHT) && cartItems[index].prodType == "2" -> "最低${cartItems[index].attributes?.get("minPageCount")}张"
                        else -> ""
                    }
                    else -> ""
                }
                cartItems[index].thumbnailUri = WorkTool.getWorkCoverPath(context, cartItems[index].workId, cartItems[index].prodType)
            }
        }

        return cartItems
    }

    fun findCartItemByWorkId(context: Context, workId:String): CartItem? {
        val cartItem = MimoDBManager.getInstance(context).findCartItemByWorkId(workId)
        if (cartItem != null) {
            cartItem.attributes = MimoDBManager.getInstance(context).getWorkAttributesByWorkId(workId)
        }
        return cartItem
    }

    fun getCountOfShoppingCart(context: Context): Long {
        return MimoDBManager.getInstance(context).getCountOfShoppingCart()
    }

    fun isPhotoBookExist(context: Context): Boolean {
        return MimoDBManager.getInstance(context).isExistInShoppingCart("productType", "1")
    }

    fun isPhotoPrintExist(context: Context): Boolean {
        return MimoDBManager.getInstance(context).isExistInShoppingCart("productType", "2")
    }

    fun isCalendarExist(context: Context): Boolean {
        return MimoDBManager.getInstance(context).isExistInShoppingCart("productType", "4")
    }

    fun isWorkIdExist(context: Context, workId: String): Boolean {
        return MimoDBManager.getInstance(context).isExistInShoppingCart("workId", workId)
    }
}
