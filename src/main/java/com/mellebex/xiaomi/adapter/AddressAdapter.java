/*
 * Binds a caller-owned list of delivery addresses to QQListView rows showing name, phone, address
 * and a common-address marker. Each row's delete text posts a removal request with the stored uid
 * and token plus the address id. When the server reports success, the item is removed from the
 * same list, the list is refreshed and the swiped row is returned to normal. A progress dialog is
 * shown before the request and dismissed on success, on a parse failure and on a network error.
 */
package com.mellebex.xiaomi.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.entity.Address;
import com.mellebex.xiaomi.ui.QQListView;
import com.mellebex.xiaomi.util.CustomProgress;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddressAdapter extends BaseAdapter{

	private Context context;
	
	/**
	 * Same list object the caller passed in; successful deletes remove entries from it directly.
	 */
	private List<Address> addressList;
	
	private LayoutInflater inflater;
	private QQListView lv_address;
	private SharedPreferences sp;
	public AddressAdapter(Context context,List<Address> addressList,String flag,
			QQListView lv_address) {
		this.context=context;
		this.addressList = addressList;
		this.lv_address = lv_address;
		inflater = LayoutInflater.from(context);
		sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	/**
	 * Rows read addressList by position, so getItem and getItemId are not used for binding.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int pos, View layout, ViewGroup parent) {
		ViewHolder holder ;
		// Inflates a row only when no recycled view is given, caching its child views in a
		// ViewHolder tag.
		if(layout == null){
			holder = new ViewHolder();
			layout = inflater.inflate(R.layout.lv_address_item, null);
			holder.tv_name = (TextView)layout.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) layout.findViewById(R.id.tv_address);
			holder.tv_phoneNumber = (TextView) layout.findViewById(R.id.tv_phoneNumber);
			holder.isCommonAddress = (ImageView)layout.findViewById(R.id.isCommonAddress);
			holder.tv_delete = (TextView)layout.findViewById(R.id.tv_delete);
			layout.setTag(holder);
		}else{
			holder = (ViewHolder) layout.getTag();
		}
		final Address address = addressList.get(pos);
		holder.tv_name.setText(address.getName());
		holder.tv_phoneNumber.setText(address.getPhoneNum());
		String addressStr = address.getAddress();
		// Stored addresses separate their parts with "$", shown as spaces, e.g. "Prov$City$Street"
		// becomes "Prov City Street".
		holder.tv_address.setText(addressStr.replace("$"," "));
		if(address.isCommonAddress()){
			holder.isCommonAddress.setVisibility(View.VISIBLE);
		} else{
			holder.isCommonAddress.setVisibility(View.INVISIBLE);
		}
		// Re-set on every bind, so a recycled row deletes its current position and address rather
		// than the old ones.
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            /**
             * 删除操作
             */
			@Override
			public void onClick(View v) {
				delete(pos,address);
			}
		});
		
		
		
		return layout;
	}
	
	class ViewHolder{
		TextView tv_name;
		TextView tv_address;
		TextView tv_phoneNumber;
		TextView tv_delete;
		ImageView isCommonAddress;
	}
	/**
	 * 删除地址
	 */
	private void delete(final int pos,Address address) {
		CustomProgress.show(context,context.getResources().getString(R.string.customprogress_text1), false, false, null);
		String path = MIMO.BETAURL+"XiaoMiUserCenter/RemoveDeliveryAddress";
		RequestParams params = new RequestParams(path);
		params.addBodyParameter("consumer_key", MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		params.addBodyParameter("oauth_token", this.sp.getString("token", ""));
		params.addBodyParameter("user_id", this.sp.getString("uid", ""));
		params.addBodyParameter("address_id", address.getAddressID());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					CustomProgress.disms();
					JSONObject job = new JSONObject(result);
					// Both "Success" and "Msg" must be present; a missing key throws
					// JSONException, which only dismisses the dialog.
					Boolean isSuccess = job.getBoolean("Success");
					String msg = job.getString("Msg");
					Toast.makeText(context,msg , Toast.LENGTH_SHORT).show();
					if(isSuccess){
						// Removes by the position captured at bind time, then notifies so the rows
						// rebind.
						addressList.remove(pos);
						notifyDataSetChanged();
						//删除成功后自动会收回侧滑出的部分
						lv_address.type = 3;
						lv_address.turnToNormal();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomProgress.disms();
				}
			}

			// A network failure only closes the dialog; the list and row are left unchanged.
			@Override
			public void onError(Throwable throwable, boolean b) {
				CustomProgress.disms();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {
				
			}
		});

	}
}
