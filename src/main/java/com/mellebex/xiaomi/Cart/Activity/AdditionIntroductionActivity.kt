/*
 * Fetches the resources of one addition group from the server. Their images go into a banner and
 * their names into a single-choice list. The add button stores the checked resource as a work of
 * product type 3 and puts it in the cart. The resources array from the response is indexed by list
 * position, so list order and array order must stay equal. RESULT_OK tells the calling screen to
 * reload its cart.
 */
package com.mellebex.xiaomi.Cart.Activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.mellebex.xiaomi.Activity.BaseActivity
import com.mellebex.xiaomi.Database.Manager.MimoDBManager
import com.mellebex.xiaomi.Database.Tool.CartTool
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.util.Network.NetworkApi
import com.mellebex.xiaomi.util.Network.NetworkFrame

import java.io.IOException

import org.json.JSONArray
import org.json.JSONObject

/**
 * 附加商品介绍：一组（groupId）附加商品的图片和款式，选中的款式加入购物车后返回 RESULT_OK。
 */
class AdditionIntroductionActivity : BaseActivity() {
    override val TAG = "AdditionIntroductionActivity"

    // 附加商品在购物车中的类型：没有设计数据，封面来自服务器
    private val prodType = "3"
    /**
     * Empty until the response arrives, so addToCart's range check rejects any tap before then.
     */
    private var resources = JSONArray()
    private lateinit var resourceList: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_addition_introduction)
        resourceList = findViewById(R.id.lv_addition_resources) as ListView
        findViewById(R.id.iv_back)!!.setOnClickListener { finish() }
        findViewById(R.id.btn_addition_add_cart)!!.setOnClickListener { addToCart() }

        // A missing groupId extra is sent as an empty string.
        NetworkApi.getResourceDetail(prodType, intent.getStringExtra("groupId") ?: "", object : NetworkFrame.Callback() {
            override fun onFailure(e: IOException?) {
                runOnUiThread { showToast("网络连接失败") }
            }

            override fun onResponse(code: Int, response: JSONObject?) {
                runOnUiThread {
                    // The safe call compares false when the response is null, so a null response
                    // falls to the else branch and its fallback message.
                    if (code == 200 && response?.getInt("code") == 200) {
                        showResources(response.getJSONArray("data"))
                    } else {
                        showToast(response?.optString("msg") ?: "网络连接失败")
                    }
                }
            }
        })
    }

    private fun showResources(data: JSONArray) {
        resources = data
        val names = ArrayList<String>()
        val urls = ArrayList<String>()
        for (i in 0 until data.length()) {
            names.add(data.getJSONObject(i).getString("name"))
            urls.add(data.getJSONObject(i).getString("url"))
        }
        // The screen title comes from the first resource's name.
        if (names.isNotEmpty()) (findViewById(R.id.tv_title) as TextView).text = names[0]
        (findViewById(R.id.ab_addition_banner) as AdditionBanner).reloadBanner(urls)
        resourceList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, names)
        // The first style is checked up front, so adding works without a tap.
        if (names.isNotEmpty()) resourceList.setItemChecked(0, true)
    }

    /**
     * 选中的款式按资源 id 存为作品（带产品属性，购物车据此计价）并加入购物车
     */
    private fun addToCart() {
        val position = resourceList.checkedItemPosition
        // checkedItemPosition is negative when nothing is checked; the upper bound keeps
        // getJSONObject inside the array.
        if (position < 0 || position >= resources.length()) {
            Toast.makeText(this, "请选择款式", Toast.LENGTH_SHORT).show()
            return
        }
        val resource = resources.getJSONObject(position)
        // The resource id doubles as the work id for both the works table and the cart entry.
        val workId = resource.getString("resId")
        val attributes = JSONObject()
        attributes.put("prodType", prodType)
        attributes.put("prodId", resource.getString("prodId"))
        attributes.put("resId", workId)
        // The stored attributes carry prodType, prodId and resId.
        MimoDBManager.getInstance(this).insertOrUpdateWork(workId, prodType, resource.getString("prodId"), attributes.toString(), "{}")
        CartTool.addItemToShoppingCart(this, workId, prodType)
        // CartActivity reloads its cart when it sees this result for request code 2.
        setResult(RESULT_OK)
        finish()
    }
}
