/*
 * Shows a list of page counts, each with a four-colour and a six-colour price. The constructor
 * reads one price row for the book from the local "bookprice" table and copies its JSON object
 * into a flat string map. getView looks up each price by a key built from binding, paper type,
 * page count and colour. If no row matches or reading fails, the map stays null and every price is
 * shown as "".
 */
package com.mellebex.xiaomi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.sql.DBManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageCountAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private int[] data;
	private Context context;
	private int bookID, binding, paperType;
	/**
	 * The outer map holds only the key "price". It stays null when no row matched or the
	 * constructor caught an exception.
	 */
	private HashMap<String, HashMap<String, String>> mPriceMap;

	class ViewHolder {
		TextView pageCount;

		TextView price_Four_Color;
		TextView price_Six_Color;
	}

	public PageCountAdapter(Context context, int[] data, int bookID,
							int binding, int paperType) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		this.bookID = bookID;
		this.binding = binding;
		this.paperType = paperType;
		final DBManager formatDB = new DBManager(context);
		formatDB.open();
		try {
			Log.e("PageCountAdapter", "bookID="+bookID);
			// The rows are filtered on product_id equal to bookID as a string.
			Cursor cs = formatDB.find("bookprice",
					new String[] { "product_id" },
					new String[] { bookID + "" }, null, null, null);
			// Only the price column of the cursor's current row is read, even if several rows
			// match.
			if (cs.getCount() > 0) {
				String pri = cs.getString(cs.getColumnIndex("price"));
				// The column must hold a JSON object. Each of its names becomes a key and each
				// value is read as a string; a parse error skips to the catch and leaves mPriceMap
				// null.
				JSONObject price = new JSONObject(pri);

				JSONArray keys = price.names();
				HashMap<String, String> subPriceMap = new HashMap<String, String>();
				for (int j = 0; j < keys.length(); ++j) {
					String key = keys.getString(j); // Here's your key
					String value = price.getString(key); // Here's your value
					subPriceMap.put(key, value);
				}
				mPriceMap = new HashMap<String, HashMap<String, String>>();
				mPriceMap.put("price", subPriceMap);
				Log.e("PageCountAdapter", pri);
				Log.e("PageCountAdapter", "binding: " + binding + "----paperType" +paperType);
			}
			cs.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder and layout are made on every call, and convertView is not reused.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.item_pagecount, null);

		holder.pageCount = (TextView) convertView.findViewById(R.id.pagecount);

		holder.price_Four_Color = (TextView) convertView
				.findViewById(R.id.price_four_color);
		holder.price_Six_Color = (TextView) convertView
				.findViewById(R.id.price_six_color);

		holder.pageCount.setText(data[position] + "");

		String price_four = getPrice(binding, paperType, data[position], 4);
		String price_six = getPrice(binding, paperType, data[position], 6);
		holder.price_Four_Color.setText(price_four);
		holder.price_Six_Color.setText(price_six);

		return convertView;
	}

	/**
	 * The key is joined with underscores: binding 1, paperType 2, page 20 and colour 4 look up
	 * "1_2_20_4". An unknown key returns null from the map.
	 */
	public String getPrice(int binding, int paperType, int page, int color) {
		if (mPriceMap != null) {
			HashMap<String, String> priceMap = mPriceMap.get("price");
			return priceMap.get(binding + "_" + paperType + "_" + page + "_"
					+ color);
		} else {
			return "";
		}
	}
}
