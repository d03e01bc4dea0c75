/*
 * Lists the user's saved addresses fetched from the server and either returns a tapped one to the
 * caller or opens it for editing, depending on the "type" extra. onCreate finds the views and
 * wires listeners, then starts getAllAddress if a network is available. The response is handled on
 * the UI thread: getData turns it into addressList, which is bound through AddressAdapter. The row
 * click indexes that same list by position. The bottom button opens AddAddressActivity in "create"
 * mode, and onRestart reloads the list when MyApplication.isUpdate is set.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.AddressAdapter;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.entity.Address;
import com.mellebex.xiaomi.service.UpgradeApp;
import com.mellebex.xiaomi.ui.QQListView;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.LogUtils;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "AddressManagerActivity";
	private View iv_back;
	private Button btn_bottom;
	private TextView tv_title;
	/**
	 * Mode from the intent extra "type": "select" makes a row tap return the address, and any
	 * other value opens it for editing; null or empty becomes "update" once the list loads.
	 */
	private String type;
	private TextView tvAlert;

	private QQListView lv_address;
	/**
	 * Replaced on each successful load, and the row click reads it by position, so it must keep
	 * the adapter's row order.
	 */
	private List<Address> addressList;
	private TextView tv_network;
	private AddressAdapter adapter;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.d(TAG, "onCreate");

		setContentView(R.layout.activity_addressmanger);
		initViews();
		setListeners();
		// Without a network only the error banner shows and the list stays empty.
		if (isNetworkAvailable(this)) {
			getAllAddress();
		}
		else
		{
			networkError("无网络连接，获取地址失败");
		}
		type = getIntent().getStringExtra("type");
	}

	private void setListeners() {
		iv_back.setOnClickListener(this);
		btn_bottom.setOnClickListener(this);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				if (!lv_address.canClick()) {
					return;
				}
				// only react when the whole row was tapped
				if (lv_address.type == 0) {
					if ("select".equals(type)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Result code 5 with the address under "address" is what select-mode
						// callers receive; onActivityResult returns created addresses with the
						// same code.
						bundle.putSerializable("address", (Serializable) addressList.get(position));
						intent.putExtras(bundle);
						setResult(5, intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(AddressManagerActivity.this,
								AddAddressActivity.class);
						intent.putExtra("type", type);
						// Other modes hand the mode and tapped address to AddAddressActivity so it
						// can edit that entry.
						intent.putExtra("address", (Serializable) addressList.get(position));
						startActivity(intent);
					}
				}

			}
		});

	}

	private void networkError(String text)
	{
		tv_network.setText(text);
		tv_network.setVisibility(View.VISIBLE);
	}


	private void initViews() {
		iv_back = findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_address = (QQListView) findViewById(R.id.lv_address);
		btn_bottom = (Button) findViewById(R.id.btn_bottom);
		tv_title.setText(R.string.address_text3);

		tv_network = (TextView) findViewById(R.id.tv_network);

		// Only used for the uid in the log line of getAllAddress; the request itself takes the uid
		// from SharedPreferencesUtil.
		sp = getSharedPreferences("data", MODE_PRIVATE);

		tvAlert = (TextView) findViewById(R.id.textView_addressManage_alert);
		SpannableString spanString = new SpannableString(getString(R.string.text_address_alert));
		// Colours characters 10 to 14 of the alert text, so the string resource must be at least
		// 15 characters long or setSpan throws.
		spanString.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.alert_red)),
				10,15,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAlert.setText(spanString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_bottom:
				if (isNetworkAvailable(this)) {
					Intent intent = new Intent(AddressManagerActivity.this,
							AddAddressActivity.class);
					intent.putExtra("type", "create");
					// Request code 1 is what onActivityResult checks before forwarding a newly
					// created address.
					startActivityForResult(intent, 1);
				} else {
					showLongToast(getResources().getString(R.string.toast_text7));
				}
				break;
		}

	}

	public void getAllAddress() {
		LogUtils.d(TAG, "Request to get address. uid: " + sp.getString("uid", ""));
		// The progress dialog shown here is dismissed on every path of both callbacks below.
		CustomProgress.show(this, getResources().getString(R.string.customprogress_text2), false, true, null);
		NetworkApi.getAddress(SharedPreferencesUtil.INSTANCE.getUid(),
				new NetworkFrame.Callback() {

					@Override
					protected void onFailure(IOException e) {
						// Callbacks post to the UI thread because they change views.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								networkError("获取地址网络请求失败");
								CustomProgress.disms();
							}
						});
					}

					@Override
					protected void onResponse(int code, final JSONObject response) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CustomProgress.disms();
								try {
									int code = response.getInt("code");
									// 200 rebuilds the list from "data", 801 shows a maintenance
									// message, 800 shows an upgrade prompt using isForced, and any
									// other code toasts the server's "msg".
									if (code == 200) {
										JSONArray data = response.getJSONArray("data");
										addressList = getData(data);
										// The defaulted mode is stored in the field before the
										// adapter gets it, so later row taps also see "update".
										if ("".equals(type)|| type == null) {
											type="update";
											}
										adapter=new AddressAdapter(
												AddressManagerActivity.this,addressList,type,lv_address);
										lv_address.setAdapter(adapter);
									} else if (code == 801) {
										String title = response.getString("title");
										String tips = response.getString("description");
										new UpgradeApp(
												AddressManagerActivity.this)
												.showMaintenanceMessage(title,
														tips);
									} else if (code == 800) {
										UpgradeApp up = new UpgradeApp(
												AddressManagerActivity.this);
										boolean isForced = response.getBoolean("isForced");
										String tips = response.getString("description");
										String title = response.getString("title");
										up.showUpgradeAlert(title, tips,
												isForced);
									} else {
										CustomProgress.disms();
										String msg = response.getString("msg");
										Toast.makeText(AddressManagerActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									networkError("获取地址网络请求失败");
									e.printStackTrace();
									CustomProgress.disms();
								}
							}
						});

					}
				});

	}

	/**
	 * Builds one Address per JSON item; an item with an unreadable field is logged and left out,
	 * so three items with one broken give a two-entry list.
	 */
	private List<Address> getData(JSONArray data) {
		List<Address> list = new ArrayList<Address>();
		for (int i = 0; i < data.length(); i++) {
			Address address;
			try {
				JSONObject item = data.getJSONObject(i);
				address = new Address();
				int isDefault = item.getInt("isDefault");
				address.setName(item.getString("linkName"));
				address.setAddressID(item.getString("addressId"));
				address.setPhoneNum(item.getString("linkPhone"));
				address.setAddress(item.getString("address"));
				address.setCountry(item.getString("country"));
				address.setProvince(item.getString("province"));
				address.setCity(item.getString("city"));
				address.setArea(item.getString("area"));

				// Only -1 and 1 set the flag; any other value leaves the Address default.
				if (isDefault == -1) {
					address.setCommonAddress(false);
				} else if (isDefault == 1) {
					address.setCommonAddress(true);
				}
				list.add(address);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// In select mode a created address's extras are passed straight back to this screen's
			// caller; in other modes nothing happens here and any refresh comes from onRestart.
			if ("select".equals(type)) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(5, intent);
					finish();

				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.d(TAG, "restart");
		// Refetches only when the application-wide flag is set, so plain returns to this screen
		// keep the current list.
		if (MyApplication.isUpdate) {
			if (isNetworkAvailable(this)) {
				getAllAddress();
			}
			else
			{
				Toast.makeText(this,getResources().getString(R.string.toast_text8),Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
