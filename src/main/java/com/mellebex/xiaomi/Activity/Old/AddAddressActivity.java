/*
 * Lets the user enter or edit a delivery address (contact name, phone, a province, city and
 * district picked from three linked wheels, a detail line and a default flag) and sends it to the
 * server. onCreate binds the views, wires the listeners and loads the province XML from assets
 * into a name array and two name maps. It then reads the intent's "type" and prefills the form
 * when that is "update". Turning a wheel refreshes the wheels below it and the mCurrent* names.
 * The confirm button copies those names into province, city and area, which the save path checks
 * and sends through NetworkApi.addAddress or updateAddress. The back key opens a popup that asks
 * whether to save first.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.address.CityModel;
import com.mellebex.xiaomi.address.DistrictModel;
import com.mellebex.xiaomi.address.ProvinceModel;
import com.mellebex.xiaomi.address.XmlParserHandler;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.entity.Address;
import com.mellebex.xiaomi.service.UpgradeApp;
import com.mellebex.xiaomi.ui.wheel.OnWheelChangedListener;
import com.mellebex.xiaomi.ui.wheel.WheelView;
import com.mellebex.xiaomi.ui.wheel.adapters.ArrayWheelAdapter;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, save, checkbox, area row and confirm views, and as the
 * change listener for all three wheels. onClick dispatches by view id and onChanged by wheel
 * identity.
 */
public class AddAddressActivity extends BaseActivity implements
		View.OnClickListener, OnWheelChangedListener {
	private EditText nameET;
	private EditText phoneNumET;
	private EditText provinceET;
	private EditText addressDetailET;
	private CheckBox isCommonAddress;
	private Button btn_save;
	private View iv_back;
	private TextView tv_title;
	private Intent intent;

	/**
	 * Read from the intent extra "type" in getData. Saving treats "create" as an add and any other
	 * value as an update.
	 */
	private String type;
	/**
	 * Set only in update mode. Its address id is what updateAddress sends to identify the record.
	 */
	private Address mAddress;
	private String name;
	private String phoneNumber;
	/**
	 * The region values sent on save. They start empty, so the province check rejects a save until
	 * the user confirms a wheel selection or update mode prefills them.
	 */
	String province = "";
	String city = "";
	String area = "";
	private String address;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button mBtnConfirm;

	/**
	 * Province names in wheel order, filled by initProvinceDatas. The province wheel's index
	 * points into this array.
	 */
	protected String[] mProvinceDatas;
	/**
	 * Maps a province name to its city names, in the same order as the city wheel shows them.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * Maps a city name to its district names, in the same order as the district wheel shows them.
	 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * 当前市的名称
	 */
	protected String mCurrentCityName;

	/**
	 * 当前区的名称
	 */
	protected String mCurrentDistrictName = "";

	/**
	 * 当前省的名称
	 */
	protected String mCurrentProviceName;

	/**
	 * Holds the three wheels. Tapping the area row shows it; confirming, tapping the checkbox or a
	 * focus change in the name, phone or detail field hides it.
	 */
	RelativeLayout provinceWheel;
	private TextView tvAlert;
	RelativeLayout layoutArea;
	/**
	 * The order matters: initViews must bind and fill the wheels before getData writes into the
	 * bound views and, in update mode, overwrites province, city and area.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_address);
		initViews();
		setListeners();
		getData();
	}

	/**
	 * Each focus listener ignores hasFocus, so the wheel panel and confirm button are hidden both
	 * when a field gains focus and when it loses it.
	 */
	private void setListeners() {
		iv_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		isCommonAddress.setOnClickListener(this);
		nameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					provinceWheel.setVisibility(View.INVISIBLE);
					mBtnConfirm.setVisibility(View.GONE);
			}
		});
		phoneNumET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					provinceWheel.setVisibility(View.INVISIBLE);
					mBtnConfirm.setVisibility(View.GONE);
			}
		});
		addressDetailET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				provinceWheel.setVisibility(View.INVISIBLE);
				mBtnConfirm.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Binds the form views before the wheel setup, because setUpListener attaches listeners to
	 * layoutArea and provinceET, which are found here.
	 */
	private void initViews() {
		nameET = (EditText) findViewById(R.id.nameET);
		phoneNumET = (EditText) findViewById(R.id.phoneNumET);
		provinceET = (EditText) findViewById(R.id.provinceET);
		addressDetailET = (EditText) findViewById(R.id.addressDetailET);
		isCommonAddress = (CheckBox) findViewById(R.id.isCommonAddress);
		btn_save = (Button) findViewById(R.id.btn_save);
		iv_back = findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		provinceWheel = (RelativeLayout) findViewById(R.id.provinceWheel);

		tvAlert = (TextView) findViewById(R.id.textView_addAddress_alert);

		layoutArea = (RelativeLayout) findViewById(R.id.layout_addressEdit_layout_area);

		setUpViews();//地址三级联动
		setUpListener();
		setUpData();

	}
	/**
	 * 初始化控件
	 */
	private void setUpViews() {
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
	}

	/**
	 * 添加监听器
	 */
	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(this);
		layoutArea.setOnClickListener(this);//修改界面 地址   布局
		// Because provinceET cannot take focus, its text changes only through the confirm button
		// or getData.
		provinceET.setFocusable(false);//设置无法编辑

	}

	/**
	 * 初始化省，市，区的数据
	 */
	private void setUpData() {
		SpannableString ss = new SpannableString(getString(R.string.text_address_alert));//提示文字
		// Colours the characters at offsets 10 through 14 of the alert string red. The string must
		// be at least 15 characters long, or setSpan throws.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.alert_red)), 10, 15,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的颜色
		tvAlert.setText(ss);

		// Must run before the adapter is set, because it is what fills mProvinceDatas.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// updateCities already ends by calling updateAreas, so the next call repeats the district
		// refresh for the same selection.
		updateCities();
		updateAreas();
	}
	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// Takes the city index, looks up that city's name in the current province's city array,
		// rebuilds the district wheel for it and resets the district selection to the first entry.
		int pCurrent = mViewCity.getCurrentItem();
		if (pCurrent < mCitisDatasMap.size()) {
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
			String[] areas = mDistrictDatasMap.get(mCurrentCityName);

			// A city with no entry in mDistrictDatasMap gets a single blank item, so the wheel
			// still has something to show.
			if (areas == null) {
				areas = new String[] { "" };
			}
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
			// Resetting to 0 keeps mCurrentDistrictName valid for the new list. For example,
			// moving from a city with 10 districts to one with 3 would leave an old index of 7 out
			// of range.
			mViewDistrict.setCurrentItem(0);
			int cur = mViewDistrict.getCurrentItem();
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[cur];
		}

	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// Sets mCurrentProviceName from the province wheel and rebuilds the city wheel at index 0.
		// It then cascades to updateAreas, so the city and district names follow the new province.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// A province with no cities gets a single blank item, so the city wheel is never given a
		// null array.
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}
	/**
	 * 滚轮切换和当前选择的值
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change cascades through the cities and districts, and a city change through
		// the districts. A district change only updates the district name, using newValue as the
		// index into the current city's list.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();

		} else if (wheel == mViewDistrict) {
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
		}
	}
	/**
	 * 解析省市区的XML数据
	 */

	protected void initProvinceDatas() {
		// Parses province_data.xml from assets with a SAX parser and XmlParserHandler, and records
		// the first province, city and district as the defaults. It then flattens the model tree
		// into mProvinceDatas and the two name maps.
		List<ProvinceModel> provinceList = null;
		AssetManager asset = getAssets();
		try {
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			provinceList = handler.getDataList();
			// 初始化默认选中的省、市、区
			if (provinceList != null && !provinceList.isEmpty()) {
				mCurrentProviceName = provinceList.get(0).getName();
				List<CityModel> cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					mCurrentCityName = cityList.get(0).getName();
					List<DistrictModel> districtList = cityList.get(0)
							.getDistrictList();
					mCurrentDistrictName = districtList.get(0).getName();
				}
			}
			if(provinceList!=null){
				mProvinceDatas = new String[provinceList.size()];
			}

			for (int i = 0; i < provinceList.size(); i++) {
				// 遍历所有省的数据
				mProvinceDatas[i] = provinceList.get(i).getName();
				List<CityModel> cityList = provinceList.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					// 遍历省下面的所有市的数据
					cityNames[j] = cityList.get(j).getName();
					List<DistrictModel> districtList = cityList.get(j)
							.getDistrictList();
					String[] distrinctNameArray = new String[districtList
							.size()];
					DistrictModel[] distrinctArray = new DistrictModel[districtList
							.size()];
					for (int k = 0; k < districtList.size(); k++) {
						// 遍历市下面所有区/县的数据
						DistrictModel districtModel = new DistrictModel(
								districtList.get(k).getName(), districtList
										.get(k).getZipcode());
						// 区/县及其邮编
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					// 市-区/县的数据，保存到mDistrictDatasMap
					mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
				}
				// 省-市的数据，保存到mCitisDatasMap
				mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
			}
		} catch (Throwable e) {
			// Any failure here is only printed. The array and maps keep whatever was filled before
			// it, and mProvinceDatas stays null if the failure came before it was allocated.
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_save://保存
			// Any type other than "create", including "update", goes to updateAddress.
			if(type.equals("create")){
				addAddress();
			}else {
				updateAddress();
			}
			break;
		case R.id.isCommonAddress://勾选
			provinceWheel.setVisibility(View.INVISIBLE);
			mBtnConfirm.setVisibility(View.GONE);
			break;

		case R.id.layout_addressEdit_layout_area://三级联动
			// Hides the soft keyboard first so that it does not cover the wheels.
			hintKbTwo();
			provinceWheel.setVisibility(View.VISIBLE);
			mBtnConfirm.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_confirm://ok 按钮
			// Copies the wheel selection into the fields that saving reads. Turning the wheels
			// alone does not change province, city or area.
			province = mCurrentProviceName;
			city = mCurrentCityName;
			area = mCurrentDistrictName;
			provinceET.setText(mCurrentProviceName + " " + mCurrentCityName + " "
					+ mCurrentDistrictName);
			provinceWheel.setVisibility(View.INVISIBLE);
			mBtnConfirm.setVisibility(View.GONE);
			break;
		}
	}

	/**更新地址
	 */
	private void updateAddress() {
		// Trims the three text fields, then checks the name, province, phone and detail in that
		// order, plus an 11-character phone length. The toast for the first failed check is shown,
		// and the request is sent only when every check passes.
		name = nameET.getText().toString().trim();
		phoneNumber = phoneNumET.getText().toString().trim();
		address = addressDetailET.getText().toString().trim();

		if (name == null || "".equals(name)) {
			Toast.makeText(AddAddressActivity.this,getResources().getString(R.string.toast_text2),Toast.LENGTH_SHORT ).show();
		} else if (province == null || "".equals(province)) {
			Toast.makeText(AddAddressActivity.this,getResources().getString(R.string.toast_text3),Toast.LENGTH_SHORT ).show();
		} else if (phoneNumber == null || "".equals(phoneNumber)) {
			Toast.makeText(AddAddressActivity.this,getResources().getString(R.string.toast_text4),Toast.LENGTH_SHORT ).show();
		} else if (address == null || "".equals(address)) {
			Toast.makeText(AddAddressActivity.this,getResources().getString(R.string.toast_text5),Toast.LENGTH_SHORT ).show();
		} else if (phoneNumber.length() != 11) {
			Toast.makeText(AddAddressActivity.this,getResources().getString(R.string.toast_text6), Toast.LENGTH_SHORT).show();
		} else {
			// Sends the uid, the stored address id, a fixed country string, the confirmed region,
			// the detail line, phone, name and the default flag as "1" or "0".
			NetworkApi.updateAddress(SharedPreferencesUtil.INSTANCE.getUid(),mAddress.getAddressID(), "中国", province,city, area, address,phoneNumber, name, getIsDefault(isCommonAddress.isChecked()) + "",new NetworkFrame.Callback() {

				@Override
				protected void onFailure(IOException e) {

				}

				@Override
				protected void onResponse(final int code, final JSONObject response) {
					// Toasts, dialogs and finish go through runOnUiThread, so they run on the UI
					// thread whichever thread the callback arrives on.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// msg is read before any code check, so a response without msg
								// skips every branch and lands in the JSONException handler.
								String msg = response.getString("msg");
								// Success needs both HTTP 200 and a body code of 200. It then sets
								// MyApplication.isUpdate, shows the server's msg and closes the
								// screen.
								if (code == 200 && response.getInt("code") == 200) {
									MyApplication.isUpdate = true;
									Toast.makeText(AddAddressActivity.this,
											msg,
											Toast.LENGTH_SHORT).show();
									AddAddressActivity.this.finish();
								}else if (response.getInt("code") ==801 ){//维护公告
									String title = response.getString("title");
									String description = response.getString("description");
									new UpgradeApp(AddAddressActivity.this).showMaintenanceMessage( title, description);
								}else if (response.getInt("code") ==800){//升级公告
									UpgradeApp app = new UpgradeApp(AddAddressActivity.this);
									boolean isForced = response.getBoolean("isForced");
									String description = response.getString("description");
									app.showUpgradeAlert(response.getString("title"),description,isForced);
								}
								else {
									Toast.makeText(AddAddressActivity.this,
											msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

			});
		}
	}

	/**
	 * Hides the soft keyboard only when the input method is active and a focused view with a
	 * window token exists; otherwise it does nothing.
	 */
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 添加地址
	 */
	private void addAddress() {
		// Checks the fields the same way as updateAddress. When they pass, it shows a progress
		// dialog and sends the new address without an id. On success the created Address goes back
		// to the caller with result code 1 under the "address" extra.
		name = nameET.getText().toString().trim();
		phoneNumber = phoneNumET.getText().toString().trim();
		address = addressDetailET.getText().toString().trim();
		if (name == null || "".equals(name)) {
			Toast.makeText(AddAddressActivity.this, getResources().getString(R.string.toast_text2),Toast.LENGTH_SHORT).show();
		} else if (province == null || "".equals(province)) {
			Toast.makeText(AddAddressActivity.this,getResources().getString(R.string.toast_text3), Toast.LENGTH_SHORT).show();
		} else if (phoneNumber == null || "".equals(phoneNumber)) {
			Toast.makeText(AddAddressActivity.this, getResources().getString(R.string.toast_text4),Toast.LENGTH_SHORT).show();
		} else if (address == null || "".equals(address)) {
			Toast.makeText(AddAddressActivity.this,getResources().getString(R.string.toast_text5), Toast.LENGTH_SHORT).show();
		} else if (phoneNumber.length() != 11) {
			Toast.makeText(AddAddressActivity.this,getResources().getString(R.string.toast_text6), Toast.LENGTH_SHORT).show();
		} else {
			CustomProgress.show(AddAddressActivity.this, getResources().getString(R.string.customprogress_text10), false, false,null);
			NetworkApi.addAddress(SharedPreferencesUtil.INSTANCE.getUid(), "中国",province, city, area, address, phoneNumber, name,getIsDefault(isCommonAddress.isChecked()) + "", new NetworkFrame.Callback() {

				@Override
				protected void onFailure(IOException e) {
					// On a network failure only the progress dialog is dismissed; no message
					// appears and the screen stays open.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CustomProgress.disms();
						}
					});
				}

				@Override
				protected void onResponse(final int code, final JSONObject response) {
					runOnUiThread(new Runnable() {
						public void run() {
							// The dialog is dismissed before parsing, so it closes whatever the
							// response contains.
							CustomProgress.disms();
							try {
									String msg = response.getString("msg");
									if (code == 200 && response.getInt("code") == 200) {
										JSONObject data = response.getJSONObject("data");
										MyApplication.isUpdate = true;
										// The caller receives the Address built from the server's
										// data, not from the form fields.
										Address address = createAddress(data);
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putSerializable("address",address);
										intent.putExtras(bundle);
										AddAddressActivity.this.setResult(1,intent);
										Toast.makeText(AddAddressActivity.this,
												msg, Toast.LENGTH_SHORT).show();
										AddAddressActivity.this.finish();
									}else if (response.getInt("code") ==801 ){//维护公告
										String title = response.getString("title");
										String description = response.getString("description");
										new UpgradeApp(AddAddressActivity.this).showMaintenanceMessage( title, description);
									}else if (response.getInt("code") ==800){//升级公告
										UpgradeApp app = new UpgradeApp(AddAddressActivity.this);
										boolean isForced = response.getBoolean("isForced");
										String description = response.getString("description");
										app.showUpgradeAlert(response.getString("title"),description,isForced);
									}
									else {
										Toast.makeText(AddAddressActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * 获取地址
	 * @param data
	 * @return
	 */
	private Address createAddress(JSONObject data) {
		// Fills the fields in order and stops at the first missing or mistyped key, returning the
		// partly filled Address. An isDefault of -1 sets the flag to false and 1 sets it to true;
		// any other value leaves it at its default.
		Address address = new Address();
		try {
			address.setName(data.getString("linkName"));
			address.setAddressID(data.getString("addressId"));
			address.setPhoneNum(data.getString("linkPhone"));
			address.setAddress(data.getString("address"));
			address.setCountry(data.getString("country"));
			address.setProvince(data.getString("province"));
			address.setCity(data.getString("city"));
			address.setArea(data.getString("area"));
			int isDefault = data.getInt("isDefault");
			if (isDefault == -1) {
				address.setCommonAddress(false);
			} else if (isDefault == 1) {
				address.setCommonAddress(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return address;
	}

	// 从intent中获取数据
	public void getData() {

		// In update mode the Address extra prefills every field, including province, city and
		// area. A save without reopening the wheels therefore resends the stored region. Otherwise
		// only the title changes.
		intent = getIntent();
		type = intent.getStringExtra("type");


		if ("update".equals(type)) {
			mAddress = (Address) intent.getSerializableExtra("address");
			nameET.setText(mAddress.getName());
			phoneNumET.setText(mAddress.getPhoneNum());
			province = mAddress.getProvince();
			city = mAddress.getCity();
			area = mAddress.getArea();
			provinceET.setText(province + " " + city + " " + area);
			addressDetailET.setText(mAddress.getAddress());
			isCommonAddress.setChecked(mAddress.isCommonAddress());
			tv_title.setText(R.string.address_text1);
		} else {
			tv_title.setText(R.string.address_text2);
		}
	}

	/*监听 返回键
	    */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key press is consumed and sent to the save prompt instead of closing the
		// screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showSavePrompt();// 调用方法
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 *  弹出是否保存信息窗口
	 */
	public void showSavePrompt(){
		// Inflates dialog_layout into a PopupWindow at the bottom of the screen and dims the
		// activity window to 0.7 alpha while it shows. The dismiss listener restores full alpha.
		LayoutInflater inflater = LayoutInflater.from(this);
		View popView = inflater.inflate(R.layout.dialog_layout, null);
		final PopupWindow popwindow = new PopupWindow(popView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT,true);
		popwindow.setTouchable(true);
		popwindow.setFocusable(false);
		popwindow.setOutsideTouchable(false);
		// 弹框关闭后恢复背景透明度
		popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		popwindow.showAtLocation((View) popView.findViewById(R.id.main),Gravity.BOTTOM| Gravity.RIGHT,0,0);
		//获取控件
		TextView title = (TextView) popView.findViewById(R.id.tv_dialogTitle);
		TextView message = (TextView) popView.findViewById(R.id.tv_dialogMessage);
		TextView cancel = (TextView) popView.findViewById(R.id.tv_dialogCancel);
		TextView determine = (TextView) popView.findViewById(R.id.tv_dialogDetermine);
		//设置值
		message.setText(R.string.address_text13);
		cancel.setText(R.string.address_text15);
		determine.setText(R.string.address_text14);

		//不保存直接退出
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the screen without saving.
				AddAddressActivity.this.finish();
				popwindow.dismiss();
			}
		});

		// Confirm runs the same add or update path as the save button, then dismisses the popup.
		// If a check fails, only its toast shows and the screen stays open for editing.
		determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type.equals("create")){
					addAddress();
				}else {
					updateAddress();
				}
				popwindow.dismiss();
			}
		});
	}
	/**判断是否勾选   勾选为1
	 * @param checked
	 * @return
	 */
	private int getIsDefault(boolean checked){
		// Maps the checkbox to 1 or 0. The callers append "" so it is sent as a string.
		return checked ? 1 : 0;
	}

}
