/*
 * Shows a parcel's tracking entries in a RecyclerView, one row per Logistics.DataBean, with each
 * entry's time and location text. The list is held by reference, so its contents at bind time
 * decide what is drawn.
 */
package com.mellebex.xiaomi.adapter.Old;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.entity.Logistics;

import java.util.List;

public class LogisticsAdapter extends RecyclerView.Adapter<LogisticsAdapter.MyViewHolder> {
    private Context context;
    private List<Logistics.DataBean> mData;
    private LayoutInflater inflater;

    public LogisticsAdapter(Context context, List<Logistics.DataBean> list){
        this.context = context;
        this.mData = list;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       View view = inflater.inflate(R.layout.logisitics_item, null);
       MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String date = mData.get(position).getTime();
        String place = mData.get(position).getContext();
        holder.tv_date.setText(date);
        holder.tv_place.setText(place);
    }

    @Override
    public int getItemCount() {
        // The row count equals the number of entries; three tracking entries give three rows.
        return mData.size();
    }
    /**
     * Holds the row's two text views, found once when the row is inflated, so binding only has to
     * set text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_date;
        TextView tv_place;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView)itemView.findViewById(R.id.tv_logisticsDate);
            tv_place = (TextView)itemView.findViewById(R.id.tv_place);
        }
    }
}
