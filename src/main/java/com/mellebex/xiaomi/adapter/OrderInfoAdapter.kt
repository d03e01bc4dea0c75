/*
 * Lists the items of one order, with each row showing a product name, a count and a price.
 * orderInfos supplies one row per entry, carrying its prodType and count. The name and price come
 * from scanning productList for an entry with the same prodType and the same id, where type "3"
 * entries are matched on resId and all others on workId.
 */
package com.mellebex.xiaomi.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.mellebex.xiaomi.R

import org.json.JSONArray

class OrderInfoAdapter(private val mContext: Context, private val orderInfos: JSONArray, private val productList: JSONArray): RecyclerView.Adapter<OrderInfoAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderInfoAdapter.MyViewHolder {
        return OrderInfoAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_info, null))
    }

    override fun getItemCount(): Int {
        return orderInfos.length()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val type = orderInfos.getJSONObject(position).getString("prodType")
        var typeName: String? = null
        var price: String? = null
        // Type "3" is matched by resId; the else branch does the same work using workId.
        if(type == "3"){
            val id = orderInfos.getJSONObject(position).getString("resId")
            // The count gets spaces and a separator in front, so a count of "2" shows as "   x
            // 2".
            val count = "   x   " + orderInfos.getJSONObject(position).getString("count")
            // The whole list is scanned without stopping, so when several products match, the last
            // one wins. When none matches, name and price stay null and the views are given null
            // text.
            for(i in 0..(productList.length() - 1)){
                val product = productList.getJSONObject(i)
                if(product.getString("prodType") == type && product.getString("resId") == id) {
                    typeName = "·  " + product.getString("prodName")
                    price = product.getString("price")
                }
            }
            holder.tv_prodName.text = typeName
            holder.tv_prodCount.text = count
            holder.tv_prodPrice.text = price
        } else {
            val id = orderInfos.getJSONObject(position).getString("workId")
            val count = "   x   " + orderInfos.getJSONObject(position).getString("count")
            for(i in 0..(productList.length() - 1)){
                val product = productList.getJSONObject(i)
                if(product.getString("prodType") == type && product.getString("workId") == id) {
                    typeName = "·  " + product.getString("prodName")
                    price = product.getString("price")
                }
            }
            holder.tv_prodName.text = typeName
            holder.tv_prodCount.text = count
            holder.tv_prodPrice.text = price
        }
    }

    class MyViewHolder(view: View): RecyclerView.ViewHolder(view){
        val tv_prodName = view.findViewById<View>(R.id.tvProdName) as TextView
        val tv_prodCount = view.findViewById<View>(R.id.tvProdCount) as TextView
        val tv_prodPrice = view.findViewById<View>(R.id.tvProdPrice) as TextView
    }



}
