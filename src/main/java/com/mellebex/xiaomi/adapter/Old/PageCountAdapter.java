/*
 * Shows one price-table row per page count. The constructor reads one product's price JSON from
 * the local bookprice table into an in-memory map, and getView looks up two prices for each row,
 * one for nc 4 and one for nc 6. Prices are keyed as binding_paper_count_nc, so the binding and
 * paper values fixed at construction decide which prices every row shows. If the lookup fails or
 * finds nothing, the map stays null and getPrice returns an empty string for every cell.
 */
package com.mellebex.xiaomi.adapter.Old;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageCountAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private int[] data;
    /**
     * The outer map only ever holds the key "price", which maps each JSON key to its value as a
     * string; it stays null until a matching row is read.
     */
    private HashMap<String, HashMap<String, String>> mPriceMap;
    private Context context;
    private int bookID;
    private int binding;
    private int paperType;

    public PageCountAdapter(Context context, int[] data, int bookID, int binding, int paperType){
        //根据context上下文加载布局
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.bookID = bookID;
        this.binding = binding;
        this.paperType = paperType;

        // The lookup runs synchronously inside the constructor, so the price data is ready before
        // any row is drawn.
        DBManager mDbManager = DBManager.getInstance(context);
        try {
            mDbManager.open();
            String[] args = new String[]{"" + bookID};
            String[] colomn = {"product_id"};
            Cursor cursor = mDbManager.find("bookprice", colomn, args, null, null, null);
            if ((cursor.getCount() > 0)) {
                // The price column holds a JSON object whose property names are the composite
                // price keys used by getPrice.
                String price =  cursor.getString(cursor.getColumnIndex("price"));
                JSONObject map = new JSONObject(price);
                JSONArray keys = map.names();
                HashMap<String, String> mSingle = new HashMap<>();
                // For an empty JSON object, names() returns null and this loop throws; the catch
                // below then leaves mPriceMap null.
                for (int i = 0; i < keys.length(); i++) {
                    mSingle.put(keys.getString(i), map.getString(keys.getString(i)));
                }
                mPriceMap = new HashMap<>();
                mPriceMap.put("price", mSingle);
            }
            cursor.close();
            mDbManager.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        //How many items are in the data set represented by this Adapter.
        //在此适配器中所代表的数据集中的条目数
        return data.length;
    }

    @Override
    public Object getItem(int arg0) {
        //Get the data item associated with the specified position in the data set.
        //获取数据集中与指定索引对应的数据项
        return data[arg0];
    }

    @Override
    public long getItemId(int arg0) {
        //Get the row id associated with the specified position in the list.
        //获取在列表中与指定索引对应的行id
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Get a View that displays the data at the specified position in the data set.
        //获取一个在数据集中指定索引的视图来显示数据
        ViewHolder holder = new ViewHolder();
        // A fresh row is inflated on every call, and the holder is never stored on the view.
        convertView = mInflater.inflate(R.layout.item_pagecount, null);
        //获取对应的组件实例
        holder.pageCount = (TextView)convertView.findViewById(R.id.pagecount);
        holder.price_Four_Color = (TextView)convertView.findViewById(R.id.price_four_color);
        holder.price_Six_Color = (TextView)convertView.findViewById(R.id.price_six_color);

        //更新对应的数据值
        holder.pageCount.setText(data[position]+"");

        // For example, binding 1, paper 3 and a page count of 20 look up "1_3_20_4" and
        // "1_3_20_6".
        String pirce_four_color = getPrice(binding,paperType,data[position],4);
        String pirce_six_color = getPrice(binding,paperType,data[position],6);

        holder.price_Four_Color.setText(pirce_four_color);
        holder.price_Six_Color.setText(pirce_six_color);

        return convertView;
    }

    public String getPrice(int binding,int paper,int count,int nc) {
        String price = "";
        String key = binding+"_"+paper+"_"+count+"_"+nc;
        if (mPriceMap != null){
            // A key missing from the map returns null, and the TextView then shows empty text.
            price = mPriceMap.get("price").get(key);
        }
        return price;
    }

    class ViewHolder{
        TextView pageCount;
        TextView price_Four_Color;
        TextView price_Six_Color;
    }
}
