/*
 * Inflates a layout holding a CartAdditionGridView and fills the grid from a JSONArray of addition
 * items. Each cell shows the item's name and price, a struck-through original price when it
 * differs, and a thumbnail. Tapping a cell opens AdditionIntroductionActivity for that item's
 * groupId. The constructor starts with an adapter over an empty array, and reloadView swaps in a
 * new adapter built from fresh data. The context given to the adapter must be an Activity, because
 * the click handler casts it to one.
 */
package com.mellebex.xiaomi.Cart.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellebex.xiaomi.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartAdditionView extends LinearLayout {
    private static final String TAG = "CartAdditionView";
    private CartAdditionGridView additionView;
    private CartAdditionAdapter adapter;

    public CartAdditionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cart_addition_view, this);

        additionView = findViewById(R.id.custom_cart_addition_view_grid_view);
        // An empty array makes getCount return 0, so the grid has no cells until reloadView is
        // called.
        adapter = new CartAdditionAdapter(context, new JSONArray());
        additionView.setAdapter(adapter);
    }

    public void reloadView(Context context, JSONArray additions) {
        // A null or empty array keeps the previously shown items instead of clearing them.
        if (additions != null && additions.length()> 0) {
            adapter = new CartAdditionAdapter(context, additions);
            additionView.setAdapter(adapter);
        }
    }

    private class CartAdditionAdapter extends BaseAdapter {
        private Context context;
        private JSONArray additions;

        public CartAdditionAdapter(Context context, JSONArray additions) {
            this.context = context;
            this.additions = additions;
        }

        @Override
        public int getCount() {
            return additions.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return additions.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when the entry at this position is not a JSON object.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call, and convertView is not reused.
            View additionView = LayoutInflater.from(this.context).inflate(R.layout.cart_addition_view_item, null);

            TextView nameView = additionView.findViewById(R.id.tv_cart_addition_view_item_name);
            TextView priceView = additionView.findViewById(R.id.tv_cart_addition_view_item_price);
            TextView originPriceView = additionView.findViewById(R.id.tv_cart_addition_view_item_orgin_price);
            ImageView coverView = additionView.findViewById(R.id.iv_cart_addition_view_item_cover);
            LinearLayout additionLayout = additionView.findViewById(R.id.ll_addition_view);

            // A missing key throws JSONException. Fields set before the failing key keep their
            // values, later ones keep the layout defaults, and no click listener is attached.
            try {
                JSONObject additonObject = additions.getJSONObject(position);
                final String prodType = additonObject.getString("prodType");
                final String groupId = additonObject.getString("groupId");
                final String resName = additonObject.getString("resName");
                final String price = additonObject.getString("price");
                final String originalPrice = additonObject.getString("originalPrice");
                final String thumbnailUri = additonObject.getString("thumbnailUri");

                nameView.setText(resName);
                priceView.setText(price);
                // Prices are compared as strings. For example, price "99" with originalPrice "129"
                // shows the struck-through "129", while equal strings hide it.
                if (!originalPrice.equals(price)) {
                    originPriceView.setText(originalPrice);
                    // setFlags replaces every paint flag, so anti-aliasing is turned back on in
                    // the next line.
                    originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    originPriceView.getPaint().setAntiAlias(true);
                    originPriceView.setVisibility(VISIBLE);
                } else {
                    originPriceView.setVisibility(GONE);
                }
                Picasso.with(this.context).load(thumbnailUri).into(coverView);
                additionLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAdditionActivity(groupId);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return additionView;
        }

        private void showAdditionActivity(String groupId) {
            // Throws ClassCastException if the adapter was built with a context that is not an
            // Activity.
            Activity app = (Activity) context;
            Intent intent = new Intent(app, AdditionIntroductionActivity.class);
            intent.putExtra("groupId", groupId);
            // Request code 2 lets the host Activity recognize this result in onActivityResult.
            app.startActivityForResult(intent, 2);
            // Passing 0 for both animations starts the activity without a transition.
            app.overridePendingTransition(0, 0);
        }
    }
}
