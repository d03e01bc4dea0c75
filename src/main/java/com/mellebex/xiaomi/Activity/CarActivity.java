/*
 * Shows the photo-book cart stored in the local shopping_cart table and lets the user select
 * entries, change quantities, delete entries and check out. It also runs the photo upload that has
 * to finish before checkout. Unit prices come from a server price list, cached in the bookprice
 * table and in MyApplication's price maps, so initData runs only after initPrice or when the maps
 * are already filled. Selection sits in itemIsSelect keyed by list position, the running total
 * lives only in tv_price's text, and the select-all state is cb_selectAll's tag, "0" or "1".
 * Checkout copies the chosen items into MyApplication.orderItems, binds UpLoadService, follows its
 * broadcasts in a progress dialog, then matches a coupon and opens SettlementActivity.
 */
package com.mellebex.xiaomi.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mellebex.xiaomi.Activity.Old.PhotoBooksListActivity;
import com.mellebex.xiaomi.Activity.Old.PhotoBookPreviewActivity;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.common.bean.OrderItem;
import com.mellebex.xiaomi.service.UpLoadService;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.NetUtil;
import com.mellebex.xiaomi.util.Utils;
import com.mellebex.xiaomi.Activity.Old.PhotoBookPreviewActivity;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 购物车界面
 */
public class CarActivity extends BaseActivity implements OnClickListener {

    // 返回按钮
    private View iv_back;
    // 标题：购物车
    private TextView tv_title;
    // 编辑、完成按钮
    private TextView tv_right;
    // 继续创作按钮
    private Button btn_continue;
    // 结算按钮
    private Button btn_settlement;
    // 全选按钮
    private ImageView cb_selectAll;
    // 选中商品的总价
    private TextView tv_price;
    // 购物车listview
    private ListView lv_cart;
    // 适配器
    private InnerAdapter mAdapter;
    // 全选按钮的容器
    private LinearLayout ll_allSelect;
    // 总价的容器
    private RelativeLayout rl_price;
    // 底层的三个按钮的容器
    LinearLayout ll_bottom;
    // 气泡
    PopupWindow mPopupWindow;
    // 已上传的照片数
    int count;
    // 需上传的照片总数
    int all;

    /**
     * Application object holding the per-product price maps and the havePrice flag read in
     * onCreate. Through getApp() it also holds the orderItems list that UpLoadService and
     * getOrderInfos both read.
     */
    MyApplication app;
    //图书订单列表
    ArrayList<OrderItem> orderList;
    //判断编辑状态的标志位
    private int state;
    private boolean StopPick;
    private boolean StopCreate;
    // 删除按钮
    private Button btn_delete;
    /**
     * Shared DBManager, opened in initData. isDelete, deleteAll and updateSQL reuse it, so
     * initData must have run before any of them.
     */
    private DBManager mDbManager;
    //记录每个条目是否选中
    private HashMap<Integer, Boolean> itemIsSelect;

    /**
     * pb and the TextViews below belong to the upload progress dialog. They are assigned only in
     * upLoadProgress, and MyBroadcast writes to them, which is why the receiver is registered
     * after that dialog is built.
     */
    ProgressBar pb;
    TextView tv_left;
    TextView tv_dialogCancel;
    TextView tv_dialog_right;
    /**
     * Upload progress dialog. CheckCoupon and expressDeduct dismiss it before opening settlement,
     * and cancelUpLoadPhoto and the LOSE broadcast also close it.
     */
    AlertDialog dialog;
    private MyBroadcast broadcast;
    TextView tv_message;
    /**
     * Broadcast actions that register adds to the receiver's filter, alongside the application's
     * own upload actions.
     */
    public String OFF_THE_NOT = "off_the_not";
    public String OFF_WLAN = "off_wlan";
    public String SET_UP = "set_up";
    public String LOSE = "lose";
    public String COUNT = "count";
    private final String TAG = "CartActivity";
    private TextView tv_network;
    private Resources resources;
    /**
     * Built in settlement with the chosen total as its "price" extra. expressDeduct may add coupon
     * extras, and CheckCoupon or expressDeduct starts it once all photos are uploaded.
     */
    private Intent settlementIntent;
    private RelativeLayout rl_optimized;
    private CheckBox ifoptimized;
    private RelativeLayout rl_freeshipping;
    private TextView tv_freeshipping;
    /**
     * popwindow is the blank-page warning from settlement and Deletedialog is the delete
     * confirmation. Both dim the window to 0.7 alpha while open and restore 1.0 in their dismiss
     * listeners.
     */
    private PopupWindow popwindow;
    private TextView tv_freeshippingcontent;
    private RelativeLayout rl_freeshippingactivity;
    private RelativeLayout rl_freeshippingimg;
    private ImageView img_freeshippingbg;
    private TextView tv_freeshippingtext;
    private PopupWindow Deletedialog;
    /**
     * Chooses what the upload dialog's right button does. The value 0, set after an OFF_WLAN
     * broadcast, allows upload over mobile data; any other value opens system settings. The start
     * value 3, also restored after reconnecting, is the idle state in which both connectivity
     * branches of MyBroadcast do nothing.
     */
    private int dialog_state = 3;
    /**
     * Seconds since checkout started, counted by TimerRunnable and reported as "createtime" when
     * OKUPLOAD arrives.
     */
    private long uploadphototime = 0;
    /**
     * The "data" preferences, loaded in initData. CheckCoupon and expressDeduct read "token" and
     * "uid" from it, so initData must run before checkout.
     */
    private SharedPreferences sp;
    private JSONArray photoMD5;
    /**
     * Overwritten for each cart row in initData, so after loading it holds the last row's
     * allphoto_list string.
     */
    public String allphotoList;
    /**
     * UpLoadService instance. MyConn.onServiceConnected sets it, and each place that unbinds sets
     * it back to null.
     */
    private UpLoadService service;
    private MyConn conn;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper, and
     * TimerRunnable updates uploadphototime there.
     */
    private Handler mHandler = new Handler();
    /**
     * 上传计时器，每秒累加一次
     */
    private Runnable TimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run adds one and re-posts itself through countTimer with a 1000 ms delay, so
            // after five ticks the value is 5. The chain stops only when setStopCount or onDestroy
            // removes the pending callback.
            uploadphototime++;
            countTimer();
        }
    };
    /**
     * 接收EventBus事件
     *
     * @param event
     */
    public void onEventMainThread(String event) {
        // "Refresh" rebuilds the whole cart from the database, which also resets every selection
        // and recreates the adapter.
        if (event.equals("Refresh")) {
            initData();
        } else if (event.equals("activityUpdate")) {
            //有活动的配置信息发生变化
            showFree();//刷新包邮活动显示
            // On "activityUpdate" only mPrice is looked up again, using the same key parts as
            // initData. mOriginalPrice keeps the value read when the cart was built, and tv_price
            // is not recomputed here.
            for (int i = 0; i < orderList.size(); i++) {//刷新活动价
                OrderItem item = orderList.get(i);
                item.mPrice = Double.parseDouble(getPrice(item.mType, item.mPaperType, item.mBinding, item.mPage, item.mColor));
            }
            mAdapter.notifyDataSetChanged();
            Log.e("xxxx","购物车更新");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews has to run first, because it sets app, resources and every view that showFree,
        // initData and networkError touch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
        initViews();
        setListeners();
        showFree();
        // If prices are already loaded, the cart is built at once. Otherwise initPrice fetches
        // them and calls initData itself; without a network only the message line is shown and no
        // cart is built.
        if (app.havePrice){
            initData();
        } else {
            if (isNetworkAvailable(this)){
                initPrice();
            } else {
                networkError("无网络连接");
            }
        }
    }

    @Override
    protected void onResume() {
        // Page timing in the statistics SDK is paired: the start is recorded here, with the page
        // name as its key, and the end in onPause.
        super.onResume();
        //标记页面统计开始（使用页面名称做唯一标记）
        MiStatInterface.recordPageStart(this, "购物车");
    }

    @Override
    protected void onPause() {
        super.onPause();
        //标记页面统计结束
        MiStatInterface.recordPageEnd();
    }

    /**
     * 显示提示信息
     * @param s: String: 提示
     */
    private void networkError(String s) {
        // The same line also shows the empty-cart text from initData and norEditState, so each
        // call replaces whatever text was there.
        tv_network.setText(s);
        tv_network.setVisibility(View.VISIBLE);
    }

    private void initPrice() {
        // Fetches every product's price table, sending the MIMO consumer credentials as body
        // fields. The response carries Success and Data, plus Msg on failure.
        String path = MIMO.BETAURL + "XiaoMiUserInfo/AcquireProductPrice";
        RequestParams params = new RequestParams(path);
        //加key
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        //开始加载
        CustomProgress.show(CarActivity.this, getResources().getString(R.string.customprogress_text3), true, true, null);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CustomProgress.disms();
                Log.e("产品价格", s);
                try {
                    // Each Data element has a ProductId and a Price field whose value is itself a
                    // JSON object encoded as a string, so it is parsed a second time below.
                    JSONObject json = new JSONObject(s);
                    boolean isSuccess = json.getBoolean("Success");
                    if (isSuccess) {
                        JSONArray dataArray = json.getJSONArray("Data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jo = dataArray.getJSONObject(i);
                            final String id = jo.getString("ProductId");
                            String pri = jo.getString("Price");
                            JSONObject price = new JSONObject(pri);
                            // names() lists the keys of the inner price object; each key has the
                            // form that getPrice builds.
                            JSONArray keys = price.names();

                            /**
                             * 加入数据库
                             */
                            final DBManager formatDB = new DBManager(app);
                            // A fresh DBManager is opened for each product to write the bookprice
                            // cache.
                            formatDB.open();
                            ContentValues cv = new ContentValues();
                            cv.put("product_id", id);
                            // The raw Price string is stored unparsed, keyed by the product id.
                            cv.put("price",pri);
                            try {
                                // Upsert by product_id: an existing row is updated, otherwise one
                                // is inserted, so each product keeps one cached row. A database
                                // error is only logged, and the in-memory maps below are still
                                // filled.
                                Cursor cs = formatDB.find("bookprice", new String[]{"product_id"}, new String[]{"" + id}, null, null, null);
                                if (cs.getCount()>0){
                                    boolean update = formatDB.update("bookprice", new String[]{"product_id"}, new String[]{"" + id}, cv);
                                    Log.e("xxxx", "update=====" + update);
                                } else {
                                    long insertFormat = formatDB.insert("bookprice", null, cv);
                                    Log.e("xxxx", "insertFormat=====" + insertFormat);
                                }
                                cs.close();
                            } catch (Exception e){e.printStackTrace();}

                            /**
                             * 放入内存
                             */

                            HashMap<String, String> subPriceMap = new HashMap<>();
                            // Copies the inner object into a plain map. For example, Price
                            // "{\"1_3_20_6\":\"68.8\"}" gives the map {"1_3_20_6" -> "68.8"} under
                            // that product id.
                            for (int j = 0; j < keys.length(); j++) {
                                String key = keys.getString(j);
                                String value = price.getString(key);
                                subPriceMap.put(key, value);
                            }
                            // Replaces any earlier map for this product, so a second fetch
                            // overwrites the old entries instead of merging with them.
                            app.mProductPriceMap.put(id, subPriceMap);
                            // getOriginalPrice reads the original-price map; this answer's prices stand for both.
                            app.mProductOriginalPriceMap.put(id, subPriceMap);
                        }
                        // The cart is built only after all products are stored, because initData
                        // looks up each item's price in these maps.
                        initData();
                    } else {
                        networkError("价格请求失败");
                        // Msg is logged and shown as a toast, and the cart is still built below.
                        Log.e("价格请求失败", json.getString("Msg"));
                        Toast.makeText(CarActivity.this,json.getString("Msg"),Toast.LENGTH_SHORT).show();
                        // initData also runs after a failed flag, a parse error or a network
                        // error. Items whose price lookup then throws are left out by initData's
                        // per-item catch.
                        initData();
                    }
                } catch (JSONException e) {
                    networkError("价格请求失败");
                    CustomProgress.disms();
                    e.printStackTrace();
                    initData();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                networkError("价格请求失败");
                CustomProgress.disms();
                initData();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void initData() {
        sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        // getInstance returns the shared manager. It is opened here and left open for the delete
        // and quantity-saving paths.
        mDbManager = DBManager.getInstance(this);
        mDbManager.open();

        // A fresh list replaces the old one. An adapter built earlier keeps pointing at the
        // previous list until the new adapter is set below.
        orderList = new ArrayList<OrderItem>();
        Cursor cursor = null;
        try {
            // The cursor indices below follow this projection's order: 0 xml_text, 1 type, 2 name,
            // 3 page, 4 binding, 5 thumbnail, 6 cover, 7 photo_list, 8 _id, 9 allphoto_list, 10
            // papertype, 11 _workid, 12 photobooks_count. Adding or reordering a column means
            // updating the getX indices to match.
            cursor = mDbManager.findAll("shopping_cart", new String[]{"xml_text", "type", "name", "page", "binding", "thumbnail", "cover", "photo_list", "_id", "allphoto_list", "papertype", "_workid", "photobooks_count"});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(8);
                    String xmlText = cursor.getString(0);
                    String name = cursor.getString(2);
                    String thumbnail = cursor.getString(5);
                    String photoList = cursor.getString(7);
                    allphotoList = cursor.getString(9);
                    int type = cursor.getInt(1);
                    int page = cursor.getInt(3);
                    int binding = cursor.getInt(4);
                    int cover = cursor.getInt(6);
                    int paperType = cursor.getInt(10);
                    int workID = cursor.getInt(11);
                    int photoBooks_count = cursor.getInt(12);
                    Log.i(TAG, "纸张ID:" + paperType);
                    Log.i(TAG, "装订类型:" + binding);
                    OrderItem item = new OrderItem(id);
                    item.mXmlText = xmlText;
                    item.photoBooks_count = photoBooks_count;
                    item.mName = name;
                    item.mThumbnail = thumbnail;
                    item.mPhotoList = photoList;
                    // No colour column is read, so the last part of every price key built for
                    // these items is 6.
                    item.mColor = 6;
                    item.mType = type;
                    item.mPage = page;
                    item.mBinding = binding;
                    item.mCover = cover;
                    item.mPaperType = paperType;
                    item.mWorkid = workID;
                    item.mr_type = 0;
                    // Both prices are parsed from the lookup strings. A failed lookup or parse
                    // affects only this entry, and the rest of the list is still built.
                    try {
                        item.mPrice = Double.parseDouble(getPrice(item.mType, item.mPaperType, item.mBinding, item.mPage, item.mColor));
                        item.mOriginalPrice = Double.parseDouble(getOriginalPrice(item.mType, item.mPaperType, item.mBinding, item.mPage, item.mColor));
                        // The item joins the list only after both prices parse. allPhoto is filled
                        // after that, so a malformed allphoto_list keeps the item in the cart with
                        // only the paths read before the error.
                        orderList.add(item);

                        item.allPhoto = new ArrayList<>();
                        // allphoto_list holds a JSON array of photo paths. settlement and getView
                        // compare its length with mPage, and noWifiUpload sums the sizes of the
                        // files it names.
                        JSONArray jsonArray = new JSONArray(allphotoList);
                        for (int photoIndex = 0; photoIndex < jsonArray.length(); photoIndex++) {
                            item.allPhoto.add(jsonArray.getString(photoIndex));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
            // Keys 0 to size-1 mirror orderList positions, all starting false. Every later lookup
            // by position assumes this map covers the whole list.
            itemIsSelect = new HashMap<>();
            for (int i = 0; i < orderList.size(); i++) {
                itemIsSelect.put(i, false);
            }

            // An empty cart hides the bottom bar and the price, optimize and free-shipping rows.
            // It relabels the right button with the create text that setState handles by posting
            // "exit", and shows the empty-cart message.
            if (orderList.size() == 0) {
                Log.e("xxxx", "null");
                ll_bottom.setVisibility(View.GONE);
                rl_price.setVisibility(View.INVISIBLE);
                rl_optimized.setVisibility(View.INVISIBLE);
                rl_freeshipping.setVisibility(View.INVISIBLE);
                tv_right.setText(R.string.cart_tv_cjcy);
                networkError(getResources().getString(R.string.cart_tv_Nowork));
            }

            // A new adapter is set on each build; tv_price is left as it was.
            mAdapter = new InnerAdapter(orderList);
            lv_cart.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan comparing mXmlText: returns true at the first equal entry, and false for an
     * empty list.
     */
    public boolean hasAdd(ArrayList<OrderItem> orderList, OrderItem item) {
        for (int i = 0; i < orderList.size(); i++) {
            if (orderList.get(i).mXmlText.equals(item.mXmlText)) return true;
        }
        return false;
    }

    /**
     * Only the page's own controls are wired here; dialog and popup buttons get their listeners
     * when those views are created.
     */
    private void setListeners() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        btn_continue.setOnClickListener(this);
        btn_settlement.setOnClickListener(this);
        ll_allSelect.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
    }

    /**
     * Registers with EventBus first, matching the unregister in onDestroy, and then looks up the
     * page's views.
     */
    private void initViews() {
        //注册eventbus
        EventBus.getDefault().register(this);
        photoMD5 = new JSONArray();
        iv_back = findViewById(R.id.iv_back);
        tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_right = ((TextView) findViewById(R.id.tv_right));
        btn_continue = ((Button) findViewById(R.id.btn_continue));
        btn_settlement = ((Button) findViewById(R.id.btn_settlement));
        cb_selectAll = ((ImageView) findViewById(R.id.cb_selectAll));
        tv_price = ((TextView) findViewById(R.id.tv_price));
        lv_cart = ((ListView) findViewById(R.id.lv_cart));
        ll_allSelect = ((LinearLayout) findViewById(R.id.ll_allSelect));
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        ll_bottom = ((LinearLayout) findViewById(R.id.ll_bottom));

        tv_title.setText(R.string.cart_title);
        tv_right.setText(R.string.cart_tv_bj);
        tv_network = (TextView) findViewById(R.id.tv_network);
        tv_right.setVisibility(View.VISIBLE);

        app = (MyApplication) getApplication();
        resources = getResources();
        rl_optimized = (RelativeLayout) findViewById(R.id.rl_optimized);
        ifoptimized = (CheckBox) findViewById(R.id.ifoptimized);
        rl_freeshipping = (RelativeLayout) findViewById(R.id.rl_freeshipping);
        tv_freeshipping = (TextView) findViewById(R.id.tv_freeshipping);
        // resources has to be set before this call, because freeshipping builds its text from it.
        freeshipping(1);
        //活动
        rl_freeshippingactivity = (RelativeLayout) findViewById(R.id.rl_freeshippingactivity);
        tv_freeshippingcontent = (TextView) findViewById(R.id.tv_freeshippingcontent);
        rl_freeshippingimg = (RelativeLayout) findViewById(R.id.rl_freeshippingimg);
        img_freeshippingbg = (ImageView) findViewById(R.id.img_freeshippingbg);
        tv_freeshippingtext = (TextView) findViewById(R.id.tv_freeshippingtext);
    }

    @Override
    public void onClick(View v) {
        //统计参数
        HashMap<String, String> params = new HashMap<>();
        // application comes from the base activity; each counted click sends the user's openid
        // with the event.
        params.put("UserOpenid", application.UserOpenid);
        switch (v.getId()) {
            case R.id.iv_back:
                // In edit mode, back leaves edit mode instead of closing the page, the same rule
                // onKeyDown applies to the hardware key.
                if (state == 1) {
                    state = 0;
                    norEditState();
                } else {
                    finish();
                }
                break;
            case R.id.btn_settlement:
                //统计-结算按钮的点击次数
                MiStatInterface.recordCountEvent("ShoppingCart", "Settlement_Click", params);

                // Two counters are recorded under different event names: one with the openid
                // parameters and one without.
                MiStatInterface.recordCountEvent("ShoppingCart", "Click_Settlement");

                settlement();
                break;
            case R.id.btn_delete:
                delete();
                break;
            case R.id.tv_right:
                setState();
                break;
            case R.id.ll_allSelect:
                isAllSelect();
                break;
            case R.id.btn_continue:
                //统计-继续创作按钮的点击次数
                MiStatInterface.recordCountEvent("ShoppingCart", "Continue_Click", params);
                // "exit" is posted to the other EventBus subscribers before this page finishes.
                EventBus.getDefault().post("exit");
                finish();
                break;
            /**
             * dialog监听
             */
            case R.id.tv_dialogCancel:
                // These ids belong to the upload progress dialog, whose buttons upLoadProgress
                // points at this listener; both close the dialog and unbind the service. The
                // blank-page popup reuses the tv_dialogCancel id but sets its own listener, so its
                // clicks do not reach here.
                cancelUpLoadPhoto();
                break;
            case R.id.tv_left:
                cancelUpLoadPhoto();
                break;
            // The action follows dialog_state as set by MyBroadcast. With 0 it sets
            // UpLoadService.no_wlan_upload and calls service.upLoadPhoto(); with any other value
            // it opens the system settings screen.
            case R.id.tv_dialog_right:
                //切换网络 or 设置
                if (dialog_state == 0) {
                    //继续使用流量
                    UpLoadService.no_wlan_upload = true;
                    service.upLoadPhoto();
                } else {
                    Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(i);
                }
                break;
            // From the noWifiUpload popup: closes it and opens the system Wi-Fi picker.
            case R.id.tv_continue:
                mPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");//跳转到系统的WIFI设置界面
                startActivity(intent);
                break;
            case R.id.tv_create:
                // Also from the noWifiUpload popup. It sets UpLoadService.no_wlan_upload and then
                // binds; the upload itself starts through MyConn once the service connects.
                if (isNetworkAvailable(this)) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    UpLoadService.no_wlan_upload = true;
                    //绑定service
                    bind();
                } else {
                    Toast.makeText(CarActivity.this, getResources().getString(R.string.toast_text11), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 停止计时
     */
    private void setStopCount() {
        // Resets the count and removes the pending tick, ending the chain that TimerRunnable keeps
        // re-posting.
        uploadphototime = 0;
        mHandler.removeCallbacks(TimerRunnable);
    }

    /**
     * 定时器
     */
    private void countTimer() {
        // Schedules the next tick. It is called from inside TimerRunnable, so each tick queues the
        // one after it.
        mHandler.postDelayed(TimerRunnable, 1000);
    }

    /**
     * 开始上传计时
     */
    private void startTimer() {
        // Resets the counter to zero and posts the first tick one second ahead.
        uploadphototime = 0;
        mHandler.postDelayed(TimerRunnable, 1000);
    }

    /**
     * 结算
     * 判断选中的所有商品是否有需要调整的照片数量
     */
    private void settlement() {

        // The timer starts before the selection and blank-page checks, so time spent in the
        // warning popup counts toward the reported upload time.
        startTimer();

        int i;
        for (i = 0; i < orderList.size(); i++) {
            if (itemIsSelect.get(i)) {
                OrderItem orderItem = orderList.get(i);
                // The optimize checkbox is copied into each selected item as 1 or 0; getOrderInfos
                // later sends it as IsOptimize.
                if (ifoptimized.isChecked()){
                    orderItem.mIsOptimize = 1;
                } else {
                    orderItem.mIsOptimize = 0;
                }
                // The check treats mPage + 1 photos as a full book. For example, mPage 20 with 20
                // photos gives 21 > 20 and opens the warning, while 21 photos passes. The first
                // selected item that fails stops the loop, so later items keep their previous
                // mIsOptimize.
                if (orderItem.mPage + 1 > orderItem.allPhoto.size()) {
                    //有空页

                    View view = LayoutInflater.from(CarActivity.this).inflate(R.layout.dialog_layout, null);
                    popwindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                    popwindow.setTouchable(true);
                    popwindow.setOutsideTouchable(true);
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
                    popwindow.showAtLocation((View) view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

                    TextView tv_dialogTitle = (TextView) view.findViewById(R.id.tv_dialogTitle);
                    TextView tv_dialogMessage = (TextView) view.findViewById(R.id.tv_dialogMessage);
                    TextView tv_dialogCancel = (TextView) view.findViewById(R.id.tv_dialogCancel);
                    TextView tv_dialogDetermine = (TextView) view.findViewById(R.id.tv_dialogDetermine);

                    tv_dialogTitle.setText(R.string.orderdetails_text1);
                    tv_dialogMessage.setText(R.string.cart_tv_dialogMessage1);
                    tv_dialogCancel.setText(R.string.cart_tv_dialogMessage2);
                    tv_dialogDetermine.setText(R.string.cart_tv_dialogMessage3);

                    // Checkout despite blank pages: collects the items the same way as the normal
                    // path below, then uploads.
                    tv_dialogCancel.setOnClickListener(new OnClickListener() {//继续结算
                        @Override
                        public void onClick(View v) {
                            popwindow.dismiss();
                            settlementIntent = new Intent(CarActivity.this, SettlementActivity.class);
                            //判断全选按钮是否被选中
                            if (cb_selectAll.getTag().toString().equals("1")) {
                                //是全选,将所有数据传入
                                MyApplication.getApp().orderItems = orderList;
                                settlementIntent.putExtra("price", tv_price.getText().toString().trim());

                            } else {
                                //非全选,将选中的商品传入
                                ArrayList<OrderItem> list = new ArrayList<>();
                                for (int i = 0; i < orderList.size(); i++) {
                                    if (itemIsSelect.get(i) == true) {
                                        list.add(orderList.get(i));
                                    }
                                }
                                MyApplication.getApp().orderItems = list;
                            }
                            // This putExtra reuses the "price" key, so it replaces the value set
                            // in the select-all branch; for example, "206.4元" is sent as "206.4".
                            settlementIntent.putExtra("price", tv_price.getText().toString().replace("元","").trim());
                            //上传照片
                            uploadPhoto();
                        }
                    });
                    tv_dialogDetermine.setOnClickListener(new OnClickListener() {//调整相册
                        @Override
                        public void onClick(View v) {
                            //只有一个相册有空白页需要调整,跳转到相册列表界面
                            int sum = 0;
                            int mWorkid = 0;
                            // Counts the selected items that fail the same photo check and
                            // remembers the workid of the last one found.
                            for (int i = 0; i < orderList.size(); i++) {
                                if (itemIsSelect.get(i)) {
                                    OrderItem orderItem = orderList.get(i);
                                    if (orderItem.mPage + 1 > orderItem.allPhoto.size()) {
                                        sum++;
                                        mWorkid = orderItem.mWorkid;
                                    }
                                }
                            }

                            // Only when exactly one book fails does the button open that book's
                            // list and close the cart; with two or more it just closes the popup.
                            if (sum == 1) {
                                //统计-调整相册按钮的点击次数
                                HashMap<String, String> params = new HashMap<>();
                                params.put("UserOpenid", application.UserOpenid);
                                MiStatInterface.recordCountEvent("ShoppingCart", "Adjustalbum_Click", params);

                                Intent intent = new Intent(CarActivity.this, PhotoBooksListActivity.class);
                                intent.putExtra("activity", "CarActivity");
                                intent.putExtra("id", mWorkid);
                                startActivity(intent);
                                finish();
                            } else {
                                popwindow.dismiss();
                            }

                        }
                    });

                    return;
                }

            }
        }

        if (orderList != null && orderList.size() > 0) {
            // Stops at the first selected position. If the scan reaches the last position with
            // nothing selected, it shows toast_text12 and returns.
            for (int k = 0; k < orderList.size(); k++) {
                if (itemIsSelect.get(k)) {
                    break;
                }
                if (k == orderList.size() - 1 && !itemIsSelect.get(k)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_text12), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reached only when no selected item failed the photo check. The intent waits in
            // settlementIntent until the upload finishes.
            settlementIntent = new Intent(CarActivity.this, SettlementActivity.class);
            //判断全选按钮是否被选中
            if (cb_selectAll.getTag().toString().equals("1")) {
                //是全选,将所有数据传入
                MyApplication.getApp().orderItems = orderList;
                settlementIntent.putExtra("price", tv_price.getText().toString().trim());

            } else {
                //非全选,将选中的商品传入
                ArrayList<OrderItem> list = new ArrayList<>();
                for (i = 0; i < orderList.size(); i++) {
                    if (itemIsSelect.get(i) == true) {
                        list.add(orderList.get(i));
                    }
                }
                MyApplication.getApp().orderItems = list;
            }
            // As in the popup path, this second "price" extra replaces the first, so the number is
            // sent without the unit.
            settlementIntent.putExtra("price", tv_price.getText().toString().replace("元","").trim())
            ;
            //上传照片
            uploadPhoto();
        } else {
            Toast.makeText(this, getResources().getString(R.string.toast_text13), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 删除
     */
    private void delete() {
        // Same scan as in settlement: with no position selected it returns after toast_text9, and
        // an empty cart shows toast_text14.
        if (orderList.size() > 0) {
            for (int k = 0; k < orderList.size(); k++) {
                if (itemIsSelect.get(k)) break;
                if (k == orderList.size() - 1 && !itemIsSelect.get(k)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_text9), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            isDelete();
        } else {
            Toast.makeText(this, getResources().getString(R.string.toast_text14), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        // "carSumAdd" is posted before the unregister below.
        EventBus.getDefault().post("carSumAdd");

        if (broadcast != null) {
            unregisterReceiver(broadcast);
            broadcast.clearAbortBroadcast();
        }

        // Unbinds only when both a connection and a service exist, and clears the service's
        // isContinueUpload flag before dropping the reference.
        if (conn != null && service != null) {
            //解绑service
            unbindService(conn);
            conn = null;
            service.isContinueUpload = false;
            service = null;
        }
        EventBus.getDefault().unregister(this);
        // Removes any pending timer tick so the runnable does not run after the page is destroyed.
        mHandler.removeCallbacks(TimerRunnable);
        //清空适配器
        mAdapter = null;
        super.onDestroy();
    }

    public void isDelete() {
        // Confirmation popup for deleting the selected items; the actual removal runs only from
        // its confirm button.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        Deletedialog = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        Deletedialog.setTouchable(true);
        Deletedialog.setOutsideTouchable(true);
        Deletedialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
        Deletedialog.showAtLocation((View) view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

        TextView tv_dialogTitle = (TextView) view.findViewById(R.id.tv_dialogTitle);
        TextView tv_dialogMessage = (TextView) view.findViewById(R.id.tv_dialogMessage);
        TextView tv_dialogCancel = (TextView) view.findViewById(R.id.tv_dialogCancel);
        TextView tv_dialogDetermine = (TextView) view.findViewById(R.id.tv_dialogDetermine);

        tv_dialogTitle.setText(R.string.cart_tv_dialogTitle);
        tv_dialogMessage.setText(R.string.cart_tv_dialogMessage);

        tv_dialogCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Deletedialog.dismiss();
            }
        });
        tv_dialogDetermine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断全选状态
                if (cb_selectAll.getTag().toString().equals("1")) {
                    //全选状态
                    deleteAll();
                } else {
                    //非全选状态
                    List<Integer> deletes = new ArrayList<Integer>();
                    //记录选中的条目
                    for (int i = 0; i < orderList.size(); i++) {
                        // Collects selected positions in ascending order; the DB manager is
                        // reopened once for each selected item.
                        if (itemIsSelect.get(i)) {
                            deletes.add(i);
                            mDbManager.open();
                        }
                    }
                    //倒序删除
                    for (int i = deletes.size() - 1; i >= 0; i--) {
                        try {
                            // Removal runs from the highest position down so the lower positions
                            // still point at the right items. With positions [1,3], item 3 goes
                            // first; removing 1 first would shift item 3 to position 2. Each row
                            // is deleted from shopping_cart by its _id before it leaves the list.
                            mDbManager.delete("shopping_cart", "_id", orderList.get(deletes.get(i)).mId);
                            orderList.remove(orderList.get(deletes.get(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // After either branch, the map is rebuilt all false for the remaining positions
                // and the total is reset to 0.0元, since positions have changed.
                mDbManager.close();
                itemIsSelect.clear();
                for (int i = 0; i < orderList.size(); i++) {
                    itemIsSelect.put(i, false);
                }
                tv_price.setText("0.0元");
                freeshipping(1);

                // With nothing left, edit mode ends and norEditState shows the empty-cart layout.
                if (orderList.size() == 0) {
                    rl_price.setVisibility(View.INVISIBLE);
                    rl_optimized.setVisibility(View.INVISIBLE);
                    rl_freeshipping.setVisibility(View.INVISIBLE);
                    state = 0;
                    norEditState();
                }
                mAdapter.notifyDataSetChanged();

                Deletedialog.dismiss();
            }
        });

    }

    /**
     * 删除全部
     */
    private void deleteAll() {
        try {
            // Clears the list, the map and the whole shopping_cart table, then resets the
            // select-all icon and tag. The caller rebuilds the map afterwards.
            itemIsSelect.clear();
            orderList.clear();
            mDbManager.open();
            mDbManager.deleteAll("shopping_cart");
            cb_selectAll.setImageResource(R.drawable.nor_quanxuan);
            cb_selectAll.setTag("0");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置编辑状态
     */
    private void setState() {
        // state flips between 0 and 1. What follows depends on the right button's current label:
        // the edit label enters edit mode, the done label leaves it, and the create label posts
        // "exit" and finishes.
        state++;
        state %= 2;
        //点击编辑
        if (tv_right.getText().toString().equals(getResources().getString(R.string.cart_tv_bj))) {

            //统计-编辑按钮的点击次数
            HashMap<String, String> params = new HashMap<>();
            params.put("UserOpenid", application.UserOpenid);
            MiStatInterface.recordCountEvent("ShoppingCart", "Edit_Click", params);

            editState();
            //点击完成
        } else if (tv_right.getText().toString().equals(getResources().getString(R.string.cart_tv_wc))) {
            norEditState();
        } else if (tv_right.getText().toString().equals(getResources().getString(R.string.cart_tv_cjcy))) {
            EventBus.getDefault().post("exit");
            finish();
        }
    }

    /**
     * 普通状态
     */
    private void norEditState() {
        // Normal mode restores the bars, clears every selection and the total, and writes
        // quantities to the database, because the quantity buttons change only the items in
        // memory.
        tv_right.setText(R.string.cart_tv_bj);
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.VISIBLE);
        rl_optimized.setVisibility(View.VISIBLE);
        btn_delete.setVisibility(View.INVISIBLE);
        cb_selectAll.setImageResource(R.drawable.nor_quanxuan);
        cb_selectAll.setTag("0");
        tv_price.setText("0.0元");
        freeshipping(1);
        for (int i = 0; i < orderList.size(); i++) {
            itemIsSelect.put(i, false);
        }
        updateSQL();
        if (mAdapter != null) {
            // The empty check runs only when an adapter exists, that is, after initData has run at
            // least once.
            if (orderList.size() == 0) {
                Log.e("xxxx", "null");
                ll_bottom.setVisibility(View.GONE);
                rl_price.setVisibility(View.INVISIBLE);
                rl_optimized.setVisibility(View.INVISIBLE);
                rl_freeshipping.setVisibility(View.INVISIBLE);
                tv_right.setText(R.string.cart_tv_cjcy);
                networkError(getResources().getString(R.string.cart_tv_Nowork));
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新数据库
     */
    private void updateSQL() {
        // Writes each item's photobooks_count back to shopping_cart, matching rows by _workid. A
        // null or empty list writes nothing.
        if (orderList != null && orderList.size() > 0) {
            mDbManager.open();
            for (int i = 0; i < orderList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("photobooks_count", String.valueOf(orderList.get(i).photoBooks_count));
                mDbManager.update("shopping_cart", new String[]{"_workid"}, new String[]{String.valueOf(orderList.get(i).mWorkid)}, values);
            }
        }
    }

    /**
     * 编辑状态
     */
    private void editState() {
        // Edit mode hides checkout and optimize and shows delete. Selection and total are cleared
        // on entry; quantities changed in this mode are saved when norEditState runs.
        tv_right.setText(R.string.cart_tv_wc);
        ll_bottom.setVisibility(View.GONE);
        btn_delete.setVisibility(View.VISIBLE);
        rl_optimized.setVisibility(View.GONE);
        cb_selectAll.setImageResource(R.drawable.nor_quanxuan);
        cb_selectAll.setTag("0");
        tv_price.setText("0.0元");
        freeshipping(1);
        for (int i = 0; i < orderList.size(); i++) {
            itemIsSelect.put(i, false);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, back only leaves edit mode and returns without calling super. Otherwise
        // the page finishes and the key is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (state == 1) {
                state = 0;
                norEditState();
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 全选按钮
     */
    public void isAllSelect() {
        // Selects everything only from the unselected state with a non-empty list. In every other
        // case, including an empty list, it clears the selection.
        if (cb_selectAll.getTag().toString().equals("0") && orderList != null && orderList.size() > 0) {
            cb_selectAll.setImageResource(R.drawable.down_gouxuan);
            cb_selectAll.setTag("1");
            double all_price = 0;
            // Amounts go through BigDecimal built from strings so that decimal prices add exactly:
            // new BigDecimal("68.8") is exactly 68.8, whereas building from the double would carry
            // its binary expansion.
            BigDecimal bdallPrice = new BigDecimal("" + all_price);
            for (int i = 0; i < orderList.size(); i++) {
                BigDecimal bdcount = new BigDecimal("" + orderList.get(i).photoBooks_count);
                BigDecimal bdprice = new BigDecimal("" + orderList.get(i).mPrice);
                // Sum of count × price: 2 × 68.8 plus 1 × 98 gives 137.6 + 98 = 235.6, which is
                // over 200 and switches the free-shipping text to type 2.
                bdallPrice = bdcount.multiply(bdprice).add(bdallPrice);
                itemIsSelect.put(i, true);
            }
            mAdapter.notifyDataSetChanged();
            all_price = bdallPrice.doubleValue();
            tv_price.setText(all_price + "元");
            //包邮状况
            if (all_price > 200) {//满200包邮
                freeshipping(2);
            } else {
                freeshipping(1);
            }

        } else {
            cb_selectAll.setImageResource(R.drawable.nor_quanxuan);
            cb_selectAll.setTag("0");
            tv_price.setText("0.0元");
            freeshipping(1);
            for (int i = 0; i < orderList.size(); i++) {
                if (itemIsSelect != null) {
                    itemIsSelect.put(i, false);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Builds one row per cart item. It shares orderList, itemIsSelect, state and tv_price with the
     * activity, and keeps the total by adding to and subtracting from tv_price's text.
     */
    class InnerAdapter extends BaseAdapter {
        private List<OrderItem> data;
        private LayoutInflater inflater;

        public void setData(ArrayList<OrderItem> data) {
            this.data = data;
        }

        public InnerAdapter(List<OrderItem> data) {
            this.data = data;
            inflater = LayoutInflater.from(CarActivity.this);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view and holder are inflated on every call and convertView is not reused, so
            // each row's listeners capture their own holder and position.
            final OrderItem item = data.get(position);
            final ViewHolder viewHolder = new ViewHolder();
            //横
            if (item.mType == 1000 || item.mType == 3600 || item.mType == 3601) {
                // Types 1000, 3600 and 3601 use the horizontal row layout; all other types use the
                // vertical one.
                convertView = inflater.inflate(R.layout.cart_item_layout, null);
            } else {//竖
                convertView = inflater.inflate(R.layout.cart_item_layout_vertical, null);
            }
            init(convertView, viewHolder);
            convertView.setTag(viewHolder);

            // Per-type promotion settings are read from the "ActivityConfiguration" preferences,
            // with the type number appended to each key.
            SharedPreferences ActivityConfiguration = getSharedPreferences("ActivityConfiguration", Context.MODE_PRIVATE);

            /**
             * 类型1000的活动
             */
            if (item.mType == 1000) {
                String shoppingCartactivityText1000 = ActivityConfiguration.getString("shoppingCartactivityText1000", "");
                float shoppingCartactivityTextsize1000 = ActivityConfiguration.getFloat("shoppingCartactivityTextsize1000", 0);
                String shoppingCartactivityTextcolor1000 = ActivityConfiguration.getString("shoppingCartactivityTextcolor1000", "");
                String shoppingCartactivityPhoto1000 = ActivityConfiguration.getString("shoppingCartactivityPhoto1000", "");
                float shoppingCartactivityPhoto1000width = ActivityConfiguration.getFloat("shoppingCartactivityPhoto1000width", 0);
                float shoppingCartactivityPhoto1000height = ActivityConfiguration.getFloat("shoppingCartactivityPhoto1000height", 0);
                String shoppingCartactivityTime = ActivityConfiguration.getString("shoppingCartactivityTime", "");
                // The promotion shows only when both the type's text and the shared
                // shoppingCartactivityTime are non-empty. Its colour string must then be one that
                // Color.parseColor accepts, such as "#ff0000".
                if (ActivityConfiguration != null && !shoppingCartactivityText1000.equals("") && !shoppingCartactivityTime.equals("")) {
                    viewHolder.tv_shoppingcarttext.setText(shoppingCartactivityText1000);
                    viewHolder.tv_shoppingcarttext.setTextSize(TypedValue.COMPLEX_UNIT_SP, shoppingCartactivityTextsize1000);
                    viewHolder.tv_shoppingcarttext.setTextColor(Color.parseColor(shoppingCartactivityTextcolor1000));
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.shoppingCartactivity_bg.getLayoutParams(); //取活动图片当前的布局参数
                    // Sizes are stored in dp and converted to pixels; for example, 60 dp at a
                    // density of 3.0 becomes 180 px.
                    linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shoppingCartactivityPhoto1000height, getResources().getDisplayMetrics());
                    linearParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shoppingCartactivityPhoto1000width, getResources().getDisplayMetrics());
                    viewHolder.shoppingCartactivity_bg.setLayoutParams(linearParams); //使设置好的布局参数应用到活动图片
                    Glide.with(CarActivity.this).load(shoppingCartactivityPhoto1000).into(viewHolder.shoppingCartactivity_bg);
                    viewHolder.rl_shoppingCartactivity.setVisibility(View.VISIBLE);
                }
            }
            /**
             * 类型1100的活动
             */
            else if (item.mType == 1100) {
                // Same steps as type 1000, using the 1100 keys.
                String shoppingCartactivityText1100 = ActivityConfiguration.getString("shoppingCartactivityText1100", "");
                float shoppingCartactivityTextsize1100 = ActivityConfiguration.getFloat("shoppingCartactivityTextsize1100", 0);
                String shoppingCartactivityTextcolor1100 = ActivityConfiguration.getString("shoppingCartactivityTextcolor1100", "");
                String shoppingCartactivityPhoto1100 = ActivityConfiguration.getString("shoppingCartactivityPhoto1100", "");
                float shoppingCartactivityPhoto1100width = ActivityConfiguration.getFloat("shoppingCartactivityPhoto1100width", 0);
                float shoppingCartactivityPhoto1100height = ActivityConfiguration.getFloat("shoppingCartactivityPhoto1100height", 0);
                String shoppingCartactivityTime = ActivityConfiguration.getString("shoppingCartactivityTime", "");
                if (ActivityConfiguration != null && !shoppingCartactivityText1100.equals("") && !shoppingCartactivityTime.equals("")) {
                    viewHolder.tv_shoppingcarttext.setText(shoppingCartactivityText1100);
                    viewHolder.tv_shoppingcarttext.setTextSize(TypedValue.COMPLEX_UNIT_SP, shoppingCartactivityTextsize1100);
                    viewHolder.tv_shoppingcarttext.setTextColor(Color.parseColor(shoppingCartactivityTextcolor1100));
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.shoppingCartactivity_bg.getLayoutParams(); //取活动图片当前的布局参数
                    linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shoppingCartactivityPhoto1100height, getResources().getDisplayMetrics());
                    linearParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shoppingCartactivityPhoto1100width, getResources().getDisplayMetrics());
                    viewHolder.shoppingCartactivity_bg.setLayoutParams(linearParams); //使设置好的布局参数应用到活动图片
                    Glide.with(CarActivity.this).load(shoppingCartactivityPhoto1100).into(viewHolder.shoppingCartactivity_bg);
                    viewHolder.rl_shoppingCartactivity.setVisibility(View.VISIBLE);
                }
            }
            /**
             * 类型3600的活动
             */
            else if (item.mType == 3600) {
                // Same steps as type 1000, using the 3600 keys.
                String shoppingCartactivityText3600 = ActivityConfiguration.getString("shoppingCartactivityText3600", "");
                float shoppingCartactivityTextsize3600 = ActivityConfiguration.getFloat("shoppingCartactivityTextsize3600", 0);
                String shoppingCartactivityTextcolor3600 = ActivityConfiguration.getString("shoppingCartactivityTextcolor3600", "");
                String shoppingCartactivityPhoto3600 = ActivityConfiguration.getString("shoppingCartactivityPhoto3600", "");
                float shoppingCartactivityPhoto3600width = ActivityConfiguration.getFloat("shoppingCartactivityPhoto3600width", 0);
                float shoppingCartactivityPhoto3600height = ActivityConfiguration.getFloat("shoppingCartactivityPhoto3600height", 0);
                String shoppingCartactivityTime = ActivityConfiguration.getString("shoppingCartactivityTime", "");
                if (ActivityConfiguration != null && !shoppingCartactivityText3600.equals("") && !shoppingCartactivityTime.equals("")) {
                    viewHolder.tv_shoppingcarttext.setText(shoppingCartactivityText3600);
                    viewHolder.tv_shoppingcarttext.setTextSize(TypedValue.COMPLEX_UNIT_SP, shoppingCartactivityTextsize3600);
                    viewHolder.tv_shoppingcarttext.setTextColor(Color.parseColor(shoppingCartactivityTextcolor3600));
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.shoppingCartactivity_bg.getLayoutParams(); //取活动图片当前的布局参数
                    linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shoppingCartactivityPhoto3600height, getResources().getDisplayMetrics());
                    linearParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shoppingCartactivityPhoto3600width, getResources().getDisplayMetrics());
                    viewHolder.shoppingCartactivity_bg.setLayoutParams(linearParams); //使设置好的布局参数应用到活动图片
                    Glide.with(CarActivity.this).load(shoppingCartactivityPhoto3600).into(viewHolder.shoppingCartactivity_bg);
                    viewHolder.rl_shoppingCartactivity.setVisibility(View.VISIBLE);
                }
            }
            /**
             * 类型3601的活动
             */
            else if (item.mType == 3601) {
                // Same steps as type 1000, using the 3601 keys.
                String shoppingCartactivityText3601 = ActivityConfiguration.getString("shoppingCartactivityText3601", "");
                float shoppingCartactivityTextsize3601 = ActivityConfiguration.getFloat("shoppingCartactivityTextsize3601", 0);
                String shoppingCartactivityTextcolor3601 = ActivityConfiguration.getString("shoppingCartactivityTextcolor3601", "");
                String shoppingCartactivityPhoto3601 = ActivityConfiguration.getString("shoppingCartactivityPhoto3601", "");
                float shoppingCartactivityPhoto3601width = ActivityConfiguration.getFloat("shoppingCartactivityPhoto3601width", 0);
                float shoppingCartactivityPhoto3601height = ActivityConfiguration.getFloat("shoppingCartactivityPhoto3601height", 0);
                String shoppingCartactivityTime = ActivityConfiguration.getString("shoppingCartactivityTime", "");
                if (ActivityConfiguration != null && !shoppingCartactivityText3601.equals("") && !shoppingCartactivityTime.equals("")) {
                    viewHolder.tv_shoppingcarttext.setText(shoppingCartactivityText3601);
                    viewHolder.tv_shoppingcarttext.setTextSize(TypedValue.COMPLEX_UNIT_SP, shoppingCartactivityTextsize3601);
                    viewHolder.tv_shoppingcarttext.setTextColor(Color.parseColor(shoppingCartactivityTextcolor3601));
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.shoppingCartactivity_bg.getLayoutParams(); //取活动图片当前的布局参数
                    linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shoppingCartactivityPhoto3601height, getResources().getDisplayMetrics());
                    linearParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shoppingCartactivityPhoto3601width, getResources().getDisplayMetrics());
                    viewHolder.shoppingCartactivity_bg.setLayoutParams(linearParams); //使设置好的布局参数应用到活动图片
                    Glide.with(CarActivity.this).load(shoppingCartactivityPhoto3601).into(viewHolder.shoppingCartactivity_bg);
                    viewHolder.rl_shoppingCartactivity.setVisibility(View.VISIBLE);
                }
            }

            /**
             * 原价显示
             */
            if (item.mPrice==item.mOriginalPrice){
                // The struck-through original price appears only when it differs from the current
                // unit price.
                viewHolder.tv_originalprice.setVisibility(View.GONE);
            } else {
                viewHolder.tv_originalprice.setVisibility(View.VISIBLE);
                viewHolder.tv_originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中间横线
                viewHolder.tv_originalprice.getPaint().setAntiAlias(true);//去锯齿
            }

            viewHolder.tv_page.setText(item.mPage + getResources().getString(R.string.orderdetails_text23));//成品页数
            // getBooksSize returns an empty label for types it does not list.
            viewHolder.tv_size.setText("尺寸" + getBooksSize(item.mType));//成品尺寸
            Glide.with(CarActivity.this).load(item.mThumbnail).into(viewHolder.iv_firstPhoto);//封面图
            viewHolder.tv_PhotosName.setText(item.mName);//成品名称
            // The quantity comes from orderList by position. tv_count's text is later parsed back
            // as the count by the selection and quantity handlers.
            viewHolder.tv_count.setText(orderList.get(position).photoBooks_count + "");//成品数量
            //判断编辑状态
            if (state == 1) {
                //调整相册,预览隐藏
                viewHolder.btn_adjustPhoto.setVisibility(View.INVISIBLE);
                // In edit mode the quantity controls replace the adjust and preview buttons; the
                // blank-page hint is updated only outside edit mode.
                viewHolder.rl_adjustment.setVisibility(View.VISIBLE);
                //编辑时隐藏预览按钮
                viewHolder.btn_preview.setVisibility(View.INVISIBLE);
                //设置数量,可操作
                viewHolder.tv_dispaly_count.setVisibility(View.INVISIBLE);

            } else {
                //不是编辑状态,显示调整相册,隐藏调整数量
                viewHolder.btn_adjustPhoto.setVisibility(View.VISIBLE);
                viewHolder.rl_adjustment.setVisibility(View.INVISIBLE);

                //在不是编辑时,显示预览按钮
                viewHolder.btn_preview.setVisibility(View.VISIBLE);
                //设置数量不可操作
                viewHolder.tv_dispaly_count.setVisibility(View.VISIBLE);

                // Same photo check as settlement: with mPage 20, 20 photos shows the hint and 21
                // photos hides it.
                if (item.mPage + 1 > item.allPhoto.size()) {
                    //有空页
                    viewHolder.ll_ifhaveblankpage.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.ll_ifhaveblankpage.setVisibility(View.GONE);
                }
            }
            // The read-only quantity shown outside edit mode, for example "x3".
            viewHolder.tv_dispaly_count.setText("x" + orderList.get(position).photoBooks_count);//成品x数量

            //计算价格
            BigDecimal bdprice = new BigDecimal(item.mPrice + "");
            // Row total is count × unit price: 3 × 68.8 gives 206.4, shown as "206.4元".
            BigDecimal bdcount = new BigDecimal(orderList.get(position).photoBooks_count + "");
            viewHolder.tv_photoBooksPrice.setText((bdcount.multiply(bdprice).doubleValue()) + "元");//成品总价
            //计算原价
            BigDecimal bdoriginalprice = new BigDecimal(item.mOriginalPrice + "");
            BigDecimal bdoriginalcount = new BigDecimal(orderList.get(position).photoBooks_count + "");
            // The original row total uses the same count; for example, 3 × 88 gives 264.0, shown
            // next to 206.4.
            viewHolder.tv_originalprice.setText((bdoriginalcount.multiply(bdoriginalprice).doubleValue()) + "元");//成品原价

            //礼物盒子
            if (item.gift) {
                // initData does not set gift; the gift box appears only for items where it is
                // true.
                viewHolder.rl_gift.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rl_gift.setVisibility(View.GONE);
            }

            //预览书
            viewHolder.btn_preview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    //统计-预览照片书按钮的点击次数
                    HashMap<String, String> params = new HashMap<>();
                    params.put("UserOpenid", application.UserOpenid);
                    MiStatInterface.recordCountEvent("ShoppingCart", "PhotoBookPreview_Click", params);

                    // Opens the preview for this book's workid and closes the cart.
                    Intent intent = new Intent(CarActivity.this, PhotoBookPreviewActivity.class);
                    intent.putExtra("id", orderList.get(position).mWorkid);
                    intent.putExtra("Activity", "CarActivitity");
                    startActivity(intent);
                    finish();

                }
            });

            // The checkbox mirrors itemIsSelect, so a rebuilt row keeps the selection made
            // earlier.
            viewHolder.cb_select.setChecked(itemIsSelect.get(position));

            //点击条目切换选中状态
            viewHolder.rl_photoBooks.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row body and the checkbox strip read the checkbox before toggling it.
                    // Unchecked means select the row and add count × price to the total.
                    int count = Integer.parseInt(viewHolder.tv_count.getText().toString().trim());
                    if (!viewHolder.cb_select.isChecked()) {
                        //不选中时 选中此条数据价格
                        viewHolder.cb_select.setChecked(true);
                        itemIsSelect.put(position, true);
                        TotalIncrease(count, item.mPrice);
                        //判断全选按钮是否要选中
                        for (int i = 0; i < orderList.size(); i++) {
                            // Select-all is set only when the scan reaches the last position with
                            // every entry selected; the first unselected entry ends the scan.
                            if (!itemIsSelect.get(i)) {//有一个条目不是选中的,全选按钮不勾
                                break;
                            }
                            if (i == orderList.size() - 1 && itemIsSelect.get(orderList.size() - 1)) {
                                cb_selectAll.setImageResource(R.drawable.down_gouxuan);
                                cb_selectAll.setTag("1");
                            }
                        }
                    } else {
                        //选中时 不选中此条数据价格
                        viewHolder.cb_select.setChecked(false);
                        itemIsSelect.put(position, false);
                        // Deselecting subtracts the same count × price and clears select-all if it
                        // was set.
                        TotalReduce(count, item.mPrice);
                        if (cb_selectAll.getTag().toString().equals("1")) {
                            cb_selectAll.setImageResource(R.drawable.nor_quanxuan);
                            cb_selectAll.setTag("0");
                        }
                    }
                }
            });

            //长条切换CheckBox状态
            viewHolder.rl_cb_select.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.parseInt(viewHolder.tv_count.getText().toString().trim());
                    if (viewHolder.cb_select.isChecked()) {
                        //选中时 取消选中此条数据价格
                        viewHolder.cb_select.setChecked(false);
                        itemIsSelect.put(position, false);
                        TotalReduce(count, item.mPrice);
                        if (cb_selectAll.getTag().toString().equals("1")) {
                            cb_selectAll.setImageResource(R.drawable.nor_quanxuan);
                            cb_selectAll.setTag("0");
                        }
                    } else {
                        //不选中时 选中此条数据价格
                        viewHolder.cb_select.setChecked(true);
                        itemIsSelect.put(position, true);
                        TotalIncrease(count, item.mPrice);
                        //判断全选按钮是否要选中
                        for (int i = 0; i < orderList.size(); i++) {
                            if (!itemIsSelect.get(i)) {//有一个条目不是选中的,全选按钮不勾
                                break;
                            }
                            if (i == orderList.size() - 1 && itemIsSelect.get(orderList.size() - 1)) {
                                cb_selectAll.setImageResource(R.drawable.down_gouxuan);
                                cb_selectAll.setTag("1");
                            }
                        }
                    }
                }


            });

            //短条切换CheckBox状态
            viewHolder.cb_select.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox has already toggled itself when its click listener runs, so
                    // isChecked() here gives the new state. That is why these branches are the
                    // reverse of the two handlers above while doing the same bookkeeping.
                    int count = Integer.parseInt(viewHolder.tv_count.getText().toString().trim());
                    if (viewHolder.cb_select.isChecked()) {
                        //不选中时 选中此条数据价格
                        viewHolder.cb_select.setChecked(true);
                        itemIsSelect.put(position, true);
                        TotalIncrease(count, item.mPrice);
                        //判断全选按钮是否要选中
                        for (int i = 0; i < orderList.size(); i++) {
                            if (!itemIsSelect.get(i)) {//有一个条目不是选中的,全选按钮不勾
                                break;
                            }
                            if (i == orderList.size() - 1 && itemIsSelect.get(orderList.size() - 1)) {
                                cb_selectAll.setImageResource(R.drawable.down_gouxuan);
                                cb_selectAll.setTag("1");
                            }
                        }
                    } else {
                        //选中时 不选中此条数据价格
                        viewHolder.cb_select.setChecked(false);
                        itemIsSelect.put(position, false);
                        TotalReduce(count, item.mPrice);
                        if (cb_selectAll.getTag().toString().equals("1")) {
                            cb_selectAll.setImageResource(R.drawable.nor_quanxuan);
                            cb_selectAll.setTag("0");
                        }
                    }
                }
            });

            //item商品数量
            viewHolder.btn_reduce.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.parseInt(viewHolder.tv_count.getText().toString().trim());
                    // The row's displayed total is parsed back and passed in, so commodityReduce
                    // can swap the old row total out of tv_price.
                    double price = Double.parseDouble(viewHolder.tv_photoBooksPrice.getText().toString().trim().replace("元", ""));
                    price = commodityReduce(position, count, item.mPrice, viewHolder.cb_select.isChecked(), price);
                    viewHolder.tv_photoBooksPrice.setText(price + "元");//计算price
                    //计算原价
                    BigDecimal bdcount = new BigDecimal(orderList.get(position).photoBooks_count + "");
                    BigDecimal bdprice = new BigDecimal(item.mOriginalPrice + "");
                    viewHolder.tv_originalprice.setText((bdcount.multiply(bdprice).doubleValue()) + "元");//成品原价

                    // The count labels are refreshed from the item after the call, which leaves
                    // them unchanged when the count was already 1.
                    viewHolder.tv_count.setText(orderList.get(position).photoBooks_count + "");//设置count
                    viewHolder.tv_dispaly_count.setText("x" + orderList.get(position).photoBooks_count);//成品x数量
                }
            });

            viewHolder.btn_increase.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.parseInt(viewHolder.tv_count.getText().toString().trim());
                    // The quantity stops at 999; at 999 the click does nothing.
                    if (count != 999) {
                        double price = Double.parseDouble(viewHolder.tv_photoBooksPrice.getText().toString().trim().replace("元", ""));
                        // Same swap as the reduce button, done by commodityIncrease; the
                        // original-price label is then recomputed from the updated count.
                        price = commodityIncrease(position, count, item.mPrice, viewHolder.cb_select.isChecked(), price);
                        viewHolder.tv_photoBooksPrice.setText(price + "元");//计算price
                        //计算原价
                        BigDecimal bdcount = new BigDecimal(orderList.get(position).photoBooks_count + "");
                        BigDecimal bdprice = new BigDecimal(item.mOriginalPrice + "");
                        viewHolder.tv_originalprice.setText((bdcount.multiply(bdprice).doubleValue()) + "元");//成品原价

                        viewHolder.tv_count.setText(orderList.get(position).photoBooks_count + "");//设置count
                        viewHolder.tv_dispaly_count.setText("x" + orderList.get(position).photoBooks_count);//成品x数量
                    }
                }
            });

            //点击调整相册
            viewHolder.btn_adjustPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //统计-调整相册按钮的点击次数

                    HashMap<String, String> params = new HashMap<>();
                    params.put("UserOpenid", application.UserOpenid);
                    MiStatInterface.recordCountEvent("ShoppingCart", "Adjustalbum_Click", params);

                    Intent intent = new Intent(CarActivity.this, PhotoBooksListActivity.class);
                    intent.putExtra("activity", "CarActivity");
                    intent.putExtra("id", item.mWorkid);
                    startActivity(intent);
                    finish();
                }
            });
            return convertView;
        }

        /**
         * 总价格上升
         *
         * @param count 数量
         * @param price 单价
         */
        private void TotalIncrease(int count, double price) {

            BigDecimal bdcount = new BigDecimal("" + count);
            BigDecimal bdprice = new BigDecimal("" + price);
            // The running total is parsed from tv_price's text after removing 元, so that text must
            // stay a plain number followed by the unit.
            double total = Double.parseDouble(tv_price.getText().toString().replace("元", "").trim());
            BigDecimal bdtotal = new BigDecimal("" + total);
            // Example: "137.6元" plus 1 × 98 gives 235.6, which is over 200, so freeshipping(2) is
            // called.
            double allprice = bdtotal.add(bdcount.multiply(bdprice)).doubleValue();
            tv_price.setText(allprice + "元");
            //包邮状况
            if (allprice > 200) {//满200包邮
                freeshipping(2);
            } else {
                freeshipping(1);
            }
        }

        /**
         * 总价格下降
         *
         * @param count 数量
         * @param price 单价
         */
        private void TotalReduce(int count, double price) {
            BigDecimal bdcount = new BigDecimal("" + count);
            BigDecimal bdprice = new BigDecimal("" + price);
            double total = Double.parseDouble(tv_price.getText().toString().replace("元", "").trim());
            BigDecimal bdtotal = new BigDecimal("" + total);
            // Subtracts count × price from the shown total and picks the shipping text by the same
            // rule of more than 200.
            double allprice = bdtotal.subtract(bdcount.multiply(bdprice)).doubleValue();
            tv_price.setText(allprice + "元");
            //包邮状况
            if (allprice > 200) {//满200包邮
                freeshipping(2);
            } else {
                freeshipping(1);
            }
        }

        /**
         * 数量+1  商品刷新
         */
        private double commodityIncrease(int position, int count, double price1, boolean checked, double price) {

            // Stores the new count in the item, then returns the new row total whether or not the
            // row is selected.
            count++;
            orderList.get(position).photoBooks_count = count;
            BigDecimal bdcount1 = new BigDecimal("" + count);
            BigDecimal bdprice1 = new BigDecimal("" + price1);

            if (checked) {
                //判断选中状态
                double totalPrice = Double.parseDouble(tv_price.getText().toString().trim().replace("元", ""));
                BigDecimal itemPrice = new BigDecimal("" + price);
                BigDecimal allPrice = new BigDecimal("" + totalPrice);
                // A selected row swaps its old total for the new one. With a total of 137.6 and a
                // row of 2 × 68.8, the result is 3 × 68.8 − 137.6 + 137.6 = 206.4, which is above
                // 200.
                double allprice = bdcount1.multiply(bdprice1).subtract(itemPrice).add(allPrice).doubleValue();
                tv_price.setText(allprice + "元");
                //包邮状况
                if (allprice > 200) {//满200包邮
                    freeshipping(2);
                } else {
                    freeshipping(1);
                }
            }
            // The returned value becomes the row's displayed total.
            return bdcount1.multiply(bdprice1).doubleValue();
        }

        /**
         * 数量-1  商品刷新
         */
        private double commodityReduce(int position, int count, double price1, boolean checked, double price) {
            //整数的减法
            int i = count - 1;
            // Counts stay at 1 or above: from 1, i is 0, nothing changes, and the passed-in row
            // total is returned as it was. From 3 at 68.8, the row becomes 2 × 68.8 = 137.6 and a
            // selected total drops by 68.8.
            if (i >= 1) {
                orderList.get(position).photoBooks_count = i;
                BigDecimal bdcount = new BigDecimal("" + i);
                BigDecimal bdprice = new BigDecimal("" + price1);
                if (checked) {//判断选中状态
                    double totalPrice = Double.parseDouble(tv_price.getText().toString().trim().replace("元", ""));
                    BigDecimal itemPrice = new BigDecimal("" + price);
                    BigDecimal allPrice = new BigDecimal("" + totalPrice);
                    double allprice = bdcount.multiply(bdprice).subtract(itemPrice).add(allPrice).doubleValue();
                    tv_price.setText(allprice + "元");
                    //包邮状况
                    if (allprice > 200) {//满200包邮
                        freeshipping(2);
                    } else {
                        freeshipping(1);
                    }
                }
                price = bdcount.multiply(bdprice).doubleValue();
            }
            return price;
        }

        /**
         * 初始化控件
         */
        private void init(View convertView, ViewHolder viewHolder) {
            // Both row layouts are searched with the same ids, so every holder field is looked up
            // the same way whichever layout getView inflated.
            viewHolder.btn_adjustPhoto = (Button) convertView.findViewById(R.id.btn_adjustPhoto);
            viewHolder.btn_reduce = (Button) convertView.findViewById(R.id.btn_reduce);
            viewHolder.btn_increase = (Button) convertView.findViewById(R.id.btn_increase);
            viewHolder.tv_cover = (TextView) convertView.findViewById(R.id.tv_cover);
            viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            viewHolder.tv_binding = (TextView) convertView.findViewById(R.id.tv_binding);
            viewHolder.tv_paper = (TextView) convertView.findViewById(R.id.tv_paper);
            viewHolder.tv_page = (TextView) convertView.findViewById(R.id.tv_page);
            viewHolder.tv_PhotosName = (TextView) convertView.findViewById(R.id.tv_PhotosName);
            viewHolder.tv_photoBooksPrice = (TextView) convertView.findViewById(R.id.tv_photoBooksPrice);
            viewHolder.tv_originalprice = (TextView) convertView.findViewById(R.id.tv_originalprice);
            viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
            viewHolder.rl_cb_select = (RelativeLayout) convertView.findViewById(R.id.rl_cb_select);
            viewHolder.cb_gift = (CheckBox) convertView.findViewById(R.id.cb_gift);
            viewHolder.iv_firstPhoto = (ImageView) convertView.findViewById(R.id.iv_firstPhoto);
            viewHolder.rl_gift = (RelativeLayout) convertView.findViewById(R.id.rl_gift);
            viewHolder.rl_photoBooks = (RelativeLayout) convertView.findViewById(R.id.rl_photoBooks);
            viewHolder.view_edit = convertView.findViewById(R.id.view_edit);
            viewHolder.view_norEdit = convertView.findViewById(R.id.view_norEdit);
            viewHolder.rl_button = (RelativeLayout) convertView.findViewById(R.id.rl_button);
            // The field is named tv_dispaly_count while the layout id is tv_display_count.
            viewHolder.tv_dispaly_count = (TextView) convertView.findViewById(R.id.tv_display_count);
            viewHolder.rl_adjustment = (RelativeLayout) convertView.findViewById(R.id.rl_adjustment);
            viewHolder.view = convertView.findViewById(R.id.view);
            viewHolder.btn_preview = (Button) convertView.findViewById(R.id.btn_preview);
            viewHolder.ll_ifhaveblankpage = (LinearLayout) convertView.findViewById(R.id.ll_ifhaveblankpage);
            viewHolder.rl_shoppingCartactivity = (RelativeLayout) convertView.findViewById(R.id.rl_shoppingcartactivity);
            viewHolder.shoppingCartactivity_bg = (ImageView) convertView.findViewById(R.id.shoppingcartactivity_bg);
            viewHolder.tv_shoppingcarttext = (TextView) convertView.findViewById(R.id.tv_shoppingcarttext);
        }

        /**
         * 条目控件的容器
         */
        class ViewHolder {
            /**
             * Holds one row's views; getView creates a new holder per call and stores it as the
             * view's tag.
             */
            Button btn_adjustPhoto;
            Button btn_reduce;
            Button btn_increase;
            TextView tv_size;
            TextView tv_binding;
            TextView tv_count;
            TextView tv_paper;
            TextView tv_photoBooksPrice;
            TextView tv_originalprice;
            TextView tv_cover;
            TextView tv_page;
            CheckBox cb_select;
            RelativeLayout rl_cb_select;
            CheckBox cb_gift;
            ImageView iv_firstPhoto;
            RelativeLayout rl_gift;
            RelativeLayout rl_photoBooks;
            TextView tv_PhotosName;

            View view_edit;
            View view_norEdit;
            RelativeLayout rl_button;
            private TextView tv_dispaly_count;
            private RelativeLayout rl_adjustment;
            View view;
            Button btn_preview;
            LinearLayout ll_ifhaveblankpage;

            ImageView shoppingCartactivity_bg;
            RelativeLayout rl_shoppingCartactivity;
            TextView tv_shoppingcarttext;
        }
    }

    private String getBooksSize(int size) {
        // Maps a product type to its printed size label; unlisted types yield an empty string.
        String s = "";
        switch (size) {
            case 1000:
                s = "14x14cm";
                break;
            case 1004:
                s = "28x21cm";
                break;
            case 1005:
                s = "18x25cm";
                break;
            case 1009:
                s = "28x21cm";
                break;
            case 1100:
                s = "15x20cm";
                break;
            case 3100:
                s = "30x30cm";
                break;
            case 3101:
                s = "21x28cm";
                break;
            case 3102:
                s = "33x25cm";
                break;
            case 3200:
                s = "30x30cm";
                break;
            case 3201:
                s = "33x25cm";
                break;
            case 3202:
                s = "22x28cm";
                break;
            case 3600:
                s = "14x14cm";
                break;
            case 3601:
                s = "20x20cm";
                break;
            case 3602:
                s = "21x28cm";
                break;
            default:
                break;
        }
        return s;
    }

    private String getBooksBinding(int binding) {
        // Maps a binding code to its label; unlisted codes yield an empty string.
        String s = "";
        switch (binding) {
            case 1:
                s = "书籍胶装";
                break;
            case 3:
                s = "全景平摊";
                break;
            case 4:
                s = "PVC对裱";
                break;
            default:
                break;
        }
        return s;
    }

    private String getBooksPaper(int ppper) {
        // Maps a paper code to its label; unlisted codes yield an empty string.
        String s = "";
        switch (ppper) {
            case 3:
                s = "德国古楼纸";
                break;
            case 11:
                s = "触感艺术纸";
                break;
            case 21:
                s = "日本防撕纸";
                break;
            case 25:
                s = "厚磅艺术纸";
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * 获取套餐价格
     * @param type
     * @param paperType
     * @param binding
     * @param page
     * @param color
     */
    public String getPrice(int type, int paperType, int binding, int page, int color) {

        // Looks up the type's product id in app.mProductPriceMap and returns the entry under
        // binding_paperType_page_color. initData and the "activityUpdate" handler parse the result
        // with Double.parseDouble.
        Log.i(TAG, "type======" + type);
        Log.i(TAG, "paperType======" + paperType);
        Log.i(TAG, "page======" + page);
        Log.i(TAG, "color======" + color);
        Log.i(TAG, "binding======" + binding);

        switch (type) {
            case 1000:
                if (app.mProductPriceMap!=null){
                    // Key example: binding 1, paper 3, 20 pages and colour 6 build "1_3_20_6". A
                    // missing product map or key makes the lookup or the caller's parse fail, and
                    // initData then leaves the item out.
                    return app.mProductPriceMap.get("1000").get(binding + "_" + paperType + "_" + page + "_" + color);
                } else {
                    Toast.makeText(this,getResources().getString(R.string.toast_text16),Toast.LENGTH_SHORT).show();
                }


            case 1001:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("1001").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 1005:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("1005").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 1100:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("1100").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 1004:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("1004").get(binding + "_" + paperType + "_" + page + "_" + color);
                }

            case 3100:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("3100").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 3102:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("3102").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 1009:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("1009").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 3200:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("3200").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 3201:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("3201").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 3202:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("3202").get(binding + "_" + paperType + "_" + page + "_" + color);
                }

            case 3600:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("3600").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 3601:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("3601").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 3602:
                if (app.mProductPriceMap!=null){
                    return app.mProductPriceMap.get("3602").get(binding + "_" + paperType + "_" + page + "_" + color);
                }

            default:
                // Types not listed get "0", so such items are priced at zero.
                return "0";
        }
    }

    /**
     * 获取套餐原价
     * @param type
     * @param paperType
     * @param binding
     * @param page
     * @param color
     */
    public String getOriginalPrice(int type, int paperType, int binding, int page, int color) {

        // Same lookup against app.mProductOriginalPriceMap, with the same product ids and key
        // format as getPrice.
        Log.i(TAG, "type======" + type);
        Log.i(TAG, "paperType======" + paperType);
        Log.i(TAG, "page======" + page);
        Log.i(TAG, "color======" + color);
        Log.i(TAG, "binding======" + binding);

        switch (type) {
            case 1000:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("1000").get(binding + "_" + paperType + "_" + page + "_" + color);
                } else {
                    Toast.makeText(this,getResources().getString(R.string.toast_text16),Toast.LENGTH_SHORT).show();
                }


            case 1001:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("1001").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 1005:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("1005").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 1100:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("1100").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 1004:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("1004").get(binding + "_" + paperType + "_" + page + "_" + color);
                }

            case 3100:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("3100").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 3102:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("3102").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 1009:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("1009").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 3200:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("3200").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 3201:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("3201").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 3202:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("3202").get(binding + "_" + paperType + "_" + page + "_" + color);
                }

            case 3600:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("3600").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 3601:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("3601").get(binding + "_" + paperType + "_" + page + "_" + color);
                }
            case 3602:
                if (app.mProductOriginalPriceMap!=null){
                    return app.mProductOriginalPriceMap.get("3602").get(binding + "_" + paperType + "_" + page + "_" + color);
                }

            default:
                // As in getPrice, unlisted types give "0".
                return "0";
        }
    }

    /**
     * 将数据传给service进行上传
     *
     */
    private void uploadPhoto() {
        // The upload starts only when no service is bound and the first cart entry has photo
        // paths. The check reads orderList's first entry, not the first selected one.
        if (!MyApplication.isBindUpLoadService && orderList.get(0).allPhoto != null && orderList.get(0).allPhoto.size() > 0) {
            // On Wi-Fi it binds at once; on another network noWifiUpload asks first; without any
            // network it only shows a toast.
            if (Utils.isWifi(this)) {
                //绑定service
                bind();
            } else {
                //网络流量
                if (isNetworkAvailable(this)) {
                    noWifiUpload();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.toast_text17), Toast.LENGTH_LONG).show();
                }
            }
        } else if (orderList.get(0).allPhoto == null || orderList.get(0).allPhoto.size() == 0) {
            // These two branches report why nothing started: the first entry has no photos, or a
            // service is already bound.
            Toast.makeText(this, getResources().getString(R.string.toast_text18), Toast.LENGTH_LONG).show();
        } else if (MyApplication.isBindUpLoadService) {
            Toast.makeText(this, getResources().getString(R.string.toast_text19), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 取消上传
     */
    private void cancelUpLoadPhoto() {
        //关闭对话框
        if (dialog != null) {
            // The progress state is reset only if the dialog was built.
            dialog.dismiss();
            all = 0;
            count = 0;
            pb.setProgress(0);
        }
        //解绑service
        if (conn != null && service != null) {
            // Unbinds, clears the service's continue flag and drops both references.
            unbindService(conn);
            conn = null;
            service.isContinueUpload = false;
            service = null;
        }
    }

    /**
     * 绑定service
     * 如果之前没有绑定service连接则绑定
     */
    private void bind() {
        // Binds only when the app-wide flag says no binding exists, reusing the connection object.
        // The flag is set to true afterwards in either case, and MyConn.onServiceDisconnected sets
        // it back to false.
        if (!MyApplication.isBindUpLoadService) {
            if (conn == null) {
                conn = new MyConn();
            }
            Intent intent = new Intent(this, UpLoadService.class);
            bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }
        MyApplication.isBindUpLoadService = true;
    }

    /**
     * 显示进度条对话框
     */
    private void upLoadProgress() {
        // Builds the progress dialog. Its views must exist before MyBroadcast receives any
        // progress, which is why MyConn calls this before register.
        dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.uploadphoto_layout);
        tv_message = (TextView) window.findViewById(R.id.tv_message);
        pb = (ProgressBar) window.findViewById(R.id.pb);
        tv_left = (TextView) window.findViewById(R.id.tv_left);
        tv_dialog_right = ((TextView) window.findViewById(R.id.tv_dialog_right));
        tv_dialogCancel = ((TextView) window.findViewById(R.id.tv_dialogCancel));
        // All three buttons go to the activity's onClick, which tells them apart by id.
        tv_dialogCancel.setOnClickListener(this);
        tv_left.setOnClickListener(this);
        tv_dialog_right.setOnClickListener(this);

        // Back and outside touches do not close it; only its buttons or the upload broadcasts do.
        dialog.setCancelable(false);
    }

    /**
     * 动态注册网络状态改变广播
     * 更新进度信息广播
     */
    private void register() {
        // Registers the receiver once per activity, while broadcast is still null; onDestroy
        // unregisters it.
        if (broadcast == null) {
            broadcast = new MyBroadcast();
            IntentFilter filter = new IntentFilter();
            filter.addAction(application.UPLOAD);
            filter.addAction(application.ISUPLOAD);
            filter.addAction(application.OKUPLOAD);
            filter.addAction(application.NOTUPLOAD);
            filter.addAction("PAYEND");
            filter.addAction(OFF_THE_NOT);
            filter.addAction(OFF_WLAN);
            filter.addAction(SET_UP);
            filter.addAction(LOSE);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Besides the app's upload actions and this page's own action strings, the filter also
            // takes "PAYEND" and connectivity changes.
            registerReceiver(broadcast, filter);
        }
    }

    /**
     * service广播接收者
     */
    class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                //更新进度
                if (intent.getAction().equals(application.UPLOAD)) {
                    // Each UPLOAD counts one more photo. The percentage is count / all, rounded
                    // half-up to two decimals, times 100: 7 of 30 gives 0.2333 → 0.23 → 23%. The
                    // all != 0 guard matters because BigDecimal division by zero throws.
                    count++;
                    if (all != 0) {
                        BigDecimal countDecimal = new BigDecimal(Double.toString(count));
                        BigDecimal allDecimal = new BigDecimal(Double.toString(all));
                        double proportion = countDecimal.divide(allDecimal, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        int i = (int) (proportion * 100);
                        String msg3 = resources.getString(R.string.cart_tv_msg3);
                        tv_message.setText(msg3 + i + "%");
                        pb.setProgress(count);
                    }
                    //验证照片已成功上传
                } else if (intent.getAction().equals(application.ISUPLOAD)) {
                    // Asks the service to verify what was uploaded, if it is still bound.
                    if (service != null)
                        service.inspectPhotoUpload();
                    //所有照片上传成功
                } else if (intent.getAction().equals(application.OKUPLOAD)) {
                    //解绑服务
                    if (conn != null && service != null) {
                        // All photos are up: unbind, reset the bar, then run the coupon match that
                        // leads on to SettlementActivity.
                        unbindService(conn);
                        conn = null;
                        service.isContinueUpload = false;
                        service = null;
                    }
                    count = 0;
                    pb.setProgress(0);

                    //匹配抵价券
                    CheckCoupon();
                    Log.e("xxxx","createtimer===" + uploadphototime);
                    //上传统计数据
                    HashMap<String, String> params = new HashMap<>();
                    // The elapsed seconds are read before setStopCount resets them to zero, so
                    // this order must stay.
                    params.put("createtime", uploadphototime + "");
                    MiStatInterface.recordCountEvent("uploadphoto", "uploadphototime", params);

                    setStopCount();

                    //上传失败,不做处理
                } else if (intent.getAction().equals(application.NOTUPLOAD)) {

                    //网络丢失,无网络
                } else if (intent.getAction().equals(MIMO.OFF_THE_NOT)) {
                    // Switches the dialog to the state in which the right button opens system
                    // settings.
                    dialog_state = 1;
                    tv_message.setText(R.string.cart_tv_msg4);
                    tv_dialogCancel.setVisibility(View.GONE);
                    tv_dialog_right.setVisibility(View.VISIBLE);
                    tv_dialog_right.setText(R.string.cart_tv_msg5);
                    //使用数据流量
                } else if (intent.getAction().equals(MIMO.OFF_WLAN)) {
                    // Switches the dialog to the state in which the right button allows upload
                    // over mobile data.
                    dialog_state = 0;
                    tv_message.setText(R.string.cart_tv_msg6);
                    tv_dialogCancel.setVisibility(View.GONE);
                    tv_dialog_right.setVisibility(View.VISIBLE);
                    tv_dialog_right.setText(R.string.cart_tv_msg7);
                    //监听网络状态
                } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // NetUtil reports a state code. Code 1 while a prompt is showing resumes the
                    // upload in the service and returns the dialog to state 3, with the cancel
                    // button back.
                    int netWorkState = NetUtil.getNetWorkState(context);
                    if (netWorkState == 1) {
                        if (dialog.isShowing() && (dialog_state == 0 || dialog_state == 1)) {
                            service.isContinueUpload = true;
                            Toast.makeText(context, getResources().getString(R.string.toast_text22), Toast.LENGTH_SHORT).show();
                            dialog_state = 3;
                            tv_message.setText(R.string.cart_tv_msg8);
                            tv_dialogCancel.setVisibility(View.VISIBLE);
                            tv_dialog_right.setVisibility(View.GONE);
                            service.upLoadPhoto();
                        }

                    } else if (netWorkState == 0) {
                        if (dialog.isShowing() && dialog_state == 0 || dialog_state == 1) {
                            Toast.makeText(context, getResources().getString(R.string.toast_text23), Toast.LENGTH_SHORT).show();
                            dialog_state = 1;
                            tv_message.setText(R.string.cart_tv_msg9);
                            tv_dialogCancel.setVisibility(View.GONE);
                            tv_dialog_right.setVisibility(View.VISIBLE);
                            tv_dialog_right.setText(R.string.cart_tv_msg7);
                        }
                    }
                    //接收照片总数
                } else if (intent.getAction().equals(SET_UP)) {
                    // The service announces the total number of photos, which becomes the divisor
                    // for the percentage and the progress bar's maximum.
                    all = intent.getIntExtra("all_count", 0);
                    pb.setMax(intent.getIntExtra("all_count", 0));
                } else if (intent.getAction().equals(LOSE)) {//图片丢失
                    //解绑服务
                    if (conn != null && service != null) {
                        // A missing photo ends the upload: unbind, show the service's MSG in a
                        // popup, close the progress dialog and reset the counter.
                        unbindService(conn);
                        conn = null;
                        service.isContinueUpload = false;
                        service = null;
                    }
                    String msg = intent.getStringExtra("MSG");
                    selectPhotoNot(msg);
                    dialog.dismiss();
                    count = 0;
                    pb.setProgress(0);
                }
            }
        }
    }

    /**
     * 接收service中的连接状态
     */
    private class MyConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //初始化对话框
            upLoadProgress();
            // The binder is cast to UpLoadService.MyBind to obtain the service instance.
            UpLoadService.MyBind bind = (UpLoadService.MyBind) service;
            CarActivity.this.service = bind.getService();
            register();

            // The service receives MyApplication.orderItems, the list that settlement filled with
            // the chosen items; isShow is set only after that.
            CarActivity.this.service.setUpLoadData(MyApplication.getApp().orderItems);

            CarActivity.this.service.isShow = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the app-wide flag so that bind can bind again later.
            MyApplication.isBindUpLoadService = false;
            Toast.makeText(CarActivity.this, getResources().getString(R.string.toast_text20), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 如果不在wifi网络下,请求是否继续使用流量上传
     *
     */
    private void noWifiUpload() {
        //计算照片总大小
        long flow = 0;
        // Sums the byte sizes of the first cart entry's photos, skipping paths that are missing or
        // are not files.
        for (int i = 0; i < orderList.get(0).allPhoto.size(); i++) {
            File file = new File(orderList.get(0).allPhoto.get(i));
            if (file.exists() && file.isFile()) {
                flow += file.length();
            }
        }
        // Integer division truncates to whole megabytes: 5,500,000 bytes → 5371 KB → 5 MB, and
        // anything under 1 MB shows as 0.
        flow = flow/1024/1024;
        Log.e("照片大小",flow+"M");

        View popupView = getLayoutInflater().inflate(R.layout.isworks_layout, null);
        mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
        // The two options return to onClick as tv_create, which uploads over mobile data, and
        // tv_continue, which opens the Wi-Fi picker.
        mPopupWindow.showAtLocation((View) popupView.findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        TextView tv_connect = (TextView) popupView.findViewById(R.id.tv_create);
        TextView tv_upload = (TextView) popupView.findViewById(R.id.tv_continue);
        TextView tv_message = (TextView) popupView.findViewById(R.id.tv_message);
        tv_connect.setText(R.string.cart_tv_jxsc);
        tv_upload.setText(R.string.cart_tv_ljwifi);
        String massage1 = resources.getString(R.string.cart_tv_msg1);
        String massage2 = resources.getString(R.string.cart_tv_msg2);
        tv_message.setText(massage1+flow+massage2);
        tv_connect.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
    }

    /**
     * 提示继续上传哪些照片
     */
    private void selectPhotoNot(String msg) {
        View popupView = getLayoutInflater().inflate(R.layout.select_photo, null);
        // This local PopupWindow shadows the mPopupWindow field, so the button below closes this
        // popup and leaves the field untouched.
        final PopupWindow mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
        mPopupWindow.showAtLocation((View) popupView.findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        TextView tv_hint = (TextView) popupView.findViewById(R.id.tv_hint);
        TextView tv_message = (TextView) popupView.findViewById(R.id.tv_message);
        TextView tv_bottom = (TextView) popupView.findViewById(R.id.tv_bottom);
        tv_bottom.setText(R.string.cart_tv_text1);
        tv_hint.setText(R.string.cart_tv_text2);
        tv_message.setText(msg);
        tv_bottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 包邮活动显示
     */
    private void showFree() {
        // Reads the free-shipping promotion from "ActivityConfiguration". When it is enabled, the
        // configured text replaces the plain free-shipping line, and an optional image with its
        // own text is shown, sized from dp values.
        SharedPreferences ActivityConfiguration = getSharedPreferences("ActivityConfiguration", Context.MODE_PRIVATE);
        //活动开关
        boolean shoppingCartFreeisDisplay = ActivityConfiguration.getBoolean("shoppingCartFreeisDisplay", false);
        //活动文字
        String shoppingCartFreeText = ActivityConfiguration.getString("shoppingCartFreeText", "");
        float shoppingCartFreeTextsize = ActivityConfiguration.getFloat("shoppingCartFreeTextsize", 0);
        String shoppingCartFreeTextcolor = ActivityConfiguration.getString("shoppingCartFreeTextcolor", "");
        //活动图片
        boolean shoppingCartFreePhotoisDisplay = ActivityConfiguration.getBoolean("shoppingCartFreePhotoisDisplay", false);
        String shoppingCartFreePhoto = ActivityConfiguration.getString("shoppingCartFreePhoto", "");
        float shoppingCartFreePhotowidth = ActivityConfiguration.getFloat("shoppingCartFreePhotowidth", 0);
        float shoppingCartFreePhotoheight = ActivityConfiguration.getFloat("shoppingCartFreePhotoheight", 0);
        String shoppingCartFreePhotoText = ActivityConfiguration.getString("shoppingCartFreePhotoText", "");
        float shoppingCartFreePhotoTextsize = ActivityConfiguration.getFloat("shoppingCartFreePhotoTextsize", 0);
        String shoppingCartFreePhotoTextcolor = ActivityConfiguration.getString("shoppingCartFreePhotoTextcolor", "");
        //主要活动开关
        boolean ShoppingCartFreePrimaryDisplay = ActivityConfiguration.getBoolean("ShoppingCartFreePrimaryDisplay", true);
        String ShoppingCartFreePrimaryAddText = ActivityConfiguration.getString("ShoppingCartFreePrimaryAddText", "【受春节期间物流影响，2月2日-2月23日所有订单延至2月23后陆续发货】");
        float ShoppingCartFreePrimaryAddTextsize = ActivityConfiguration.getFloat("ShoppingCartFreePrimaryAddTextsize", 0);
        String ShoppingCartFreePrimaryAddTextcolor = ActivityConfiguration.getString("ShoppingCartFreePrimaryAddTextcolor", "#ffff0000");

        if (shoppingCartFreeisDisplay) {//显示包邮活动
            tv_freeshippingcontent.setText(shoppingCartFreeText);
            tv_freeshippingcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, shoppingCartFreeTextsize);
            // Colour strings must be in a form Color.parseColor accepts, such as "#ff0000";
            // otherwise the call throws.
            tv_freeshippingcontent.setTextColor(Color.parseColor(shoppingCartFreeTextcolor));

            if (shoppingCartFreePhotoisDisplay) {//显示活动图片
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) img_freeshippingbg.getLayoutParams(); //取活动图片当前的布局参数
                linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shoppingCartFreePhotoheight, getResources().getDisplayMetrics());
                linearParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shoppingCartFreePhotowidth, getResources().getDisplayMetrics());
                img_freeshippingbg.setLayoutParams(linearParams); //使设置好的布局参数应用到活动图片
                Glide.with(this).load(shoppingCartFreePhoto).into(img_freeshippingbg);
                tv_freeshippingtext.setText(shoppingCartFreePhotoText);
                tv_freeshippingtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, shoppingCartFreePhotoTextsize);
                tv_freeshippingtext.setTextColor(Color.parseColor(shoppingCartFreePhotoTextcolor));

                rl_freeshippingimg.setVisibility(View.VISIBLE);
            } else {//隐藏活动图片
                rl_freeshippingimg.setVisibility(View.GONE);
            }
            // The plain line and the promotion row are never shown together: each branch shows one
            // and hides the other.
            tv_freeshipping.setVisibility(View.GONE);
            rl_freeshippingactivity.setVisibility(View.VISIBLE);

        } else {//隐藏包邮活动
            tv_freeshipping.setVisibility(View.VISIBLE);
            rl_freeshippingactivity.setVisibility(View.GONE);
        }
    }

    /**
     * 包邮状况
     */
    public void freeshipping(int type) {
        // Callers pass 2 when the total is above 200 and 1 otherwise, including after resets. The
        // type chooses cart_tv_freeshipping or cart_tv_freeshipping1 as the base text.
        SharedPreferences ActivityConfiguration = getSharedPreferences("ActivityConfiguration", Context.MODE_PRIVATE);
        //主要活动开关
        boolean ShoppingCartFreePrimaryDisplay = ActivityConfiguration.getBoolean("ShoppingCartFreePrimaryDisplay", false);
        String ShoppingCartFreePrimaryAddText = ActivityConfiguration.getString("ShoppingCartFreePrimaryAddText", "");
        float ShoppingCartFreePrimaryAddTextsize = ActivityConfiguration.getFloat("ShoppingCartFreePrimaryAddTextsize", 0);
        String ShoppingCartFreePrimaryAddTextcolor = ActivityConfiguration.getString("ShoppingCartFreePrimaryAddTextcolor", "#ffff0000");

        if (type == 1) {
            if (ShoppingCartFreePrimaryDisplay) {
                if (ShoppingCartFreePrimaryAddText.equals("")) {
                    tv_freeshipping.setText(R.string.cart_tv_freeshipping);
                } else {
                    String text = resources.getString(R.string.cart_tv_freeshipping) + ShoppingCartFreePrimaryAddText;
                    SpannableString spannableString = new SpannableString(text);
                    // A configured extra text is appended to the base text and coloured from a
                    // fixed offset to the end: offset 9 for type 1 and 10 for type 2.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(ShoppingCartFreePrimaryAddTextcolor)), 9, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//文字颜色
                    tv_freeshipping.setText(spannableString);
                }
            } else {
                tv_freeshipping.setText(R.string.cart_tv_freeshipping);
            }

        } else {
            if (ShoppingCartFreePrimaryDisplay) {
                if (ShoppingCartFreePrimaryAddText.equals("")) {
                    tv_freeshipping.setText(R.string.cart_tv_freeshipping1);
                } else {
                    String text = resources.getString(R.string.cart_tv_freeshipping1) + ShoppingCartFreePrimaryAddText;
                    SpannableString spannableString = new SpannableString(text);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(ShoppingCartFreePrimaryAddTextcolor)), 10, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//文字颜色
                    tv_freeshipping.setText(spannableString);
                }
            } else {
                tv_freeshipping.setText(R.string.cart_tv_freeshipping1);
            }
        }
    }

    /**
     * 匹配抵价券
     */
    private void CheckCoupon() {
        // Posts the user's token and uid and the chosen items to the coupon-matching endpoint. It
        // relies on settlementIntent from settlement and dialog from upLoadProgress.
        String path = MIMO.BETAURL + "XiaoMiUserCenter/MatchingPromotionCode";
        RequestParams params = new RequestParams(path);
        //加key
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        //oauth_token
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        //user_id
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        //套餐信息
        params.addBodyParameter("OrderInfos", getOrderInfos());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("抵扣", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Boolean isSuccess = jsonObject.getBoolean("Success");
                    // A matched code is activated by expressDeduct, which then opens settlement
                    // itself.
                    if (isSuccess) {
                        JSONObject data = jsonObject.getJSONObject("Data");
                        String promotionCode = data.getString("PromotionCode");
                        expressDeduct(promotionCode);
                    } else {
                        // Without a match, on a parse error and on a network error, settlement
                        // opens with no coupon extras.
                        dialog.dismiss();
                        startActivity(settlementIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    startActivity(settlementIntent);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                startActivity(settlementIntent);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 抵价券抵扣
     */
    private void expressDeduct(final String coupon) {
        // Activates the matched code for the same items; the response's Data supplies the upgrade
        // price and delivery-fee discount.
        String path = MIMO.BETAURL + "XiaoMiUserCenter/ActivatePromoCode";
        RequestParams params = new RequestParams(path);
        //加key
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        //oauth_token
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        //user_id
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        //抵价券
        params.addBodyParameter("PromotionCode", coupon);
        //套餐信息
        params.addBodyParameter("OrderInfos", getOrderInfos());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("抵扣", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Boolean isSuccess = jsonObject.getBoolean("Success");
                    if (isSuccess) {
                        String PromoCode = coupon;
                        //升级费用
                        JSONObject data = jsonObject.getJSONObject("Data");
                        String UpgradePrice = data.getString("UpgradePrice");
                        //运费
                        String deliveryFeeDiscount = data.getString("deliveryFeeDiscount");

                        // On success the progress dialog closes and settlement opens with the
                        // PromoCode, UpgradePrice and deliveryFeeDiscount extras.
                        dialog.dismiss();
                        settlementIntent.putExtra("PromoCode", PromoCode);
                        settlementIntent.putExtra("UpgradePrice", UpgradePrice);
                        settlementIntent.putExtra("deliveryFeeDiscount", deliveryFeeDiscount);
                        startActivity(settlementIntent);
                    } else {
                        String msg = jsonObject.getString("Msg");
                        Toast.makeText(CarActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 整理购物车套餐信息
     * @return: String: Json
     */
    public static String getOrderInfos(){
        // Static, so it can be called without this activity; it serialises
        // MyApplication.orderItems as {"Works":[...]}.
        String s = "";
        JSONObject works = new JSONObject();
        try {
            JSONArray jar = new JSONArray();
            List<OrderItem> orderItems = MyApplication.getApp().orderItems;
            // A null or empty list returns the empty string.
            if (orderItems!=null){
                if (orderItems.size()>0){
                    for (int i = 0;i<orderItems.size();i++){
                        JSONObject data = new JSONObject();
                        // Numbers are sent as strings: mType 1000 and count 2 become
                        // "ProductId":"1000" and "Count":"2". Size is always empty.
                        data.put("ProductId", String.valueOf(orderItems.get(i).mType));
                        data.put("Count", String.valueOf(orderItems.get(i).photoBooks_count));
                        data.put("Size", "");
                        data.put("Color", String.valueOf(orderItems.get(i).mColor));
                        data.put("Cover", String.valueOf(orderItems.get(i).mCover));
                        data.put("Paper", String.valueOf(orderItems.get(i).mPaperType));
                        data.put("Binding", String.valueOf(orderItems.get(i).mBinding));
                        data.put("Page", String.valueOf(orderItems.get(i).mPage));
                        data.put("WorkId", String.valueOf(orderItems.get(i).mWorkid));
                        // mPhotoList must be a JSON array string. Any JSONException skips the
                        // assignment of s, and the method returns the empty string.
                        JSONArray photoList  = new JSONArray(orderItems.get(i).mPhotoList);
                        data.put("PhotoList", photoList);
                        data.put("XmlText", orderItems.get(i).mXmlText);
                        data.put("Name", orderItems.get(i).mName);
                        Log.e("xxxx","orderItems.get(i).mIsOptimize===="+orderItems.get(i).mIsOptimize);
                        data.put("IsOptimize", orderItems.get(i).mIsOptimize);

                        jar.put(i, data);
                    }
                    works.put("Works", jar);
                    // s is set only after the loop completes, so a partly built payload is never
                    // returned.
                    s = works.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
}
