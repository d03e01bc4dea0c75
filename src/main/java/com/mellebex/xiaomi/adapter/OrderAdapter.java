/*
 * Shows a list of orders in a RecyclerView, with an optional single header view and footer view
 * around the order rows. getItemCount, getItemViewType and onBindViewHolder share one position
 * rule: when a header exists, adapter position p maps to orders[p - 1], and header and footer
 * positions are never bound to data. Each order row nests its own RecyclerView of products and
 * picks which button bar to show from the numeric order status. Its click handlers open the detail
 * screen or the work-show picker, or post logistics and delivery-confirmation requests to the
 * server. When the host uses a GridLayoutManager, a span lookup makes the header and footer fill a
 * whole row.
 */
package com.mellebex.xiaomi.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.activity.ChooseWorkShowActivity;
import com.mellebex.xiaomi.Activity.Old.LogisticsActivity;
import com.mellebex.xiaomi.activity.OrderDetailsActivity;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.entity.Order;
import com.mellebex.xiaomi.entity.OrderDetail;
import android.support.v7.widget.DividerItemDecoration;
import com.mellebex.xiaomi.util.CustomProgress;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    /**
     * Used for inflating, reading resources and shared preferences, and starting every activity
     * the click handlers launch.
     */
    private Context context;
    private List<Order> orders;
    private LayoutInflater mInflater;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private int TYPE_NORMAL=1000;
    private int TYPE_HEADER=1001;
    private int TYPE_FOOTER=1002;
    /**
     * The single footer and header views, where null means absent. Each is reused as the itemView
     * of the holder created for its type, and whether it is set changes getItemCount and the
     * position mapping.
     */
    private View VIEW_FOOTER;
    private View VIEW_HEADER;
    /**
     * Captured in onAttachedToRecyclerView so that ifGridLayoutManager can reach the layout
     * manager when a header or footer is added later.
     */
    private RecyclerView mRecyclerView;

    public OrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        mInflater = LayoutInflater.from(parent.getContext());
        ViewHolder  holder = null;
        // Header and footer holders wrap the stored views directly instead of inflating, so every
        // holder of that type shares one View instance.
        if(viewType == TYPE_FOOTER){
            holder = new ViewHolder(VIEW_FOOTER);
        }
        else if(viewType == TYPE_HEADER){
            holder = new ViewHolder(VIEW_HEADER);
        } else {
            // Order rows get their divider right after creation, once per holder rather than per
            // bind, so rebinding never stacks decorations; the 1 is the vertical orientation
            // constant.
            View itemView = mInflater.inflate(R.layout.order_item, parent, false);
            holder = new ViewHolder(itemView);
            //商品列表item之间的分隔线
            holder.itemrecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,  int position) {
        // Header and footer holders have no order data to fill, and their findViewById lookups may
        // return null, so binding stops here.
        if (isHeaderView(position) || isFooterView(position))
        {
            return ;
        }

        // Example: with a header and 3 orders, positions 1 to 3 map to orders 0 to 2; without a
        // header the position is used as is.
        int true_position = position;
        if (haveHeaderView()){
            true_position = position-1;
        }
        final Order order = orders.get(true_position);
        //根据订单状态显示对应的按钮栏
        switch (Integer.parseInt(order.getOrderStatus())) {
            // The status string must be a decimal integer or parseInt throws. Status 1 shows only
            // the pay bar, 3 only rl_button, 4 only the show bar, and 2 or any other value hides
            // all three.
            case 1:
                holder.rl_showButton.setVisibility(View.GONE);
                holder.rl_button.setVisibility(View.GONE);
                holder.rl_payButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.rl_showButton.setVisibility(View.GONE);
                holder.rl_button.setVisibility(View.GONE);
                holder.rl_payButton.setVisibility(View.GONE);
                break;
            case 3:
                holder.rl_showButton.setVisibility(View.GONE);
                holder.rl_button.setVisibility(View.VISIBLE);
                holder.rl_payButton.setVisibility(View.GONE);
                break;
            case 4:
                holder.rl_showButton.setVisibility(View.VISIBLE);
                holder.rl_button.setVisibility(View.GONE);
                holder.rl_payButton.setVisibility(View.GONE);
                break;
            default:
                holder.rl_showButton.setVisibility(View.GONE);
                holder.rl_button.setVisibility(View.GONE);
                holder.rl_payButton.setVisibility(View.GONE);
                break;
        }
        //绑定订单商品列表适配器
        OrderItemAdapter orderAdapter = new OrderItemAdapter(context, order);
        // A fresh nested adapter and layout manager are set on every bind, so a recycled holder
        // never keeps the previous order's products.
        holder.itemrecyclerView.setAdapter(orderAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        //倒序
        linearLayoutManager.setReverseLayout(true);
        // With reverse layout the order's last product is drawn at the top of the nested list.
        holder.itemrecyclerView.setLayoutManager(linearLayoutManager);

        //显示订单编号
        holder.tv_orderDate.setText(order.getOrderCode());
        //显示总金额
        holder.tv_total.setText("总金额："+order.getTotalMoney()+"元");
        //显示订单状态
        if("未知".equals(order.getOrderStatusName())){
            // When the status name is that literal, the pay status name is shown instead and the
            // show-button handling below is skipped entirely.
            holder.tv_state.setText(order.getPayStatusName());
        }else{
            // Only status 4 makes the show button visible and gives it a click handler.
            if(Integer.parseInt(order.getOrderStatus())==4){
                holder.showButton.setVisibility(View.VISIBLE);
                Boolean showLi = false;
                // The tip badge appears when any product's getIshadShareOrder value parses to 0,
                // and the loop stops at the first such product. Example: values 1, 0, 1 stop at
                // index 1 with showLi true; values that are all 1 hide the tip and use the
                // alternate drawable.
                for(int i = 0;i<order.getOrderDetailList().size();++i){
                    OrderDetail orderDetail = order.getOrderDetailList().get(i);
                    if(Integer.parseInt(orderDetail.getIshadShareOrder())==0)
                    {
                        showLi = true;
                        break;
                    }
                }
                if(showLi){
                    holder.showButtonTip.setVisibility(View.VISIBLE);
                    holder.showButton.setImageResource(R.drawable.order_showorder_button);
                }else{
                    holder.showButtonTip.setVisibility(View.GONE);
                    holder.showButton.setImageResource(R.drawable.order_showorder_button2);
                }
                // The whole order travels as a Serializable extra, so Order must stay
                // Serializable.
                holder.showButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent= new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order",order);
                        intent.putExtras(bundle);
                        intent.setClass(context, ChooseWorkShowActivity.class);
                        context.startActivity(intent);
                    }
                });
            }else{
                holder.showButton.setVisibility(View.GONE);
            }
            holder.tv_state.setText(order.getOrderStatusName());
        }
        //显示共几件商品
        holder.tv_sum.setText("共"+order.getOrderDetailList().size()+"件商品");
        // Tapping anywhere on the row opens the details screen with the pay status name and the
        // order id.
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到订单详情页
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtra("orderStatus",order.getPayStatusName());
                intent.putExtra("orderId",order.getId());
                context.startActivity(intent);
            }
        });
        holder.btn_see.setOnClickListener(new View.OnClickListener() {//查看
            @Override
            public void onClick(View v) {
//                跳转查看物流页面
                SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
                // The token and user id come from the "data" preferences file and the order code
                // names the order to look up. The progress dialog is dismissed in onSuccess and
                // onError, while onCancelled and onFinished leave it alone.
                CustomProgress.show(context,context.getResources().getString(R.string.customprogress_text7), false, false, null);
                String path = MIMO.BETAURL + "XiaoMiUserCenter/ExpressDetails";
                RequestParams params= new RequestParams(path);
                params.addBodyParameter("consumer_key",MIMO.Consumer_key);
                params.addBodyParameter("consumer_secret",MIMO.Consumer_secret);
                params.addBodyParameter("oauth_token",sp.getString("token",""));
                params.addBodyParameter("user_id",sp.getString("uid",""));
                params.addBodyParameter("orderCode",order.getOrderCode());
                // The callback captures the order bound when this listener was set, and a rebind
                // replaces the listener, so a tap always acts on the order the row shows at that
                // moment.
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        CustomProgress.disms();
                        Log.e("订单物流详情",result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // Only a reply with Success true opens the logistics screen, passing
                            // the Data.data array as a JSON string; a false reply just closes the
                            // dialog with no message. Parse failures, including a missing key,
                            // reach the catch and show the failure toast.
                            boolean isSuccess = resultJson.getBoolean("Success");
                            if(isSuccess)
                            {
                                JSONArray jsonArray = resultJson.getJSONObject("Data").getJSONArray("data");
                                String logistics = jsonArray.toString();
                                Intent intent = new Intent(context,LogisticsActivity.class);
                                intent.putExtra("logistics",logistics);
                                context.startActivity(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomProgress.disms();
                            Toast.makeText(context, context.getResources().getString(R.string.toast_text50), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CustomProgress.disms();
                        Toast.makeText(context, context.getResources().getString(R.string.toast_text50), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

        });
        // Confirming receipt posts to ConfirmDelivery with the same parameters as the logistics
        // request.
        holder.btn_receipt.setOnClickListener(new View.OnClickListener() {//确认收货
            @Override
            public void onClick(View v) {
                //收货确认
                SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
                CustomProgress.show(context,context.getResources().getString(R.string.customprogress_text7), false, false, null);
                String path = MIMO.BETAURL + "XiaoMiUserCenter/ConfirmDelivery";
                RequestParams params= new RequestParams(path);
                params.addBodyParameter("consumer_key",MIMO.Consumer_key);
                params.addBodyParameter("consumer_secret",MIMO.Consumer_secret);
                params.addBodyParameter("oauth_token",sp.getString("token",""));
                params.addBodyParameter("user_id",sp.getString("uid",""));
                params.addBodyParameter("orderCode",order.getOrderCode());
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        CustomProgress.disms();
                        Log.e("订单物流详情",result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            boolean isSuccess = resultJson.getBoolean("Success");
                            if(isSuccess)
                            {
                                // On success this also opens the logistics screen with the
                                // returned array, then posts the string on the default EventBus so
                                // subscribers to that event can reload.
                                JSONArray jsonArray = resultJson.getJSONObject("Data").getJSONArray("data");
                                String logistics = jsonArray.toString();
                                Intent intent = new Intent(context,LogisticsActivity.class);
                                intent.putExtra("logistics",logistics);
                                context.startActivity(intent);
                                EventBus.getDefault().post("reloadShowOrderAlert");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomProgress.disms();
                            Toast.makeText(context, context.getResources().getString(R.string.toast_text50), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CustomProgress.disms();
                        Toast.makeText(context, context.getResources().getString(R.string.toast_text50), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });
    }



    @Override
    public int getItemCount() {
        // Example: 5 orders with both a header and a footer give 7; a null list with only a header
        // gives 1.
        int begin= orders==null ? 0:orders.size();
        if (VIEW_FOOTER != null){
            begin++ ;
        }

        if (VIEW_HEADER!= null){
            begin ++;
        }
        return begin;
    }

    private boolean haveHeaderView() {
        return VIEW_HEADER != null;
    }

    public  boolean  haveFooterView() {
        return VIEW_FOOTER != null;
    }

    private boolean isHeaderView(int position) {
        return haveHeaderView() && position == 0;
    }

    private boolean isFooterView(int position) {
        // The footer is always the last position, which depends on getItemCount counting both
        // extras.
        return haveFooterView() && position == getItemCount() - 1;
    }

    @Override
    public int getItemViewType(int position) {

        // The header test runs first; with a header, a footer and no orders, position 0 is the
        // header and 1 the footer.
        if (isHeaderView(position)) {
            return TYPE_HEADER;
        }
        if (isFooterView(position)) {
            return TYPE_FOOTER;
        }

        return TYPE_NORMAL;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        try {
            // Because the first test requires the field to be null, only the first RecyclerView
            // this adapter attaches to is stored, and later attachments keep it.
            if (mRecyclerView == null&&mRecyclerView!=recyclerView){
                mRecyclerView = recyclerView;
            }
            // Running here as well means a header or footer added before attachment still gets
            // full-row spans.
            ifGridLayoutManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取view
     * @param layoutId
     * @return
     */
    private View getLayout(int layoutId){
        // Inflating with a null parent leaves the view without layout params from a parent.
        return LayoutInflater.from(context).inflate(layoutId,null);
    }



    /**
     * 添加headView
     * @param headerView
     */
    public  void addHeaderView(View headerView){
        // Only one header is allowed; a second call throws IllegalStateException and changes
        // nothing.
        if(haveHeaderView()){
            throw new IllegalStateException("hearview has already exists!");
        }else{
            //避免出现宽度自适应
            ViewGroup.LayoutParams params = new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(params);
            VIEW_HEADER = headerView;
            ifGridLayoutManager();
            // The header takes index 0, so every order row shifts down by one.
            notifyItemInserted(0);
        }

    }

    /**
     * 添加FootView
     * @param footerView
     */
    public void addFooterView(View footerView){
        if(haveFooterView()){
            throw new IllegalStateException("footerView has already exists!");
        }
        //避免出现宽度自适应
        ViewGroup.LayoutParams params = new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(params);
        VIEW_FOOTER = footerView;
        ifGridLayoutManager();
        // VIEW_FOOTER is already set, so getItemCount() - 1 is the footer's own index. Example: 5
        // orders plus a header give a count of 7 and an insertion at 6.
        notifyItemInserted(getItemCount()-1);
    }

    /**
     * 网格布局时让头部和尾部视图占满一整行
     */
    private void ifGridLayoutManager() {
        // Nothing happens before attachment or when the layout manager is not a GridLayoutManager.
        if (mRecyclerView == null) return;
        final android.support.v7.widget.RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) mRecyclerView.getLayoutManager());
            gridManager.getSpanSizeLookup();
            ((GridLayoutManager) mRecyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // This lookup replaces any earlier one: the header and footer take
                    // getSpanCount() cells and every order row takes 1. Example: with a span count
                    // of 3, a header at position 0 spans all 3.
                    return (isHeaderView(position) || isFooterView(position))
                            ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
        }

    }





    public void getExpressDetails(String OrderCode){

    }
    /**
     * One holder class serves order rows, the header and the footer, and its fields are looked up
     * by id in whichever view it wraps.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rl_button;
        RelativeLayout rl_payButton;
        TextView tv_orderDate;
        TextView tv_state;
        TextView tv_total;
        RecyclerView itemrecyclerView;
        RelativeLayout convertView;
        TextView tv_sum;
        Button btn_see;
        Button btn_receipt;
        ImageView showButton;
        ImageView showButtonTip;
        RelativeLayout rl_showButton;
        public ViewHolder(View itemView) {
            super(itemView);
            rl_button = (RelativeLayout) itemView.findViewById(R.id.rl_button);
            rl_showButton = (RelativeLayout) itemView.findViewById(R.id.rl_showButton);
            rl_payButton = (RelativeLayout) itemView.findViewById(R.id.rl_payButton);
            tv_orderDate = (TextView) itemView.findViewById(R.id.tv_orderDate);
            showButton = (ImageView) itemView.findViewById(R.id.showButton);
            showButtonTip = (ImageView) itemView.findViewById(R.id.showButtonTip);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_total = (TextView) itemView.findViewById(R.id.tv_total);
            itemrecyclerView = (RecyclerView) itemView.findViewById(R.id.itemrecyclerView);
            convertView = (RelativeLayout) itemView.findViewById(R.id.convertView);
            tv_sum = (TextView) itemView.findViewById(R.id.tv_sum);
            btn_see = (Button) itemView.findViewById(R.id.btn_see);
            btn_receipt = (Button) itemView.findViewById(R.id.btn_receipt);
        }
    }

}
