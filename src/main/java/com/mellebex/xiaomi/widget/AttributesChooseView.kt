/*
 * Builds a vertical panel of product attribute pickers. Each default optional attribute gets an
 * inflated item holding a title and a RadioGroup of its options, laid out two per row. The
 * constructor sizes the panel from the screen width. resetViewByProdInfo clears and rebuilds all
 * children from a ProductInfo and pre-checks the options found in its current attributes. On each
 * change it writes the choice back into the ProductInfo and notifies the listener.
 */
package com.mellebex.xiaomi.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.common.ProductInfo

class AttributesChooseView(private val mContext: Activity) : LinearLayout(mContext) {
    interface onSelectedChangeListener {
        fun onSelected(tag: String, attributeId: String)
    }

    private var listener: onSelectedChangeListener? = null
    private val marginLeftPercent = 5
    private val marginRightPercent = 28
    private val titleTextSize: Int = 14
    private val contentTextSize:Int = 12
    /**
     * The row gap is 4% of the content width, which is the screen width minus the 5% and 28%
     * margins. For example, on a 1080 px screen: 1080*67*0.01 = 723.6, then *0.04 = 28.9, which
     * truncates to 28 px.
     */
    private val buttonMarginTop = (mContext.resources.displayMetrics.widthPixels*(100-marginLeftPercent-marginRightPercent)*0.01*0.04).toInt()

    init {
        adaptiveLayout()
    }


    private fun adaptiveLayout() {
        val display = mContext.resources.displayMetrics
        val screenWidth = display.widthPixels

        // The panel takes 67% of the screen width, with 5% left and 28% right margins, so the
        // three together span the whole width. On a 1080 px screen that gives 723, 54 and 302 px.
        val layoutParams = LinearLayout.LayoutParams(
            (screenWidth*(100-marginLeftPercent-marginRightPercent)*0.01).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.leftMargin = (screenWidth * marginLeftPercent * 0.01).toInt()
        layoutParams.rightMargin = (screenWidth * marginRightPercent * 0.01).toInt()

        this.layoutParams = layoutParams
        this.orientation = VERTICAL
    }


    @SuppressLint("ResourceType")
    fun resetViewByProdInfo(prodInfo: ProductInfo, listener: onSelectedChangeListener) {
        removeAllViews()
        // The !! operator throws if this list, optionalAttributeList or currentAttributes is null.
        val atbList = prodInfo.defaultOptionalAttributes!!

        atbList.forEach {
            val atbNameItem = mContext.layoutInflater.inflate(R.layout.introduction_attribute_item, null)
            (atbNameItem.findViewById<View>(R.id.TextView_attribute_name) as TextView).apply {
                text = it.name
                setTextSize(titleTextSize.toFloat())
            }

            // Gathers every option whose tag matches this attribute's tag, then sorts them by
            // index so the buttons appear in index order.
            val atbContList = arrayListOf<ProductInfo.Attribute>()
            prodInfo.optionalAttributeList!!.forEach {att ->
                if(att.tag == it.tag) {
                    atbContList.add(att)
                }
            }

            if(atbContList.size>1) {
                atbContList.sortBy {
                    it.index
                }
            }

            (atbNameItem.findViewById<View>(R.id.RadioGrop_attribute) as RadioGroup).apply {
                var screenContentWidth=((resources.displayMetrics.widthPixels*(100-marginLeftPercent-marginRightPercent)).toDouble()*0.01).toInt()
                // Two buttons per row: odd indices sit to the right of the preceding button
                atbContList.forEachIndexed { index, option ->
                    val radioBtn = RadioButton(mContext)
                    // Indices 0 and 1 go to row 0, indices 2 and 3 to row 1, and so on; even
                    // indices sit in column 0 and odd indices in column 1.
                    val posRow = if(index % 2 != 0) (index-1)/2 else index/2
                    val posCol = if(index % 2 != 0) 1 else 0
                    val radioBtnWidth = (screenContentWidth.toFloat()*0.48).toInt()


                    // Each button is 48% of the content width wide and a third of that tall; with
                    // 723 px of content, that is 347 x 115 px.
                    val layout = RadioGroup.LayoutParams(radioBtnWidth, (radioBtnWidth.toFloat()/3).toInt())
                    // Column-1 buttons shift right by 52% of the content width (375 px on 723),
                    // which leaves a 4% gap after the 48%-wide left button.
                    layout.leftMargin =(screenContentWidth.toDouble()*0.52).toInt() *posCol
                    if(posCol == 1) {
                        // A negative top margin equal to the button's own height lifts a
                        // right-column button onto the same row as the left button before it. Left
                        // buttons on rows after the first get buttonMarginTop instead.
                        layout.topMargin = -layout.height
                    } else if(posRow != 0) {
                        layout.topMargin = buttonMarginTop
                    }

                    radioBtn.apply {
                        layoutParams = layout
                        gravity = Gravity.CENTER
                        text = option.detail
                        setTextSize(contentTextSize.toFloat())
                        setTextColor(this.context.resources.getColorStateList(R.drawable.textcolor_state))
                        setButtonDrawable(android.R.color.transparent)
                        setBackgroundResource(R.drawable.cb_dggl_cardupdate)
                        // The id is the option's position, so ids repeat across groups; the lookup
                        // in the change listener searches only inside this group. The tag carries
                        // the attributeId that the listener reports.
                        id = index
                        tag = option.attributeId
                        // The button is checked if its attributeId equals any value in
                        // currentAttributes. This happens before the change listener is set, so
                        // these initial checks send no notification.
                        for (i in prodInfo.currentAttributes!!) {
                            if(tag == i.value) {
                                isChecked = true
                            }
                        }
                        addView(this)
                    }
                }
                this@AttributesChooseView.listener = listener
                setOnCheckedChangeListener { group, checkId ->
                    val radioButton = group.findViewById<View>(checkId) as RadioButton
                    val selectedAttId = radioButton.tag as String

                    // Here `it` is the outer attribute from atbList, so the map key is that
                    // attribute's tag. If selectedOptionalAttributes is null, the put is skipped,
                    // but the !! on the next line then throws.
                    prodInfo.selectedOptionalAttributes?.put(it.tag, selectedAttId)
                    prodInfo.updateSelectedOptionalAttributes(prodInfo.selectedOptionalAttributes!!)
                    listener.onSelected(it.tag, selectedAttId)
                }
            }

            addView(atbNameItem)
        }
    }

}
