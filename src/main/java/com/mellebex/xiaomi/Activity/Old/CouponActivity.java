/*
 * Shows the signed-in user's coupons in three swipeable lists, split by the server's state value
 * into available, used and expired. onCreate builds the views and, when a connection is reported,
 * calls initData. initData fetches the list for the stored uid, parses each JSON item into a
 * Coupon and fills three shared ArrayLists, then builds one ListView per list for the ViewPager.
 * Each CouponAdapter holds a reference to one of those same lists, so clearing them at the start
 * of a reload empties the visible pages at once. A RefreshCouponEvent received through EventBus
 * between onCreate and onDestroy reruns the whole load.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.HomeActivity;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.CustomPageAdapter;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.entity.Coupon;
import com.mellebex.xiaomi.event.RefreshCouponEvent;
import com.mellebex.xiaomi.fragment.ActivateCouponDialog;
import com.mellebex.xiaomi.service.UpgradeApp;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;
import com.mellebex.xiaomi.util.StatUtil;
import com.mellebex.xiaomi.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ties a TabLayout and a ViewPager together so that tab position i and page i refer to the same
 * list, with page 0 available, 1 used and 2 expired once data has loaded.
 */
public class CouponActivity extends BaseActivity {

    private static final String TAG = "CouponActivity";
    private TextView tv_network;
    private ListView lv_coupon;
    MyApplication application;
    private CouponAdapter availableCouponAdapter;
    /**
     * Full parsed result of the latest successful load, in server order; the three lists below are
     * filtered copies of its entries and are the exact objects the page adapters read, so they are
     * cleared and refilled in place and are only created once, in initView.
     */
    private ArrayList<Coupon> coupons;
    private ArrayList<Coupon> usedCoupons;
    private ArrayList<Coupon> availableCoupons;
    private ArrayList<Coupon> expiredCoupons;

    private String type = "";

    private LinearLayout ll_nullcoupon;
    private TextView tv_couponerror;
    private ImageView couponback ;
    private TextView exchangecoupon ;
    private  ViewPager mViewPager;
    private TabLayout tabLayoutCoupon;

    /**
     * Pages handed to the ViewPager; rebuilt as a new list on each non-empty load, and walked at
     * the start of initData to refresh the previous pages.
     */
    ArrayList<View> mViewList;
    /**
     * Same object as this; used as the Context for the dip-to-pixel conversion in
     * setUpIndicatorWidth.
     */
    Activity mActivity ;

    /**
     * Puts text in the status TextView and makes it visible; used alike for no connection, a
     * failed request, an empty result and a server error.
     */
    private void networkError(String text){
        tv_network.setText(text);
        tv_network.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);

        // The cast requires MyApplication to be the app's Application class, otherwise it throws
        // ClassCastException.
        application = (MyApplication)getApplicationContext();
        mActivity = this ;
        // Registered here and unregistered in onDestroy, so onEventMainThread, which EventBus
        // calls on the main thread by its method name, only receives refresh events while the
        // activity exists.
        EventBus.getDefault().register(this);
        initView();
        // With no connection only the message is shown and no request is made; a later
        // RefreshCouponEvent still reaches initData.
        boolean isConnected = isNetworkAvailable(CouponActivity.this);
        if(isConnected) {
            initData();
        } else{
            networkError(getResources().getString(R.string.coupon_text5));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with recordPageEnd in onPause, so each start call is matched by an end call when
        // the activity leaves the foreground.
        StatUtil.INSTANCE.recordPageStart(this, "个人优惠卷页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatUtil.INSTANCE.recordPageEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        tv_network = (TextView) findViewById(R.id.tv_network);
        ll_nullcoupon = (LinearLayout) findViewById(R.id.ll_nullcoupon);
        tv_couponerror = (TextView) findViewById(R.id.tv_couponerror);
        couponback =(ImageView)this.findViewById(R.id.couponback);
        couponback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        exchangecoupon = (TextView)this.findViewById(R.id.exchangecoupon);
        exchangecoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates and shows a new dialog instance under the same fixed tag.
                ActivateCouponDialog activateCouponDialog = new ActivateCouponDialog();
                activateCouponDialog.show(getSupportFragmentManager(), "ActivateCouponDialog");
            }
        });

        // The lists are created before any load so initData can clear them, and its loop over
        // mViewList finds an empty list on the first call.
        mViewList = new ArrayList<>();
        usedCoupons = new ArrayList<>();
        availableCoupons = new ArrayList<>();
        expiredCoupons = new ArrayList<>();
        availableCouponAdapter = new CouponAdapter(availableCoupons, this);


        //获取TabLayout
        tabLayoutCoupon = (TabLayout) findViewById (R.id.tabLayoutCoupon);
        // Runs once during setup, before the pager has an adapter; it reshapes the tab views
        // already present in the layout.
        setUpIndicatorWidth(tabLayoutCoupon, 30, 30); //设置间距
        mViewPager = (ViewPager) findViewById (R.id.viewPagerMyCoupon);

        //监听联动
        tabLayoutCoupon.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab-to-page half of the two-way link; the page listener below is the other half.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                //滑动ViewPager的时候，把标签tab也对应的显示出来
                tabLayoutCoupon.setScrollPosition(position,0, true);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

    }

    /**
     * 通过反射设置tablayout下划指示器的间距
     * @param tabs TabLayout
     * @param leftDip 左间距
     * @param rightDip 右间距
     */
    private void setUpIndicatorWidth(TabLayout tabs, int leftDip, int rightDip) {
        // getDeclaredField searches only the runtime class itself, so a TabLayout subclass or a
        // library build without a field named mTabStrip ends in the NoSuchFieldException branch.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        LinearLayout ll_tab= null;
        try {
            if (tabStrip != null) {
                ll_tab = (LinearLayout) tabStrip.get(tabs);
            }

            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 gives every tab an equal share of the strip whatever its
                // text length; the margins set below then shrink each tab's bounds inside that
                // share.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // setMarginStart and setMarginEnd exist only from API 17, so on older devices tabs
                // get equal widths with no margins.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                     params.setMarginStart(Utils.dip2px(mActivity,leftDip));
                     params.setMarginEnd(Utils.dip2px(mActivity,rightDip));
                }

                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initData(){
        // Clearing and notifying first makes the previous pages, whose adapters share these list
        // objects, redraw empty while the request runs; on the first call mViewList is empty and
        // the loop does nothing.
        availableCoupons.clear();
        usedCoupons.clear();
        expiredCoupons.clear();
        for (View page : mViewList) {
            ((BaseAdapter) ((ListView) page).getAdapter()).notifyDataSetChanged();
        }

        // A uid that is blank after trimming is treated as not signed in: a toast is shown and the
        // activity closes without sending any request.
        if(SharedPreferencesUtil.INSTANCE.getUid().trim().equals("")){
            Toast.makeText(this, getResources().getString(R.string.toast_text26), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        CustomProgress.show(CouponActivity.this, getResources().getString(R.string.customprogress_text12), false, true, null);
        // Both callback methods wrap their work in runOnUiThread because they touch views, which
        // must only be changed on the main thread.
        NetworkApi.getPromotionList(SharedPreferencesUtil.INSTANCE.getUid(), new NetworkFrame.Callback() {
            @Override
            protected void onFailure(IOException ex) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLongToast(getResources().getString(R.string.coupon_text7));
                        networkError(getResources().getString(R.string.coupon_text7));
                        CustomProgress.disms();
                    }
                });
            }

            @Override
            protected void onResponse(int responseCode, final JSONObject response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomProgress.disms();
                        try {
                            // msg is read before the code is checked, so a response without a msg
                            // key goes to the JSONException branch whatever its code.
                            int code = response.getInt("code");
                            String msg = response.getString("msg");
                            // Example: states "1", "3", "1", "x" give two available, one expired
                            // and no used coupons; "x" falls to default and is dropped but still
                            // counts in coupons.size(), so the pager is built.
                            if (code == 200) {
                                JSONArray dataArr = response.getJSONArray("data");
                                //将返回数据解析为数组
                                coupons = GetCouponListFromJson(dataArr);
                                for(int i = 0; i < coupons.size(); i++){

                                    // States other than "1", "2" or "3", including a coupon whose
                                    // parse failed and left state null, are left out of every tab.
                                    // A null state is skipped before the switch, since switching
                                    // on a null String raises NullPointerException.
                                    String state = coupons.get(i).getState();
                                    if (state == null) {
                                        continue;
                                    }
                                    switch (state){
                                        case "1":
                                            availableCoupons.add(coupons.get(i));
                                            break;
                                        case "2":
                                            usedCoupons.add(coupons.get(i));
                                            break;
                                        case "3":
                                            expiredCoupons.add(coupons.get(i));
                                            break;
                                        default:
                                            break;

                                    }
                                }

                                //获取到优惠卷之后，刷新页面。
                                if (coupons.size() > 0) {
                                    lv_coupon = new ListView(getApplicationContext());
                                    lv_coupon.setDividerHeight(0); //去掉listview的分割线
                                    lv_coupon.setFooterDividersEnabled(false);
                                    // Each page gets its own CouponAdapter over one of the three
                                    // shared lists; the adapter keeps the list reference, which is
                                    // how the clearing in initData reaches the screen.
                                    lv_coupon.setAdapter(new CouponAdapter(availableCoupons, getApplicationContext()));
                                    // Only the available page reacts to taps: any row opens
                                    // HomeActivity and closes this activity, without passing on
                                    // which coupon was tapped.
                                    lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent myintend = new Intent();
                                            myintend.setClass(CouponActivity.this, HomeActivity.class);
                                            myintend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(myintend);
                                            finish();
                                        }
                                    });

                                    // 刷新时重新构建页面列表，避免页面重复累加
                                    mViewList = new ArrayList<>();
                                    mViewList.add(lv_coupon);

                                    ListView lv_coupon2 = new ListView(getApplicationContext());
                                    lv_coupon2.setDividerHeight(0); //去掉listview的分割线
                                    lv_coupon2.setFooterDividersEnabled(false);
                                    lv_coupon2.setAdapter(new CouponAdapter(usedCoupons, getApplicationContext()));

                                    mViewList.add(lv_coupon2);

                                    ListView lv_coupon3 = new ListView(getApplicationContext());
                                    lv_coupon3.setDividerHeight(0); //去掉listview的分割线
                                    lv_coupon3.setFooterDividersEnabled(false);
                                    lv_coupon3.setAdapter(new CouponAdapter(expiredCoupons, getApplicationContext()));

                                    mViewList.add(lv_coupon3);

                                    CustomPageAdapter mAdapter = new CustomPageAdapter(mViewList);
                                    // Setting a new pager adapter replaces the previous pages; tab
                                    // position i now maps to mViewList index i.
                                    mViewPager.setAdapter(mAdapter);
                                }else{
                                    //列表数据为空时，显示提示
                                    networkError(getResources().getString(R.string.coupon_text6));
                                    ll_nullcoupon.setVisibility(View.VISIBLE);

                                }
                            } else if (code == 801)//服务器在维护
                            {
                                // Code 801 reads title and description and hands them to
                                // UpgradeApp; a missing key jumps to the JSONException branch.
                                String title = response.getString("title");
                                String description = response.getString("description");
                                new UpgradeApp(CouponActivity.this).showMaintenanceMessage(title, description);
                            }
                            else if(code == 800)//应用更新提示
                            {
                                UpgradeApp updateapp = new UpgradeApp(CouponActivity.this);
                                // Code 800 also needs a boolean isForced, read before the two
                                // strings.
                                boolean isForced = response.getBoolean("isForced");
                                String description = response.getString("description");
                                String title = response.getString("title");
                                updateapp.showUpgradeAlert(title,description,isForced);
                            }
                            else {
                                // Any other code shows the empty panel with the server's msg text
                                // beside the generic error message.
                                ll_nullcoupon.setVisibility(View.VISIBLE);
                                tv_couponerror.setText(msg);
                                networkError(getResources().getString(R.string.coupon_text7));
                            }
                        } catch (JSONException e) {
                            // Reached when any branch above meets a missing or mistyped key.
                            networkError(getResources().getString(R.string.coupon_text7));
                            e.printStackTrace();
                            CustomProgress.disms();
                        }
                    }
                });
            }
        });
    }



    /**
     * 把JSONArray格式的数据解析成Coupon数组
     * @param dataArr 网络请求返回的JSONArray数据
     */
    private ArrayList<Coupon> GetCouponListFromJson(JSONArray dataArr){
        // Returns an empty list, not null, for a null or empty array, so callers can call size()
        // directly.
        ArrayList<Coupon> coupons = new ArrayList<Coupon>();
        if(dataArr == null || dataArr.length() == 0)
            return coupons;
        // Adds one Coupon per array element, keeping the array order.
        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject tmpJsonObject = null;
            try {
                tmpJsonObject = dataArr.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Coupon tmpCoupon = GetCouponFromJsonObj(tmpJsonObject);
            coupons.add(tmpCoupon);
        }
        return coupons;
    }


    /**
     * 把JSONObject格式的数据解析为Coupon
     * @param obj json对象
     */
    private Coupon GetCouponFromJsonObj(JSONObject obj){
        // getString throws on the first missing key, so the setters stop there: earlier fields
        // keep their values and later ones are left as the Coupon's defaults; state is read last,
        // so any missing key leaves it unset, and the loop in initData then keeps that coupon out
        // of every tab.
        Coupon coupon = new Coupon();
        try {
            coupon.setPromotionId(obj.getString("promotionId"));
            coupon.setName(obj.getString("name"));
            coupon.setType(obj.getString("type"));
            coupon.setBeginDate(obj.getString("beginDate"));
            coupon.setEndDate(obj.getString("endDate"));
            coupon.setProdId(obj.getString("prodId"));
            coupon.setDateType(obj.getString("dateType"));
            coupon.setPrice(obj.getString("price"));
            coupon.setDiscount(obj.getString("discount"));
            coupon.setMaxPrice(obj.getString("maxPrice"));
            coupon.setLimitNum(obj.getString("limitNum"));
            coupon.setDescription(obj.getString("description"));
            coupon.setDayTime(obj.getString("dayTime"));
            coupon.setActiveTime(obj.getString("activeTime"));
            coupon.setActiveEndTime(obj.getString("activeEndTime"));
            coupon.setState(obj.getString("state"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coupon;
    }

    /**
     * Adapter over a list it does not own; it reads the list on every call, so changes made by the
     * activity show after notifyDataSetChanged.
     */
    public class CouponAdapter extends BaseAdapter {
        private List<Coupon> list;
        private Context context;

        public CouponAdapter(List<Coupon> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row from item_coupon and fills it from the coupon at this
            // position.
            View view = View.inflate(context, R.layout.item_coupon, null);
            ImageView coupon_bg = (ImageView) view.findViewById(R.id.coupon_bg);
            TextView discount = (TextView) view.findViewById(R.id.discount);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView endtime = (TextView) view.findViewById(R.id.endtime);
            TextView tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
            Coupon coupon = list.get(position);
            name.setText(coupon.getName());
            tv_introduce.setText(coupon.getDescription());
            // type, dateType and state must be integer strings, since they go straight to
            // Integer.parseInt. Type 1 shows discount divided by 10 followed by 折, e.g. discount
            // "85" gives "8.5折"; type 2 shows price after ¥; type 3 shows a fixed label; any other
            // value leaves the layout's default text.
            switch (Integer.parseInt(coupon.getType())) {
                case 1:
                    discount.setText(Double.parseDouble(coupon.getDiscount()) / 10 + "折");
                    break;
                case 2:
                    discount.setText("¥" + coupon.getPrice());
                    break;
                case 3:
                    discount.setText("包邮");
                    break;
            }
            // dateType 1 shows activeEndTime and 2 shows endDate; other values leave endtime as
            // laid out.
            switch (Integer.parseInt(coupon.getDateType())) {
                case 1:
                    endtime.setText(coupon.getActiveEndTime());
                    break;
                case 2:
                    endtime.setText(coupon.getEndDate());
                    break;
            }
            // Rows only come from lists filled by the states "1", "2" or "3", so one case always
            // matches here; used and expired rows share the plain background and are drawn at half
            // opacity.
            switch (Integer.parseInt(coupon.getState())) {
                case 1:
                    coupon_bg.setBackgroundResource(R.drawable.bg_coupon_available);
                    break;
                case 2:
                    coupon_bg.setBackgroundResource(R.drawable.bg_coupon_normal);
                    view.setAlpha(0.5f);
                    break;
                case 3:
                    coupon_bg.setBackgroundResource(R.drawable.bg_coupon_normal);
                    view.setAlpha(0.5f);
                    break;
            }
            return view;
        }
    }

    /**
     * 收到刷新优惠券事件时的响应方法
     */
    public void onEventMainThread(RefreshCouponEvent event){
      // 刷新数据
        initData();
    }
}
