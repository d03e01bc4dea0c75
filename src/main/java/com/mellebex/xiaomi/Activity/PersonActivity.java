/*
 * Personal centre menu with rows for customer service, addresses, coupons and an about page, plus
 * a back button. The customer-service row picks a chat path by comparing the installed version
 * with MyApplication.updateVersionNumber. The other rows open their activities with fixed extras.
 * Page statistics are recorded in onResume and onPause, and an "exit" String posted on EventBus
 * closes the screen.
 */
package com.mellebex.xiaomi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.mellebex.xiaomi.Activity.Old.AddressManagerActivity;
import com.mellebex.xiaomi.Activity.Old.CouponActivity;
import com.mellebex.xiaomi.Activity.Old.WebViewActivity;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.util.Utils;
import com.v5kf.client.lib.V5ClientAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class PersonActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_shoppingCart;
    private RelativeLayout rl_address;
    private RelativeLayout rl_coupon;
    private RelativeLayout rl_aboutPrint;
    private TextView tv_title;
    private View iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        // Paired with the unregister call in onDestroy; the registration is what lets the "exit"
        // event close this screen.
        EventBus.getDefault().register(this);
        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MiStatInterface.recordPageStart(this, "个人中心页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Listener
     */
    private void setListeners() {
        rl_shoppingCart.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_coupon.setOnClickListener(this);
        rl_aboutPrint.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initViews() {
        rl_shoppingCart = (RelativeLayout) findViewById(R.id.rl_shoppingCart);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
        rl_aboutPrint = (RelativeLayout) findViewById(R.id.rl_aboutPrint);

        iv_back = findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.person_title);
    }

    /**
     * 点击事件
     *
     * @param v the view
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_shoppingCart:
                // If updateVersionNumber were 5, a local version of 5 or higher opens the
                // MQIntentBuilder chat. A version of 4 opens CustomService only when
                // MyApplication.isCanOpen is set, and otherwise shows a toast asking the user to
                // update.
                int localVersion = Utils.getLocalVersion(this);
                if (localVersion >= MyApplication.updateVersionNumber){
                    SharedPreferences uid = getSharedPreferences("data", Context.MODE_PRIVATE);
                    // The stored uid is used as the display suffix, so a missing uid leaves only
                    // the fixed name prefix.
                    String nickname = uid.getString("uid", "");
                    HashMap<String, String> clientInfo = new HashMap<>();
                    clientInfo.put("name", "星光印社客户" + nickname);
                    clientInfo.put("avatar", "http://cdn.printshop.example/activity/HeadPortrait.jpg");
                    intent = new MQIntentBuilder(this).setClientInfo(clientInfo).build();
                    startActivity(intent);
                }else if (localVersion < MyApplication.updateVersionNumber && MyApplication.isCanOpen){
                    CustomService(this);
                }else {
                    Toast.makeText(this, "请到应用商店更新星光印社组件", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rl_address:
                intent = new Intent(this, AddressManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_coupon:
                intent = new Intent(this, CouponActivity.class);
                // The "see" value of the "Type" extra is passed to CouponActivity.
                intent.putExtra("Type", "see");
                startActivity(intent);
                break;
            case R.id.rl_aboutPrint:

                startWebView("http://app.printshop.example/apppage2/productdetails", "关于冲印");
                break;
        }
    }

    /**
     * WebViewActivity receives the page address in the "URL" extra and the header text in "title".
     */
    public void startWebView(String url, String title) {
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Any posted String other than "exit" is ignored.
     */
    public void onEventMainThread(String str) {
        if (str.equals("exit")) {
            finish();
        }
    }

    /**
     * 客服部分代码
     */
    public void CustomService(Context context) {
        application.setUserinfo();
        Bundle bundle = new Bundle();
        bundle.putInt("numOfMessagesOnRefresh", 10);
        bundle.putInt("numOfMessagesOnOpen", 10);
        bundle.putBoolean("enableVoice", true);        //是否开启声音
        bundle.putBoolean("showAvatar", true);        //是否显示客户头像
        bundle.putInt("clientOpenMode", V5ClientAgent.ClientOpenMode.clientOpenModeDefault.ordinal());//客户打开界面模式
        bundle.putString("clientOpenParam", MyApplication.clientOpenParam);//客户打开界面参数
        V5ClientAgent.getInstance().startV5ChatActivityWithBundle(getApplicationContext(), bundle);
    }
}
