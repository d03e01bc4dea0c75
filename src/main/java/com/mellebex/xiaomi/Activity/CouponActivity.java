/*
 * Shows the signed-in user's coupon list from a remote service and lets the user redeem a code in
 * a popup, adding the redeemed coupon to the list. onCreate builds the views and, when a network
 * is available, posts the uid and token from the private "data" preferences to fetch the list.
 * Getcoupon parses the response into Coupon objects, and the inner adapter renders them. When the
 * activity is started with extra "Type" set to "used", tapping a row or the redeemed-coupon card
 * returns that coupon's code and name as the result and closes. The popup's view fields are
 * assigned only in showExchangeCoupon, so ActivatePromotion needs that popup built first.
 */
package com.mellebex.xiaomi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.entity.Coupon;
import com.mellebex.xiaomi.ui.TextChange;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *优惠券页面
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {
    /**
     * tv_network is the status banner written by networkError; tv_couponerror sits in the
     * empty-state panel and receives the server's Msg when the list request is rejected.
     */
    private TextView tv_network, tv_couponerror;
    private ImageView couponback;
    private TextView exchangecoupon;
    MyApplication application;
    /**
     * Stays null until the list request succeeds or the first redemption creates it; couponAdapter
     * holds this same list object, so replacing it needs a new adapter as well.
     */
    private ArrayList<Coupon> coupons;
    private CouponAdapter couponAdapter;
    /**
     * Comes from the "Type" extra and can be null after initView; "used" switches the screen into
     * picker mode, which is why the later check is written as "used".equals(type).
     */
    private String type = "";
    private ListView lv_coupon;

    /**
     * Sets the text and reveals the banner; nothing in this class hides tv_network again, so once
     * shown the message stays visible.
     */
    private void networkError(String netmsg) {
        tv_network.setText(netmsg);
        tv_network.setVisibility(View.VISIBLE);
    }
    /**
     * Empty-state panel, shown when the list is empty or the request is rejected, and hidden again
     * after a successful redemption.
     */
    private LinearLayout ll_nullcoupon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon);
        // The cast requires the application class declared for the app to be MyApplication;
        // otherwise it throws ClassCastException.
        application=(MyApplication) getApplicationContext();
        // Must run before initData, because the request callbacks write to lv_coupon, tv_network
        // and the other views found here.
        initView();
        // When offline, no request is made: the list is hidden and the coupon_text5 message is
        // shown, but the exchange popup can still be opened.
        if (isNetworkAvailable(this)) {
            initData();
        }
        else{
            lv_coupon.setVisibility(View.GONE);
            networkError(getResources().getString(R.string.coupon_text5));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        tv_network = (TextView) findViewById(R.id.tv_network);
        ll_nullcoupon = (LinearLayout) findViewById(R.id.ll_nullcoupon);
        tv_couponerror = (TextView) findViewById(R.id.tv_couponerror);
        couponback = (ImageView) findViewById(R.id.couponback);//获取返回键
        couponback.setOnClickListener(this);//给返回键设置点击事件
        exchangecoupon = (TextView) findViewById(R.id.exchangecoupon);//获取兑换优惠券
        exchangecoupon.setOnClickListener(this);//给兑换优惠券设置点击事件
        lv_coupon = (ListView) findViewById(R.id.lv_coupon);
        type = getIntent().getStringExtra("Type");
        // Rows are clickable only in "used" mode; in any other mode a tap on a list row does
        // nothing.
        if (type != null && type.length() > 0 && type.equals("used")) {
            lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("coupon", coupons.get(position).getPromotionCode());
                    intent.putExtra("name", coupons.get(position).getName());
                    // The caller receives the promotion code under "coupon" and the display name
                    // under "name".
                    setResult(RESULT_OK, intent);//回传结果(返回值，返回数据)
                    finish();
                }
            });
        }
    }

    private void initData() {
         // Both requests read the user id and token from the private "data" preferences; a blank
         // uid is treated as not signed in.
         SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        // A uid that is empty or only whitespace shows the toast_text26 message and finishes the
        // activity.
        if (sp.getString("uid", "") == null || sp.getString("uid", "").trim().equals("")){
            Toast.makeText(this, getResources().getString(R.string.toast_text26), Toast.LENGTH_SHORT).show();
            finish();
        }
        String url = MIMO.BETAURL + "XiaoMiUserCenter/AcquirePromotionList";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);//获取key
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);//获取secret
        params.addBodyParameter("oauth_token", sp.getString("token", ""));//获取登陆时返回
        params.addBodyParameter("user_id", sp.getString("uid", ""));//用户ID
        params.addBodyParameter("mobileType", MIMO.mobileType);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Success is compared as the string "true"; getString throws JSONException if
                    // any of these keys is missing, which sends control to the catch below.
                    String Success = jsonObject.getString("Success");
                    String Msg = jsonObject.getString("Msg");
                    String Level = jsonObject.getString("Level");
                    if (Success.equals("true")) {
                        JSONObject Data = jsonObject.getJSONObject("Data");
                        JSONArray PromotionList = Data.getJSONArray("PromotionList");
                        // Entries that fail to parse are dropped, so the list can be shorter than
                        // PromotionList.
                        coupons = Getcoupon(PromotionList);//将优惠券信息返回到数组里面
                        // Builds a fresh adapter over the newly parsed list, replacing any list
                        // created earlier by a redemption.
                        couponAdapter = new CouponAdapter(coupons, CouponActivity.this);
                        lv_coupon.setAdapter(couponAdapter);//将优惠券信息适配到列表
                        // An empty list shows both the coupon_text6 banner and the empty-state
                        // panel.
                        if(coupons.size()>0){
                            lv_coupon.setVisibility(View.VISIBLE);
                        }
                        else{
                            networkError(getResources().getString(R.string.coupon_text6));
                            lv_coupon.setVisibility(View.GONE);
                            ll_nullcoupon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // When the server reports failure, its Msg goes into the empty-state panel
                        // and the generic coupon_text7 banner is shown as well.
                        lv_coupon.setVisibility(View.GONE);
                        ll_nullcoupon.setVisibility(View.VISIBLE);
                        tv_couponerror.setText(Msg);//将message的内容给异常信息
                        networkError(getResources().getString(R.string.coupon_text7));
                    }
                } catch (JSONException e) {
                    // A malformed response shows only the banner; the list and the empty-state
                    // panel keep their current visibility.
                    networkError(getResources().getString(R.string.coupon_text7));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport failures show the same generic message as a malformed response.
                networkError(getResources().getString(R.string.coupon_text7));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Posts a code to the redemption endpoint and shows the outcome in the popup's card or its
     * error area. On success, the first returned coupon is shown on the card and appended to the
     * main list. It writes to ll_coupon, notcoupon, jh_* and backmsg, which showExchangeCoupon
     * assigns.
     */
    public void ActivatePromotion(final String promotion_code) {
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        if (sp.getString("uid", "") == null || sp.getString("uid", "").trim().equals("")){
            Toast.makeText(this, getResources().getString(R.string.toast_text26), Toast.LENGTH_SHORT).show();
            finish();
        }
        String url = MIMO.BETAURL + "XiaoMiUserCenter/ActivatePromotion";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);//获取key
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);//获取secret
        params.addBodyParameter("oauth_token", sp.getString("token", ""));//获取用户相关信息
        params.addBodyParameter("user_id", sp.getString("uid", ""));//用户id
        // The code is trimmed again here, although the submit handler already passes a trimmed
        // value.
        params.addBodyParameter("promotion_code", promotion_code.trim());
        params.addBodyParameter("versionName", MyApplication.versionName);
        params.addBodyParameter("mobileType", MIMO.mobileType);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Logs the whole response at error level under the tag "xxxx".
                    Log.e("xxxx","jsonObject=="+jsonObject.toString());
                    String Success = jsonObject.getString("Success");
                    String backError1 = jsonObject.getString("Msg");
                    if (Success.equals("true")) {
                        // On success the result card is shown and the not-found area is hidden.
                        ll_coupon.setVisibility(View.VISIBLE);
                        notcoupon.setVisibility(View.GONE);
                        JSONObject Data = jsonObject.getJSONObject("Data");
                        JSONArray PromotionList = Data.getJSONArray("PromotionList");
                        ArrayList<Coupon> backcoupons = Getcoupon(PromotionList);
                        // Only the first returned coupon is used; its promotion code is stored as
                        // the card's tag so the card's click handler can return it.
                        ll_coupon.setTag(backcoupons.get(0).getPromotionCode());
                        // The type tests match the adapter's, but here types 8, 3, 4 and the
                        // default case show Discount without the "¥" prefix that the list rows
                        // add.
                        if (backcoupons.get(0).getType().equals("8") ||
                                backcoupons.get(0).getType().equals("3") ||
                                backcoupons.get(0).getType().equals("4")) {
                            jh_name.setText(backcoupons.get(0).getName());
                            jh_discount.setText(backcoupons.get(0).getDiscount());
                            jh_endtime.setText(backcoupons.get(0).getEndTime());
                        } else {
                            // For type "2" the discount label is hidden and Discount is divided by
                            // 10, for example "85" gives 8.5 and the text "8.5折".
                            if (backcoupons.get(0).getType().equals("2")) {
                                jh_name.setText(backcoupons.get(0).getName());
                                jhtv_discount.setVisibility(View.GONE);
                                jh_discount.setText(Double.parseDouble(backcoupons.get(0).getDiscount()) / 10 + "折");
                                jh_endtime.setText(backcoupons.get(0).getEndTime());
                            } else {
                                jh_name.setText(backcoupons.get(0).getName());
                                jh_discount.setText(backcoupons.get(0).getDiscount());
                                jh_endtime.setText(backcoupons.get(0).getEndTime());
                            }
                        }
                        // This appends to the same list object the adapter holds. The adapter is
                        // notified right away so the list stays in step with its data.
                        if (coupons == null) {
                            // coupons is still null if the list request never succeeded, for
                            // example when offline or on failure, so the list and adapter are
                            // created here before the append.
                            coupons = new ArrayList<Coupon>();
                            couponAdapter = new CouponAdapter(coupons, CouponActivity.this);
                            lv_coupon.setAdapter(couponAdapter);
                        }
                        // Nothing checks whether the same promotion code is already in the list
                        // before it is appended.
                        coupons.add(backcoupons.get(0));
                        couponAdapter.notifyDataSetChanged();
                        lv_coupon.setVisibility(View.VISIBLE);
                        ll_nullcoupon.setVisibility(View.GONE);
                    } else {
                        // On failure the card becomes INVISIBLE, so it keeps its space in the
                        // layout, and the server's Msg is shown in the not-found area.
                        ll_coupon.setVisibility(View.INVISIBLE);
                        notcoupon.setVisibility(View.VISIBLE);
                        backmsg.setText(backError1);
                    }
                } catch (JSONException e) {
                    // A malformed response leaves the popup unchanged apart from the logged stack
                    // trace.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 解析返回的优惠券信息
     */
    private ArrayList<Coupon> Getcoupon(JSONArray jsoncoupon) {
        // Always returns a new list, never null; a null or empty array gives an empty list. This
        // local variable hides the coupons field.
        ArrayList<Coupon> coupons = new ArrayList<Coupon>();
        if (jsoncoupon == null || jsoncoupon.length() == 0)
            return coupons;
        // Every field is read with getString, so one missing key drops the whole entry. For
        // example, with three entries where the second lacks "Type", two coupons are returned.
        for (int i = 0; i < jsoncoupon.length(); i++) {
            // The Coupon is added only after all fields are set, so a half-filled entry is
            // discarded when an exception is thrown.
            Coupon temp = new Coupon();
            try {
                JSONObject data = jsoncoupon.getJSONObject(i);
                temp.setUserId(data.getString("UserId"));
                temp.setName(data.getString("Name"));
                temp.setPromotionId(data.getString("PromotionId"));
                temp.setPromotionCode(data.getString("PromotionCode"));
                temp.setStartTime(data.getString("StartTime"));
                temp.setEndTime(data.getString("EndTime"));
                temp.setUseTime(data.getString("UseTime"));
                temp.setStatus(data.getString("Status"));
                temp.setCode(data.getString("Code"));
                temp.setCreaterId(data.getString("CreaterId"));
                temp.setCreateTime(data.getString("CreateTime"));
                temp.setDiscount(data.getString("Discount"));
                temp.setIntroduce(data.getString("Introduce"));
                temp.setPages(data.getString("Pages"));
                temp.setPrintType(data.getString("PrintType"));
                temp.setProductType(data.getString("ProductType"));
                temp.setRemark(data.getString("Remark"));
                temp.setRepeat(data.getString("Repeat"));
                temp.setType(data.getString("Type"));
                temp.setUpdateTime(data.getString("UpdateTime"));
                temp.setWorksId(data.getString("WorksId"));
                coupons.add(temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return coupons;
    }

    /**
     * 设置点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the back button and the exchange button are handled; other ids fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.couponback:
                finish();
                break;
            case R.id.exchangecoupon:
                showExchangeCoupon();
                break;
        }
    }

    /**
     * These popup views are re-bound every time showExchangeCoupon runs, so ActivatePromotion
     * always writes into the most recently opened popup.
     */
    private EditText ed_coupon;
    private TextView jh_discount, jh_endtime, jh_name, jhtv_discount;
    private LinearLayout ll_coupon, notcoupon;
    private TextView backmsg;

    /**
     * Each call inflates a new popup layout, wires its handlers and shows it over the whole
     * screen. Closing it in any way refreshes the list adapter when one exists.
     */
    public void showExchangeCoupon() {
        final RelativeLayout couponmain = (RelativeLayout) findViewById(R.id.couponmain);
        View view = View.inflate(this, R.layout.exchangecoupon, null);
        final PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        // Focusable so the code field can take keyboard input while the popup is shown.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        final TextView submit = (TextView) view.findViewById(R.id.submit);
        ed_coupon = (EditText) view.findViewById(R.id.ed_coupon);
        ed_coupon.addTextChangedListener(new TextChange(ed_coupon, CouponActivity.this));
        ll_coupon = (LinearLayout) view.findViewById(R.id.ll_coupon);
        jh_name = (TextView) view.findViewById(R.id.jh_name);
        jhtv_discount = (TextView) view.findViewById(R.id.jhtv_discount);
        jh_endtime = (TextView) view.findViewById(R.id.jh_endtime);
        jh_discount = (TextView) view.findViewById(R.id.jh_discount);
        // Taps on the popup root outside its child controls close it and refresh the list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    if (couponAdapter != null) {
                        couponAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
        // In "used" mode, tapping the redeemed card returns its tagged code and displayed name
        // just like a list row; otherwise it only closes the popup and refreshes the list.
        ll_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if("used".equals(type)){
                    Intent intent = new Intent();
                    // The tag was set to the promotion code in ActivatePromotion's success path.
                    intent.putExtra("coupon", ll_coupon.getTag().toString());
                    intent.putExtra("name", jh_name.getText().toString());
                    setResult(RESULT_OK, intent);//回传结果(返回值，返回数据)
                    finish();
                }
                else{
                    couponAdapter.notifyDataSetChanged();
                }
            }
        });
        notcoupon = (LinearLayout) view.findViewById(R.id.notcoupon);
        backmsg = (TextView) view.findViewById(R.id.msg);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a toast is shown and no request is sent.
                if (!isNetworkAvailable(CouponActivity.this)) {
                    showLongToast(getResources().getString(R.string.toast_text7));
                } else {
                    String coupon = ed_coupon.getText().toString().trim();
                    // A code that is blank after trimming shows the toast_text27 message instead
                    // of sending a request.
                    if (TextUtils.isEmpty(coupon)) {
                        Toast.makeText(CouponActivity.this, getResources().getString(R.string.toast_text27), Toast.LENGTH_LONG).show();
                    } else {
                        ActivatePromotion(ed_coupon.getText().toString().trim());
                    }
                }
            }
        });
        ImageView exhangecouponback = (ImageView) view.findViewById(R.id.exhangecouponback);
        exhangecouponback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (couponAdapter != null) {
                    couponAdapter.notifyDataSetChanged();
                }
            }
        });
        // Anchored at the bottom centre of couponmain; with both sizes MATCH_PARENT, the popup
        // covers the whole window.
        popupWindow.showAtLocation(couponmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 优惠券适配器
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
            // The row id is simply the position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused.
            View view = View.inflate(context, R.layout.item_coupon, null);
            LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            TextView discount = (TextView) view.findViewById(R.id.discount);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView endTime = (TextView) view.findViewById(R.id.endtime);
            TextView tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);

            Coupon coupon = list.get(position);
            tv_introduce.setText(coupon.getIntroduce());
            String status = coupon.getStatus();
            // Status "4" selects the alternate background; any other status uses the default one.
            if (status.equals("4")) {
                ll_item.setBackgroundResource(R.drawable.couponbackgroud2);
            } else {
                ll_item.setBackgroundResource(R.drawable.couponbackgroud);
            }
            // Only type "2" is shown as Discount divided by 10 with "折", for example "75" gives
            // "7.5折". Types 8, 3, 4 and every other type all show "¥" followed by Discount.
            if (coupon.getType().equals("8") ||
                    coupon.getType().equals("3") ||
                    coupon.getType().equals("4")) {
                discount.setText("¥" + coupon.getDiscount());
                name.setText(coupon.getName());
                endTime.setText(coupon.getEndTime());
            } else {
                if (coupon.getType().equals("2")) {
                    discount.setText(Double.parseDouble(coupon.getDiscount()) / 10 + "折");
                    name.setText(coupon.getName());
                    endTime.setText(coupon.getEndTime());
                } else {
                    discount.setText("¥" + coupon.getDiscount());
                    name.setText(coupon.getName());
                    endTime.setText(coupon.getEndTime());
                }
            }
            return view;
        }
    }

}
