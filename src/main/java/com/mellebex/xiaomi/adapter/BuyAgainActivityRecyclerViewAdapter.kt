/*
 * Shows a list of earlier order lines, each with a checkbox, and keeps track of which ones are
 * ticked. The ticked state lives in selectedMap, keyed by the line's ordDetId as a string, not in
 * the views, so onBindViewHolder reapplies it every time a recycled row is reused. A checkbox
 * click writes the new state into the map, recounts the ticked entries and reports to the
 * OnSelectedChangeListener, while isSelectedAll and getSelectedOrderItems overwrite or read the
 * same map.
 */
package com.mellebex.xiaomi.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.common.MIMO
import com.mellebex.xiaomi.entity.OrderDetail_New
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.HashMap

class BuyAgainActivityRecyclerViewAdapter(private val mContext: Context, private val orders: ArrayList<OrderDetail_New>) : RecyclerView.Adapter<BuyAgainActivityRecyclerViewAdapter.MyViewHolder>() {
    private var mOnSelectedChangeListener: OnSelectedChangeListener? = null
    /**
     * A missing key counts as unticked; entries are only added by isSelectedAll and by checkbox
     * clicks.
     */
    var selectedMap = HashMap<String, Boolean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(mContext)
        return BuyAgainActivityRecyclerViewAdapter.MyViewHolder(inflater.inflate(R.layout.buyagain_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        var odn = orders[position]
        holder.name.text = odn.prodName
        holder.size.text = odn.sizeName
        holder.price.text = "${odn.detMoney}元"
        // The quantity text is pageNum followed by a unit suffix picked by prodType; any type
        // other than "1" to "4" gets a generic prefix instead of a suffix.
        when(odn.prodType) {
            "1" -> holder.pageCount.text = "${odn.pageNum}页"
            "2" -> holder.pageCount.text = "${odn.pageNum}张"
            "3" -> if(odn.prodName.contains("相簿")) holder.pageCount.text = "${odn.pageNum}本" else if(odn.prodName.contains("底座")) holder.pageCount.text = "${odn.pageNum}个" else holder.pageCount.text = "${odn.pageNum}个"
            "4" -> holder.pageCount.text = "${odn.pageNum}页"
            else -> holder.pageCount.text = "数量:${odn.pageNum}"
        }
        // Rows without an entry fall back to unchecked, so a recycled view never keeps the tick of
        // the order it showed before.
        holder.select.isChecked = if(selectedMap.containsKey(odn.ordDetId.toString())) selectedMap[odn.ordDetId.toString()]!! else false

        // The click handler is attached only when a listener is already set at bind time, so
        // setOnSelectedChangeListener has to be called before the list is shown.
        if(mOnSelectedChangeListener != null) {
            holder.select.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    selectedMap[orders[position].ordDetId.toString()] = (view as CheckBox).isChecked
                    var selectedCount = 0
                    // Counts every true value in the map: ticking a third line after two others
                    // gives 3, and then unticking one gives 2.
                    for(entry in selectedMap.entries) if(entry.value) selectedCount++
                    if(mOnSelectedChangeListener != null) mOnSelectedChangeListener?.onSelected(orders[position], view.isChecked, selectedCount)
                }
            })
        }

        // The cover path is appended to MIMO.BETAURL; the placeholder shows until the image
        // arrives, and fit with centerInside scales the image to the view without cropping.
        Picasso
        .with(mContext)
        .load(MIMO.BETAURL + odn.coverImgUrl)
        .placeholder(R.drawable.photoprint_placeholder)
        .centerInside()
        .fit()
        .into(holder.image)

    }

    /**
     * The row position doubles as its id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun isSelectedAll(selectedAll: Boolean) {
        // Writes the same value for every order, then rebinds all rows so the checkboxes match the
        // map.
        for(odn in orders) selectedMap.set(odn.ordDetId.toString(), selectedAll)
        notifyDataSetChanged()
    }

    fun getSelectedOrderItems() : ArrayList<OrderDetail_New> {
        var orderDetailNews = ArrayList<OrderDetail_New>()
        // Keeps the adapter's list order and includes only lines whose entry is true.
        for(odn in orders) if(selectedMap.containsKey(odn.ordDetId.toString())) if(selectedMap[odn.ordDetId.toString()]!!) orderDetailNews.add(odn)
        return orderDetailNews
    }

    fun setOnSelectedChangeListener(listener: OnSelectedChangeListener) {
        mOnSelectedChangeListener = listener
    }

    interface OnSelectedChangeListener {
        fun onSelected(order: OrderDetail_New, isSelected: Boolean, selectedCount: Int)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<View>(R.id.TextView_buyAgainActivity_item_name) as TextView
        val price = itemView.findViewById<View>(R.id.TextView_buyAgainActivity_item_price) as TextView
        val size = itemView.findViewById<View>(R.id.TextView_buyAgainActivity_item_size) as TextView
        val pageCount = itemView.findViewById<View>(R.id.TextView_buyAgainActivity_item_page_count) as TextView
        val image = itemView.findViewById<View>(R.id.ImageView_buyAgainActivity_item_image) as ImageView
        val select = itemView.findViewById<View>(R.id.CheckBox_buyAgainActivity_item_select) as CheckBox
        val layout = itemView.findViewById<View>(R.id.RelativeLayout_buyAgainActivity_works) as RelativeLayout
    }

}
