/*
 * Builds the cart screen from the local cart table and asks the server to price every listed work.
 * The coupon choice and the price summary follow the user's selection. Each selection or count
 * change runs updatePrice. It first fetches the coupons valid for the selected works, lets
 * selectCoupon pick one, then calls initOrder, whose callback feeds updatePriceByInfo. priceInfo
 * holds the latest priced result, and settle refuses to go on without it. Settling checks the
 * selected works, then starts UploadWorkService behind a progress dialog while a receiver
 * registered in onCreate listens for the service's actions.
 */
package com.mellebex.xiaomi.Cart.Activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.mellebex.xiaomi.Activity.BaseActivity
import com.mellebex.xiaomi.Cart.Modules.Adapter.CartActivityLossImageRecyclerViewAdapter
import com.mellebex.xiaomi.Cart.Modules.Adapter.CartActivityWorksRecyclerViewAdapter
import com.mellebex.xiaomi.Cart.Modules.CartItem
import com.mellebex.xiaomi.Cart.Modules.CartRecyclerView
import com.mellebex.xiaomi.Cart.Modules.UseCouponResult
import com.mellebex.xiaomi.Database.Manager.MimoDBManager
import com.mellebex.xiaomi.Database.Tool.CartTool
import com.mellebex.xiaomi.Database.Tool.WorkTool
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.service.UploadWorkService
import com.mellebex.xiaomi.util.Network.NetworkApi
import com.mellebex.xiaomi.util.Network.NetworkFrame
import com.mellebex.xiaomi.util.SharedPreferencesUtil

import java.io.IOException

import org.json.JSONArray
import org.json.JSONObject

/**
 * 购物车：CartTable 里的作品，价格和优惠券来自服务器；结算前先上传选中的作品，再进入结算界面。
 */
class CartActivity : BaseActivity() {
    override val TAG = "CartActivity"

    private lateinit var scrollView: ScrollView
    private lateinit var worksView: CartRecyclerView
    private lateinit var additionView: CartAdditionView
    private lateinit var noNetworkView: View
    private lateinit var emptyView: View
    private lateinit var cbSelectAll: CheckBox
    private lateinit var tvCoupon: TextView
    private lateinit var tvPayMoney: TextView
    private lateinit var tvPriceDetail: TextView

    /**
     * Replaced with a fresh list from the cart table on every loadCart.
     */
    private var cartItems = ArrayList<CartItem>()
    /**
     * Rebuilt by each loadCart, which also reattaches both listeners.
     */
    private lateinit var worksAdapter: CartActivityWorksRecyclerViewAdapter
    /**
     * Holds whether the user picked a coupon, whether one is used, and the picked promotionId; it
     * outlives loadCart.
     */
    private val useCouponResult = UseCouponResult()
    // 可用于当前选中作品的优惠券
    private var coupons = JSONArray()
    // 最近一次 initOrder 返回的价格
    private var priceInfo: JSONObject? = null

    private var uploadDialog: AlertDialog? = null
    private var uploadProgressBar: ProgressBar? = null
    private var uploadPercentView: TextView? = null
    private val receiver: BroadcastReceiver = ReceiverFactory(this)()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)

        scrollView = findViewById(R.id.sv_cart) as ScrollView
        worksView = findViewById(R.id.rv_cart_works) as CartRecyclerView
        additionView = findViewById(R.id.cav_cart_addition) as CartAdditionView
        noNetworkView = findViewById(R.id.ll_cart_no_network)!!
        emptyView = findViewById(R.id.tv_cart_empty)!!
        cbSelectAll = findViewById(R.id.cb_cart_select_all) as CheckBox
        tvCoupon = findViewById(R.id.tv_cart_coupon) as TextView
        tvPayMoney = findViewById(R.id.tv_cart_pay_money) as TextView
        tvPriceDetail = findViewById(R.id.tv_cart_price_detail) as TextView

        worksView.layoutManager = LinearLayoutManager(this)
        worksView.isNestedScrollingEnabled = false

        findViewById(R.id.iv_back)!!.setOnClickListener { finish() }
        findViewById(R.id.btn_cart_retry)!!.setOnClickListener { loadCart() }
        findViewById(R.id.btn_cart_delete)!!.setOnClickListener { deleteSelectedWorks() }
        findViewById(R.id.btn_cart_settlement)!!.setOnClickListener { settle() }
        tvCoupon.setOnClickListener { chooseCoupon() }
        // Selects or clears every item in the adapter, then prices the new selection.
        cbSelectAll.setOnClickListener {
            worksAdapter.isSelectedAll(cbSelectAll.isChecked)
            updatePrice()
        }

        val filter = IntentFilter()
        filter.addAction(UploadWorkService.ACTION_SUCCESS)
        filter.addAction(UploadWorkService.ACTION_FAILURE)
        filter.addAction(UploadWorkService.ACTION_PROGRESS)
        filter.addAction(UploadWorkService.ACTION_SERVER_LOSS)
        registerReceiver(receiver, filter)

        loadCart()
    }

    override fun onRestart() {
        super.onRestart()
        // 从编辑界面返回时作品可能已改变
        loadCart()
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        isShowUploadProgressDialog(false)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2: AdditionIntroductionActivity 把附加商品加入了购物车
        if (requestCode == 2 && resultCode == RESULT_OK) {
            loadCart()
        }
    }

    /**
     * 读取购物车表中的作品并向服务器请求价格
     */
    private fun loadCart() {
        // Starts from a clean state each time: new adapter, select-all unticked, price shown as
        // zero until the server answers.
        cartItems = CartTool.getAllCartItems(this)
        worksAdapter = CartActivityWorksRecyclerViewAdapter(this, cartItems)
        worksAdapter.setOnCountChangeListener(object : CartActivityWorksRecyclerViewAdapter.OnCountChangeListener {
            override fun onChanged(position: Int, cartItem: CartItem, isSelected: Boolean) {
                // A count change only affects the price of selected items, so unselected ones do
                // not trigger a request.
                if (isSelected) updatePrice()
            }
        })
        worksAdapter.setOnSelectedChangeListener(object : CartActivityWorksRecyclerViewAdapter.OnSelectedChangeListener {
            override fun onSelected(cartItem: CartItem, isSelected: Boolean, selectedCount: Int) {
                // Select-all stays ticked only when every cart item is selected.
                cbSelectAll.isChecked = selectedCount == cartItems.size
                updatePrice()
            }
        })
        worksView.adapter = worksAdapter
        cbSelectAll.isChecked = false
        updatePriceByInfo(JSONObject(), true)

        noNetworkView.visibility = View.GONE
        // An empty cart sends no request and shows only the empty view.
        if (cartItems.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            scrollView.visibility = View.GONE
            return
        }
        emptyView.visibility = View.GONE
        scrollView.visibility = View.VISIBLE
        scrollView.post(ScrollToTopRunnable(scrollView))
        // All cart items are priced here, not just the selected ones.
        NetworkApi.getProductInfo(SharedPreferencesUtil.getUid(), createOrderInfos(cartItems), ShoppingCartCallback(this, cartItems))
    }

    /**
     * 作品的属性（WorksTable）加上作品 id、类型和数量，服务器据此计价
     */
    private fun createOrderInfos(items: List<CartItem>): String {
        // Each element is the stored work attributes with workId, prodType and count added. For
        // example, a work with attributes prodId p and count 2 becomes {prodId:p, workId,
        // prodType, count:2}. Same-named keys already in the attributes are overwritten.
        val array = JSONArray()
        for (item in items) {
            val info = MimoDBManager.getInstance(this).getWorkAttributesByWorkId(item.workId)
            info.put("workId", item.workId)
            info.put("prodType", item.prodType)
            info.put("count", item.count)
            array.put(info)
        }
        return array.toString()
    }

    fun changeUINoNetwork() {
        noNetworkView.visibility = View.VISIBLE
        scrollView.visibility = View.GONE
        emptyView.visibility = View.GONE
    }

    /**
     * 服务器返回的产品信息写入列表中的作品
     */
    fun resetViewByInfo(cartItemList: ArrayList<CartItem>, info: JSONObject) {
        // Each product becomes a fresh CartItem keyed by workId for the adapter. Name and detail
        // are also written into the matching items of the given list. A repeated workId in
        // productList keeps its last entry.
        val productList = info.getJSONArray("productList")
        val items = HashMap<String, CartItem>()
        for (i in 0 until productList.length()) {
            val product = productList.getJSONObject(i)
            val item = CartItem()
            item.workId = product.getString("workId")
            item.prodType = product.getString("prodType")
            item.price = product.getString("price")
            // Without an originalPrice the current price is used, so no strike-through difference
            // appears.
            item.originalPrice = product.optString("originalPrice", item.price)
            item.prodHintText = product.optString("prodHintText")
            item.thumbnailUri = product.optString("coverImgUrl")
            items[item.workId] = item
            cartItemList.filter { it.workId == item.workId }.forEach {
                it.prodName = product.getString("prodName")
                val page = product.optString("page")
                // When prodDetail is absent the page count is used: page "24" gives "24P", while
                // an empty page or "0" gives an empty detail.
                it.prodDetail = product.optString("prodDetail", if (page.isEmpty() || page == "0") "" else "${page}P")
            }
        }
        worksAdapter.resetCartItems(items)
        additionView.reloadView(this, info.optJSONArray("additions"))
        updatePrice()
    }

    /**
     * 先取可用的优惠券，再按选中的作品和优惠券向服务器询价
     */
    private fun updatePrice() {
        val selected = worksAdapter.selectedCartItems
        // No selection means no coupons, a cleared price and no network call.
        if (selected.isEmpty()) {
            coupons = JSONArray()
            updatePriceByInfo(JSONObject(), true)
            return
        }
        val orderInfos = createOrderInfos(selected)
        val uid = SharedPreferencesUtil.getUid()
        NetworkApi.getMyPromotionList(uid, orderInfos, object : NetworkFrame.Callback() {
            override fun onFailure(e: IOException?) {
                // A coupon request failure switches the whole screen to the no-network layout.
                runOnUiThread(this@CartActivity::changeUINoNetwork)
            }

            override fun onResponse(code: Int, response: JSONObject?) {
                runOnUiThread {
                    // A bad response empties the coupon list, so selectCoupon picks nothing and no
                    // code is sent.
                    coupons = if (code == 200 && response?.getInt("code") == 200) response.getJSONArray("data") else JSONArray()
                    selectCoupon()
                    // initOrder runs only after the coupons arrive, so the promotion code always
                    // comes from the fresh list.
                    NetworkApi.initOrder(uid, "", getPromotionCode(), orderInfos, InitOrderCallback(this@CartActivity, true))
                }
            }
        })
    }

    /**
     * 用户没有自己选择时，默认用优惠最多的券；用户选的券不再可用时也重新选择
     */
    private fun selectCoupon() {
        if (useCouponResult.isUserSelectCoupon) {
            // A user choice is kept if it was "no coupon" or its coupon is still in the list;
            // otherwise the choice falls back to automatic with coupon use on.
            if (!useCouponResult.isUseCoupon || findCoupon(useCouponResult.userPromotionId) != null) return
            useCouponResult.isUserSelectCoupon = false
            useCouponResult.isUseCoupon = true
        }
        var best: JSONObject? = null
        for (i in 0 until coupons.length()) {
            val coupon = coupons.getJSONObject(i)
            // The strict greater-than keeps the earlier coupon on ties. For example, discounts 10,
            // 5 and 10 pick the first 10.
            if (best == null || coupon.getDouble("discountPrice") > best.getDouble("discountPrice")) best = coupon
        }
        // An empty list leaves an empty id, which findCoupon never matches.
        useCouponResult.userPromotionId = best?.getString("promotionId") ?: ""
    }

    private fun findCoupon(promotionId: String): JSONObject? {
        for (i in 0 until coupons.length()) {
            if (coupons.getJSONObject(i).getString("promotionId") == promotionId) return coupons.getJSONObject(i)
        }
        return null
    }

    private fun getPromotionCode(): String {
        if (!useCouponResult.isUseCoupon) return ""
        // Empty when coupons are off or the saved id is not in the current list.
        return findCoupon(useCouponResult.userPromotionId)?.getString("code") ?: ""
    }

    private fun chooseCoupon() {
        if (coupons.length() == 0) {
            toast(this, "没有可用的优惠券")
            return
        }
        // The coupon names come first and one extra "no coupon" entry comes last. With two
        // coupons, index 2 means no coupon.
        val names = Array(coupons.length() + 1) { if (it < coupons.length()) coupons.getJSONObject(it).getString("name") else "不使用优惠券" }
        AlertDialog.Builder(this).setItems(names) { dialog, which ->
            useCouponResult.isUserSelectCoupon = true
            useCouponResult.isUseCoupon = which < coupons.length()
            if (useCouponResult.isUseCoupon) useCouponResult.userPromotionId = coupons.getJSONObject(which).getString("promotionId")
            dialog.dismiss()
            updatePrice()
        }.show()
    }

    /**
     * 显示 initOrder 返回的价格：商品总价、运费、优惠和实付
     */
    fun updatePriceByInfo(info: JSONObject, updateUI: Boolean) {
        // Only a response that has payMoney counts as a price; the empty objects passed by
        // loadCart and updatePrice clear priceInfo.
        priceInfo = if (info.has("payMoney")) info else null
        // With updateUI false the price is stored but the views keep their text.
        if (!updateUI) return
        // Shows 0 when payMoney is absent.
        tvPayMoney.text = "${info.optString("payMoney", "0")}元"
        tvPriceDetail.text = if (priceInfo == null) "" else
            "商品${info.getString("totalMoney")}元 运费${info.getString("diliveryFee")}元 优惠${info.getString("discountPrice")}元"
        // The label shows the used coupon, "no coupon" when coupons exist but none is used, or
        // "none available" when the list is empty.
        val coupon = if (useCouponResult.isUseCoupon) findCoupon(useCouponResult.userPromotionId) else null
        tvCoupon.text = when {
            coupon != null -> "优惠券：${coupon.getString("name")}"
            coupons.length() > 0 -> "优惠券：不使用优惠券"
            else -> "优惠券：无可用优惠券"
        }
    }

    fun toast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    private fun deleteSelectedWorks() {
        // Only the ids are kept for the confirm dialog; on confirm they are removed from the cart
        // and the cart is reloaded.
        val workIds = ArrayList(worksAdapter.selectedCartItems.map { it.workId })
        if (workIds.isEmpty()) {
            toast(this, "请选择要删除的作品")
            return
        }
        AlertDialog.Builder(this)
                .setMessage("确定删除选中的${workIds.size}个作品？")
                .setPositiveButton("删除") { _, _ ->
                    CartTool.deleteItemsFromShoppingCart(this, workIds)
                    loadCart()
                }
                .setNegativeButton("取消", null)
                .show()
    }

    /**
     * 结算：图片丢失的作品列出来供删除，有空白页以外警告的作品不能结算；其余作品（含有空白页的）上传后进入结算界面
     */
    private fun settle() {
        val selected = worksAdapter.selectedCartItems
        // A null priceInfo means pricing has not finished or failed, so settling is refused.
        if (selected.isEmpty() || priceInfo == null) {
            toast(this, "请选择要结算的作品")
            return
        }
        val lossItems = ArrayList<CartItem>()
        val lossInfo = HashMap<String, ArrayList<Int>>()
        // Product type 3 items are additions stored without design data, so they skip the design
        // check.
        for (item in selected.filter { it.prodType != "3" }) {
            val result = WorkTool.checkWorkDesignData(this, item.workId)
            // Lost-image works are collected across the whole selection, but the first blocking
            // warning returns at once. If an earlier work lost images and a later one has such a
            // warning, only the warning toast appears.
            if (result.errorType.contains(WorkTool.WorkCheckResult.TYPE_LOSS)) {
                lossItems.add(item)
                lossInfo[item.workId] = result.lossList
            } else if (item.warningHint.isNotEmpty() && item.warningHint != "有空白页") {
                toast(this, "${item.prodName}：${item.warningHint}")
                return
            }
        }
        if (lossItems.isNotEmpty()) {
            showLossDialog(lossItems, lossInfo)
            return
        }
        // When this list is empty nothing is uploaded and the settlement screen opens directly.
        val workIds = worksAdapter.selectedWorks
        if (workIds.isEmpty()) {
            jumpToSettlementActivity()
            return
        }
        isShowUploadProgressDialog(true)
        val intent = Intent(this, UploadWorkService::class.java)
        intent.action = "start"
        intent.putExtra("method", UploadWorkService.METHOD_NORMAL)
        intent.putStringArrayListExtra("workIds", workIds)
        startService(intent)
    }

    private fun showLossDialog(lossItems: ArrayList<CartItem>, lossInfo: HashMap<String, ArrayList<Int>>) {
        val view = LayoutInflater.from(this).inflate(R.layout.cart_loss_dialog, null)
        // The dialog lists each lost-image work with the indexes from its check result.
        val lossView = view.findViewById<RecyclerView>(R.id.rv_cart_loss)!!
        lossView.layoutManager = LinearLayoutManager(this)
        lossView.adapter = CartActivityLossImageRecyclerViewAdapter(this, lossItems, lossInfo)
        val dialog = AlertDialog.Builder(this).setView(view).create()
        view.findViewById<View>(R.id.btn_cart_loss_cancel)!!.setOnClickListener(DismissOnClickListener(dialog))
        view.findViewById<View>(R.id.btn_cart_loss_delete)!!.setOnClickListener {
            dialog.dismiss()
            // Removes every listed work from the cart and rebuilds the screen from the table.
            CartTool.deleteItemsFromShoppingCart(this, ArrayList(lossItems.map { it.workId }))
            loadCart()
        }
        dialog.show()
    }

    fun isShowUploadProgressDialog(show: Boolean) {
        if (show) {
            val view = LayoutInflater.from(this).inflate(R.layout.cart_upload_dialog, null)
            uploadProgressBar = view.findViewById(R.id.pb_cart_upload)
            uploadPercentView = view.findViewById(R.id.tv_cart_upload_percent)
            // The dialog cannot be dismissed by back or an outside tap; only its cancel button,
            // which sends the "cancel" action to the upload service, closes it.
            uploadDialog = AlertDialog.Builder(this).setView(view).setCancelable(false)
                    .setNegativeButton("取消") { _, _ ->
                        val intent = Intent(this, UploadWorkService::class.java)
                        intent.action = "cancel"
                        startService(intent)
                    }.show()
        } else {
            // Does nothing when no dialog is showing, so onDestroy can call it at any time.
            uploadDialog?.dismiss()
            uploadDialog = null
        }
    }

    fun updateUploadProgress(intent: Intent) {
        // Missing progress reads as 0; before the dialog exists the null views make this a no-op.
        val progress = intent.getIntExtra("progress", 0)
        uploadProgressBar?.progress = progress
        uploadPercentView?.text = "$progress%"
    }

    /**
     * 结算界面按同样的作品信息和优惠券生成订单
     */
    fun jumpToSettlementActivity() {
        // Without a priced result the settlement screen is not opened.
        val info = priceInfo ?: return
        // activity.SettlementActivity's source sits in directory Activity/, where Kotlin does not
        // look for package activity, so the screen is named by its class name.
        val intent = Intent().setClassName(this, "com.mellebex.xiaomi.activity.SettlementActivity")
        // The goods total from the last initOrder, with the currency suffix added.
        intent.putExtra("price", info.getString("totalMoney") + "元")
        // Recomputed from the current coupon list, the same way the code sent to initOrder was
        // chosen.
        intent.putExtra("PromoCode", getPromotionCode())
        intent.putExtra("orderInfos", createOrderInfos(worksAdapter.selectedCartItems))
        startActivity(intent)
    }
}
