/*
 * Lists the detail lines of a single order in a RecyclerView. Each row shows price, product name,
 * quantity and count text, and loads the line's cover image with Glide, setting the iv_bg overlay
 * from the load result and the product type. Tapping any row opens OrderDetailsActivity for the
 * whole order, passing a status label, the order id and the serialized order. Both the row count
 * and the row data come from the order's detail list, so that list must hold the same items when
 * getItemCount and onBindViewHolder read it.
 */
package com.mellebex.xiaomi.adapter.Old;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.mellebex.xiaomi.Activity.Old.OrderDetailsActivity;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.entity.OrderDetail_New;
import com.mellebex.xiaomi.entity.Order_New;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> {

    private Context context;
    /**
     * One order backs every row; row i is element i of its detail list.
     */
    private Order_New orders;
    /**
     * Created in onCreateViewHolder from the parent's context rather than in the constructor.
     */
    private LayoutInflater mInflater;

    private int vertical = 1;
    private int horizontal = 2;

    public OrderItemAdapter(Context context, Order_New orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {//产生里面的小布局
        // Inflating with the parent and false resolves layout params against the RecyclerView
        // without attaching the view; RecyclerView attaches it later.
        mInflater = LayoutInflater.from(parent.getContext());
        if(viewType==vertical) {
            return new ViewHolder(mInflater.inflate(R.layout.orderitem_item_vertical, parent, false));
        }
        return new ViewHolder(mInflater.inflate(R.layout.orderitem_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Always 2, so the vertical layout branch above is not chosen and every row uses
        // orderitem_item.
        return horizontal;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The cast throws ClassCastException if an element of the detail list is not an
        // OrderDetail_New.
        final OrderDetail_New orderDetail = (OrderDetail_New) orders.getOrderDetailList().get(position);
        holder.tv_price.setText(orderDetail.getDetMoney() + "元");
        holder.tv_booksType.setText(orderDetail.getProdName());
        holder.tv_count.setText("x" + orderDetail.getCount());
        // Cleared on every bind so a recycled holder never keeps text from an earlier row.
        holder.tv_size.setText("");
        holder.tv_page.setText(orderDetail.getCountText());

        // dontAnimate makes the placeholder switch straight to the loaded image without a
        // crossfade.
        Glide.with(context).load(MIMO.BETAURL + orderDetail.getCoverImgUrl()) .placeholder(R.mipmap.none)
                .dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.iv_bg.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Shown first; then null or "1" keeps the overlay visible, and any other
                        // product type hides it.
                        holder.iv_bg.setVisibility(View.VISIBLE);
                        if (orderDetail.getProdType()==null){
                        }else {
                            if (orderDetail.getProdType().equals("1")){
                                holder.iv_bg.setVisibility(View.VISIBLE);
                            }else if (orderDetail.getProdType().equals("2")){
                                holder.iv_bg.setVisibility(View.INVISIBLE);
                            }else if (orderDetail.getProdType().equals("3")){
                                holder.iv_bg.setVisibility(View.INVISIBLE);
                            }else {
                                holder.iv_bg.setVisibility(View.INVISIBLE);
                            }
                        }
                        return false;
                    }
                })
                .into(holder.iv_photo);

        // The listener ignores the position, so every row of this adapter opens the same order.
        holder.ll_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                // The status label is computed at tap time from the order's current state.
                intent.putExtra("orderStatus", getOrderStatusName(orders.getOrderState()));
                intent.putExtra("orderId", orders.getOrdId());
                Bundle bundle = new Bundle();
                // The receiving activity reads the whole order back from the bundle under the key
                // "order".
                bundle.putSerializable("order", orders);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read from the order on each call, so it must match what onBindViewHolder indexes into.
        return orders.getOrderDetailList().size();
    }

    /**
     * Static nested class, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View iv_bg;
        TextView tv_booksType;
        TextView tv_price;
        TextView tv_count;
        ImageView iv_photo;
        RelativeLayout ll_all;
        TextView tv_size;
        TextView tv_page;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_booksType = (TextView) itemView.findViewById(R.id.tv_booksType);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            iv_bg = (View) itemView.findViewById(R.id.iv_bg);
            ll_all = (RelativeLayout) itemView.findViewById(R.id.ll_all);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            tv_page = (TextView) itemView.findViewById(R.id.tv_page);
        }
    }

    /**
     * Codes 0 to 4 and 99 get fixed labels; any other value, e.g. 5, yields "", which is then sent
     * as the orderStatus extra.
     */
    private String getOrderStatusName(int statusId) {
        String statusName = "";
        if (statusId == 0) {
            statusName = "待付款";
        } else if (statusId == 1) {
            statusName = "已付款";
        } else if (statusId == 2) {
            statusName = "制作中";
        } else if (statusId == 3) {
            statusName = "待收货";
        } else if (statusId == 4) {
            statusName = "已收货";
        } else if (statusId == 99) {
            statusName = "已撤销";
        }
        return statusName;
    }
}
