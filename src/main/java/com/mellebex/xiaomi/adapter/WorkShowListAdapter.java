/*
 * Binds each order detail of one order to a row of a RecyclerView. The constructor takes the
 * detail list from the order, and getItemCount sizes the list from it. onBindViewHolder fills each
 * row with the product name, a size-and-pages label built with getBooksSize, and a cover image
 * loaded with Glide. The row's button opens one of two activities, chosen by the detail's share
 * flag, and passes the label, the detail and the order id. ViewHolder caches each row's views so
 * binding does not look them up again.
 */
package com.mellebex.xiaomi.adapter;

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
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.Activity.Old.OrderCommentActivity;
import com.mellebex.xiaomi.activity.OrderComment_ReviewActivity;
import com.mellebex.xiaomi.entity.Order;
import com.mellebex.xiaomi.entity.OrderDetail;

import java.util.List;

public class WorkShowListAdapter extends RecyclerView.Adapter<WorkShowListAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds the same list object the order returns, read in place. Both getItemCount and
     * onBindViewHolder index it.
     */
    private  List<OrderDetail> detailList;
    private Order order;
    public WorkShowListAdapter( Context context, Order order) {
        this.context = context;
        this.order = order;
        // A null order fails here with a NullPointerException. A null list fails only later, when
        // getItemCount calls size.
        detailList = order.getOrderDetailList();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        // Passing false leaves the attaching to the RecyclerView, which adds the row itself.
        return new ViewHolder(inflater.inflate(R.layout.activity_workshowlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final OrderDetail detail = detailList.get(position);
        holder.workName.setText(detail.getProductName());

        String chicun = context.getResources().getString(R.string.orderdetails_text21);
        // The product type arrives as text, so a non-numeric value throws NumberFormatException
        // here. A numeric code that getBooksSize does not list gives an empty size.
        String value = getBooksSize(Integer.parseInt(detail.getProductType()));
        String page = detail.getPage();
        String ye = context.getResources().getString(R.string.orderdetails_text23);
        // For product type "1000" and page "20", this is the size prefix, then "14x14cm/20", then
        // the pages suffix.
        final String bookSize = chicun + value + "/" + page + ye;
        holder.workSize.setText(bookSize);
        // The detail holds only a path, which is appended to a fixed host.
        String coverImgUrl = "http://photobook.example/" + detail.getCoverImgUrl();
        Glide.with(context).load(coverImgUrl).placeholder(R.mipmap.none)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        // Visibility is set on both outcomes because holders are reused; without
                        // this, a recycled row would keep the previous row's background state.
                        // Returning false lets Glide go on with its own failure handling.
                        holder.workImage_bg.setVisibility(View.INVISIBLE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        holder.workImage_bg.setVisibility(View.VISIBLE);
                        // Returning false lets Glide still place the drawable into workImage.
                        return false;
                    }}).into(holder.workImage);
        // The flag is parsed from text. A value of 1 opens the review screen, any other number
        // opens the comment screen, and non-numeric text throws.
        if (Integer.parseInt(detail.getIshadShareOrder())==1){
            holder.showButton.setImageResource(R.drawable.selector_chakan);
            // A new listener is set on every bind and replaces the one left from a recycled row,
            // so a click always uses this row's detail and label.
            holder.showButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("bookSize", bookSize);
                    Bundle bundle = new Bundle();
                    // The key "order" carries the OrderDetail, not the Order; the order itself is
                    // sent only as its id.
                    bundle.putSerializable("order", detail);
                    intent.putExtra("orderId",order.getId());
                    intent.putExtras(bundle);
                    intent.setClass(context, OrderComment_ReviewActivity.class);
                    context.startActivity(intent);
                }
            });
        }else {
            holder.showButton.setImageResource(R.drawable.selector_shaichuzuopin);
            holder.showButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("bookSize", bookSize);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", detail);
                    intent.putExtras(bundle);
                    intent.putExtra("orderId",order.getId());
                    intent.setClass(context, OrderCommentActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return detailList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView workImage_bg;
        private ImageView workImage;
        private ImageView showButton;
        private TextView workName, workSize;

        public ViewHolder(View itemView) {
            super(itemView);
            // These views are looked up once, when the holder is created, rather than on every
            // bind.
            workImage_bg = itemView.findViewById(R.id.workImage_bg);
            workImage = itemView.findViewById(R.id.workImage);
            showButton = itemView.findViewById(R.id.showButton);
            workName = itemView.findViewById(R.id.workName);
            workSize = itemView.findViewById(R.id.workSize);
        }
    }

    /**
     * Maps a product type code to its size text. Several codes share a size; for example, 1004 and
     * 1009 both give "28x21cm". Any code not listed returns the empty string set before the
     * switch.
     */
    public static String getBooksSize(int mType) {
        String string = "";
        switch (mType) {
            case 1000:
                string = "14x14cm";
                break;
            case 1004:
                string = "28x21cm";
                break;
            case 1005:
                string = "18x25cm";
                break;
            case 1009:
                string = "28x21cm";
                break;
            case 1100:
                string = "15x20cm";
                break;
            case 3100:
                string = "30x30cm";
                break;
            case 3101:
                string = "21x28cm";
                break;
            case 3102:
                string = "33x25cm";
                break;
            case 3200:
                string = "30x30cm";
                break;
            case 3201:
                string = "33x25cm";
                break;
            case 3202:
                string = "22x28cm";
                break;
            case 3600:
                string = "14x14cm";
                break;
            case 3601:
                string = "20x20cm";
                break;
            case 3602:
                string = "21x28cm";
                break;
        }

        return string;
    }

}
