/*
 * Lists the detail lines of one order in a RecyclerView, one row per OrderDetail, with each row's
 * layout chosen from that line's product type. onBindViewHolder fills in the price, name,
 * quantity, size and page text, loads the cover with Glide, and shows the iv_bg view only after a
 * cover has loaded. Tapping any row opens OrderDetailsActivity for the parent order, so every row
 * passes the same status and id.
 */
package com.mellebex.xiaomi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.activity.OrderDetailsActivity;
import com.mellebex.xiaomi.entity.Order;
import com.mellebex.xiaomi.entity.OrderDetail;

/**
 * Item count and positions all index into the single Order's detail list, so that list must not
 * change while the adapter is showing it.
 */
public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Order orders;
    private Context context;
    /**
     * These are the view-type codes returned by getItemViewType. onCreateViewHolder gives the
     * vertical layout only for vertical; any other code gets the regular layout.
     */
    private int vertical=1,horizontal=2;
    public  OrderItemAdapter(Context context, Order order) {
        this.context = context;
        this.orders= order;

    }

    @Override
    public OrderItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mInflater = LayoutInflater.from(parent.getContext());
        // Passing parent with false lets the parent's layout params apply without attaching the
        // row, which RecyclerView does itself.
        return viewType==vertical? new ViewHolder(mInflater.inflate(R.layout.orderitem_item_vertical, parent, false)):new ViewHolder(mInflater.inflate(R.layout.orderitem_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // getProductType must be non-null here, because equals is called on it.
        OrderDetail order = orders.getOrderDetailList().get(position);
        // Product types 1005 and 1100 use the vertical layout
        if (order.getProductType().equals("1005") || order.getProductType().equals("1100")) {
            return vertical;
        }
        return  horizontal;
    }

    @Override
    public void onBindViewHolder(final OrderItemAdapter.ViewHolder holder, int position) {
        OrderDetail order = orders.getOrderDetailList().get(position);
        // The total is shown with 元 appended; a total of 59.9 becomes "59.9元".
        holder.tv_price.setText(order.getTotalMoney()+"元");
        holder.tv_booksType.setText(order.getProductName());
        holder.tv_count.setText("x"+order.getCount());
        // The product type string is parsed to an int for getBooksSize, so a non-numeric type
        // throws NumberFormatException; "1005" becomes getBooksSize(1005). The result sits between
        // a string resource and a trailing "/".
        holder.tv_size.setText(context.getResources().getString(R.string.orderdetails_text21)+ OrderDetailsActivityAdapter.getBooksSize(Integer.parseInt(order.getProductType()))+"/");
        holder.tv_page.setText(order.getPage()+context.getResources().getString(R.string.orderdetails_text23));

        // The cover path is appended to a fixed host, and the placeholder shows until loading
        // finishes.
        Glide.with(context).load("http://static.photobook.example/" +order.getCoverImgUrl()).placeholder(R.mipmap.none)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves Glide's default failure handling in place. Hiding
                        // iv_bg marks the row as having no cover.
                        holder.iv_bg.setVisibility(View.INVISIBLE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        // Both callbacks set iv_bg explicitly, so a recycled holder never keeps
                        // the visibility left over from an earlier row.
                        holder.iv_bg.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(holder.iv_photo);

        // The click opens the whole order, not this detail line, so every row of the order sends
        // the same extras.
        holder.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtra("orderStatus", orders.getPayStatusName());
                intent.putExtra("orderId", orders.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.getOrderDetailList().size();
    }

    /**
     * One holder type serves both layouts, so both must contain all of these ids. iv_bg is held as
     * a plain View, so any view type can be used for it.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_booksType,tv_price,tv_count,tv_size,tv_page;
        ImageView iv_photo;
        View iv_bg;
        RelativeLayout ll_all;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_booksType = (TextView) itemView.findViewById(R.id.tv_booksType);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            ll_all = (RelativeLayout) itemView.findViewById(R.id.ll_all);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            tv_page = (TextView) itemView.findViewById(R.id.tv_page);
        }
    }
}
