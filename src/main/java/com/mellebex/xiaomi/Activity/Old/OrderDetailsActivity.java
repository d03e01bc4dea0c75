/*
 * Shows one order and lets the user pay for it, cancel it, order it again or follow its shipping.
 * The order comes either serialized in the launching intent or from NetworkApi.getOrderDetail.
 * setData then turns its numeric state into a status label, fills the views, picks the buttons for
 * that state and attaches locally stored photo file names to each item. Paying goes from a bottom
 * sheet through payOrder and settlement to the WeChat, Alipay or Mipay SDK, and each SDK's outcome
 * returns as a message to mHandler, which reloads the order on success. Shipping details are
 * fetched separately, and isLogisticsSuccess decides whether a tap opens the tracking list or
 * fetches again.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.net.wifi.WifiManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.mellebex.xiaomi.activity.BuyAgainActivity;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.OrderDetailsActivityAdapter;
import com.mellebex.xiaomi.ailpay.PayResult;
import com.mellebex.xiaomi.entity.Logistics;
import com.mellebex.xiaomi.entity.Order_New;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.service.UpgradeApp;
import com.mellebex.xiaomi.ui.CustomProgress;
import android.support.v7.widget.DividerItemDecoration;
import com.mellebex.xiaomi.util.CommonUtils;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;
import com.mellebex.xiaomi.util.StatUtil;
import com.mellebex.xiaomi.util.Utils;
import com.mipay.sdk.Mipay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    private View iv_back;
    private TextView tv_orderPrice, tv_postage, tv_actualPrice, tv_manufacutureTimeText;
    private TextView tv_orderDetails, tv_date, tv_number, tv_address, tv_name, tv_phoneNumber, tv_right, tv_total, tv_currentCount;
    private TextView tv_transport, tv_orderDate, tv_fail, sfze;
    private TextView tv_logisticsnum;
    private Button button, btn_contact, btn_copylogisticsnum;
    private CustomProgress customProgress;
    private RecyclerView recyclerView;
    private RelativeLayout rl_upload, rl_make, rl_transport, rl_orderDetails, rl_logistics;
    private ImageView cb_orderDetails;
    private LinearLayout ll_orderDetails;
    private PopupWindow payDialog;
    private Gson gson;
    private SharedPreferences sp;
    private DBManager mDBManager;
    private PopupWindow isCancel;
    /**
     * Both counters are read only by initPaidData, which writes upLoadCount as the current count
     * and allPhotoCount after a slash; for example 12 and 40 show as "12" and "/40".
     */
    private int upLoadCount;
    private PhotoBook photoBook;
    private ArrayList<PhotoBook> photoBookArrayList;
    private int allPhotoCount;
    /**
     * Read again from the launching intent on every getData call, and used as the key for the
     * detail, express, pay and cancel requests.
     */
    private String orderId;
    /**
     * Stays null until initOrderStatus sees a server state from 0 to 4. After that it holds one of
     * the five label strings below, and setActivityType and onClickButton branch on it.
     */
    private String orderStatus;
    /**
     * The five status labels act as the screen's state values. They are compared with equals
     * against orderStatus and are not displayed in this class.
     */
    public String UNPAID = "未支付";
    public String PAID = "已支付";
    public String MAKE = "相册制作";
    public String DELIVERY = "发货";
    public String SIGN = "签收";
    /**
     * getMd5List replaces this with a new list on each call, so the list handed to one order item
     * is not refilled when the next item is processed.
     */
    private ArrayList<String> mMd5list = new ArrayList<String>();
    private boolean isAllUpload = false;
    /**
     * Created only in setActivityType for unpaid orders. settlement's WeChat branch dereferences
     * it, and the pay sheet that leads there is offered only in that state.
     */
    private IWXAPI api;
    /**
     * Created and registered only by registerMyReceiver; onDestroy unregisters it only when it is
     * non-null.
     */
    private MyBroadcast broadCast;
    private static final String PAYEND = "PAYEND";
    /**
     * Broadcast action names that MyBroadcast turns into WECHAT_SDK_FLAG messages. The same
     * strings travel as the message payload and are matched again in mHandler.
     */
    public static final String WECHATPAYEND = "WECHATPAYEND";
    public static final String WECHATPAYENDCANCLE = "WECHATPAYENDCANCLE";
    public static final String WECHATPAYENDERROR = "WECHATPAYENDERROR";
    /**
     * Each pay type is sent to the server by payOrder and also selects the SDK branch in
     * settlement, so the two must stay in step.
     */
    public static final String PAY_TYPE_WECHAT = "1";
    public static final String PAY_TYPE_ALIPAY = "2";
    public static final String PAY_TYPE_MIPAY = "3";
    /**
     * Message codes that tell mHandler where a payment result came from: the Alipay worker thread,
     * MyBroadcast for WeChat, or the Mipay callback handler.
     */
    private final int SDK_PAY_FLAG = 1;
    private final int WECHAT_SDK_FLAG = 2;
    private final int MIPAY_SDK_FLAG = 3;
    private Order_New mOrder_New;
    private Activity mActivity;
    /**
     * Filled by a successful express reply and passed to LogisticsActivity. isLogisticsSuccess
     * gates that hand-off and is cleared again by getLogisticsFail.
     */
    private List<Logistics.DataBean> mLogisticsData;
    private boolean isLogisticsSuccess;
    private String logistics;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the map returned by PayTask.payV2 in settlement's Alipay branch.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        getData();
                        Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text35), Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text36), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WECHAT_SDK_FLAG:
                    // msg.obj is one of the three action strings placed there by MyBroadcast; any
                    // other string matches no case and nothing is shown.
                    String payResultType = (String) msg.obj;
                    switch (payResultType) {
                        case WECHATPAYEND:
                            //支付成功
                            getData();
                            Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text35), Toast.LENGTH_SHORT).show();
                            break;
                        case WECHATPAYENDCANCLE:
                            //支付取消
                            Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text55), Toast.LENGTH_SHORT).show();
                            break;
                        case WECHATPAYENDERROR:
                            //支付失败
                            Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text36), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case MIPAY_SDK_FLAG:
                    // msg.obj is the JSONObject built in settlement from the Mipay callback's
                    // result text.
                    JSONObject productInfoResult = (JSONObject) msg.obj;
                    try {
                        // The "code" field is required: if it is missing, getInt throws and the
                        // catch only logs, so the user sees nothing. "message" and "result" are
                        // read with optString and fall back to empty text when absent.
                        int code = productInfoResult.getInt("code");
                        String message = productInfoResult.optString("message");
                        String result = productInfoResult.optString("result");
                        switch (code) {
                            case 0:
                                //支付完成
                                if (!result.isEmpty()) {
                                    getData();
                                    Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text35), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1:
                                //失败
                                Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text62), Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                //取消
                                Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text55), Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                //网络异常
                                Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text59), Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                //已经关闭
                                Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text58), Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                //支付超时
                                Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text56), Toast.LENGTH_SHORT).show();
                                break;
                            case 6:
                                //自动监测，客户端主动退出，开发者需要解析result，
                                //获取orderStatus；orderStatus=”CREATED”，则查询服务端后客户端进行前端展示，否则走支付完成逻辑
                                Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text64), Toast.LENGTH_SHORT).show();
                                break;
                            case 7:
                                //正在支付中
                                Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text65), Toast.LENGTH_SHORT).show();
                                break;
                            case 8:
                                //弹框传参错误
                                Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text66), Toast.LENGTH_SHORT).show();
                                break;
                            case 9:
                                //服务端请求参数错误
                                Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text63), Toast.LENGTH_SHORT).show();
                                break;
                            // Codes outside 0 to 9 get the same generic failure text as a failed
                            // Alipay payment.
                            default:
                                Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text36), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the anonymous callbacks below, which need the activity as a Context or as the
        // Mipay host.
        mActivity = this;
        setContentView(R.layout.activity_orderdetails);

        // Views are bound before getData. When the intent carries an order, setData runs
        // synchronously inside getData and writes straight into these fields.
        initViews();

        // Set before getData for the same reason: setData calls setOrder, which queries this
        // manager.
        mDBManager = DBManager.getInstance(this);
        sp = getSharedPreferences("data", MODE_PRIVATE);
        getData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is paired with recordPageEnd in onPause, so each visible period is reported
        // once.
        StatUtil.INSTANCE.recordPageStart(this,"订单明细页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatUtil.INSTANCE.recordPageEnd();
    }

    private void initViews() {
        tv_orderPrice = (TextView) findViewById(R.id.tv_orderPrice);
        tv_postage = (TextView) findViewById(R.id.tv_postage);
        tv_actualPrice = (TextView) findViewById(R.id.tv_actualPrice);
        iv_back = findViewById(R.id.iv_back);
        customProgress = (CustomProgress) findViewById(R.id.progress);
        rl_upload = (RelativeLayout) findViewById(R.id.rl_upload);
        rl_make = (RelativeLayout) findViewById(R.id.rl_make);
        tv_manufacutureTimeText = (TextView) findViewById(R.id.orderDetai_ManufactureTimeText);
        rl_transport = (RelativeLayout) findViewById(R.id.rl_transport);
        rl_orderDetails = (RelativeLayout) findViewById(R.id.rl_orderDetails);
        ll_orderDetails = (LinearLayout) findViewById(R.id.ll_orderDetails);
        tv_orderDetails = (TextView) findViewById(R.id.tv_orderDetails);
        cb_orderDetails = (ImageView) findViewById(R.id.cb_orderDetails);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_number = (TextView) findViewById(R.id.tv_number);
        rl_logistics = (RelativeLayout) findViewById(R.id.rl_logistics);
        tv_logisticsnum = (TextView) findViewById(R.id.tv_logisticsnum);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
        tv_right = (TextView) findViewById(R.id.tv_right);
        button = (Button) findViewById(R.id.button);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_currentCount = (TextView) findViewById(R.id.tv_currentCount);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tv_transport = (TextView) findViewById(R.id.tv_transport);
        tv_orderDate = (TextView) findViewById(R.id.tv_orderDate);
        tv_fail = (TextView) findViewById(R.id.tv_fail);
        btn_contact = (Button) findViewById(R.id.btn_contact);
        sfze = (TextView) findViewById(R.id.sfze);
        btn_copylogisticsnum = (Button) findViewById(R.id.btn_copylogisticsnum);

        // Only the main screen's views are registered here. The pay sheet's rows and cancel text
        // are registered in toPay, and their clicks reach the same onClick.
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        rl_orderDetails.setOnClickListener(this);
        rl_transport.setOnClickListener(this);
        button.setOnClickListener(this);
        btn_contact.setOnClickListener(this);
        btn_copylogisticsnum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The switch handles ids from both the main layout and the pay sheet's layout, because
        // both register this activity as their listener.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_orderDetails:
                orderDetails();
                break;
            case R.id.rl_transport:
                // Once shipping data has loaded, a tap opens the full tracking list. Before that,
                // or after a failed load, the same tap requests the data again.
                if(isLogisticsSuccess){
                    Intent intentToLogistics = new Intent(this,LogisticsActivity.class);
                    Bundle bundle = new Bundle();
                    // The list goes into the bundle as a Serializable under the key "logistics",
                    // which is the key the receiving screen must read.
                    bundle.putSerializable("logistics", (Serializable) mLogisticsData);
                    intentToLogistics.putExtras(bundle);
                    startActivity(intentToLogistics);
                }else{
                    getExpressDetails();
                }
                break;
            case R.id.button:
                onClickButton();
                break;
            case R.id.tv_right:
                isCancelOrder();
                break;
            case R.id.dialog_cancel:
                // payDialog is assigned only in toPay. The ids handled from here to the Mipay case
                // exist only inside that sheet, so it is set whenever these cases run.
                payDialog.dismiss();
                break;
            case R.id.rl_weixin://微信
                Toast.makeText(this, getResources().getString(R.string.toast_text32), Toast.LENGTH_SHORT).show();
                // payOrder only starts a request, so the sheet closes at once, before the server
                // has replied with pay data.
                payOrder(orderId, PAY_TYPE_WECHAT);
                payDialog.dismiss();
                break;
            case R.id.rl_zhifubao://支付宝
                Toast.makeText(this, getResources().getString(R.string.toast_text33), Toast.LENGTH_SHORT).show();
                payOrder(orderId, PAY_TYPE_ALIPAY);
                payDialog.dismiss();
                break;
            case R.id.rl_mipay:
                Toast.makeText(this, "小米钱包支付", Toast.LENGTH_SHORT).show();
                payOrder(orderId, PAY_TYPE_MIPAY);
                payDialog.dismiss();
                break;
            case R.id.tv_continue:
                Intent intent = new Intent();
                // Opens the system Wi-Fi picker screen.
                intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intent);
                break;
            case R.id.btn_contact:
                CommonUtils.INSTANCE.goToCustomerService(this);
                break;
            case R.id.btn_copylogisticsnum:
                ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever tv_logisticsnum currently shows. That text is filled only by a
                // successful express reply that has at least one entry.
                clipboardManager.setText(tv_logisticsnum.getText());
                Toast.makeText(this,"已成功复制",Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 支付订单
     *
     * @param orderId
     * @param type
     */
    private void payOrder(String orderId, final String type) {
        // The callback runs off the main thread. onResponse does not switch threads itself; each
        // branch of settlement posts its own work with runOnUiThread.
        NetworkApi.payOrder(orderId, type, new NetworkFrame.Callback() {


            @Override
            protected void onFailure(IOException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            protected void onResponse(int code, final JSONObject response) {
                try {
                    // Both the HTTP status and the body's "code" must be 200. For example, HTTP
                    // 200 with a body code of 500 ends here with no message to the user.
                    if (code == 200 && response.getInt("code") == 200) {
                        settlement(type, response);//唤起支付接口
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 结算方法(不用网络)
     *
     * @param payType 支付类型
     * @param response
     */
    private void settlement(final String payType, final JSONObject response) {

        // payType is matched against the three PAY_TYPE constants; any other value starts no SDK.
        switch (payType) {
            case PAY_TYPE_WECHAT:
                //微信支付
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The WeChat branch expects data.payData to be an object with seven
                            // string fields. If any of them is missing, getString throws and the
                            // request is only logged.
                            JSONObject wechatPayData =
                                    response.getJSONObject("data").getJSONObject("payData");
                            String appId = wechatPayData.getString("appId");
                            String timestamp = wechatPayData.getString("timestamp");
                            String nonceStr = wechatPayData.getString("nonceStr");
                            String sign = wechatPayData.getString("sign");
                            String prepayId = wechatPayData.getString("prepayId");
                            String partnerId = wechatPayData.getString("partnerId");
                            String wechatPackage = wechatPayData.getString("package");
                            // 微信客户端需支持支付接口
                            if (api.getWXAppSupportAPI() >= 570425345) {
                                PayReq payReq = new PayReq();
                                payReq.appId = appId;
                                payReq.partnerId = partnerId;
                                payReq.prepayId = prepayId;
                                payReq.nonceStr = nonceStr;
                                payReq.timeStamp = timestamp + "";
                                payReq.packageValue = "Sign=WXPay";
                                payReq.sign = sign;
                                // The app is registered with the appId from the server's reply
                                // before sendReq, so the request goes out under that id.
                                api.registerApp(appId);
                                // sendReq only hands the request to the client. The final outcome
                                // is handled through the WECHATPAYEND actions that MyBroadcast
                                // listens for, not through this return value.
                                boolean b = api.sendReq(payReq);
                            } else {
                                Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text34), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case PAY_TYPE_ALIPAY:
                //支付宝支付
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // For Alipay, payData is a single string, unlike the WeChat branch's
                            // object of fields.
                            final String payData = response.getJSONObject("data").getString("payData");
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // payV2 blocks until the user leaves the payment flow, which
                                    // is why it runs on the separate thread started below rather
                                    // than on the main thread.
                                    PayTask alipay = new PayTask(OrderDetailsActivity.this);
                                    Map<String, String> result = alipay.payV2(payData, true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    // The result map is sent to mHandler so that it is read and
                                    // shown on the main thread.
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case PAY_TYPE_MIPAY:
                //小米支付
                runOnUiThread(new Runnable() {
                    @SuppressLint("HandlerLeak")
                    @Override
                    public void run() {
                        try {
                            String payData = response.getJSONObject("data").getString("payData");
                            // Mipay is started from the main thread with a Handler created there.
                            // Its result message carries text that is parsed into JSON and relayed
                            // to mHandler as MIPAY_SDK_FLAG.
                            Mipay.get(mActivity).pay(mActivity, payData, null, 0, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    try {
                                        // If the result text is not valid JSON, the exception is
                                        // only logged and no message reaches mHandler, so the user
                                        // sees no outcome.
                                        JSONObject productInfoResult = new JSONObject(msg.obj.toString());
                                        Message message = new Message();
                                        message.what = MIPAY_SDK_FLAG;
                                        message.obj = productInfoResult;
                                        mHandler.sendMessage(message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
        }
    }

    private void onClickButton() {
        // An unpaid order opens the pay sheet. Each of the other four known states opens the
        // buy-again screen, and a null or unknown status does nothing.
        if (UNPAID.equals(orderStatus)) {
            toPay();
        } else {
            if (MAKE.equals(orderStatus)) {
                buyAgain();
            } else if (DELIVERY.equals(orderStatus)) {
                buyAgain();
            } else if (SIGN.equals(orderStatus)) {
                buyAgain();
            } else if (PAID.equals(orderStatus)) {
                buyAgain();
            }
        }
    }

    private void buyAgain() {
        Intent intent = new Intent(this, BuyAgainActivity.class);
        Bundle bundle = new Bundle();
        // The whole current order is passed as a Serializable under the key "data".
        bundle.putSerializable("data", mOrder_New);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void toPay() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_topay, null);
        // The last argument makes the popup focusable. It spans the full width and is only as tall
        // as its content.
        payDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        payDialog.setTouchable(true);
        payDialog.setOutsideTouchable(true);
        payDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity whenever the sheet closes, whether by a pay choice,
                // by cancel or by a touch outside.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to 70% opacity while the sheet is open; the dismiss listener above
        // undoes this.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        // The popup is positioned against a view from its own inflated layout, at the bottom with
        // zero offsets.
        payDialog.showAtLocation((View) view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

        RelativeLayout rl_wechat = (RelativeLayout) view.findViewById(R.id.rl_weixin);
        RelativeLayout rl_alipay = (RelativeLayout) view.findViewById(R.id.rl_zhifubao);
        RelativeLayout rl_mipay = (RelativeLayout) view.findViewById(R.id.rl_mipay);
        TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);

        // All four sheet views use this activity as their listener, so their clicks are handled in
        // onClick by id.
        dialog_cancel.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        rl_mipay.setOnClickListener(this);
    }

    private void orderDetails() {
        // Depends on rl_orderDetails carrying a tag before the first click. "1" means collapsed,
        // so the tap expands it; any other value collapses it and stores "1".
        String s = rl_orderDetails.getTag().toString();
        if (s.equals("1")) {
            cb_orderDetails.setImageResource(R.drawable.shouqi);
            tv_orderDetails.setText("收起");
            ll_orderDetails.setVisibility(View.VISIBLE);
            rl_orderDetails.setTag("0");
        } else {
            tv_orderDetails.setText("更多详情");
            ll_orderDetails.setVisibility(View.GONE);
            rl_orderDetails.setTag("1");
            cb_orderDetails.setImageResource(R.drawable.zhangkai);
        }
    }

    /**
     * Called from onCreate and again from mHandler after a reported successful payment. By then
     * the order extra has been removed, so the order is reloaded from the server with its new
     * state.
     */
    public void getData() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        mOrder_New = (Order_New) intent.getSerializableExtra("order");
        intent.removeExtra("order");
        // A serialized order in the intent wins over the network on the first load: the screen is
        // built from it at once and only the express details are requested. Later calls fetch the
        // order from the server.
        if (mOrder_New != null) {
            setData();
            getExpressDetails();
        } else {
            getOrderDetail();
        }
    }

    private void getOrderDetail() {
        com.mellebex.xiaomi.util.CustomProgress.show(this, getResources().getString(R.string.customprogress_text6), false, false, null);
        // The callbacks run off the main thread, so both of them move their work to the UI thread
        // before touching the progress dialog or any views.
        NetworkApi.getOrderDetail(orderId, new NetworkFrame.Callback() {

            @Override
            protected void onFailure(IOException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.mellebex.xiaomi.util.CustomProgress.disms();
                        Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text24), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            protected void onResponse(final int code, final JSONObject response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.mellebex.xiaomi.util.CustomProgress.disms();
                        JSONObject data = null;
                        try {
                            // The progress dialog is dismissed before the code is checked, so
                            // every reply closes it.
                            if (code == 200) {
                                com.mellebex.xiaomi.util.CustomProgress.disms();
                                gson = new Gson();
                                // The "data" object is read only for a 200 reply.
                                data = response.getJSONObject("data");
                                // Gson builds a new Order_New from "data" and replaces the current
                                // one; setData then rebuilds the whole screen from it.
                                mOrder_New = gson.fromJson(data.toString(), Order_New.class);
                                setData();
                            } else if (code == 801) {
                                String title = response.getString("title");
                                String description = response.getString("description");
                                new UpgradeApp(OrderDetailsActivity.this).showMaintenanceMessage(title, description);
                            } else if (code == 800) {
                                UpgradeApp upgradeApp = new UpgradeApp(OrderDetailsActivity.this);
                                boolean isForced = response.getBoolean("isForced");
                                String description = response.getString("description");
                                String title = response.getString("title");
                                upgradeApp.showUpgradeAlert(title, description, isForced);
                            } else {
                                // Any other code shows the server's "msg". If that field is
                                // missing, getString throws and the catch only logs.
                                String msg = response.getString("msg");
                                Toast.makeText(OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void setData() {
        // initOrderStatus must run before setActivityType, because that method reads orderStatus
        // to choose its layout.
        int orderState = mOrder_New.getOrderState();
        initOrderStatus(orderState);
        setOrderDetail(mOrder_New);
        setActivityType();
        setOrder();
    }

    public void setOrder() {
        gson = new Gson();
        // For each item in the order, looks up that item's locally saved photo book by work id and
        // attaches the file names of its images.
        for (int i = 0; i < mOrder_New.getOrderDetailList().size(); i++) {
            try {

                // The database is opened and closed separately for each item.
                mDBManager.open();
                int workid = mOrder_New.getOrderDetailList().get(i).getWorkId();
                // Queries the "cardstate" table for rows whose _workid matches this item; the
                // remaining arguments are left null.
                Cursor find = mDBManager.find("cardstate", new String[]{"_workid"},
                        new String[]{String.valueOf(workid)}, null, null, null);
                if (find != null && find.getCount() > 0) {
                    String statuslist = find.getString(find.getColumnIndex("_statuslist"));
                    String cropimg = find.getString(find.getColumnIndex("_cropimg"));
                    // The _statuslist column holds the photo book as JSON, which Gson parses into
                    // the shared photoBook field that getMd5List reads.
                    photoBook = gson.fromJson(statuslist, PhotoBook.class);
                    getMd5List();
                    mOrder_New.getOrderDetailList().get(i).setAllPhoto(mMd5list);
                }
                find.close();
                mDBManager.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getMd5List() {
        // The list always holds exactly one book, so every outer loop below runs once.
        photoBookArrayList = new ArrayList<>();
        // A new list is made on each call, so the list attached to the previous item keeps its own
        // contents.
        mMd5list = new ArrayList<>();
        photoBookArrayList.add(photoBook);

        //前封面
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            for (int j = 0; j < photoBookArrayList.get(i).getFront_cover().getImagebox_list().size(); j++) {
                // Image boxes whose image is null are skipped, so empty boxes add nothing to the
                // list.
                if (photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage() != null && !photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().equals("")) {
                    String fileName = photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().getFileName();
                    //收集md5值
                    mMd5list.add(fileName);
                }
            }
        }
        //前衬页
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            for (int j = 0; j < photoBookArrayList.get(i).getTitle_page().getImagebox_list().size(); j++) {
                if (photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage() != null && !photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().equals("")) {
                    String fileName = photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().getFileName();
                    //收集md5值
                    mMd5list.add(fileName);
                }
            }
        }
        //页
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            // Pages add one more level of nesting, with the image boxes of each page taken in page
            // order.
            for (int j = 0; j < photoBookArrayList.get(i).getPage_list().size(); j++) {
                for (int k = 0; k < photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().size(); k++) {
                    if (photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage() != null && !photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().equals("")) {
                        String fileName = photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().getFileName();
                        //收集md5值
                        mMd5list.add(fileName);
                    }
                }
            }
        }

        //封底
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            for (int j = 0; j < photoBookArrayList.get(i).getCopyright().getImagebox_list().size(); j++) {
                if (photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage() != null && !photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().equals("")) {
                    String fileName = photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().getFileName();
                    //收集md5值
                    mMd5list.add(fileName);
                }
            }
        }

    }

    private void setOrderDetail(Order_New Orders) {
        // Each amount is shown with the 元 unit appended to its plain string form; for example, a
        // total of 59 shows as "59元".
        tv_orderPrice.setText(Orders.getTotalMoney() + "元");
        tv_postage.setText(Orders.getDiliveryFee() + "元");
        tv_actualPrice.setText(Orders.getPayMoney() + "元");
        long createDate = Orders.getCreateDate();
        String dangeTime = new Utils().getDateTime(createDate);
        tv_date.setText(dangeTime);
        tv_number.setText(Orders.getOrdId());
        // The address parts are joined with no separators, so the text runs straight from province
        // through city and area to the street address.
        String address = Orders.getProvince() + Orders.getCity() + Orders.getArea() + Orders.getAddress();
        tv_address.setText(address);
        tv_name.setText(Orders.getLinkName());
        // Adding "" turns the phone value into text, whatever its type.
        tv_phoneNumber.setText(Orders.getLinkPhone() + "");
        // A new adapter is built over the order's item list each time the order is shown, so a
        // reload replaces the list contents.
        OrderDetailsActivityAdapter orderDetailsActivityAdapter = new OrderDetailsActivityAdapter(this, Orders.getOrderDetailList());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(orderDetailsActivityAdapter);
    }

    private void setActivityType() {
        // The upload row is hidden first for every state, including the null case that returns
        // just below.
        rl_upload.setVisibility(View.GONE);
        if (orderStatus == null) return;
        if (orderStatus.equals(UNPAID)) {
            // The WeChat API object is created only here, so only unpaid orders can start a WeChat
            // payment.
            api = WXAPIFactory.createWXAPI(this, null);
            api.registerApp("YOUR_WECHAT_APP_ID");
            // Progress steps follow the states: 1 unpaid, 2 paid, 3 in production, 4 shipped, 5
            // signed.
            customProgress.setCustomProgress(1);
            // tv_right becomes the cancel-order link, and its click opens isCancelOrder.
            tv_right.setText(R.string.orderdetails_text20);
            tv_right.setVisibility(View.VISIBLE);
            sfze.setText(R.string.orderdetails_text24);
            button.setBackgroundResource(R.drawable.settlement_button);
            button.setText("付款");
            // The receiver is registered only for unpaid orders, the one state in which a WeChat
            // payment can be started.
            registerMyReceiver();
        } else if (orderStatus.equals(PAID)) {
            initPaidData();
        } else if (orderStatus.equals(MAKE)) {
            initMakeData();
        } else if (orderStatus.equals(DELIVERY)) {
            initDeliveryData();
        } else if (orderStatus.equals(SIGN)) {
            initSigndData();
        }
    }

    private void initDeliveryData() {
        // The shipped state also shows the tracking-number row; the signed state shows the
        // transport row but not this one.
        rl_logistics.setVisibility(View.VISIBLE);
        customProgress.setCustomProgress(4);
        // When isCanBuyAgain is 1, both buttons show with their short backgrounds. Otherwise the
        // buy-again button is hidden and the contact button takes its long background.
        if (mOrder_New.isCanBuyAgain() == 1) {
            button.setBackgroundResource(R.drawable.zaici_button);
            btn_contact.setBackgroundResource(R.drawable.lianxifuke_button);
        } else {
            btn_contact.setBackgroundResource(R.drawable.lianxifuke_button_long);
            button.setVisibility(View.GONE);
        }
        rl_transport.setVisibility(View.VISIBLE);
        rl_upload.setVisibility(View.GONE);
    }

    private void initSigndData() {
        customProgress.setCustomProgress(5);
        if (mOrder_New.isCanBuyAgain() == 1) {
            button.setBackgroundResource(R.drawable.zaici_button);
            btn_contact.setBackgroundResource(R.drawable.lianxifuke_button);
        } else {
            btn_contact.setBackgroundResource(R.drawable.lianxifuke_button_long);
            button.setVisibility(View.GONE);
        }
        rl_transport.setVisibility(View.VISIBLE);
        rl_upload.setVisibility(View.GONE);
    }

    private void initMakeData() {
        if (mOrder_New.isCanBuyAgain() == 1) {
            button.setBackgroundResource(R.drawable.zaici_button);
            btn_contact.setBackgroundResource(R.drawable.lianxifuke_button);
        } else {
            btn_contact.setBackgroundResource(R.drawable.lianxifuke_button_long);
            button.setVisibility(View.GONE);
        }
        rl_make.setVisibility(View.VISIBLE);
        // The production-time text is wrapped in parentheses; for example, "3-5天" shows as
        // "(3-5天)".
        tv_manufacutureTimeText.setText("(" + mOrder_New.getManufactureTimeText() + ")");
        rl_upload.setVisibility(View.GONE);
        customProgress.setCustomProgress(3);
    }

    private void initPaidData() {
        tv_total.setText("/" + allPhotoCount);
        tv_currentCount.setText(String.valueOf(upLoadCount));
        customProgress.setCustomProgress(2);
        if (mOrder_New.isCanBuyAgain() == 1) {
            button.setBackgroundResource(R.drawable.zaici_button);
            btn_contact.setBackgroundResource(R.drawable.lianxifuke_button);
        } else {
            btn_contact.setBackgroundResource(R.drawable.lianxifuke_button_long);
            button.setVisibility(View.GONE);
        }
        rl_upload.setVisibility(View.GONE);
    }

    private void registerMyReceiver() {
        // The same receiver instance is reused if this runs again.
        if (broadCast == null) {
            broadCast = new MyBroadcast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAYEND);
        filter.addAction(WECHATPAYEND);
        filter.addAction(WECHATPAYENDCANCLE);
        filter.addAction(WECHATPAYENDERROR);
        // This registration is undone in onDestroy.
        registerReceiver(broadCast, filter);
    }

    /**
     * Server states 0 to 4 map to the five status labels; any other value leaves orderStatus as
     * before, which is null on a first load and leaves setActivityType showing no state.
     */
    private void initOrderStatus(int orderState) {
        // For example, state 3 gives DELIVERY, and setActivityType then calls initDeliveryData,
        // which sets progress step 4 and shows the logistics rows.
        if (orderState == 0) {
            orderStatus = UNPAID;
        } else if (orderState == 1) {
            orderStatus = PAID;
        } else if (orderState == 2) {
            orderStatus = MAKE;
        } else if (orderState == 3) {
            orderStatus = DELIVERY;
        } else if (orderState == 4) {
            orderStatus = SIGN;
        }
    }

    public void getExpressDetails() {
        com.mellebex.xiaomi.util.CustomProgress.show(this, getResources().getString(R.string.customprogress_text7), false, true, null);
        // The request uses the stored user id together with the current orderId.
        NetworkApi.getExpressMsg(SharedPreferencesUtil.INSTANCE.getUid(), orderId, new NetworkFrame.Callback() {

            @Override
            protected void onFailure(IOException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.mellebex.xiaomi.util.CustomProgress.disms();
                        // If an earlier load succeeded, a failed refresh keeps the shipping data
                        // already shown instead of switching to the failure text.
                        if (isLogisticsSuccess) return;
                        getLogisticsFail();
                    }
                });

            }

            @Override
            protected void onResponse(final int code, final JSONObject response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.mellebex.xiaomi.util.CustomProgress.disms();
                        try {

                            // This checks the body's "code" field; the HTTP code passed to
                            // onResponse is not consulted.
                            int CODE = response.getInt("code");
                            if (CODE == 200) {
                                com.mellebex.xiaomi.util.CustomProgress.disms();
                                JSONObject data = response.getJSONObject("data");
                                // The tracking data sits one level deeper, under
                                // data.showapi_res_body, and Gson maps it to Logistics.
                                JSONObject resultBody = data.getJSONObject("showapi_res_body");
                                gson = new Gson();
                                Logistics logistics = gson.fromJson(resultBody.toString(), Logistics.class);
                                // Only a non-empty list updates the summary: the first entry's
                                // time and text, plus the mail number.
                                if (logistics.getData().size() > 0) {
                                    tv_orderDate.setVisibility(View.VISIBLE);
                                    tv_transport.setVisibility(View.VISIBLE);
                                    tv_fail.setVisibility(View.GONE);
                                    tv_orderDate.setText(logistics.getData().get(0).getTime());
                                    tv_transport.setText(logistics.getData().get(0).getContext());
                                    tv_logisticsnum.setText(logistics.getMailNo());
                                }
                                // The data is stored and the flag is set even when the list is
                                // empty, so the next tap opens the tracking screen instead of
                                // fetching again.
                                mLogisticsData = logistics.getData();
                                isLogisticsSuccess = true;
                            } else if (CODE == 801) {
                                String title = response.getString("title");
                                String description = response.getString("description");
                                new UpgradeApp(OrderDetailsActivity.this).showMaintenanceMessage(title, description);
                            } else if (CODE == 800) {
                                UpgradeApp upgradeApp = new UpgradeApp(OrderDetailsActivity.this);
                                boolean isForced = response.getBoolean("isForced");

                                String description = response.getString("description");
                                String title = response.getString("title");
                                upgradeApp.showUpgradeAlert(title, description, isForced);
                            } else {
                                // Any code other than 200, 800 or 801 switches to the failure
                                // text, as does a JSON error below.
                                com.mellebex.xiaomi.util.CustomProgress.disms();
                                getLogisticsFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            com.mellebex.xiaomi.util.CustomProgress.disms();
                            getLogisticsFail();
                        }

                    }
                });
            }
        });
    }

    private void getLogisticsFail() {
        // Hides the summary lines, shows the failure text and clears the flag, so the next tap on
        // the transport row fetches again.
        tv_orderDate.setVisibility(View.GONE);
        tv_transport.setVisibility(View.GONE);
        tv_fail.setVisibility(View.VISIBLE);
        isLogisticsSuccess = false;
    }

    public void isCancelOrder() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        isCancel = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        isCancel.setTouchable(true);
        isCancel.setOutsideTouchable(true);
        isCancel.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // Dims the window to 70% opacity, the same way toPay does; the dismiss listener above
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        isCancel.showAtLocation((View) view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

        TextView tv_dialogTitle = (TextView) view.findViewById(R.id.tv_dialogTitle);
        TextView tv_dialogMessage = (TextView) view.findViewById(R.id.tv_dialogMessage);
        TextView tv_dialogCancel = (TextView) view.findViewById(R.id.tv_dialogCancel);
        TextView tv_dialogDetermine = (TextView) view.findViewById(R.id.tv_dialogDetermine);
        tv_dialogTitle.setText(R.string.orderdetails_text1);
        tv_dialogMessage.setText(R.string.orderdetails_text2);
        tv_dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel.dismiss();
            }
        });
        tv_dialogDetermine.setOnClickListener(new View.OnClickListener() {//确认取消
            @Override
            public void onClick(View v) {
                // cancelOrder only starts the request, so the dialog closes before the server
                // answers.
                cancelOrder();
                isCancel.dismiss();
            }
        });
    }

    private void cancelOrder() {
        com.mellebex.xiaomi.util.CustomProgress.show(this, getResources().getString(R.string.customprogress_text5), false,false,null);
        NetworkApi.cancelOrder(orderId, new NetworkFrame.Callback() {


            @Override
            protected void onFailure(IOException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.mellebex.xiaomi.util.CustomProgress.disms();
                    }
                });

            }

            @Override
            protected void onResponse(final int code, final JSONObject response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.mellebex.xiaomi.util.CustomProgress.disms();
                        try {
                            // This local code shadows the HTTP code parameter; only the body's
                            // code decides the branch.
                            int code = response.getInt("code");
                            // "msg" is read before branching, so a reply without it goes to the
                            // catch, which only closes the progress dialog.
                            String msg = response.getString("msg");
                            if (code == 200) {
                                Toast.makeText(OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                // Posts "refresh" on the default EventBus for any subscriber that
                                // reloads order lists, then closes this screen.
                                EventBus.getDefault().post("refresh");//发送消息
                                finish();
                            } else if (code == 801) {
                                String title = response.getString("title");
                                String description = response.getString("description");
                                new UpgradeApp(OrderDetailsActivity.this).showMaintenanceMessage(title, description);
                            } else if (code == 800) {//是否升级
                                UpgradeApp upgradeApp = new UpgradeApp(OrderDetailsActivity.this);
                                boolean isForced = response.getBoolean("isForced");
                                String description = response.getString("description");
                                String title = response.getString("title");
                                upgradeApp.showUpgradeAlert(title, description, isForced);
                            }else {
                                Toast.makeText(OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            com.mellebex.xiaomi.util.CustomProgress.disms();
                            e.printStackTrace();
                        }

                    }
                });
            }
        });

    }

    /**
     * Relays the WeChat result broadcasts to mHandler so that the outcome is handled in the same
     * place as the other SDKs.
     */
    class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Message msg = new Message();
                String action = intent.getAction();
                // Only the three WeChat actions build a message; any other action is ignored.
                switch (action) {
                    case WECHATPAYEND://微信支付
                        //支付成功
                        msg.what = WECHAT_SDK_FLAG;
                        msg.obj = WECHATPAYEND;
                        mHandler.sendMessage(msg);
                        break;
                    case WECHATPAYENDCANCLE://微信取消支付
                        //取消支付
                        msg.what = WECHAT_SDK_FLAG;
                        msg.obj = WECHATPAYENDCANCLE;
                        mHandler.sendMessage(msg);
                        break;
                    case WECHATPAYENDERROR://微信失败
                        //支付失败
                        msg.what = WECHAT_SDK_FLAG;
                        msg.obj = WECHATPAYENDERROR;
                        mHandler.sendMessage(msg);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // broadCast is non-null only if registerMyReceiver ran, which happens only when an unpaid
        // order was shown.
        if (broadCast != null) {
            unregisterReceiver(broadCast);
        }
        super.onDestroy();
    }
}
