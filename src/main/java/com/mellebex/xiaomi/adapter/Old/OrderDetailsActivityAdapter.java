/*
 * Binds a list of order-detail records into RecyclerView rows. Each row loads a cover image with
 * Glide from MIMO.BETAURL plus the record's cover path, and shows the name, count text, price and
 * quantity. Tapping a row looks up the record's work id in the local cardstate table through
 * DBManager, and PhotoBookPreviewActivity opens only when that lookup returns at least one row.
 * The Glide listener sets the iv_bg overlay after each load ends, so the overlay state depends on
 * both the load outcome and the product type. The helper methods map integer codes to fixed
 * display strings and return an empty string for any code they don't assign a label to.
 */
package com.mellebex.xiaomi.adapter.Old;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.mellebex.xiaomi.Activity.Old.PhotoBookPreviewActivity;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.entity.OrderDetail_New;

import java.util.List;

public class OrderDetailsActivityAdapter extends RecyclerView.Adapter<OrderDetailsActivityAdapter.MyViewHolder> {

    private Context context;
    /**
     * The list is kept by reference, so getItemCount reads the caller's current list size each
     * time it is asked.
     */
    private List<OrderDetail_New> orderDetails;
    private LayoutInflater inflater;
    /**
     * Only assigned inside the row click handler, which fetches it again from
     * DBManager.getInstance on every tap.
     */
    private DBManager mDbManager;

    /**
     * View type codes: onCreateViewHolder inflates the vertical layout for 1 and the other layout
     * for any other value.
     */
    private int vertical = 1;
    private int horizontal = 2;

    public OrderDetailsActivityAdapter(Context context,List<OrderDetail_New> orderDetails) {
        this.context = context;
        this.orderDetails = orderDetails;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public OrderDetailsActivityAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(viewType==vertical) {
            // With a null root, the layout_* attributes on the item layout's root are not resolved
            // against the RecyclerView.
            view = inflater.inflate(R.layout.orderdetails_recyclerview_item_vertical,null);
        }else {
            view = inflater.inflate(R.layout.orderdetails_recyclerview_item,null);
        }
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type (2), so all rows use orderdetails_recyclerview_item
        // and any recycled holder fits any position.
        return horizontal;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Declared final so the anonymous Glide and click listeners below can capture it.
        final OrderDetail_New orderDetail = orderDetails.get(position);

        // The URL is built by plain concatenation of the base and the record's cover path;
        // R.mipmap.none shows until the load ends.
        Glide.with(context).load(MIMO.BETAURL + orderDetail.getCoverImgUrl()) .placeholder(R.mipmap.none)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On a failed load the overlay is hidden; returning false leaves Glide's
                        // default failure handling in place.
                        holder.iv_bg.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The overlay is made visible first, and then the product type decides:
                        // null or "1" keeps it visible, and every other value hides it, e.g. "2"
                        // gives INVISIBLE.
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
                        // Returning false lets Glide put the loaded drawable into iv_photo itself.
                        return false;
                    }
                })
                .fitCenter()
                .into(holder.iv_photo);
        holder.tv_cover.setText(orderDetail.getProdName());
        holder.textViewCountText.setText(orderDetail.getCountText());
        // For example, a count of 3 is shown as "x3", and the price is followed by a fixed suffix.
        holder.tv_price.setText(orderDetail.getDetMoney() + "元");
        holder.tv_count.setText("x" + orderDetail.getCount());

        // The listener goes on the R.id.convertView child rather than the whole item view; each
        // rebind replaces the previous listener.
        holder.convertView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            mDbManager = DBManager.getInstance(context);
            final String[] colomn = {"_workid"};
            // The work id is turned into a String by concatenating it with "" so it can be passed
            // as a query argument.
            final String[] args = {"" + orderDetail.getWorkId()};
            try {
                mDbManager.open();
                // Only the number of returned rows matters here; a count above zero is taken to
                // mean the work exists locally.
                Cursor data = mDbManager.find("cardstate", colomn, args, null, null, null);
                if ((data.getCount() > 0)) {
                    Intent it = new Intent(context, PhotoBookPreviewActivity.class);
                    // PhotoBookPreviewActivity receives the work id under "id" and the caller tag
                    // "OrderDetails" under "Activity".
                    it.putExtra("id", orderDetail.getWorkId());
                    it.putExtra("Activity", "OrderDetails");
                    context.startActivity(it);
                }
                mDbManager.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    });
    }

    @Override
    public int getItemCount() {
        return orderDetails.size();
    }

    /**
     * Each view is looked up once per inflated row. findViewById returns null for an id the
     * inflated layout lacks, and binding would then throw on that field.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_photo;
        View iv_bg;
        TextView tv_cover;
        TextView textViewCountText;
        TextView tv_price;
        TextView tv_count;
        RelativeLayout convertView;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            // Kept as a plain View because only its visibility is ever changed.
            iv_bg = (View) itemView.findViewById(R.id.iv_bg);
            tv_cover = (TextView) itemView.findViewById(R.id.tv_cover);
            textViewCountText = (TextView) itemView.findViewById(R.id.textView_orderDetail_item_countText);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            convertView = (RelativeLayout) itemView.findViewById(R.id.convertView);
        }
    }

    /**
     * Codes 1, 3 and 4 return fixed labels; codes 21, 32, 33 and 34 and any unlisted code return
     * "".
     */
    private String getBooksBinding(int cover_id) {
        String binding_id = "";
        switch (cover_id) {
            case 1:
                binding_id = "书籍胶装";
                break;
            case 3:
                binding_id = "全景平摊";
                break;
            case 4:
                binding_id = "PVC对裱";
                break;
            case 21:
                break;
            case 32:
                break;
            case 33:
                break;
            case 34:
                break;
        }
        return binding_id;
    }

    /**
     * Codes 3, 11, 21 and 25 return labels; 17 and any unlisted code return "".
     */
    private String getBooksPaper(int cover_id) {
        String binding_id = "";
        switch (cover_id) {
            case 3:
                binding_id = "德国古楼纸";
                break;
            case 11:
                binding_id = "触感艺术纸";
                break;
            case 17:
                break;
            case 21:
                binding_id = "日本防撕纸";
                break;
            case 25:
                binding_id = "厚磅艺术纸";
                break;
        }
        return binding_id;
    }

    /**
     * Static, so it can be called without an adapter. Several codes share a label, e.g. 1004 and
     * 1009 both give "28x21cm". 3204 gives "20x20cm", and cases with an empty body and unlisted
     * codes give "".
     */
    public static String getBooksSize(int cover_id) {
        String binding_id = "";
        switch (cover_id) {
            case 1000:
                binding_id = "14x14cm";
                break;
            case 1001:
                break;
            case 1002:
                break;
            case 1004:
                binding_id = "28x21cm";
                break;
            case 1005:
                binding_id = "18x25cm";
                break;
            case 1009:
                binding_id = "28x21cm";
                break;
            case 1100:
                binding_id = "15x20cm";
                break;
            case 1106:
                break;
            case 1200:
                break;
            case 1250:
                break;
            case 3100:
                binding_id = "30x30cm";
                break;
            case 3101:
                binding_id = "21x28cm";
                break;
            case 3102:
                binding_id = "33x25cm";
                break;
            case 3200:
                binding_id = "30x30cm";
                break;
            case 3201:
                binding_id = "33x25cm";
                break;
            case 3202:
                binding_id = "22x28cm";
                break;
            case 3203:
                break;
            case 3204:
                binding_id = "20x20cm";
                break;
            case 3205:
                binding_id = "14x20cm";
                break;
            case 3600:
                binding_id = "14x14cm";
                break;
            case 3601:
                binding_id = "20x20cm";
                break;
            case 3602:
                binding_id = "21x28cm";
                break;
            case 3603:
                break;
            case 3604:
                break;
            case 3605:
                break;
            case 3700:
                break;
            case 3702:
                break;
            case 3703:
                break;
            case 3800:
                break;
        }
        return binding_id;
    }
}
