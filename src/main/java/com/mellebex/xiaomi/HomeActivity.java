/*
 * Home screen of a photo-book ordering app. It opens screens named by a deep-link action, shows a
 * shopping-cart badge counted from the local shopping_cart table, and lays out banners and promo
 * tiles from values in the ActivityConfiguration preferences. Login runs as a chain of
 * asynchronous steps, each started from the previous step's callback: isFirst, xmLogin,
 * waitAndShowFutureResult, getOpenId, loginMimo, getAllOrder, then getLogistics. loginMimo stores
 * the token and uid in the "data" preferences, and the order and logistics requests read them back
 * from there. Failure paths post the string "getAccessTokenFail" on EventBus, and
 * onEventMainThread turns that into a retry popup; the same handler also reacts to cart,
 * configuration, address and order-alert events.
 */
package com.mellebex.xiaomi;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mellebex.xiaomi.Activity.Old.AddressManagerActivity;
import com.mellebex.xiaomi.activity.BaseActivity;
import com.mellebex.xiaomi.activity.CarActivity;
import com.mellebex.xiaomi.activity.ChooseFormatActivity;
import com.mellebex.xiaomi.Activity.Old.CouponActivity;
import com.mellebex.xiaomi.Activity.Old.OrderDetailsActivity;
import com.mellebex.xiaomi.Activity.Old.OrderManageActivity;
import com.mellebex.xiaomi.activity.PersonActivity;
import com.mellebex.xiaomi.Activity.Old.WebViewActivity;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.entity.Order;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.util.Utils;
import com.mellebex.xiaomi.widget.TopView;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * One onClick serves the home buttons and the tv_create/tv_continue buttons of the duplicate-work
 * popup, choosing by view id. The activity is registered with EventBus in onCreate and
 * unregistered in onDestroy, so String events reach onEventMainThread only while it is alive.
 */
public class HomeActivity extends BaseActivity implements OnClickListener {

    /**
     * Application id passed both to the authorize request in xmLogin and to the openid API call in
     * waitAndShowFutureResult.
     */
    private long appID = 2882303761517605852L;

    /**
     * Result of the token step. Its access token, MAC key and MAC algorithm are passed to the
     * openid API call.
     */
    private XiaomiOAuthResults results;

    /**
     * Handles to the background tasks. They are kept in fields so onDestroy can inspect them;
     * ancGetAccessToken is set in waitAndShowFutureResult and ancGetOpenId in getOpenId.
     */
    private AsyncTask ancGetAccessToken, ancGetOpenId, ancGetProfile;
    /**
     * Copied from results before getOpenId starts, and later sent to the server as the accessToken
     * body parameter in loginMimo.
     */
    private String accessToken;
    /**
     * Filled from the openid response. loginMimo is only started when this is non-empty.
     */
    private String openid;
    /**
     * Sent as nickName and headImgUrl in the loginMimo request.
     */
    private String name, headUrl;
    /**
     * Overlay attached to the window in initViews. It plays the dot animation when the cart grows.
     */
    private TopView topView;

    private TextView tv_personal, tv_order, tv_sumofcar, tv_dbtitle, tv_dbcontent, tv_rptitle, tv_rpcontent;
    private RelativeLayout rl_rp, rl_db, rl_dbactivity, rl_rpactivity, rl_dbtj, rl_rptj;
    private ImageView iv_personal, iv_large, iv_flat, iv_dbbg, iv_rpbg, iv_dbtjbg, iv_rptjbg;
    /**
     * Red-dot marker on the order entry. Its visibility is set both by the tap counter in onClick
     * and by reloadShowOrderAlert after orders load.
     */
    private ImageView showOrderAlert;
    private LinearLayout ll_carsum, ll_order, ll_personal;

    private View v_personal, iv_back, rl_message, messageClose;

    /**
     * Last known number of cart rows. onEventMainThread compares a fresh count against it to
     * decide between animating the badge and just updating it.
     */
    private int countOfCar;
    /**
     * Shared database helper. Every query here calls open() before findAll.
     */
    private DBManager mDBmanager;
    /**
     * popupWindow is the first-run agreement (checked by onKeyDown), popwindow is the login-retry
     * dialog (checked by dispatchTouchEvent), and mPopupWindow is the duplicate-work or address
     * popup (dismissed by onTouchEvent and by the popup buttons).
     */
    private PopupWindow popupWindow, popwindow, mPopupWindow;
    /**
     * Guards loginMimo. Once the server login succeeds, later calls on this activity instance send
     * no request.
     */
    private boolean isLogin = false;
    /**
     * The "data" preferences file, holding isFirst, token, uid and off_line_count.
     */
    private SharedPreferences sp;
    /**
     * Starts as the stored isFirst flag (true when absent). isFirst reads it 300 ms after
     * creation, and the agree button clears it.
     */
    public boolean first = true;
    private String TAG = "HomeActivity";
    //指引页要显示的借口内容
    private SharedPreferences ActivityConfiguration;
    private TextView tv_dbtjcontent, tv_rptjcontent;
    /**
     * Set to this in onCreate; Glide and the login callback use it.
     */
    Context context;
    /**
     * Top and middle banner images. changeActivity sizes them, loads them and shows or hides them.
     */
    private ImageView home_topBanner,home_banner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The deep-link check below runs before setContentView. The activity still builds itself
        // afterwards, so the launched screen sits on top of the home screen.
        super.onCreate(savedInstanceState);

        Intent intent=getIntent();
        if (intent!=null){
            Uri uri=intent.getData();
            if (uri!=null){
                // Reads the action query parameter. For example, a URI carrying action=RP opens
                // ChooseFormatActivity with type 软皮映画本, and an absent, empty or unknown action
                // opens nothing.
                String acionData= uri.getQueryParameter("action");
                Log.e("xxxx","acionData==="+acionData);
                if (acionData!=null&&!acionData.equals("")){
                    if (acionData.equals("DB")){
                        Intent DB=new Intent(this,ChooseFormatActivity.class);
                        DB.putExtra("type","对裱写真本");
                        startActivity(DB);
                    }else if (acionData.equals("RP")){
                        Intent RP=new Intent(this,ChooseFormatActivity.class);
                        RP.putExtra("type","软皮映画本");
                        startActivity(RP);
                    }else if (acionData.equals("ShoppingCart")){
                        Intent ShoppingCart=new Intent();
                        ShoppingCart.setClass(this, CarActivity.class);
                        startActivity(ShoppingCart);
                    }else if (acionData.equals("OrderManage")){
                        Intent OrderManage=new Intent(this, OrderManageActivity.class);
                        startActivity(OrderManage);
                    }else if (acionData.equals("Coupon")){
                        Intent i = new Intent(this, CouponActivity.class);
                        i.putExtra("Type", "see");
                        startActivity(i);
                    }
                }
            }
        }
        // The layout must be set before initViews looks up views and before any event can touch
        // them.
        setContentView(R.layout.activity_home);
        // Registering here pairs with the unregister in onDestroy. Events posted before this point
        // are not delivered to this activity.
        EventBus.getDefault().register(this);

        MiStatInterface.recordCountEvent("HomePage", "OpenHomePage");
        context = this;

        // The helper is needed by initData and by the cart event handling.
        mDBmanager = DBManager.getInstance(this);
        // initViews must run before initData, because initData writes to ll_carsum and
        // tv_sumofcar. initViews also reads the first-run flag and applies the stored banner
        // configuration.
        initViews();
        initData();
        application.getActivity();

        // Attaches the click listeners after the views exist. Without this, the buttons do
        // nothing.
        setListeners();
        handler = new Handler();
        // isFirst runs on the main thread after onCreate has returned, so its popup is shown once
        // the activity window is attached.
        handler.postDelayed(mRunnable, 300); // 延时300毫秒
    }

    /**
     * Counts every row of shopping_cart. If the count is positive, the badge shows it; if zero,
     * the badge is hidden with INVISIBLE, which keeps its space. Either way countOfCar becomes the
     * baseline that later carSumAdd events compare against.
     */
    private void initData() {
        mDBmanager.open();
        Cursor c2 = mDBmanager.findAll("shopping_cart", null);
        if (c2.getCount() > 0) {
            countOfCar = c2.getCount();
            ll_carsum.setVisibility(View.VISIBLE);
            tv_sumofcar.setText("" + c2.getCount());
        } else {
            countOfCar = 0;
            ll_carsum.setVisibility(View.INVISIBLE);
        }
        // Closes the cursor. initData opens a new one on every call.
        c2.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end are paired across onResume and onPause for the statistics SDK.
        MiStatInterface.recordPageStart(HomeActivity.this, "首页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    /**
     * 小米账号登录
     */
    private void login() {
        // Only delegates to the OAuth flow. Both isFirst branches reach this method.
        xmLogin();
    }

    /**
     * Sets this activity as the click listener for eight views. The popup buttons tv_create and
     * tv_continue get the same listener later, in startIntroActivity.
     */
    private void setListeners() {

        iv_back.setOnClickListener(this);
        v_personal.setOnClickListener(this);
        rl_db.setOnClickListener(this);
        rl_rp.setOnClickListener(this);
        ll_order.setOnClickListener(this);
        ll_personal.setOnClickListener(this);
        rl_message.setOnClickListener(this);
        messageClose.setOnClickListener(this);
    }

    private void initViews() {
        // Attaches the overlay that plays the add-to-cart animation in onEventMainThread.
        topView = TopView.attach2Window(this);
        iv_back = findViewById(R.id.iv_back);
        iv_personal = (ImageView) findViewById(R.id.iv_personal);
        v_personal = findViewById(R.id.v_personal);
        iv_large = (ImageView) findViewById(R.id.iv_large);
        iv_flat = (ImageView) findViewById(R.id.iv_flat);
        rl_db = (RelativeLayout) findViewById(R.id.rl_db);
        rl_rp = (RelativeLayout) findViewById(R.id.rl_rp);
        tv_order = (TextView) findViewById(R.id.tv_order);
        showOrderAlert = (ImageView) findViewById(R.id.showOrderAlert);
        tv_personal = (TextView) findViewById(R.id.tv_personal);
        tv_sumofcar = (TextView) findViewById(R.id.tv_sumofcar);
        ll_carsum = (LinearLayout) findViewById(R.id.ll_carsum);
        ll_order = (LinearLayout) findViewById(R.id.ll_order);
        ll_personal = (LinearLayout) findViewById(R.id.ll_personal);
        rl_message = findViewById(R.id.rl_message);
        messageClose = findViewById(R.id.messageClose);

//		动态加载新手引导页面
        sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install shows the agreement popup.
        first = sp.getBoolean("isFirst", true);
        rl_dbactivity = (RelativeLayout) findViewById(R.id.rl_dbactivity);
        rl_rpactivity = (RelativeLayout) findViewById(R.id.rl_rpactivity);
        tv_dbtitle = (TextView) findViewById(R.id.dbtitle);
        tv_dbcontent = (TextView) findViewById(R.id.dbcontent);
        iv_dbbg = (ImageView) findViewById(R.id.dbbg);
        tv_rptitle = (TextView) findViewById(R.id.rptitle);
        tv_rpcontent = (TextView) findViewById(R.id.rpcontent);
        iv_rpbg = (ImageView) findViewById(R.id.rpbg);

        rl_dbtj = (RelativeLayout) findViewById(R.id.rl_dbtj);
        rl_rptj = (RelativeLayout) findViewById(R.id.rl_rptj);
        iv_dbtjbg = (ImageView) findViewById(R.id.dbtjbg);
        tv_dbtjcontent = (TextView) findViewById(R.id.dbtjcontent);
        iv_rptjbg = (ImageView) findViewById(R.id.rptjbg);
        tv_rptjcontent = (TextView) findViewById(R.id.rptjcontent);

        home_banner= (ImageView) findViewById(R.id.home_banner);
        home_topBanner= (ImageView) findViewById(R.id.home_topBanner);

        // Applies the stored banner and tile configuration at startup. The "activityUpdate" event
        // reapplies it.
        changeActivity();
    }

    /**
     * Book type chosen on the last rl_db or rl_rp tap. The tv_create popup button reads it to
     * start ChooseFormatActivity.
     */
    private String type;

    @Override
    public void onClick(View v) {
        // The map is attached to statistics events. UserOpenid stays null until getOpenId has
        // filled it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("UserOpenid", application.UserOpenid);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_order:
                // The showOrderInfo preferences keep lrot and touchCount as strings. Empty lrot:
                // both are set to "0" and the dot is hidden. lrot "0": both are reset. Any other
                // lrot: touchCount is incremented; "1" becomes 2 and the dot shows, "2" becomes 3
                // and the dot hides. A touchCount that is not an integer makes parseInt throw.
                SharedPreferences preferences = getSharedPreferences("showOrderInfo", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                String lrot = preferences.getString("lrot", "");
                if (lrot.length() == 0) {
                    editor.putString("lrot", "0");
                    editor.putString("touchCount", "0");
                    editor.commit();
                    showOrderAlert.setVisibility(View.GONE);
                } else if (lrot.equals("0")) {
                    editor.putString("lrot", "0");
                    editor.putString("touchCount", "0");
                    editor.commit();
                } else {
                    String touchCount = preferences.getString("touchCount", "0");
                    Integer intTouchCount = Integer.parseInt(touchCount);
                    intTouchCount = intTouchCount + 1;
                    editor.putString("touchCount", String.valueOf(intTouchCount));
                    editor.commit();
                    if (intTouchCount >= 3) {
                        showOrderAlert.setVisibility(View.GONE);
                    } else {
                        showOrderAlert.setVisibility(View.VISIBLE);
                    }
                }

                // The statistics event is recorded before the order list opens, on every tap,
                // whatever the counter did.
                MiStatInterface.recordCountEvent("OrderManage", "OrderManage_Click", map);
                Intent intent = new Intent(HomeActivity.this,
                        OrderManageActivity.class);
                startActivity(intent);
                break;
            // This entry opens CarActivity, the shopping cart, and records both cart statistics
            // events.
            case R.id.ll_personal:
                MiStatInterface.recordCountEvent("ShoppingCart", "ShoppingCart_Click", map);
                MiStatInterface.recordCountEvent("HomepPage", "GoToShoppingCart");
                Intent intent2 = new Intent(HomeActivity.this, CarActivity.class);
                startActivity(intent2);
                break;
            // Acts only after getLogistics has found an updated order. Until then orderUpdate is
            // null and the tap does nothing.
            case R.id.rl_message:
                if (orderUpdate != null) {
                    Intent i = new Intent(HomeActivity.this, OrderDetailsActivity.class);
                    i.putExtra("orderId", orderUpdate.getId());
                    startActivity(i);
                }
                break;
            case R.id.messageClose:
                // Hides the logistics banner only. orderUpdate keeps its value, so the banner
                // would open the same order if shown again.
                rl_message.setVisibility(View.GONE);
                break;
            case R.id.rl_db:
                // The type is stored in the field first so the tv_create popup button can reuse
                // it. Exceptions from the cart scan are caught and printed, so the click cannot
                // crash the activity.
                type = "对裱写真本";
                try {
                    MiStatInterface.recordStringPropertyEvent("SelectPhotobookType", "Name", type);
                    startIntroActivity(type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_rp:
                type = "软皮映画本";
                try {
                    MiStatInterface.recordStringPropertyEvent("SelectPhotobookType", "Name", type);
                    startIntroActivity(type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Button of the duplicate-work popup. mPopupWindow is non-null here because only
            // startIntroActivity gives these ids this listener, and it creates the popup first.
            // The tap starts a new book of the remembered type.
            case R.id.tv_create:
                Intent i3 = new Intent(HomeActivity.this,
                        ChooseFormatActivity.class);
                i3.putExtra("type", type);
                startActivity(i3);
                mPopupWindow.dismiss();
                break;
            // Opens the cart so the user can continue an existing work, then closes the popup.
            case R.id.tv_continue:
                Intent i4 = new Intent();
                i4.setClass(HomeActivity.this, CarActivity.class);
                startActivity(i4);
                mPopupWindow.dismiss();
                break;
            // Opens the personal page and records a statistics event with the user's openid.
            case R.id.v_personal:
                MiStatInterface.recordCountEvent("Personal", "Personal_Click", map);
                Intent iPersonal = new Intent(HomeActivity.this, PersonActivity.class);
                startActivity(iPersonal);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the activity receives directly, one no view consumed, closes the
        // duplicate-work or address popup.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Scans every cart row. For 对裱写真本, rows whose type column is 3600 or 3601 match; for 软皮映画本,
     * rows with 1000 or 1100 match. For example, with one cart row of type 1100, tapping rl_rp
     * shows the popup, while tapping rl_db goes straight to ChooseFormatActivity. A missing type
     * column makes getInt fail, and onClick catches that.
     */
    private void startIntroActivity(String type) throws Exception {
        mDBmanager.open();
        Cursor c2 = mDBmanager.findAll("shopping_cart", null);
        boolean ishaverpphotobook = false;
        boolean ishaveypphotobook = false;
        if (c2 != null) {
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs
            // and the code takes the direct-start branch.
            c2.moveToFirst();
            while (!c2.isAfterLast()) {
                int booktype = c2.getInt(c2.getColumnIndex("type"));
                if ((booktype == 3600 || booktype == 3601) && type.equals("对裱写真本")) {
                    ishaveypphotobook = true;
                } else if ((booktype == 1000 || booktype == 1100) && type.equals("软皮映画本")) {
                    ishaverpphotobook = true;
                }
                c2.moveToNext();
            }
        }
        // 购物车中已有同类作品时先弹窗提示
        if (ishaveypphotobook || ishaverpphotobook) {
            // A matching work is already in the cart, so the user chooses between starting a new
            // book and continuing in the cart.
            View popupView = getLayoutInflater().inflate(
                    R.layout.isworks_layout, null);
            // The last argument makes the popup focusable, so it takes key and touch focus while
            // shown.
            mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            //对话框隐藏后背景恢复
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    });
            //对话框显示时背景变灰
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the activity window to 70% while the popup is up.
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);

            mPopupWindow.showAtLocation((View) popupView.findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            TextView tv_hint = (TextView) popupView.findViewById(R.id.tv_hint);
            TextView tv_create = (TextView) popupView
                    .findViewById(R.id.tv_create);
            TextView tv_continue = (TextView) popupView
                    .findViewById(R.id.tv_continue);
            // Routing both buttons to this activity sends their taps to the tv_create and
            // tv_continue cases of onClick.
            tv_continue.setOnClickListener(this);
            tv_create.setOnClickListener(this);
        } else {
            Intent intent = new Intent(HomeActivity.this,
                    ChooseFormatActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        }
        // Closed after either branch.
        c2.close();
    }

    //获取全部订单
    public void getAllOrder() {
        // Asks the server for up to 100 orders from page 0, signed with the token and uid that
        // loginMimo stored in sp. onError, onCancelled and onFinished do nothing, so a network
        // failure leaves the previous orders and dot state unchanged.
        String path = MIMO.BETAURL + "XiaoMiUserCenter/AcquireOrderList";
        RequestParams rp = new RequestParams(path);
        rp.addBodyParameter("consumer_key", MIMO.Consumer_key);
        rp.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        rp.addBodyParameter("oauth_token", sp.getString("token", ""));
        rp.addBodyParameter("user_id", sp.getString("uid", ""));
        rp.addBodyParameter("beginPage", "0");
        rp.addBodyParameter("pageCount", "100");
        rp.addBodyParameter("type", "1");

        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject job = new JSONObject(result);
                    boolean isSuccess = job.getBoolean("Success");
                    if (isSuccess) {
                        JSONArray jsonArr = job.getJSONObject("Data").getJSONArray("OrderList");
                        // A new list replaces the old one. getLogistics then indexes this fresh
                        // list.
                        orders = new ArrayList<Order>();
                        //解析返回信息，存入订单集合中
                        Gson gson = new Gson();

                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObject = jsonArr.getJSONObject(i);

                            // Each array element goes through a string round-trip so Gson can map
                            // it to Order.
                            Order order = gson.fromJson(jsonObject.toString(), Order.class);

                            orders.add(order);
                        }
                        //订单更新后判断是否显示小红点
                        reloadShowOrderAlert(context, orders);
                        // Starts the logistics scan at the last order. With an empty list,
                        // getLogistics(0) returns at once without a request.
                        getLogistics(orders.size());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logs the raw reply whether or not parsing succeeded.
                Log.e("所有订单", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //显示小红点
    private void reloadShowOrderAlert(Context context, List<Order> orders) {
        // Utils decides from the loaded orders; this method only maps true to VISIBLE and false to
        // GONE.
        Boolean isShow = Utils.getIsShowOrderAlert(context, orders);
        if (isShow) {
            showOrderAlert.setVisibility(View.VISIBLE);
        } else {
            showOrderAlert.setVisibility(View.GONE);
        }
    }

    //将已收货订单的code放到hashmap中
    private void getLabelCanShow() {
        // Puts the code of each order whose status name is 已收货 into a map with value 1. It
        // iterates the orders field, so it needs getAllOrder to have filled that list first.
        SharedPreferences aboutStatusNotate = getSharedPreferences("sp_orderStatus", MODE_PRIVATE);

        HashMap<String, Integer> orderCode = new HashMap<String, Integer>();
        for (int i = 0; i < orders.size(); i++) {
            Order order = orders.get(i);
            if (order.getOrderStatusName().equals("已收货")) {
                orderCode.put(order.getOrderCode(), 1);
            }
        }
    }

    /**
     * Set by getLogistics to the order whose express status reported an update; read by the
     * rl_message click.
     */
    private Order orderUpdate;

    //获取物流更新，从最后一个订单往前逐个查询
    private void getLogistics(int size) {
        // Queries orders one at a time, from the end toward the front; each callback starts the
        // next request. For example, with three orders, getLogistics(3) asks about orders[2]; if
        // that is not updated, getLogistics(2) asks about orders[1]; getLogistics(0) stops. The
        // first hit sets orderUpdate, shows the banner and ends the chain, so at most one order is
        // reported.
        final int index = size - 1;
        if (index >= 0) {
            String path = MIMO.BETAURL + "XiaoMiUserCenter/ExpressIsUpdate";
            RequestParams rp = new RequestParams(path);
            rp.addBodyParameter("consumer_key", MIMO.Consumer_key);
            rp.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
            rp.addBodyParameter("oauth_token", sp.getString("token", ""));
            rp.addBodyParameter("user_id", sp.getString("uid", ""));
            rp.addBodyParameter("orderCode", orders.get(index).getOrderCode());

            x.http().post(rp, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject job = new JSONObject(result);
                        boolean isSuccess = job.getBoolean("Success");
                        if (isSuccess) {
                            orderUpdate = orders.get(index);
                            rl_message.setVisibility(View.VISIBLE);
                            // Returning here ends the chain on the first updated order, and the
                            // reply is not logged.
                            return;
                        }
                        // A reply without Success true moves on to the next earlier order. A JSON
                        // parse error stops the chain instead.
                        getLogistics(index);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("物流更新信息", result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network error also moves on to the next order, so one failed request does
                    // not end the scan.
                    getLogistics(index);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Null until the first successful getAllOrder. getLogistics and getLabelCanShow read it.
     */
    private List<Order> orders;
    private long lastBackTime;
    private long currentBackTime;

    @Override
    public void onDestroy() {
        // Unregistering here pairs with onCreate, so EventBus stops delivering to, and holding, a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        if (ancGetAccessToken != null && ancGetAccessToken.isCancelled()) {
            ancGetProfile.cancel(false);
        }

        if (ancGetOpenId != null && ancGetOpenId.isCancelled()) {
            ancGetOpenId.cancel(false);
        }

        if (ancGetProfile != null && ancGetProfile.isCancelled()) {
            ancGetProfile.cancel(false);
        }
        super.onDestroy();
    }

    private void xmLogin() {

        // Builds an authorize request with the app id, redirect URL, the scope from getScopeFromUi
        // and the confirm screen skipped. It then starts the token flow on this activity. The
        // retry button in getAccessTokenFail calls this method again.
        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                .setAppId(appID)
                .setRedirectUrl("http://xiaomi.com")
                .setScope(getScopeFromUi()).setSkipConfirm(true)
                .startGetAccessToken(this);
        waitAndShowFutureResult(future);
    }

    /**
     * getResult blocks, so it runs in doInBackground. On the main thread, a XiaomiOAuthResults
     * with an error message posts the failure event; otherwise the token, MAC key and algorithm go
     * into the /user/openidV2 call, whose future goes to getOpenId. A null result with a stored
     * exception posts the failure; a null result with no exception is only logged.
     */
    private <V> void waitAndShowFutureResult(final XiaomiOAuthFuture<V> future) {
        ancGetAccessToken = new AsyncTask<Void, Void, V>() {

            protected void onPreExecute() {
                // Only logs; no progress UI is shown.
                showResult("waiting for Future result...");
            }

            // Written in doInBackground and read in onPostExecute. AsyncTask runs the two in that
            // order, so the main thread sees the stored exception.
            Exception e;

            protected V doInBackground(Void... params) {
                V v = null;
                try {
                    v = future.getResult();
                } catch (IOException e) {
                    this.e = e;
                } catch (OperationCanceledException e) {
                    this.e = e;
                } catch (XMAuthericationException e) {
                    this.e = e;
                }
                return v;
            }

            protected void onPostExecute(V v) {
                if (v != null) {
                    if (v instanceof XiaomiOAuthResults) {
                        results = (XiaomiOAuthResults) v;
                        try {
                            String error_description = results.getErrorMessage();
                            // A non-null error message means authorization failed. The flow stops
                            // here after posting the event, and no openid call is made.
                            if (error_description != null) {
                                EventBus.getDefault().post(
                                        "getAccessTokenFail");
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        XiaomiOAuthFuture<String> future1 = new XiaomiOAuthorize()
                                .callOpenApi(HomeActivity.this, appID,
                                        "/user/openidV2",
                                        results.getAccessToken(),
                                        results.getMacKey(),
                                        results.getMacAlgorithm());
                        // Saved before the openid step so loginMimo can send it to the server.
                        accessToken = results.getAccessToken();
                        getOpenId(future1);

                        showResult(v.toString());
                    }
                } else {
                    if (e != null) {

                        EventBus.getDefault().post("getAccessTokenFail");
                        showResult(e.toString());
                    } else {
                        showResult("done and ... get no result :(");
                    }
                }
            }
        }.execute();
    }

    // 登录
    private void loginMimo() {
        // Skipped once isLogin is set. On success, the token and uid are stored in sp,
        // off_line_count is copied to the application, and the session cookies become a string
        // saved under SID in the COOKIE preferences; then orders are loaded. A reply with Success
        // false, a JSON error or a network error posts the failure event; other exceptions are
        // only printed.
        if (!isLogin) {
            String path = MIMO.BETAURL + "XiaoMiUserInfo/Login";
            RequestParams rp = new RequestParams(path);
            try {
                rp.addBodyParameter("consumer_key", MIMO.Consumer_key);
                rp.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                rp.addBodyParameter("openId", openid);
                rp.addBodyParameter("type", "7");
                rp.addBodyParameter("nickName", name);
                rp.addBodyParameter("accessToken", accessToken);
                rp.addBodyParameter("headImgUrl", headUrl);
                rp.addBodyParameter("needEncryption", "2");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            x.http().post(rp, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.e("ssss", "login reply received");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("Success");
                        if (success) {
                            JSONObject data = jsonObject.getJSONObject("Data");
                            String token = data.getString("oauth_token");
                            String uid = data.getString("user_id");
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("token", token);
                            edit.putString("uid", uid);
                            // apply updates the in-memory preferences at once, so the getAllOrder
                            // call below already reads the new token and uid, even before the
                            // write reaches disk.
                            edit.apply();
                            // Set only on success, so after a failure the retry path can call
                            // loginMimo again.
                            isLogin = true;
                            MyApplication.getApp().off_line_count = sp
                                    .getInt("off_line_count", 0);

                            DbCookieStore instance = DbCookieStore.INSTANCE;
                            List<HttpCookie> cookies = instance.getCookies();
                            StringBuffer sb = new StringBuffer();
                            // Joins every cookie whose name and value are both non-empty as
                            // name=value followed by a semicolon. For example, cookies a=1 and b=2
                            // give "a=1;b=2;", and an empty store gives "".
                            for (HttpCookie cookie : cookies) {
                                String cookieName = cookie.getName();
                                String cookieValue = cookie.getValue();
                                if (!TextUtils.isEmpty(cookieName)
                                        && !TextUtils.isEmpty(cookieValue)) {
                                    sb.append(cookieName + "=");
                                    sb.append(cookieValue + ";");
                                }
                            }
                            SharedPreferences preference = context
                                    .getSharedPreferences("COOKIE",
                                            MODE_PRIVATE);
                            SharedPreferences.Editor editor = preference
                                    .edit();
                            // commit writes synchronously, so the cookie string is on disk before
                            // the order request starts.
                            editor.putString("SID", sb.toString());
                            editor.commit();
                            getAllOrder();
                        } else {
                            String msg = jsonObject.getString("Msg");
                            MiStatInterface.recordCountEvent("Loginfailed",
                                    msg);
                            // The server answered but refused the login. The message is recorded
                            // for statistics and the retry popup follows through the event.
                            EventBus.getDefault().post("getAccessTokenFail");
                        }
                    } catch (JSONException e) {
                        EventBus.getDefault().post("getAccessTokenFail");
                        e.printStackTrace();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or HTTP failure: records a generic Loginfailed event and asks for
                    // the retry popup.
                    MiStatInterface.recordCountEvent("Loginfailed", "Error");
                    EventBus.getDefault().post("getAccessTokenFail");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    // 获取openid
    private void getOpenId(final XiaomiOAuthFuture<String> future) {

        // The blocking getResult runs in the background; any of its three exceptions is printed
        // and leaves the result null. On the main thread, login continues only when the reply
        // parses, its result field is "ok" and data.openId is non-empty. Every other path ends at
        // the failure event, including a missing key, because getString then throws a
        // JSONException.
        ancGetOpenId = new AsyncTask<Void, Void, String>() {

            protected String doInBackground(Void... params) {
                String str = null;
                try {
                    str = future.getResult();
                    Log.e("小米openid", str);
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XMAuthericationException e) {
                    e.printStackTrace();
                }
                return str;
            }

            protected void onPostExecute(String s) {
                try {
                    if (s != null && !s.equals("")) {
                        JSONObject job = new JSONObject(s);
                        if (job.getString("result").equals("ok")) {
                            JSONObject js = job.getJSONObject("data");
                            openid = js.getString("openId");
                            // The openid is copied to the application before the empty check, so
                            // an empty openid is still stored there.
                            application.UserOpenid = openid;
                            if (openid != null && !"".equals(openid)) {
                                loginMimo();
                                // Returning here skips the failure post below, which every other
                                // path reaches.
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post("getAccessTokenFail");
            }
        }.execute();
    }

    private void showResult(String msg) {
        // Only writes a verbose log line; the user sees nothing.
        Log.v("xxxx", "result:" + msg);
    }

    /*
     * 获取授权范围
     */
    private int[] getScopeFromUi() {
        // Returns the fixed one-element scope array {3}; no view is read.
        return new int[]{3};
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It closes the activity unless the agreement popup is showing,
        // so back does nothing while the user is asked to accept. Other keys go to the default
        // handling.
        boolean ans = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow == null || !popupWindow.isShowing()) {
                finish();
            }
        } else {
            ans = super.onKeyDown(keyCode, event);
        }
        return ans;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the retry popup is showing, every touch meant for the activity window is dropped,
        // so the screen behind it cannot be used until one of its buttons is pressed.
        if ((popwindow != null && popwindow.isShowing())) {
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    // 获取授权或登录失败时弹出
    public void getAccessTokenFail() {
        // Each call inflates a new dialog and overwrites popwindow. The message depends on
        // isNetworkAvailable; cancel closes the activity, and confirm closes the dialog and
        // restarts the OAuth flow from xmLogin.
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        popwindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popwindow.setTouchable(true);
        // Not focusable and not dismissed by outside touches, so only the dialog's own buttons
        // close it.
        popwindow.setFocusable(false);
        popwindow.setOutsideTouchable(false);
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        // Dims the activity behind the dialog; the dismiss listener above restores it.
        getWindow().setAttributes(lp);

        popwindow.showAtLocation((View) popupView.findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

        TextView tv_dialogTitle = (TextView) popupView
                .findViewById(R.id.tv_dialogTitle);
        TextView tv_dialogMessage = (TextView) popupView
                .findViewById(R.id.tv_dialogMessage);
        TextView tv_dialogCancle = (TextView) popupView
                .findViewById(R.id.tv_dialogCancel);
        TextView tv_dialogDetermine = (TextView) popupView
                .findViewById(R.id.tv_dialogDetermine);
        // Picks between two message strings, depending on whether a network is available.
        if (!isNetworkAvailable(this)) {
            tv_dialogMessage.setText(R.string.home_tv_dialogtitle1);
        } else

            tv_dialogMessage.setText(R.string.home_tv_dialogtitle);
        tv_dialogDetermine.setText(R.string.home_tv_dialogDetermine1);
        tv_dialogCancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_dialogDetermine.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popwindow.dismiss();
                // Restarts the whole chain. isLogin is still false after any failure, so loginMimo
                // will run again if the openid step succeeds.
                xmLogin();
            }
        });

    }

    /**
     * Created in onCreate; it is only used to post mRunnable.
     */
    private Handler handler;
    /**
     * Created as a field initializer so it already exists when onCreate posts it.
     */
    private Runnable mRunnable = new Runnable() {// 延时执行首次运行判断
        public void run() {
            isFirst();
        }
    };

    //首次运行判断,如果是第一次则弹出用户协议声明
    public void isFirst() {

        if (!first) {// 不是第一次
            // 获取AccessToken
            login();
        } else {
            View popupView = LayoutInflater.from(this).inflate(
                    R.layout.statement_layout, null);

            popupWindow = new PopupWindow(this);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color
                    .parseColor("#30000000")));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // Not focusable, so the back key goes to the activity, where onKeyDown ignores it
            // while this popup is showing.
            popupWindow.setFocusable(false);
            popupWindow.setContentView(popupView);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation((View) popupView.findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

            TextView tv_title = (TextView) popupView
                    .findViewById(R.id.tv_title);
            TextView tv_message = (TextView) popupView
                    .findViewById(R.id.tv_message);

            // The tv_create and tv_continue ids are reused here as the cancel and agree buttons.
            // They get their own listeners, not the activity's onClick.
            TextView tv_cancel = (TextView) popupView
                    .findViewById(R.id.tv_create);
            TextView tv_determine = (TextView) popupView
                    .findViewById(R.id.tv_continue);
            final CheckBox cb_select = (CheckBox) popupView
                    .findViewById(R.id.cb_select);
            tv_title.setText(R.string.home_isFirst_dialogtitle);
            tv_message.setText(getClickableSpan());
            // LinkMovementMethod is what lets the ClickableSpans in the message receive taps.
            tv_message.setMovementMethod(LinkMovementMethod.getInstance());
            tv_cancel.setText(R.string.home_tv_dialogCancel1);
            tv_determine.setText(R.string.home_tv_dialogDetermine2);
            tv_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            tv_determine.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    first = false;
                    if (cb_select.isChecked()) {
                        sp.edit().putBoolean("isFirst", first).apply();
                    }
                    popupWindow.dismiss();
                    login();
                }
            });
            tv_message.setFocusable(true);
            // Consumes back-key events that reach the message view, so they are not handled
            // further.
            tv_message.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

        }

    }

    /**
     * By the EventBus naming rule, String events posted from any thread arrive here on the main
     * thread. Five strings are handled: carSumAdd, getAccessTokenFail, activityUpdate,
     * AddressErorr and reloadShowOrderAlert; any other string is ignored.
     */
    public void onEventMainThread(final String result) {

        Log.e(TAG, "onEventMainThread");
        if (result.equals("carSumAdd")) {
            mDBmanager.open();
            Cursor c2 = mDBmanager.findAll("shopping_cart", null);
            // The cart grew, so a dot flies from near the cart icon to the badge, and the badge is
            // updated when the animation ends. If the count did not grow, the badge is set
            // directly: shown with the count when non-zero, hidden when zero.
            if (countOfCar < c2.getCount()) {
                countOfCar = c2.getCount();
                int[] start = {0, 0};
                iv_personal.getLocationInWindow(start);// 购物车iv的位置
                int[] end = {0, 0};
                tv_sumofcar.getLocationInWindow(end);
                // The three points are offset 50 px from the views' window positions. For example,
                // with iv_personal at (600,100) and tv_sumofcar at (640,80): p0=(550,50),
                // p1=(590,50), p2=(640,30).
                PointF p0 = new PointF(start[0] - 50, start[1] - 50);
                PointF p1 = new PointF(end[0] - 50, start[1] - 50);
                PointF p2 = new PointF(end[0], end[1] - 50);
                TopView.AnimationInfo ai = new TopView.AnimationInfo.Builder()
                        .callback(new TopView.AnimationCallback() {
                            @Override
                            public void animationEnd() {
                                // Reads countOfCar when the animation ends, so the badge shows the
                                // latest count even if it changed during the animation.
                                if (countOfCar != 0) {
                                    ll_carsum.setVisibility(View.VISIBLE);
                                    tv_sumofcar.setText("" + countOfCar);
                                } else
                                    ll_carsum.setVisibility(View.INVISIBLE);
                            }
                        }).resId(R.drawable.dot).p0(p0).p1(p1).p2(p2)
                        .create();
                topView.add(ai);

            } else if (c2.getCount() != 0) {
                ll_carsum.setVisibility(View.VISIBLE);
                tv_sumofcar.setText("" + c2.getCount());
            } else
                ll_carsum.setVisibility(View.INVISIBLE);
            c2.close();
        } else if (result.equals("getAccessTokenFail")) {
            getAccessTokenFail();
        } else if (result.equals("activityUpdate")) {
            changeActivity();
        } else if (result.equals("AddressErorr")) {

            // Reuses the duplicate-work layout with new texts and its own listeners: one button
            // opens address management, the other just closes the popup. The window is dimmed the
            // same way as in startIntroActivity.
            View popupView = getLayoutInflater().inflate(
                    R.layout.isworks_layout, null);

            mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    });
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            mPopupWindow.showAtLocation((View) popupView.findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

            TextView message = (TextView) popupView
                    .findViewById(R.id.tv_message);
            message.setText("您的地址存在错误的电话号码,是否前往修改");
            TextView tv_hint = (TextView) popupView.findViewById(R.id.tv_hint);
            TextView tv_create = (TextView) popupView
                    .findViewById(R.id.tv_create);
            tv_create.setText("暂不处理");
            TextView tv_continue = (TextView) popupView
                    .findViewById(R.id.tv_continue);
            tv_continue.setText("前往修改");

            tv_continue.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this,
                            AddressManagerActivity.class);
                    startActivity(intent);
                    // Dismissal runs the listener above, which restores the window's opacity.
                    mPopupWindow.dismiss();
                }
            });
            tv_create.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();

                }
            });
        } else if (result == "reloadShowOrderAlert") {
            // Reloads the order list, which recomputes the red dot and runs the logistics scan
            // again.
            getAllOrder();
        }

    }

    private SpannableString getClickableSpan() {
        // Marks two fixed character ranges, [35,39) and [40,44), of the agreement text. Each range
        // is underlined, coloured blue and made clickable; the first opens the user-agreement page
        // and the second the privacy-policy page. The string must be at least 44 characters long,
        // or setSpan throws IndexOutOfBoundsException.
        SpannableString spanableInfo = new SpannableString(getResources().getString(R.string.home_isFirst_dialogmsg1));
        spanableInfo.setSpan(new UnderlineSpan(), 35, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置下划线
        spanableInfo.setSpan(new ClickableSpan() { // 设置点击事件
            @Override
            public void onClick(View widget) {
                startWebView(getResources().getString(R.string.home_useragreement), "用户协议");
            }
        }, 35, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan c = new ForegroundColorSpan(Color.BLUE);
        spanableInfo.setSpan(c, 35, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanableInfo.setSpan(new UnderlineSpan(), 40, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置下划线
        spanableInfo.setSpan(new ClickableSpan() { // 设置点击事件
            @Override
            public void onClick(View widget) {
                startWebView(getResources().getString(R.string.home_privacypolicy), "隐私政策");
            }
        }, 40, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colo = new ForegroundColorSpan(Color.BLUE);
        spanableInfo.setSpan(colo, 40, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;

    }

    public void startWebView(String url, String title) {
        // Passes the page address and title as the URL and title extras to WebViewActivity.
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    //动态获取广告配置信息
    public void changeActivity() {
        // All keys are read up front. Missing display flags default to false, so the banners and
        // tiles stay hidden until a configuration has been stored. Missing sizes and margins
        // default to 0, and missing strings to "".
        ActivityConfiguration = getSharedPreferences("ActivityConfiguration", MODE_PRIVATE);
        //顶部banner
        boolean homeTopBannerisDisplay = ActivityConfiguration.getBoolean("homeTopBannerisDisplay", false);
        String homeTopBannerPhoto = ActivityConfiguration.getString("homeTopBannerPhoto", "");
        boolean homeTopBannerIsClick = ActivityConfiguration.getBoolean("homeTopBannerIsClick", false);
        String homeTopBannerClickLink = ActivityConfiguration.getString("homeTopBannerClickLink", "");
        String homeTopBannerLinkTitle = ActivityConfiguration.getString("homeTopBannerLinkTitle", "");
        float homeTopBannerPhotowidth = ActivityConfiguration.getFloat("homeTopBannerPhotowidth", 0);
        float homeTopBannerPhotoheight = ActivityConfiguration.getFloat("homeTopBannerPhotoheight", 0);
        float homeTopBannerPhotoleftMargin = ActivityConfiguration.getFloat("homeTopBannerPhotoleftMargin", 0);
        float homeTopBannerPhotorightMargin = ActivityConfiguration.getFloat("homeTopBannerPhotorightMargin", 0);
        float homeTopBannerPhototopMargin = ActivityConfiguration.getFloat("homeTopBannerPhototopMargin", 0);
        float homeTopBannerPhotobottomMargin = ActivityConfiguration.getFloat("homeTopBannerPhotobottomMargin", 0);
        //中间banner
        boolean homeBannerisDisplay = ActivityConfiguration.getBoolean("homeBannerisDisplay", false);
        String homeBannerPhoto = ActivityConfiguration.getString("homeBannerPhoto", "");
        boolean isClick = ActivityConfiguration.getBoolean("isClick", false);
        String clickLink = ActivityConfiguration.getString("clickLink", "");
        String linkTitle = ActivityConfiguration.getString("linkTitle", "");
        float homeBannerPhotowidth = ActivityConfiguration.getFloat("homeBannerPhotowidth", 0);
        float homeBannerPhotoheight = ActivityConfiguration.getFloat("homeBannerPhotoheight", 0);
        float homeBannerPhotoleftMargin = ActivityConfiguration.getFloat("homeBannerPhotoleftMargin", 0);
        float homeBannerPhotorightMargin = ActivityConfiguration.getFloat("homeBannerPhotorightMargin", 0);
        float homeBannerPhototopMargin = ActivityConfiguration.getFloat("homeBannerPhototopMargin", 0);
        float homeBannerPhotobottomMargin = ActivityConfiguration.getFloat("homeBannerPhotobottomMargin", 0);
        //底部对裱写真本
        boolean dbactivityisDisplay = ActivityConfiguration.getBoolean("dbactivityisDisplay", false);
        int dbtextline = ActivityConfiguration.getInt("dbtextline", 0);
        String homeActivityTextTitleforDB = ActivityConfiguration.getString("homeActivityTextTitleforDB", "");
        float homeActivityTextTitleforDBsize = ActivityConfiguration.getFloat("homeActivityTextTitleforDBsize", 0);
        String homeActivityTextTitleforDBcolor = ActivityConfiguration.getString("homeActivityTextTitleforDBcolor", "");
        String homeActivityTextContentforDB = ActivityConfiguration.getString("homeActivityTextContentforDB", "");
        float homeActivityTextContentforDBsize = ActivityConfiguration.getFloat("homeActivityTextContentforDBsize", 0);
        String homeActivityTextContentforDBcolor = ActivityConfiguration.getString("homeActivityTextContentforDBcolor", "");
        String homeActivityPhotoforDB = ActivityConfiguration.getString("homeActivityPhotoforDB", "");
        float homeActivityPhotoforDBwidth = ActivityConfiguration.getFloat("homeActivityPhotoforDBwidth", 0);
        float homeActivityPhotoforDBheight = ActivityConfiguration.getFloat("homeActivityPhotoforDBheight", 0);
        float homeActivityDBPhotoleftMargin = ActivityConfiguration.getFloat("homeActivityDBPhotoleftMargin", 0);
        float homeActivityDBPhotorightMargin = ActivityConfiguration.getFloat("homeActivityDBPhotorightMargin", 0);
        float homeActivityDBPhototopMargin = ActivityConfiguration.getFloat("homeActivityDBPhototopMargin", 0);
        float homeActivityDBPhotobottomMargin = ActivityConfiguration.getFloat("homeActivityDBPhotobottomMargin", 0);
        //底部对裱写真本推荐和热销
        boolean dbrecommendisDisplay = ActivityConfiguration.getBoolean("dbrecommendisDisplay", false);
        String dbrecommendPhoto = ActivityConfiguration.getString("dbrecommendPhoto", "");
        float dbrecommendPhotowidth = ActivityConfiguration.getFloat("dbrecommendPhotowidth", 0);
        float dbrecommendPhotoheight = ActivityConfiguration.getFloat("dbrecommendPhotoheight", 0);
        float dbrecommendPhotoleftMargin = ActivityConfiguration.getFloat("dbrecommendPhotoleftMargin", 0);
        float dbrecommendPhotorightMargin = ActivityConfiguration.getFloat("dbrecommendPhotorightMargin", 0);
        float dbrecommendPhototopMargin = ActivityConfiguration.getFloat("dbrecommendPhototopMargin", 0);
        float dbrecommendPhotobottomMargin = ActivityConfiguration.getFloat("dbrecommendPhotobottomMargin", 0);
        String dbrecommendText = ActivityConfiguration.getString("dbrecommendText", "");
        float dbrecommendTextsize = ActivityConfiguration.getFloat("dbrecommendTextsize", 0);
        String dbrecommendTextcolor = ActivityConfiguration.getString("dbrecommendTextcolor", "");
        //底部软皮映画本
        boolean rpactivityisDisplay = ActivityConfiguration.getBoolean("rpactivityisDisplay", false);
        int rptextline = ActivityConfiguration.getInt("rptextline", 0);
        String homeActivityTextTitleforRP = ActivityConfiguration.getString("homeActivityTextTitleforRP", "");
        float homeActivityTextTitleforRPsize = ActivityConfiguration.getFloat("homeActivityTextTitleforRPsize", 0);
        String homeActivityTextTitleforRPcolor = ActivityConfiguration.getString("homeActivityTextTitleforRPcolor", "");
        String homeActivityTextContentforRP = ActivityConfiguration.getString("homeActivityTextContentforRP", "");
        float homeActivityTextContentforRPsize = ActivityConfiguration.getFloat("homeActivityTextContentforRPsize", 0);
        String homeActivityTextContentforRPcolor = ActivityConfiguration.getString("homeActivityTextContentforRPcolor", "");
        String homeActivityPhotoforRP = ActivityConfiguration.getString("homeActivityPhotoforRP", "");
        float homeActivityPhotoforRPwidth = ActivityConfiguration.getFloat("homeActivityPhotoforRPwidth", 0);
        float homeActivityPhotoforRPheight = ActivityConfiguration.getFloat("homeActivityPhotoforRPheight", 0);
        float homeActivityRPPhotoleftMargin = ActivityConfiguration.getFloat("homeActivityRPPhotoleftMargin", 0);
        float homeActivityRPPhotorightMargin = ActivityConfiguration.getFloat("homeActivityRPPhotorightMargin", 0);
        float homeActivityRPPhototopMargin = ActivityConfiguration.getFloat("homeActivityRPPhototopMargin", 0);
        float homeActivityRPPhotobottomMargin = ActivityConfiguration.getFloat("homeActivityRPPhotobottomMargin", 0);
        //底部软皮映画本推荐和热销
        boolean rprecommendisDisplay = ActivityConfiguration.getBoolean("rprecommendisDisplay", false);
        String rprecommendPhoto = ActivityConfiguration.getString("rprecommendPhoto", "");
        float rprecommendPhotowidth = ActivityConfiguration.getFloat("rprecommendPhotowidth", 0);
        float rprecommendPhotoheight = ActivityConfiguration.getFloat("rprecommendPhotoheight", 0);
        float rprecommendPhotoleftMargin = ActivityConfiguration.getFloat("rprecommendPhotoleftMargin", 0);
        float rprecommendPhotorightMargin = ActivityConfiguration.getFloat("rprecommendPhotorightMargin", 0);
        float rprecommendPhototopMargin = ActivityConfiguration.getFloat("rprecommendPhototopMargin", 0);
        float rprecommendPhotobottomMargin = ActivityConfiguration.getFloat("rprecommendPhotobottomMargin", 0);
        String rprecommendText = ActivityConfiguration.getString("rprecommendText", "");
        float rprecommendTextsize = ActivityConfiguration.getFloat("rprecommendTextsize", 0);
        String rprecommendTextcolor = ActivityConfiguration.getString("rprecommendTextcolor", "");

        //顶部广告
        if (homeTopBannerisDisplay) {
            home_topBanner.setVisibility(View.VISIBLE);
            // The top banner spans the screen width, and its height keeps the photo's aspect
            // ratio. For example, a 1080 px wide screen at density 3 is 360 dp; a 750x300 photo
            // then gives 144 dp, which is 432 px. A photo width of 0 makes the division return
            // Infinity or NaN instead of a height.
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) home_topBanner.getLayoutParams();

            int width;
            int height;
            float density;
            float screenwidth;
            float screenheight;
            float bannerheight;
            int densityDpi;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;         // 屏幕宽度（像素）
            height = dm.heightPixels;       // 屏幕高度（像素）
            density = dm.density;           // 屏幕密度（0.75 / 1.0 / 1.5）
            densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
            screenwidth = width / density;
            screenheight = height / density;
            bannerheight = (homeTopBannerPhotoheight / homeTopBannerPhotowidth) * screenwidth;

            // Converts the dp width back to pixels, which gives the screen pixel width up to float
            // rounding.
            linearParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenwidth, getResources().getDisplayMetrics());
            linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerheight, getResources().getDisplayMetrics());
            // Margins are stored in dp and converted to pixels with the current display metrics.
            linearParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeTopBannerPhotoleftMargin, getResources().getDisplayMetrics());
            linearParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeTopBannerPhotorightMargin, getResources().getDisplayMetrics());
            linearParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeTopBannerPhototopMargin, getResources().getDisplayMetrics());
            linearParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeTopBannerPhotobottomMargin, getResources().getDisplayMetrics());
            home_topBanner.setLayoutParams(linearParams);
            Glide.with(context).load(homeTopBannerPhoto)
                    .placeholder(null)
                    .into(home_topBanner);
            // A click listener is attached only when clicks are enabled. The tap records a
            // statistics event and opens the configured link in the web view.
            if (homeTopBannerIsClick){
                home_topBanner.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("UserOpenid", application.UserOpenid);
                        MiStatInterface.recordCountEvent("HomePage", "home_banner_Click", map);
                        startWebView(homeTopBannerClickLink,homeTopBannerLinkTitle);
                    }
                });
            }
        }else{
            home_topBanner.setVisibility(View.GONE);
        }

        //中间广告
        if (homeBannerisDisplay) {
            // The middle banner uses the configured width and height directly as dp. It does not
            // scale to the screen.
            home_banner.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) home_banner.getLayoutParams();
            linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeBannerPhotoheight, getResources().getDisplayMetrics());
            linearParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeBannerPhotowidth, getResources().getDisplayMetrics());
            linearParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeBannerPhotoleftMargin, getResources().getDisplayMetrics());
            linearParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeBannerPhotorightMargin, getResources().getDisplayMetrics());
            linearParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeBannerPhototopMargin, getResources().getDisplayMetrics());
            linearParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeBannerPhotobottomMargin, getResources().getDisplayMetrics());
            home_banner.setLayoutParams(linearParams);
            Glide.with(context).load(homeBannerPhoto)
                    .placeholder(null)
                    .into(home_banner);
            if (isClick){
                home_banner.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startWebView(clickLink,linkTitle);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("UserOpenid", application.UserOpenid);
                        MiStatInterface.recordCountEvent("HomePage", "home_banner_Click", map);
                    }
                });
            }
        }else{
            home_banner.setVisibility(View.GONE);
        }

        //底部对裱写真本
        if (ActivityConfiguration != null) {
            if (dbactivityisDisplay) {
                // dbtextline 2 shows title and content, 1 shows only the content, and any other
                // value hides both. Texts, sizes and colours are applied in every case.
                if (dbtextline == 2) {
                    tv_dbtitle.setVisibility(View.VISIBLE);
                    tv_dbcontent.setVisibility(View.VISIBLE);
                } else if (dbtextline == 1) {
                    tv_dbtitle.setVisibility(View.GONE);
                    tv_dbcontent.setVisibility(View.VISIBLE);
                } else {
                    tv_dbtitle.setVisibility(View.GONE);
                    tv_dbcontent.setVisibility(View.GONE);
                }
                tv_dbtitle.setText(homeActivityTextTitleforDB);
                tv_dbtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, homeActivityTextTitleforDBsize);
                // When the tile is displayed, the colour keys must hold strings Color.parseColor
                // accepts, such as "#RRGGBB". The empty default makes it throw
                // IllegalArgumentException.
                tv_dbtitle.setTextColor(Color.parseColor(homeActivityTextTitleforDBcolor));
                tv_dbcontent.setText(homeActivityTextContentforDB);
                tv_dbcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, homeActivityTextContentforDBsize);
                tv_dbcontent.setTextColor(Color.parseColor(homeActivityTextContentforDBcolor));

                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_dbbg.getLayoutParams();
                linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeActivityPhotoforDBheight, getResources().getDisplayMetrics());
                linearParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeActivityPhotoforDBwidth, getResources().getDisplayMetrics());
                iv_dbbg.setLayoutParams(linearParams);
                Glide.with(this).load(homeActivityPhotoforDB).into(iv_dbbg);

                // The configured margins go on the surrounding tile layout, while the width and
                // height go on the background image inside it.
                RelativeLayout.LayoutParams rl_dbactivityParams = (RelativeLayout.LayoutParams) rl_dbactivity.getLayoutParams();
                rl_dbactivityParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeActivityDBPhotoleftMargin, getResources().getDisplayMetrics());
                rl_dbactivityParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeActivityDBPhotorightMargin, getResources().getDisplayMetrics());
                rl_dbactivityParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeActivityDBPhototopMargin, getResources().getDisplayMetrics());
                rl_dbactivityParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeActivityDBPhotobottomMargin, getResources().getDisplayMetrics());
                rl_dbactivity.setLayoutParams(rl_dbactivityParams);
                rl_dbactivity.setVisibility(View.VISIBLE);

            } else {
                rl_dbactivity.setVisibility(View.GONE);
            }

            // The recommendation tile for the 对裱写真本 type: photo size, text, text size and text
            // colour come from configuration, with the same colour-string rule as above.
            if (dbrecommendisDisplay) {
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_dbtjbg.getLayoutParams();
                linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dbrecommendPhotoheight, getResources().getDisplayMetrics());
                linearParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dbrecommendPhotowidth, getResources().getDisplayMetrics());
                iv_dbtjbg.setLayoutParams(linearParams);
                Glide.with(this).load(dbrecommendPhoto).into(iv_dbtjbg);

                tv_dbtjcontent.setText(dbrecommendText);
                tv_dbtjcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP,dbrecommendTextsize);
                tv_dbtjcontent.setTextColor(Color.parseColor(dbrecommendTextcolor));

                int top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dbrecommendPhototopMargin, getResources().getDisplayMetrics());
                Log.e("xxxx","top==="+top);

                rl_dbtj.setVisibility(View.VISIBLE);
            } else {
                rl_dbtj.setVisibility(View.GONE);
            }
        }

        //软皮映画本
        if (ActivityConfiguration != null) {
            if (rpactivityisDisplay) {
                // Same text-line rule as the 对裱写真本 tile: 2 shows both lines, 1 shows only the
                // content, and anything else hides both.
                if (rptextline == 2) {
                    tv_rptitle.setVisibility(View.VISIBLE);
                    tv_rpcontent.setVisibility(View.VISIBLE);
                } else if (rptextline == 1) {
                    tv_rptitle.setVisibility(View.GONE);
                    tv_rpcontent.setVisibility(View.VISIBLE);
                } else {
                    tv_rptitle.setVisibility(View.GONE);
                    tv_rpcontent.setVisibility(View.GONE);
                }

                tv_rptitle.setText(homeActivityTextTitleforRP);
                tv_rptitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, homeActivityTextTitleforRPsize);
                tv_rptitle.setTextColor(Color.parseColor(homeActivityTextTitleforRPcolor));
                tv_rpcontent.setText(homeActivityTextContentforRP);
                tv_rpcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, homeActivityTextContentforRPsize);
                tv_rpcontent.setTextColor(Color.parseColor(homeActivityTextContentforRPcolor));
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_rpbg.getLayoutParams();
                linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeActivityPhotoforRPheight, getResources().getDisplayMetrics());
                linearParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeActivityPhotoforRPwidth, getResources().getDisplayMetrics());
                iv_rpbg.setLayoutParams(linearParams);
                Glide.with(this).load(homeActivityPhotoforRP).into(iv_rpbg);

                // The margins go on the rl_rpactivity layout; the variable name is shared with the
                // block above.
                RelativeLayout.LayoutParams rl_dbactivityParams = (RelativeLayout.LayoutParams) rl_rpactivity.getLayoutParams();
                rl_dbactivityParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeActivityRPPhotoleftMargin, getResources().getDisplayMetrics());
                rl_dbactivityParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeActivityRPPhotorightMargin, getResources().getDisplayMetrics());
                rl_dbactivityParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeActivityRPPhototopMargin, getResources().getDisplayMetrics());
                rl_dbactivityParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, homeActivityRPPhotobottomMargin, getResources().getDisplayMetrics());
                rl_rpactivity.setLayoutParams(rl_dbactivityParams);

                rl_rpactivity.setVisibility(View.VISIBLE);

            } else {
                rl_rpactivity.setVisibility(View.GONE);
            }

            // The recommendation tile for the 软皮映画本 type. It is built the same way as the 对裱写真本
            // one and needs valid colour strings when displayed.
            if (rprecommendisDisplay) {
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_rptjbg.getLayoutParams();
                linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rprecommendPhotoheight, getResources().getDisplayMetrics());
                linearParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rprecommendPhotowidth, getResources().getDisplayMetrics());
                iv_rptjbg.setLayoutParams(linearParams);
                Glide.with(this).load(rprecommendPhoto).into(iv_rptjbg);
                tv_rptjcontent.setText(rprecommendText);
                tv_rptjcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP,rprecommendTextsize);
                tv_rptjcontent.setTextColor(Color.parseColor(rprecommendTextcolor));

                rl_rptj.setVisibility(View.VISIBLE);
            } else {
                rl_rptj.setVisibility(View.GONE);
            }
        }
    }

}
