/*
 * Lists the signed-in user's delivery addresses fetched from the server and lets the user either
 * edit one, hand one back to the calling screen, or create a new one. When online, onCreate posts
 * the token and uid stored in the "data" preferences. onSuccess parses the "Data" array through
 * getData into addressList and binds it with AddressAdapter. The "type" extra picks the mode:
 * "select" returns the tapped Address with result code 5, and any other value opens
 * AddAddressActivity for editing. The static MyApplication.isUpdate flag, cleared on each item
 * click, decides whether onRestart reloads the list.
 */
package com.mellebex.xiaomi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.AddressAdapter;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.entity.Address;
import com.mellebex.xiaomi.ui.QQListView;
import com.mellebex.xiaomi.util.CustomProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 地址管理
 */
public class AddressManagerActivity extends BaseActivity implements
		View.OnClickListener {
	private View iv_back;
	private TextView tv_title, tv_network;
	private QQListView lv_address;
	private AddressAdapter adapter;
	private List<Address> addressList;
	private Button btn_bottom;
	private SharedPreferences sp;
	/**
	 * Mode from the launching intent's "type" extra; once the list loads, a null or empty value is
	 * replaced by "update".
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressmanger);
		initViews();
		setListeners();
		if (isNetworkAvailable(this)) {
			getAllAddress();
		} else {
			networkError("无网络连接，获取地址失败");
		}
		// onSuccess reads type when choosing the adapter mode, so it has to be set before the
		// response is handled.
		type = getIntent().getStringExtra("type");
	}

	private void setListeners() {
		iv_back.setOnClickListener(this);
		btn_bottom.setOnClickListener(this);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cleared before the guard, so returning to this screen reloads the list only if a
				// later screen sets the flag again.
				MyApplication.isUpdate = false;
				// Taps count only when lv_address reports canClick and its type field is 0.
				if (!lv_address.canClick() || lv_address.type != 0) {
					return;
				}

				// 根据type判断
				if ("select".equals(type)) {// 订单详情页面点击前进入，传递数据
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("address", (Serializable) addressList.get(position));
					intent.putExtras(bundle);
					// Result code 5 with the "address" extra carries the pick back;
					// onActivityResult uses the same code for a newly created address.
					setResult(5, intent);
					finish();
				} else {// 列表页面点击跳转，传递数据
					Intent intent = new Intent(AddressManagerActivity.this,
							AddAddressActivity.class);
					intent.putExtra("type", type);
					// 设置选中数据
					intent.putExtra("address", (Serializable) addressList.get(position));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Shows the message in tv_network; nothing in this class hides it again, even after a later
	 * successful load.
	 */
	private void networkError(String string) {
		tv_network.setText(string);
		tv_network.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		iv_back = findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_address = (QQListView) findViewById(R.id.lv_address);
		btn_bottom = (Button) findViewById(R.id.btn_bottom);
		tv_title.setText(R.string.address_text3);
		tv_network = (TextView) findViewById(R.id.tv_network);
		sp = getSharedPreferences("data", MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_bottom:
			if (isNetworkAvailable(this)) {
				Intent intent = new Intent(this, AddAddressActivity.class);
				intent.putExtra("type", "create");
				// Request code 1 is the case that onActivityResult handles.
				startActivityForResult(intent, 1);
			} else {
				showLongToast(getResources().getString(R.string.toast_text7));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The progress dialog opened here is dismissed on error, on success, and on a JSON parse
	 * failure.
	 */
	public void getAllAddress() {
		CustomProgress.show(this, getResources().getString(R.string.customprogress_text2), false, true, null);
		// consumer_key
		// consumer_secret
		// oauth_token
		// user_id
		// needEncryption=2

		String path = MIMO.BETAURL
				+ "XiaoMiUserCenter/AcquireDeliveryAddress";

		RequestParams params = new RequestParams(path);
		params.addBodyParameter("consumer_key", MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		// A missing token or uid is sent as an empty string.
		params.addBodyParameter("oauth_token", sp.getString("token", ""));
		params.addBodyParameter("user_id", sp.getString("uid", ""));
		params.addBodyParameter("needEncryption", "2");
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// 网络错误
				networkError("获取地址网络请求失败");
				CustomProgress.disms();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				CustomProgress.disms();
				Log.e("所有地址", result);
				JSONObject job;
				try {
					job = new JSONObject(result);
					boolean flag = job.getBoolean("Success");
					// 成功后
					if (flag) {
						JSONArray jar = job.getJSONArray("Data");
						addressList = getData(jar);
						if ("".equals(type) || type == null) {
							type = "update";
						}

						adapter = new AddressAdapter(
								AddressManagerActivity.this, addressList, type,
								lv_address);
						// Each load builds a new adapter, so a reload replaces the whole list.
						lv_address.setAdapter(adapter);
					} else {// 失败后
						networkError("获取地址网络请求失败");
					}
				} catch (JSONException e1) {
					// 网络错误
					networkError("获取地址网络请求失败");
					e1.printStackTrace();
					CustomProgress.disms();
				}
			}
		});
	}

	/**
	 * Builds one Address per JSON entry. The "Address" string is split on '$': part 0 is the
	 * province and part 3 the detail, so "A$B$C$D" gives province "A" and detail "D". An entry
	 * with fewer than four parts throws. That exception is caught per entry, so only that entry is
	 * dropped and the rest are kept. A Sort of -1 clears commonAddress and 1 sets it; any other
	 * value leaves Address's default.
	 */
	private List<Address> getData(JSONArray jar) {
		List<Address> addressList = new ArrayList<Address>();
		for (int i = 0; i < jar.length(); i++) {
			try {
				JSONObject job = jar.getJSONObject(i);
				Address address = new Address();
				address.setName(job.getString("UserName"));
				address.setAddressID(job.getString("Id"));
				address.setPhoneNum(job.getString("Phone"));
				address.setAddress(job.getString("Address"));
				int sort = job.getInt("Sort");
				if (sort == -1) {
					address.setCommonAddress(false);
				} else if (sort == 1) {
					address.setCommonAddress(true);
				}
				String[] addrs = job.getString("Address").split("[$]");
				address.setAddressDetail(addrs[3]);
				address.setProvince(addrs[0]);
				addressList.add(address);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return addressList;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 判断是是否更新
		if (MyApplication.isUpdate) {
			if (isNetworkAvailable(this)) {
				getAllAddress();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.toast_text8),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 新建地址返回后，选择模式下把返回的数据传回上一页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// 根据type判断
			if ("select".equals(type)) {// 订单详情页面点击前进入，传递数据
				// data is null when AddAddressActivity finishes without a result; the screen then
				// stays open.
				if (data != null) {
					Bundle bundle = data.getExtras();
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(5, intent);
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
