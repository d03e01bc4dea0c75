/*
 * Shows the lines of an earlier order as a checkable list with a running total, and copies the
 * chosen photo books into the local "shopping_cart" table. getData reads the "data" extra: either
 * an Order_New, whose lines are turned into OrderDetail using options from the "cardstate" table,
 * or an OrderD. It then fills the per-position itemIsSelect map and selects every line. The total
 * in tv_price is updated by parsing its own text and adding or subtracting a line's TotalMoney, so
 * the text must always be a number followed by "元". btn_addCart skips works already in the cart,
 * needs a matching "cardstate" row, and inserts a row built from the order line, its surviving
 * photo files and the saved state.
 */
package com.mellebex.xiaomi.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.entity.OrderDetail;
import com.mellebex.xiaomi.entity.Order_New;
import com.mellebex.xiaomi.entity.PhotoBookBean.OrderD;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyAgainActivity extends BaseActivity implements View.OnClickListener {

	private View iv_back;
	private TextView tv_title;
	private CheckBox cb_allSelect;
	private LinearLayout ll_allSelect;
	private TextView tv_price;
	private Button btn_addCart;
	private ListView listView;
	private InnerAdapter adapter;

	private List<com.mellebex.xiaomi.entity.OrderDetail> orderDetailList;

	/**
	 * Keyed by list position 0 to size-1. Each key must be present, because get(i) is unboxed to a
	 * boolean.
	 */
	private HashMap<Integer, Boolean> itemIsSelect;
	private DBManager mDBManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyagain);
		initViews();
		setListeners();
		getData();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.cb_selectAll:
			cbSelectAll();
			break;
		case R.id.ll_allSelect:
			selectAll();
			break;
		case R.id.btn_addCart:
			btn_addCart();
			break;
		}
	}

	

	/**
	 * 将订单中所选取的商品加入购物车
	 */
	private void btn_addCart() {
		// Opened here but not closed in this method.
		mDBManager.open();
		// 检查该订单是否已经被选择过
		boolean isSelect = false;
		// Stops at the first selected line; if there is none, a toast is shown and nothing is
		// inserted.
		for (int i = 0; i < orderDetailList.size(); i++) {
			if (itemIsSelect.get(i)) {
				isSelect = true;
				break;
			}
		}
		
		if (!isSelect) {
			//弹出订单未被选择的提示
			Toast.makeText(this, getResources().getString(R.string.toast_text9),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 遍历订单中的各购物车信息
		for (int i = 0; i < orderDetailList.size(); i++) {
			// 跳过未选择的作品
			if (!itemIsSelect.get(i)) {
				continue;
			}
			// Any exception for one line, such as a non-numeric field in Integer.parseInt, is
			// printed and the loop moves on to the next line.
			try {
				// 1.验证购物车中是否存在
				Cursor cartCs = mDBManager.find("shopping_cart",
						new String[] { "_workid" },
						new String[] { orderDetailList.get(i).getWorksId() },
						null, null, null);
				if (cartCs != null && cartCs.getCount() > 0) {
					// 说明购物车中存在该商品
					Toast.makeText(
							this,
							orderDetailList.get(i).getName() + "这本作品在购物车已存在",
							Toast.LENGTH_SHORT).show();
				} else {
					// 说明购物车中不存在
					// 2.验证缓存中是否存在
					Cursor cursor = mDBManager.find("cardstate",
							new String[] { "_workid" },
							new String[] { orderDetailList.get(i)
									.getWorksId() }, null, null, null);
					// A work with no saved "cardstate" row cannot be rebuilt, so it is only
					// reported.
					if (cursor==null||cursor.getCount()<=0) {
						// 缓存中不存在，弹出错误提示
						Toast.makeText(this, orderDetailList.get(i).getName()+"这本作品找不到了！", Toast.LENGTH_SHORT).show();
					} else {
						// 3.判断相册中是否存在
						//存在，根据md5封装照片组集合
						JSONArray md5jArr = new JSONArray();
						JSONArray pathJArr = new JSONArray();
						// Only photos whose file still exists are kept. put(n, ...) writes at
						// index n, so a missing file leaves JSON null at that spot in both arrays:
						// photos a, missing b and c give ["a",null,"c"].
						for (int n = 0; n < orderDetailList.get(i).getAllPhoto().size(); n++) {
							String path = orderDetailList.get(i).getAllPhoto().get(n);
							File file = new File(path);
							if (file.exists()) {
								pathJArr.put(n, orderDetailList.get(i).getAllPhoto().get(n));
								// 获取该照片的md5值并添加到JsonArray中
								md5jArr.put(n, Utils.getMd5ByFile(file));
							}
						}
						// 向数据库中插入新的数据
						String xml_text = cursor.getString(cursor
								.getColumnIndex("_statuslist"));
						ContentValues values = new ContentValues();
						values.put("xml_text", xml_text);
						values.put("photo_list", md5jArr
								.toString());
						values.put("type", Integer
								.parseInt(orderDetailList.get(i).getProductType()));
						values.put("name", orderDetailList
								.get(i).getName());
						values.put("page", Integer
								.parseInt(orderDetailList.get(i).getPage()));
						values.put("binding", Integer
								.parseInt(orderDetailList.get(i).getBinding()));
						values.put("papertype", Integer
								.parseInt(orderDetailList.get(i).getPaper()));
						values.put("cover", Integer
								.parseInt(orderDetailList.get(i).getCover()));
						// Each work goes into the cart as a single copy.
						values.put("photobooks_count", 1);
						values.put("allphoto_list", pathJArr
								.toString());
						values.put("_workid", Integer
								.parseInt(orderDetailList.get(i).getWorksId()));
						
						//获取封面张图片
						String crop = cursor.getString(cursor.getColumnIndex("_cropimg"));
						// The thumbnail is the first entry of the JSON array stored in _cropimg; a
						// null or empty value leaves the thumbnail column unset.
						if (crop!=null&&!crop.equals("")) {
							JSONArray cropArr = new JSONArray(crop);
							values.put("thumbnail", cropArr.getString(0));
						}
						
						Long id = mDBManager.insert("shopping_cart",
								null, values);
						// An id of -1 is shown as a failed insert; any other id counts as success.
						if (id == -1) {
							Toast.makeText(this, orderDetailList.get(i).getName()+"加入购物车失败！", Toast.LENGTH_SHORT).show();
						} else {	
							Toast.makeText(this, orderDetailList.get(i).getName()+"成功加入购物车！", Toast.LENGTH_SHORT).show();
						}
					}
					cursor.close();
				}
				cartCs.close();
			} catch (Exception e) {
				e.printStackTrace();				
			}
		}

	}

	/**
	 * 根据当前的选取状态判断点击之后的选择状态
	 */
	private void cbSelectAll() {
		// A CheckBox has already toggled by the time its click listener runs, so its new state
		// decides whether to select or clear everything.
		if (cb_allSelect.isChecked()) {
			all();
		} else {
			cancelAll();
		}
	}

	/**
	 * 点击全选布局后联动全选按钮
	 */
	private void selectAll() {
		// A click on the surrounding layout does not toggle the box, so it is flipped here and the
		// list is updated to match.
		if (!cb_allSelect.isChecked()) {
			cb_allSelect.setChecked(true);
			all();
		} else {
			cb_allSelect.setChecked(false);
			cancelAll();
		}
	}

	/**
	 * 点击不全选的全选按钮
	 */
	private void cancelAll() {
		for (int i = 0; i < orderDetailList.size(); i++) {
			itemIsSelect.put(i, false);
		}
		adapter.notifyDataSetChanged();
		// Resets the total to "0.0元", which select later parses back as a number.
		tv_price.setText("0.0元");
	}

	/**
	 * 点击全选
	 */
	private void all() {
		// Recomputes the total from scratch from string-built BigDecimals, so values such as 0.1
		// and 0.2 add to 0.3 without binary rounding.
		double all_price = 0.0;
		BigDecimal bgAllPrice = new BigDecimal("" + all_price);
		for (int i = 0; i < orderDetailList.size(); i++) {
			BigDecimal itemPrice = new BigDecimal(
					"" + orderDetailList.get(i).getTotalMoney());
			bgAllPrice = itemPrice.add(bgAllPrice);
			itemIsSelect.put(i, true);
		}
		adapter.notifyDataSetChanged();
		tv_price.setText(bgAllPrice.doubleValue() + "元");
	}

	private void setListeners() {
		btn_addCart.setOnClickListener(this);
		ll_allSelect.setOnClickListener(this);
		cb_allSelect.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_allSelect = (LinearLayout) findViewById(R.id.ll_allSelect);
		cb_allSelect = (CheckBox) findViewById(R.id.cb_selectAll);
		tv_price = (TextView) findViewById(R.id.tv_price);
		btn_addCart = (Button) findViewById(R.id.btn_addCart);

		tv_title.setText(R.string.buyagain_text1);

		iv_back = findViewById(R.id.iv_back);
		//获取数据库管理对象
		mDBManager=DBManager.getInstance(this);
	}

	/**
	 * 从Intent中取出订单，得到其中的OrderDetail对象集合
	 */
	public void getData() {

		Intent intent = getIntent();
		Serializable data = intent.getExtras().getSerializable("data");
		// Only Order_New gets special handling; any other extra is cast to OrderD.
		if (data instanceof Order_New) {
			// The newer order details hand over an Order_New: its lines are read as OrderDetail,
			// with the cart's product type, binding, paper and cover from the work's saved state.
			orderDetailList = new ArrayList<OrderDetail>();
			Gson gson = new Gson();
			mDBManager.open();
			try {
				// Round-trips the lines through Gson JSON so extra keys can be added before
				// reading them back as OrderDetail. The keys written here must match how Gson maps
				// OrderDetail's fields.
				JSONArray lines = new JSONArray(gson.toJson(((Order_New) data).getOrderDetailList()));
				for (int i = 0; i < lines.length(); i++) {
					JSONObject line = lines.getJSONObject(i);
					Cursor state = mDBManager.find("cardstate", new String[] { "_workid" },
							new String[] { line.getString("workId") }, null, null, null);
					if (state.getCount() > 0) {
						line.put("prodType", state.getString(state.getColumnIndex("_type")))
								.put("Binding", state.getString(state.getColumnIndex("_binding")))
								.put("Paper", state.getString(state.getColumnIndex("_papertype")))
								.put("Cover", state.getString(state.getColumnIndex("_cover")));
					} else {
						// With no saved state the product type stays as the order gave it, and
						// binding, paper and cover become "0", which the adapter's lookups show as
						// empty labels.
						line.put("Binding", "0").put("Paper", "0").put("Cover", "0");
					}
					state.close();
				}
				// On a JSONException, orderDetailList stays the empty list created above.
				orderDetailList = gson.fromJson(lines.toString(), new TypeToken<List<OrderDetail>>() {}.getType());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mDBManager.close();
		} else {
			orderDetailList = ((OrderD) data).getOrderDetails();
		}
		adapter = new InnerAdapter();
		listView.setAdapter(adapter);

		// 对itemIsSelect数组的初始化,默认为全选
		itemIsSelect = new HashMap<Integer, Boolean>();
		for (int i = 0; i < orderDetailList.size(); i++) {
			itemIsSelect.put(i, false);
		}
		all();
	}

	class InnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows handle their own clicks, so the item and id are not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(BuyAgainActivity.this)
						.inflate(R.layout.buyagain_listview_item, null);
				init(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final OrderDetail orderDetail = orderDetailList.get(position);
			holder.tv_page.setText(orderDetail.getPage() + "页");
			holder.tv_size.setText(getBooksSize(Integer.parseInt(orderDetail
					.getProductType())));
			holder.tv_paper.setText(getBooksPaper(Integer.parseInt(orderDetail
					.getPaper())));
			holder.tv_binding.setText(getBooksBinding(Integer
					.parseInt(orderDetail.getBinding())));
			holder.tv_name.setText(orderDetail.getName());
			if (orderDetail.getAllPhoto() != null
					&& orderDetail.getAllPhoto().size() > 0) {
				Glide.with(BuyAgainActivity.this)
						.load(orderDetail.getAllPhoto().get(0))
						.into(holder.iv_photo);
			}
			holder.tv_cover.setText(R.string.buyagain_text2);
			holder.tv_photoBooksPrice.setText(orderDetail.getTotalMoney() + "元");

			// Recycled rows keep the previous row's check state, so it is restored from the map on
			// every bind.
			holder.cb_select.setChecked(itemIsSelect.get(position));

			// Listeners are set on every bind so that they capture this row's position and line.
			final ViewHolder holderRef = holder;
			holder.rl_works.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on the row area does not toggle the box, so it is flipped here by
					// hand; the box's own listener below sees the state it has already toggled to.
					if (holderRef.cb_select.isChecked()) {
						holderRef.cb_select.setChecked(false);
						cancelSelect(position, orderDetail);
					} else {
						select(position, orderDetail);
						holderRef.cb_select.setChecked(true);
					}
				}
			});

			holder.cb_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (holderRef.cb_select.isChecked()) {
						select(position, orderDetail);
					} else {
						cancelSelect(position, orderDetail);
					}
				}
			});
			return convertView;
		}

		/**
		 * Adds the line's price to the total parsed from tv_price, so "12.5元" plus 30 shows
		 * "42.5元". The loop then scans from position 0 and stops at the first unselected line; it
		 * ticks the select-all box only when it reaches the last position with every line
		 * selected.
		 */
		private void select(int position, OrderDetail orderDetail) {

			itemIsSelect.put(position, true);
			BigDecimal bdPhotoPrice = new BigDecimal(
					orderDetail.getTotalMoney() + "");
			BigDecimal bdPrice = new BigDecimal(tv_price.getText().toString()
					.replace("元", "").trim());
			tv_price.setText(bdPrice.add(bdPhotoPrice).doubleValue() + "元");
			for (int i = 0; i < orderDetailList.size(); i++) {
				if (itemIsSelect.get(i)) {
					if (i == orderDetailList.size() - 1) {
						if (itemIsSelect.get(orderDetailList.size() - 1)) {
							cb_allSelect.setChecked(true);
						}
					}
				} else {
					break;
				}
			}
		}

		/**
		 * Subtracts the line's price from the parsed total. Any deselection means not all lines
		 * are selected, so the select-all box is always cleared.
		 */
		private void cancelSelect(int position, OrderDetail orderDetail) {
			itemIsSelect.put(position, false);
			// 从总价中减去该项的价格
			BigDecimal bdPhotoPrice = new BigDecimal(
					orderDetail.getTotalMoney() + "");
			BigDecimal bdPrice = new BigDecimal(tv_price.getText().toString()
					.replace("元", "").trim());
			tv_price.setText(bdPrice.subtract(bdPhotoPrice).doubleValue()
					+ "元");
			cb_allSelect.setChecked(false);
		}

		class ViewHolder {
			RelativeLayout rl_works;
			ImageView iv_photo;
			CheckBox cb_select;
			TextView tv_name;
			TextView tv_cover;
			TextView tv_size;
			TextView tv_binding;
			TextView tv_paper;
			TextView tv_page;
			TextView tv_photoBooksPrice;
		}

		/**
		 * Maps a binding code to its label; a code not listed here gives an empty label.
		 */
		private String getBooksBinding(int Binding) {
			switch (Binding) {
			case 1:
				return "书籍胶装";
			case 4:
				return "PVC对裱";
			case 3:
				return "全景平摊";
			}
			return "";
		}

		/**
		 * Maps a paper code to its label; a code not listed here gives an empty label.
		 */
		private String getBooksPaper(int paperType) {
			switch (paperType) {
			case 3:
				return "德国古楼纸";
			case 21:
				return "日本防撕纸";
			case 25:
				return "厚磅艺术纸";
			case 11:
				return "触感艺术纸";
			}
			return "";
		}

		/**
		 * Maps a product type to its page size. Several types share a size (1004 and 1009 both
		 * give "28x21cm"), and a type not listed here gives an empty string.
		 */
		private String getBooksSize(int size) {
			switch (size) {
			case 1100:
				return "15x20cm";
			case 1004:
				return "28x21cm";
			case 1009:
				return "28x21cm";
			case 3100:
				return "30x30cm";
			case 3200:
				return "30x30cm";
			case 3101:
				return "21x28cm";
			case 3102:
				return "33x25cm";
			case 3201:
				return "33x25cm";
			case 3202:
				return "22x28cm";
			case 3600:
				return "14.5x14.5cm";
			case 3601:
				return "20x20cm";
			case 3602:
				return "21x28cm";
			}
			return "";
		}

		private void init(View convertView, ViewHolder holder) {
			holder.iv_photo = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			holder.cb_select = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_cover = (TextView) convertView.findViewById(R.id.tv_cover);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.tv_binding = (TextView) convertView
					.findViewById(R.id.tv_binding);
			holder.tv_paper = (TextView) convertView.findViewById(R.id.tv_paper);
			holder.tv_page = (TextView) convertView.findViewById(R.id.tv_page);
			holder.tv_photoBooksPrice = (TextView) convertView
					.findViewById(R.id.tv_photoBooksPrice);
			holder.rl_works = (RelativeLayout) convertView
					.findViewById(R.id.rl_works);
		}
	}
}
