/*
 * Shows the user's orders in a RecyclerView with an optional header at position 0 and an optional
 * footer at the last position. getItemViewType picks header, footer or normal from the position.
 * onCreateViewHolder wraps the stored header or footer view or inflates an order row.
 * onBindViewHolder fills order rows only, shifting the position by one when a header exists. Each
 * order row gets a nested goods list, buttons chosen by order state and share state, and click
 * handlers that open screens or confirm receipt over the network.
 */
package com.mellebex.xiaomi.adapter.Old;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Activity.Old.ChooseWorkShowActivity;
import com.mellebex.xiaomi.Activity.Old.LogisticsActivity;
import com.mellebex.xiaomi.Activity.Old.OrderDetailsActivity;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.entity.Logistics;
import com.mellebex.xiaomi.entity.Order_New;
import android.support.v7.widget.DividerItemDecoration;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    private List<Order_New> orders;
    //三个不同的item类型
    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;
    private int TYPE_FOOTER = 1002;
    /**
     * Recorded in onAttachedToRecyclerView. ifGridLayoutManager needs it and does nothing while it
     * is null.
     */
    private RecyclerView mRecyclerView;
    /**
     * Null until addHeaderView or addFooterView sets it. There is at most one header and one
     * footer, and each adds one to getItemCount.
     */
    private View VIEW_HEADER;
    private View VIEW_FOOTER;
    public OrderAdapter(Context context, List<Order_New> list) {
        this.context = context;
        this.orders = list;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mInflater = LayoutInflater.from(parent.getContext());
        // Header and footer holders wrap the stored view itself. onBindViewHolder skips those
        // positions, so the holder's looked-up fields are never read for them.
        if(viewType == TYPE_FOOTER){
            return new ViewHolder(VIEW_FOOTER);
        }else if(viewType == TYPE_HEADER){
            return new ViewHolder(VIEW_HEADER);
        }
        ViewHolder holder = new ViewHolder(mInflater.inflate(R.layout.order_item, parent, false));
        //给RecycleView的item添加一个分割线。
        holder.itemrecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Header and footer positions carry no order, so nothing is bound for them.
        if(!isHeaderView(position)&&!isFooterView(position)){
            int i;
            // With a header, adapter position 1 is orders.get(0). For example, a header, three
            // orders and a footer occupy positions 0 to 4, with the orders at 1 to 3.
            if(haveHeaderView()){
                 i = position-1;
            }else {
                i = position;
            }
            final Order_New order = orders.get(i);
            //根据订单的状态来决定显示哪些按钮。
            int orderState = order.getOrderState();
            // Every case sets all three button rows because holders are recycled and would
            // otherwise keep the visibility left by an earlier order.
            switch (orderState) {
                //正常情况下分为以下五种订单状态。
                //0代表这个订单没有付款，1代表已付款，2代表制作中，3代表待收获，4代表已收获，99代表被用户撤销了。
                case 0://当这个订单是未付款的状态时。就需要隐藏一下两个按钮。showButton 以及button。
                    //showButton是评价和分享的按钮
                    holder.rl_showButton.setVisibility(View.GONE);
                    holder.rl_button.setVisibility(View.GONE);
                    holder.rl_payButton.setVisibility(View.VISIBLE);

                    break;
                case 1://当这个订单是已付款的状态时。就需要隐藏一下两个按钮。showButton 以及button。
                    holder.rl_showButton.setVisibility(View.GONE);
                    holder.rl_button.setVisibility(View.GONE);
                    holder.rl_payButton.setVisibility(View.GONE);
                    break;
                case 2://当这个订单是制作中的状态时。就需要隐藏一下两个按钮。showButton 以及button。
                    holder.rl_showButton.setVisibility(View.GONE);
                    holder.rl_button.setVisibility(View.GONE);
                    holder.rl_payButton.setVisibility(View.GONE);
                    break;
                case 3://当这个订单是待收货的状态时。就需要隐藏 showButton
                    holder.rl_showButton.setVisibility(View.GONE);
                    holder.rl_button.setVisibility(View.VISIBLE);
                    holder.rl_payButton.setVisibility(View.GONE);
                    break;
                case 4://当这个订单是已收货的状态时。就需要隐藏 button
                    holder.rl_showButton.setVisibility(View.VISIBLE);
                    holder.rl_button.setVisibility(View.GONE);
                    holder.rl_payButton.setVisibility(View.GONE);
                    break;
                case 99://当这个订单是已撤销的状态时。就需要隐藏上面两个按钮。
                    holder.rl_showButton.setVisibility(View.GONE);
                    holder.rl_button.setVisibility(View.GONE);
                    holder.rl_payButton.setVisibility(View.GONE);
                    break;
                default:
                    //当这个订单是异常的状态时。就需要隐藏上面两个按钮。
                    holder.rl_showButton.setVisibility(View.GONE);
                    holder.rl_button.setVisibility(View.GONE);
                    holder.rl_payButton.setVisibility(View.GONE);
                    break;
            }
            //适配商品
            OrderItemAdapter adapter = new OrderItemAdapter(context, order);
            holder.itemrecyclerView.setAdapter(adapter);
            //让RecycleView的item 倒序添加。
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setReverseLayout(true);
            holder.itemrecyclerView.setLayoutManager(linearLayoutManager);
            holder.tv_orderDate.setText(order.getOrdId());
            // A total of 128, for example, is shown as "总金额：128元".
            holder.tv_total.setText("总金额：" + order.getTotalMoney() + "元");
            //如果订单是已收货的状态。就需要看看他是否已经评论了。
            if (order.getOrderState() == 4) {
                //先判断一下是否是晒图的订单。如果不是晒图订单，就隐藏掉评论和分享。
                //如果是，就设置一些UI的状态。
                //分为以下三个状态，0表示不允许评论和分享。
                // 晒图订单1.正常的晒图订单，可以分享和评论。
                // 晒图订单2 已经评论和分享了。
                switch (order.getOrderShareState()) {
                    case 0:
                        //设置为不允许评论和分享。
                        holder.rl_showButton.setVisibility(View.GONE);
                        break;
                    case 1:
                        //是一个正常的晒图订单、允许评论和分享。
                        holder.rl_showButton.setVisibility(View.VISIBLE);
                        holder.showButtonTip.setVisibility(View.VISIBLE);
                        holder.showButton.setImageResource(R.drawable.order_showorder_button);
                        break;
                    case 2:
                        //是一个已经评论和分享了的晒图订单
                        holder.rl_showButton.setVisibility(View.VISIBLE);
                        holder.showButtonTip.setVisibility(View.GONE);
                        holder.showButton.setImageResource(R.drawable.order_showorder_button2);
                        break;
                }
                // This listener is only set for state 4. For other states the row is hidden, so a
                // listener left from an earlier bind cannot be tapped.
                holder.showButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        //传递给ChooseWorkShowActivity所选订单具体详情。
                        bundle.putSerializable("order", order);
                        intent.putExtras(bundle);
                        intent.setClass(context, ChooseWorkShowActivity.class);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.rl_showButton.setVisibility(View.GONE);
            }
            // States that getOrderStatusName does not know get an empty label.
            holder.tv_state.setText(getOrderStatusName(order.getOrderState()));
            holder.tv_sum.setText("共" + order.getOrderTotalCount() + "件商品");
            // Tapping the row opens OrderDetailsActivity with the whole order as the Serializable
            // extra "order" and its id as the extra "orderId".
            holder.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", order);
                    intent.putExtra("orderId", order.getOrdId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            //这两个按钮是在待收货的状态所显示的。
            holder.btn_see.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user id comes from the "uid" entry of the "data" preferences and is
                    // empty if absent.
                    final SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
                    // The callbacks post their UI work through this handler so the toasts and
                    // activity starts happen on the main thread.
                    final Handler mainHandle = new Handler(context.getMainLooper());
                    NetworkApi.getExpressMsg(sp.getString("uid", ""), order.getOrdId(), new NetworkFrame.Callback() {
                        @Override
                        protected void onFailure(IOException e) {
                            mainHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A network failure only shows toast_text7.
                                    Toast.makeText(context, R.string.toast_text7, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        @Override
                        protected void onResponse(final int code, final JSONObject response) {
                            mainHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // "msg" is read before the code is checked, so a reply
                                        // without it goes straight to the catch.
                                        String m = response.getString("msg");
                                        if (code == 200) {
                                            // On a 200 reply the tracking body is taken from
                                            // data.showapi_res_body, turned back into text and
                                            // parsed by Gson into Logistics. Its data list is
                                            // passed to LogisticsActivity under the key
                                            // "logistics".
                                            JSONObject data = response.getJSONObject("data");
                                            String result = data.getJSONObject("showapi_res_body")
                                                    .toString();
                                            Gson gson = new Gson();
                                            Logistics logistics = gson.fromJson(result, Logistics.class);
                                            Intent intent = new Intent(context, LogisticsActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("logistics", (Serializable) logistics.getData());
                                            intent.putExtras(bundle);
                                            intent.putExtras(bundle);
                                            context.startActivity(intent);
                                        } else {
                                            Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        // A reply that does not match this shape is only logged;
                                        // no toast appears.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            });
            holder.btn_receipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
                    // The dialog stays up until one of the two callbacks closes it.
                    CustomProgress.show(context, context.getResources().getString(R.string.customprogress_text7), false, false, null);
                    final Handler mainHandle = new Handler(context.getMainLooper());
                    // The order id comes first and the user id second here, the opposite order
                    // from getExpressMsg.
                    NetworkApi.getEnsureReceipt(order.getOrdId(), sp.getString("uid", ""), new NetworkFrame.Callback() {
                        @Override
                        protected void onFailure(IOException e) {
                            mainHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomProgress.disms();
                                    Toast.makeText(context, context.getResources().getString(R.string.toast_text50), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        @Override
                        protected void onResponse(int code, final JSONObject response) {
                            mainHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomProgress.disms();
                                    try {
                                        // This local code, read from the reply body, shadows the
                                        // callback's code argument. Success is therefore decided
                                        // by the body's "code" field, not the HTTP status.
                                        int code = response.getInt("code");
                                        String msg = response.getString("msg");
                                        if (code == 200) {
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                            // Posts the string "recipientOrder" on the default
                                            // EventBus, where any subscriber for String events
                                            // receives it.
                                            EventBus.getDefault().post("recipientOrder");
                                        } else {
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        CustomProgress.disms();
                                        // A reply that cannot be read shows toast_text50, the same
                                        // message as a network failure.
                                        Toast.makeText(context, context.getResources().getString(R.string.toast_text50), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // The count is the number of orders plus one each for a header and a footer. A null list
        // counts as zero, so a null list with only a header gives 1.
        int begin;
        if(orders==null){
            begin = 0;
        }else{
            begin = orders.size();
        }
        if(VIEW_FOOTER!=null){
            begin++;
        }
        if(VIEW_HEADER!=null){
            begin++;
        }
        return begin;
    }
    private boolean haveHeaderView(){
        return VIEW_HEADER!=null;
    }
    public boolean haveFooterView(){
        return VIEW_FOOTER!=null;
    }
    //判断position是否为0，如果是，就是VIEWHEADER
    private boolean isHeaderView(int position){
        return haveHeaderView() && position==0;
    }
    //判断position是否为最后一个，如果是就是FooterView
    private boolean isFooterView(int position){
        // The footer check depends on getItemCount, so the footer moves as orders change. With a
        // header, three orders and a footer the count is 5 and the footer sits at 4.
        return haveFooterView() && position == getItemCount()-1;
    }
    // 根据position返回相应的item类型
    @Override
    public int getItemViewType(int position) {
        // The header test comes first. With no orders and both views, the header is at 0 and the
        // footer at 1.
        if(isHeaderView(position)){
            return TYPE_HEADER;
        }else if(isFooterView(position)){
            return TYPE_FOOTER;
        }else{
            return TYPE_NORMAL;
        }
    }
    //绑定到RecyclerView时记下该RecyclerView
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        try{
            // Only the first RecyclerView is stored; a later attachment keeps the earlier one.
            // Exceptions in this method are only printed.
            if(mRecyclerView==null&&mRecyclerView!=recyclerView){
                mRecyclerView = recyclerView;
            }
            // The span lookup is applied at attach time so that a header or footer added before
            // the adapter was set still spans the full row.
            ifGridLayoutManager();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void addHeaderView(View headerView){
        if(haveHeaderView()){
            // Adding a second header throws IllegalStateException and leaves the existing header
            // in place.
            throw new IllegalStateException("hearview has already exists!");
        }else{
            //避免出现宽度自适应
            headerView.setLayoutParams(new ViewGroup
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            VIEW_HEADER = headerView;
            //如果headerView的长度不铺满一整行就使用这个函数
            ifGridLayoutManager();
            // Once VIEW_HEADER is set, position 0 is the header and every order shifts down by
            // one. notifyItemInserted(0) reports that shift.
            notifyItemInserted(0);
        }
    }
    public void addFooterView(View footerView){
        if(haveFooterView()){
            throw new IllegalStateException("footerView has already exists!");
        }else{
            //避免出现宽度自适应
            footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            VIEW_FOOTER = footerView;
            ifGridLayoutManager();
            // getItemCount already includes the new footer at this point, so getItemCount()-1 is
            // the footer's position. For example, two orders and no header give a count of 3 and
            // an insertion at 2.
            notifyItemInserted(getItemCount()-1);
        }
    }
    /**
     * Replaces the GridLayoutManager's span lookup so that the header and footer take the whole
     * row and each order one cell. With a span count of 3, for example, the header spans 3.
     * Nothing changes for other layout managers or before the adapter is attached.
     */
    private void ifGridLayoutManager(){
        if(mRecyclerView == null)return;
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            final GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
            gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (isHeaderView(position)||isFooterView(position))?gridLayoutManager.getSpanCount():1;
                }
            });
        }
    }
    /**
     * 根据订单的状态 ， 返回文字。
     */
    private String getOrderStatusName(int state) {
        // Unmatched states, such as 5, return the empty string.
        String name = "";
        if (state == 0) {
            name = "待付款";
        } else if (state == 1) {
            name = "已付款";
        } else if (state == 2) {
            name = "制作中";
        } else if (state == 3) {
            name = "待收货";
        } else if (state == 4) {
            name = "已收货";
        } else if (state == 99) {
            name = "已撤销";
        }

        return name;
    }
    /**
     * One holder type serves header, footer and order rows. For header and footer views, the
     * lookups may find nothing.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        //待收货状态下显示的按钮栏
        RelativeLayout rl_button ;
        RelativeLayout rl_showButton; //晒图按钮
        RelativeLayout rl_payButton; //去付款
        TextView tv_orderDate;
        ImageView showButton;
        ImageView showButtonTip;
        TextView tv_state;
        RecyclerView itemrecyclerView;
        /**
         * A RelativeLayout found by id inside the row. Tapping it opens the order details.
         */
        RelativeLayout convertView;
        TextView tv_sum;
        TextView tv_total;
        Button btn_see;
        Button btn_receipt;
        public ViewHolder(View itemView) {
            super(itemView);
            rl_button = (RelativeLayout)itemView.findViewById(R.id.rl_button);
            rl_showButton = (RelativeLayout)itemView.findViewById(R.id.rl_showButton);
            rl_payButton = (RelativeLayout)itemView.findViewById(R.id.rl_payButton);
            tv_orderDate = (TextView) itemView.findViewById(R.id.tv_orderDate);
            showButton = (ImageView)itemView.findViewById(R.id.showButton);
            showButtonTip = (ImageView)itemView.findViewById(R.id.showButtonTip);
            tv_state = (TextView)itemView.findViewById(R.id.tv_state);
            tv_total = (TextView) itemView.findViewById(R.id.tv_total);
            itemrecyclerView = (RecyclerView)itemView.findViewById(R.id.itemrecyclerView);
            convertView = (RelativeLayout)itemView.findViewById(R.id.convertView);
            tv_sum = (TextView)itemView.findViewById(R.id.tv_sum);
            btn_see = ((Button)itemView.findViewById(R.id.btn_see));
            btn_receipt = (Button)itemView.findViewById(R.id.btn_receipt);
        }
    }
}
