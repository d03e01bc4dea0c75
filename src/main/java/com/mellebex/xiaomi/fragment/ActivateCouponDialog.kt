/*
 * Full-screen dialog where a user types a coupon code and redeems it. Submitting sends the trimmed
 * code and the stored uid through NetworkApi.getPromotion. The response is handled on the UI
 * thread. The coupon panel is shown only when both the HTTP code and the body's "code" are 200,
 * and a RefreshCouponEvent is then posted. Any other outcome shows the error panel with the
 * server's msg. onCreate sets the style before the dialog is built, and onCreateView binds the
 * views before attaching the listeners that read them.
 */
package com.mellebex.xiaomi.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.entity.Coupon
import com.mellebex.xiaomi.event.RefreshCouponEvent
import com.mellebex.xiaomi.util.Network.NetworkApi
import com.mellebex.xiaomi.util.Network.NetworkFrame
import com.mellebex.xiaomi.util.SharedPreferencesUtil
import de.greenrobot.event.EventBus
import org.jetbrains.anko.runOnUiThread
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * 兑换优惠券的弹窗
 */
class ActivateCouponDialog : BaseDialogFragment() {

    override val TAG = "ActivateCouponDialogFragment"

    override val STATUS_BAR_TRANSPARENT = false

    // true 黑色  false 白色
    override val STATUS_BAR_TEXT_BLACK = true

    /**
     * Assigned in initView. Reading any of these before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var couponName: TextView
    private lateinit var couponEndime: TextView
    private lateinit var couponDiscount: TextView

    /**
     * couponLayout and errorLayout are toggled as a pair: each outcome of activateCoupon shows one
     * and hides the other.
     */
    private lateinit var errorLayout: LinearLayout
    private lateinit var errorMessage: TextView
    private lateinit var couponLayout: LinearLayout
    private lateinit var editTextCoupon: EditText

    private lateinit var mainLayout: LinearLayout
    private lateinit var backButton: ImageView
    private lateinit var submitButton: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with a null parent, so the root's layout_ attributes from the XML are not
        // applied.
        val rootView = inflater.inflate(R.layout.exchangecoupon,null)
        initView(rootView)
        // Must follow initView, because every listener reads fields that initView assigns.
        initListener()
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment only honours setStyle when it is called before the dialog is created,
        // which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE,R.style.DialogFullScreen)
    }

    private fun initView(view: View) {
        mainLayout = view.findViewById<View>(R.id.LinearLayout_activate_coupon) as LinearLayout
        couponName = view.findViewById<View>(R.id.jh_name) as TextView
        couponEndime = view.findViewById<View>(R.id.jh_endtime) as TextView
        couponDiscount = view.findViewById<View>(R.id.jh_discount) as TextView
        errorLayout = view.findViewById<View>(R.id.notcoupon) as LinearLayout
        errorMessage = view.findViewById<View>(R.id.msg) as TextView
        couponLayout = view.findViewById<View>(R.id.ll_coupon) as LinearLayout
        backButton = view.findViewById<View>(R.id.exhangecouponback) as ImageView
        submitButton = view.findViewById<View>(R.id.submit) as TextView
        editTextCoupon = view.findViewById<View>(R.id.ed_coupon) as EditText
    }

    private fun initListener(){
        // 背景混色点击后退
        mainLayout.setOnClickListener {
            dismiss()
        }

        // 返回
        backButton.setOnClickListener {
            dismiss()
        }

        submitButton.setOnClickListener {
            // Looks up the same ed_coupon view already held in editTextCoupon. The blank check
            // trims first, so input made only of spaces shows the toast and sends no request.
            val editCoupon = view!!.findViewById<EditText>(R.id.ed_coupon)!!
            if(TextUtils.isEmpty(editCoupon.text.toString().trim())) {
                Toast.makeText(
                    context,
                    resources.getString(R.string.toast_text27), Toast.LENGTH_LONG
                ).show()
            } else {
                val coupon = view!!.findViewById<EditText>(R.id.ed_coupon)!!
                // The code is already trimmed here; activateCoupon trims it again, which changes
                // nothing.
                activateCoupon(coupon.text.toString().trim())
            }
        }

        couponLayout.setOnClickListener {
            dismiss()
        }
    }

    private fun activateCoupon(promotion_code:String) {
        // Sends the uid kept in SharedPreferencesUtil together with the code; the result arrives
        // in onResponse.
        NetworkApi.getPromotion(SharedPreferencesUtil.uid, promotion_code.trim(), object : NetworkFrame.Callback() {
            @SuppressLint("SetTextI18n")
            override fun onResponse(code: Int, response: JSONObject?) {
                // context?.run skips all view work if the fragment no longer has a context.
                // runOnUiThread moves the view updates onto the main thread, whichever thread
                // makes the callback.
                context?.run {
                    runOnUiThread {
                        // A null body shows the error panel with an empty message.
                        if (response == null) {
                            couponLayout.visibility = View.INVISIBLE
                            errorLayout.visibility = View.VISIBLE
                            errorMessage.text = null
                        } else {
                            try {
                                // If "msg" or "code" is missing, getString or getInt throws
                                // JSONException. The catch below handles it, and the views stay as
                                // they were.
                                val msg = response.getString("msg")
                                // Both checks must pass. For example, a body code of 200 with an
                                // HTTP code of 500 falls to the error branch below.
                                if (response.getInt("code") == 200) {
                                    if (code == 200) {

                                        // getCouponFromJSON never throws on a missing key, but
                                        // getJSONObject throws here if "data" is absent.
                                        val coupon = getCouponFromJSON(response.getJSONObject("data") )

                                        couponName.text = coupon.name
                                        // A non-numeric type makes toInt throw, which the catch
                                        // below handles after couponName has already been set.
                                        // Types other than 1 to 3 leave the previous discount text
                                        // in place.
                                        when (coupon.type.toInt()) {
                                            1 -> {
                                                // The discount is read in tenths. For example, "85"
                                                // gives 8.5 and shows "8.5折", while "80" gives 8.0
                                                // and shows "8.0折".
                                                val discount = coupon.discount.toDouble() / 10
                                                couponDiscount.text = "${discount}折"
                                            }
                                            2 -> {
                                                couponDiscount.text = "¥" + coupon.price
                                            }
                                            3 -> {
                                                couponDiscount.text = "包邮"
                                            }
                                        }
                                        // Type 1 shows activeEndTime and type 2 shows endDate. Any
                                        // other value keeps the previous end-time text.
                                        when (coupon.dateType.toInt()) {
                                            1 -> {
                                                couponEndime.text = coupon.activeEndTime
                                            }
                                            2 -> {
                                                couponEndime.text = coupon.endDate
                                            }
                                        }
                                        couponLayout.visibility = View.VISIBLE

                                        errorLayout.visibility = View.GONE
                                        // Clears the field so another code can be entered while
                                        // the result stays visible.
                                        editTextCoupon.setText("")

                                        // Posted to the default EventBus only on this success
                                        // path.
                                        EventBus.getDefault().post(RefreshCouponEvent())
                                    } else {
                                        couponLayout.visibility = View.INVISIBLE
                                        errorLayout.visibility = View.VISIBLE
                                        errorMessage.text = msg
                                    }
                                } else {
                                    couponLayout.visibility = View.INVISIBLE
                                    errorLayout.visibility = View.VISIBLE
                                    errorMessage.text = msg
                                }
                            } catch (e: Exception) {
                                // Any parse or number error is only printed, so the views may be
                                // left partly updated from this response.
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }

            override fun onFailure(e: IOException?) {
            }
        })
    }

    /**
     * Copies each field into a new Coupon as a string. The first missing key throws JSONException,
     * which is caught, so that field and every field after it keep Coupon's default values. The
     * caller always gets a Coupon, possibly only partly filled.
     */
    internal fun getCouponFromJSON(data: JSONObject):Coupon {
        val coupon = Coupon()

        try {
            coupon.promotionId = data.getString("promotionId")
            coupon.name = data.getString("name")
            coupon.type = data.getString("type")
            coupon.beginDate = data.getString("beginDate")
            coupon.endDate = data.getString("endDate")
            coupon.prodId = data.getString("prodId")
            coupon.dateType = data.getString("dateType")
            coupon.price = data.getString("price")
            coupon.discount = data.getString("discount")
            coupon.maxPrice = data.getString("maxPrice")
            coupon.limitNum = data.getString("limitNum")
            coupon.description = data.getString("description")
            coupon.dayTime = data.getString("dayTime")
            coupon.activeTime = data.getString("activeTime")
            coupon.activeEndTime = data.getString("activeEndTime")
            coupon.state = data.getString("state")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return coupon
    }
}
