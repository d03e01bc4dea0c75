/*
 * Lists the products of one order, choosing a vertical or a horizontal row layout from each
 * product type. Each bound row loads the cover image with Glide, shows or hides a background view
 * on load success or failure, and fills page count, size, cover text, price and count. Tapping a
 * row checks the local cardstate table for the work id and opens the photo-book preview only if a
 * matching record exists. getBooksSize turns a numeric product type into a size label and can be
 * called without an instance.
 */
package com.mellebex.xiaomi.adapter;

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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.activity.PhotoBookPreviewActivity;
import com.mellebex.xiaomi.entity.OrderDetail;
import com.mellebex.xiaomi.sql.DBManager;

import java.util.List;

public class OrderDetailsActivityAdapter extends RecyclerView.Adapter<OrderDetailsActivityAdapter.MyViewHolder> {

    private Context context;
    private List<OrderDetail> orderDetails;
    private LayoutInflater inflater;

    /**
     * View type codes: getItemViewType returns one of them and onCreateViewHolder picks the layout
     * from it.
     */
    private int vertical = 1,horizontal = 2;
    /**
     * Replaced with a new instance and opened on every row click.
     */
    private DBManager mDbManager;

    public OrderDetailsActivityAdapter(Context context, List<OrderDetail> orderDetails) {
        this.context = context;
        this.orderDetails = orderDetails;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view ;
        MyViewHolder holder = null;
        // Any type other than vertical gets the horizontal layout; inflating with a null parent
        // means the root's layout attributes from the XML are not applied.
        if(viewType==vertical){
            view = inflater.inflate(R.layout.orderdetails_recyclerview_item_vertical,null);
        }else{
            view = inflater.inflate(R.layout.orderdetails_recyclerview_item,null);
        }
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        OrderDetail orderDetail = orderDetails.get(position);
        // Product types "1005" and "1100" use the vertical layout and any other value the
        // horizontal one; getProductType must not return null.
        if(orderDetail.getProductType().equals("1005")||orderDetail.getProductType().equals("1100")){
            return vertical;
        }
        return horizontal;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The Glide request below appends the detail's cover path to a fixed host prefix and shows
        // a placeholder until the image arrives.
        final OrderDetail orderDetail = orderDetails.get(position);
        Glide.with(context)
                .load("http://files.photobook.example/" + orderDetail.getCoverImgUrl())
                .placeholder(R.mipmap.none)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Both callbacks return false, so Glide still does its default handling of the
                    // target; they only hide iv_bg on failure and show it once the image is ready.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.iv_bg.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.iv_bg.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(holder.iv_photo);
        holder.tv_page.setText(orderDetail.getPage()+context.getResources().getString(R.string.orderdetails_text23));
        // The product type must parse as an int, and types without a size entry give an empty
        // suffix. Example: "1005" gives the label followed by 18x25cm.
        holder.tv_size.setText(context.getResources().getString(R.string.orderdetails_text21)+getBooksSize(Integer.parseInt(orderDetail.getProductType())));

        // Only types "3600" and "3601" get the first cover text.
        if(orderDetail.getProductType().equals("3600")||orderDetail.getProductType().equals("3601")){
            holder.tv_cover.setText(R.string.orderdetails_text22);
        }else{
            holder.tv_cover.setText(R.string.orderdetails_text25);
        }
        holder.tv_price.setText(orderDetail.getTotalMoney()+"元");
        holder.tv_count.setText("x"+orderDetail.getCount());

        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens only when cardstate has a row whose _workid equals this work
                // id; otherwise a toast is shown. Any exception inside the try is caught and
                // printed, so the tap then shows nothing.
                mDbManager = new DBManager(context);
                mDbManager.open();
                String[] strname = {"_workid"};
                String[] strjson = {orderDetail.getWorksId()};
                try {
                    Cursor cardstate = mDbManager.find("cardstate",strname,strjson,null,null,null);
                    if(cardstate.getCount()>0){
                        // The preview gets the work id parsed to an int, plus a marker naming this
                        // screen as the caller.
                        Intent intent = new Intent(context, PhotoBookPreviewActivity.class);
                        //作品Id
                        intent.putExtra("id",Integer.parseInt(orderDetail.getWorksId()));
                        intent.putExtra("activity","OrderDetails");
                        context.startActivity(intent);
                    }else{
                        Toast.makeText(context, context.getResources().getString(R.string.toast_text52), Toast.LENGTH_SHORT).show();
                    }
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
     * Fields are looked up by id in whichever of the two row layouts was inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_photo;
        View iv_bg;
        TextView tv_cover;
        TextView tv_size;
        TextView tv_paper;
        TextView tv_page;
        TextView tv_price;
        TextView tv_count;
        RelativeLayout convertView;
        public MyViewHolder(View itemView) {
            super(itemView);
            iv_photo = (ImageView)itemView.findViewById(R.id.iv_photo);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            tv_cover = (TextView)itemView.findViewById(R.id.tv_cover);
            tv_size = (TextView)itemView.findViewById(R.id.tv_size);
            tv_paper = (TextView)itemView.findViewById(R.id.tv_paper);
            tv_page = (TextView)itemView.findViewById(R.id.tv_page);
            tv_price = (TextView)itemView.findViewById(R.id.tv_price);
            tv_count = (TextView)itemView.findViewById(R.id.tv_count);
            convertView = (RelativeLayout)itemView.findViewById(R.id.convertView);
        }
    }

    /**
     * Maps a product type code to a width x height label. Several codes share a label, for example
     * 1000 and 3600 both give 14x14cm, and unlisted codes give an empty string.
     */
    public static String getBooksSize(int mType){
        String bookSize = "";
        switch (mType){
            case 1000:
                bookSize = "14x14cm";
                break;
            case 1004:
                bookSize = "28x21cm";
                break;
            case 1005:
                bookSize = "18x25cm";
                break;
            case 1009:
                bookSize = "28x21cm";
                break;
            case 1100:
                bookSize = "15x20cm";
                break;
            case 3100:
                bookSize = "30x30cm";
                break;
            case 3101:
                bookSize = "21x28cm";
                break;
            case 3102:
                bookSize = "33x25cm";
                break;
            case 3200:
                bookSize = "30x30cm";
                break;
            case 3201:
                bookSize = "33x25cm";
                break;
            case 3202:
                bookSize = "22x28cm";
                break;
            case 3600:
                bookSize = "14x14cm";
                break;
            case 3601:
                bookSize = "20x20cm";
                break;
            case 3602:
                bookSize = "21x28cm";
                break;
        }
        return bookSize;
    }
    /**
     * Returns the label for binding codes 1, 3 and 4 and an empty string for any other code.
     */
    private String getBooksBinding(int mBinding){
        String bookBinding = "";
        switch (mBinding){
            case 1:
                bookBinding="书籍胶装";
                break;
            case 3:
                bookBinding="全景平摊";
                break;
            case 4:
                bookBinding="PVC对裱";
                break;
        }
        return bookBinding;
    }
    /**
     * Follows the same pattern for paper codes 11, 25, 3 and 21, again returning an empty string
     * otherwise.
     */
    private String getBooksPaper(int mPaperType){
        String bookPaper = "";
        switch (mPaperType){
            case 11:
                bookPaper="触感艺术纸";
                break;
            case 25:
                bookPaper="厚磅艺术纸";
                break;
            case 3:
                bookPaper="德国古楼纸";
                break;
            case 21:
                bookPaper="日本防撕纸";
                break;
        }
        return bookPaper;
    }

}
