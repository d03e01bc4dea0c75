/*
 * Lists the user's saved addresses and deletes one on request. getView builds or reuses a row
 * through its ViewHolder tag, fills it from addressList and wires the row's delete text to
 * delete(). delete() reads the user id from the "data" preferences and shows a progress dialog
 * before calling the server. On a 200 reply it removes the entry from addressList, refreshes the
 * list and resets the QQListView. The adapter keeps the caller's list by reference, so removals
 * here also change the caller's list.
 */
package com.mellebex.xiaomi.adapter.Old;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.entity.Address;
import com.mellebex.xiaomi.ui.QQListView;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {
    private Context context;
    private List<Address> addressList;
    private SharedPreferences sp;
    private LayoutInflater inflater;
    private QQListView lv_address;
    public AddressAdapter(Context context, List<Address> addressList, String phoneNumber,
                          QQListView lv_address) {
        super();
        this.context = context;
        this.addressList = addressList;
        this.lv_address = lv_address;
        inflater = LayoutInflater.from(context);
        // The preferences file is opened once here. delete() reads the user id from its "uid"
        // entry and falls back to an empty string when the entry is absent.
        sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }
    @Override
    public int getCount() {
        // The row count follows addressList directly, so any change to the list needs
        // notifyDataSetChanged, as delete() does after a removal.
        return addressList.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // On first use a row is inflated and its child views are looked up once and stored as the
        // view's tag. Recycled rows take the cached lookups from the tag instead.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.lv_address_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_phoneNumber = (TextView) convertView.findViewById(R.id.tv_phoneNumber);
            holder.isCommonAddress = (ImageView) convertView.findViewById(R.id.isCommonAddress);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Address address = addressList.get(pos);
        holder.tv_name.setText(address.getName());
        holder.tv_phoneNumber.setText(address.getPhoneNum());
        // When the country field holds the literal text "null", the fixed prefix 中国 (China) is
        // used in its place. Otherwise the country itself comes first. For example, country A,
        // province B, city C, area D and street E give "A B C D E".
        String addressStr = "null".equals(address.getCountry()) ? "中国 " + address.getProvince() + " " + address.getCity() +
                " " + address.getArea() + " " + address.getAddress() : address.getCountry() + " "
                + address.getProvince() + " " + address.getCity() + " " + address.getArea() + " " + address.getAddress();
        holder.tv_address.setText(addressStr);
        // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not the
        // marker shows.
        if(address.isCommonAddress()){
            holder.isCommonAddress.setVisibility(View.VISIBLE);
        }else{
            holder.isCommonAddress.setVisibility(View.INVISIBLE);
        }
        //删除地址
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(pos, address);
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views so that getView avoids repeated findViewById calls.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_address;
        TextView tv_phoneNumber;
        ImageView isCommonAddress;
        TextView tv_delete;
    }
    /**
     * Sends a delete request for one address and updates the list from the reply. The progress
     * dialog opened here is closed on every outcome: a reply, a JSON error or a network failure.
     */
    private void delete(final int pos, final Address address){
        String phoneNumber = sp.getString("uid","");
        //弹出进度条
        CustomProgress.show(context, context.getResources().getString(R.string.customprogress_text1), false, false, null);
        // Both network callbacks post their work through this handler, so the list, the dialog and
        // the toasts are touched on the main thread whichever thread the callback runs on.
        final Handler mainHandler = new Handler(context.getMainLooper());
        NetworkApi.deleteAddress(phoneNumber, address.getAddressID(), new NetworkFrame.Callback() {
            @Override
            protected void onResponse(int code, final JSONObject response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CustomProgress.disms();
                            // The server's "msg" text is shown as a toast whether the delete
                            // succeeded or not.
                            String m = response.getString("msg");
                            if (code == 200) {
                                // Only a 200 reply removes the entry at pos from the shared list.
                                addressList.remove(pos);
                                notifyDataSetChanged();
                                // QQListView's own state is set through its type field and
                                // turnToNormal, on a later pass of the UI queue after the data
                                // change.
                                lv_address.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        lv_address.type = 3;
                                        lv_address.turnToNormal();
                                    }
                                });
                                Toast.makeText(context, m , Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomProgress.disms();
                        }
                    }
                });

            }
            @Override
            protected void onFailure(IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomProgress.disms();
                    }
                });
            }
        });
    }
}
