/*
 * Network callback for an order request that runs every outcome on the CartActivity UI thread,
 * passing the response's data object and the updateUI flag to updatePriceByInfo on success.
 */
package com.mellebex.xiaomi.Cart.Activity

import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.util.Network.NetworkFrame

import java.io.IOException

import org.json.JSONObject

internal class InitOrderCallback(
    private val activity: CartActivity,
    private val updateUI: Boolean
) : NetworkFrame.Callback() {

    override fun onFailure(e: IOException?) {
        activity.runOnUiThread(
            activity::changeUINoNetwork
        )
    }

    override fun onResponse(code: Int, response: JSONObject?) {
        activity.runOnUiThread {
            // Requires HTTP status 200 and a body code of 200; a null response makes the
            // comparison false, so this branch never sees null.
            if (code == 200 && response?.getInt("code") == 200) {
                val jsonObject = response.getJSONObject("data")
                activity.updatePriceByInfo(jsonObject, updateUI)
            } else {
                // With a null response, the string resource is shown instead.
                activity.toast(activity, response?.getString("msg") ?: activity.getString(R.string.toast_text24))
            }
        }
    }
}
