/*
 * Lists the products of one order, with one row per OrderDetail_New taken from the order when the
 * adapter is built. Each row shows the product name, a size and page-count line, and a cover image
 * loaded from a CDN path; a Glide listener then shows or hides a background frame depending on
 * product type. The item share state picks the action button: state 1 opens OrderCommentActivity
 * and state 2 opens OrderComment_ReviewActivity, each receiving the size text, the serialized
 * detail and the order id, while any other state hides the button.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mellebex.xiaomi.Activity.Old.OrderCommentActivity;
import com.mellebex.xiaomi.Activity.Old.OrderComment_ReviewActivity;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.entity.OrderDetail_New;
import com.mellebex.xiaomi.entity.Order_New;

import java.util.List;

public class WorkShowListAdapter extends RecyclerView.Adapter<WorkShowListAdapter.ViewHolder> {
    private List<OrderDetail_New> detailList;
    private Context context;
    private LayoutInflater inflater;
    private Order_New order;

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView workImage_bg;
        private ImageView workImage;
        private ImageView showButton;
        private TextView workName;
        private TextView workSize;

        public ViewHolder(View view) {
            super(view);
            workImage_bg = (ImageView) view.findViewById(R.id.workImage_bg);
            workImage = (ImageView) view.findViewById(R.id.workImage);
            showButton = (ImageView) view.findViewById(R.id.showButton);
            workName = (TextView) view.findViewById(R.id.workName);
            workSize = (TextView) view.findViewById(R.id.workSize);
        }

    }

    public WorkShowListAdapter(Context context, Order_New order) {
        this.context = context;
        this.order = order;
        // The detail list is captured once here, so the adapter keeps this reference even if the
        // order later returns a different list.
        detailList = order.getOrderDetailList();
    }

    @Override
    public WorkShowListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.activity_workshowlist_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final WorkShowListAdapter.ViewHolder holder, int position) {
        final OrderDetail_New detail = detailList.get(position);
        holder.workName.setText(detail.getProdName());
        // Builds a line such as orderdetails_text21 + "A4/20" + orderdetails_text23 for size name
        // A4 and 20 pages. The same string is passed to either comment activity, so it is final
        // for the click listeners.
        final String bookSize = context.getResources().getString(R.string.orderdetails_text21) + detail.getSizeName() + "/" + String.valueOf(detail.getPageNum()) + context.getResources().getString(R.string.orderdetails_text23);
        holder.workSize.setText(bookSize);
        // The cover path from the detail is relative and is appended to the CDN base address.
        String coverImgUrl = "https://cdn.example/" + detail.getCoverImgUrl();
        Glide.with(context)
                .load(coverImgUrl)
                .placeholder(R.mipmap.none)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // On load failure the frame is made INVISIBLE, which keeps its space in the
                    // layout. Returning false lets Glide still update the target itself.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.workImage_bg.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Only product type "1" shows the background frame once the cover is
                        // ready; every other type removes it with GONE.
                        if (detail.getProdType().equals("1")) {
                            holder.workImage_bg.setVisibility(View.VISIBLE);
                        } else {
                            holder.workImage_bg.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into(holder.workImage);
        // Every branch sets the button's visibility explicitly, so a recycled holder never keeps a
        // previous row's button state.
        switch (detail.getItemShareState()) {
            case 0:
                holder.showButton.setVisibility(View.GONE);
                break;
            case 1:
                holder.showButton.setVisibility(View.VISIBLE);
                holder.showButton.setImageResource(R.drawable.selector_shaichuzuopin);
                holder.showButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("bookSize", bookSize);
                        Bundle bundle = new Bundle();
                        // The single line item, not the whole order, is serialized under the key
                        // "order"; the order id travels separately as "orderId".
                        bundle.putSerializable("order", detail);
                        intent.putExtras(bundle);
                        intent.putExtra("orderId", order.getOrdId());
                        intent.setClass(context, OrderCommentActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
            case 2:
                holder.showButton.setVisibility(View.VISIBLE);
                holder.showButton.setImageResource(R.drawable.selector_chakan);
                holder.showButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("bookSize", bookSize);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order", detail);
                        // The extras here are added in a different order from state 1, but all
                        // keys are distinct, so the resulting intent is the same.
                        intent.putExtra("orderId", order.getOrdId());
                        intent.putExtras(bundle);
                        intent.setClass(context, OrderComment_ReviewActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                holder.showButton.setVisibility(View.GONE);
                break;
        }

    }


    @Override
    public int getItemCount() {
        // One row per detail, with no header or footer rows.
        return detailList.size();
    }

}
