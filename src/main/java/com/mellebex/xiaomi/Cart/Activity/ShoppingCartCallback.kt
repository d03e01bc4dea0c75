/*
 * Network callback for loading cart product details that handles each outcome on the activity's UI
 * thread. Success hands the requested cart items and the response's data object to
 * resetViewByInfo, and every failure switches the screen to its no-network state.
 */
package com.mellebex.xiaomi.Cart.Activity

import com.mellebex.xiaomi.Cart.Modules.CartItem
import com.mellebex.xiaomi.util.LogUtils
import com.mellebex.xiaomi.util.Network.NetworkFrame

import java.io.IOException
import java.util.ArrayList

import org.json.JSONObject

internal class ShoppingCartCallback(
    private val activity: CartActivity,
    private val cartItemList: ArrayList<CartItem>
) : NetworkFrame.Callback() {

    override fun onFailure(e: IOException?) {
        activity.runOnUiThread {
            LogUtils.i(activity.TAG, "获取产品信息失败")
            activity.changeUINoNetwork()
        }
    }

    override fun onResponse(code: Int, response: JSONObject?) {
        activity.runOnUiThread {
            if (code == 200 && response?.getInt("code") == 200) {
                LogUtils.i(activity.TAG, "获取产品信息成功")
                val jsonObject = response.getJSONObject("data")!!
                activity.resetViewByInfo(cartItemList, jsonObject)
            } else {
                LogUtils.i(activity.TAG, "获取产品信息失败")
                activity.changeUINoNetwork()
            }
        }
    }
}
