/*
 * Shows one photo-book order and lets the user pay for it, cancel it, buy it again, follow its
 * shipping or open a support chat. getData posts the order id to the server. A background task
 * then parses the reply with setOrder, which also reads each work's layout from the local database
 * to collect photo file paths and their MD5s. After that, setOrderData fills the views and
 * setActivityType picks the stage from the pay and order status names. The stage is kept in
 * orderStatus, which onClickButton reads to choose between the payment popup and re-buying. A paid
 * Alipay result or a "PAYEND" broadcast calls getData again, so the screen reloads into its new
 * stage.
 */
package com.mellebex.xiaomi.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.mellebex.xiaomi.Activity.Old.LogisticsActivity;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.OrderDetailsActivityAdapter;
import com.mellebex.xiaomi.ailpay.PayResult;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.entity.OrderDetail;
import com.mellebex.xiaomi.entity.PhotoBookBean.OrderD;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.service.UpLoadService;
import com.mellebex.xiaomi.sql.DBManager;
import com.mellebex.xiaomi.ui.CustomProgress;
import android.support.v7.widget.DividerItemDecoration;
import com.mellebex.xiaomi.util.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.v5kf.client.lib.V5ClientAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//订单详情

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The first five constants are compared with the server's PayStatusName and OrderStatusName
     * values and stored in orderStatus. UPLOAD through NOTUPLOAD are used as broadcast action
     * names in registerMyReceiver, so the upload service must send the same strings.
     */
    public String UNPAID = "未支付";
    public String PAID = "已支付";
    public String MAKE = "相册制作";
    public String DELIVERY="发货";
    public String SIGN="签收";
    public String UPLOAD = "上传中";
    public String ISUPLOAD = "是否上传完";
    public String OKUPLOAD = "上传完";
    public String NOTUPLOAD = "未上传完";
    /**
     * Stays null until setActivityType or an init*Data method runs, so the bottom button does
     * nothing before the order has loaded.
     */
    private String orderStatus;
    /**
     * Created only in the unpaid branch of setActivityType. WechatPay can use it because the
     * payment popup is only offered while orderStatus is UNPAID, and that branch sets both.
     */
    private IWXAPI api;
    private View iv_back;//返回
    private TextView tv_right;//右上角取消订单
    private RelativeLayout rl_upload;//上传照片
    private RelativeLayout rl_make;//相册制作
    private RelativeLayout rl_transport;//物流布局
    private RelativeLayout rl_orderDetails;//点击展开或收起订单详情
    private LinearLayout ll_orderDetails;//收起订单详情布局
    private TextView tv_orderDetails;//更多详情文字
    private ImageView cb_orderDetails;//控制图片
    private TextView tv_date;//下单时间
    private TextView tv_number;//订单编号
    private RelativeLayout rl_logistics;//物流布局
    private TextView tv_logisticsnum;//物流id
    private Button btn_copylogisticsnum;//复制物流单号
    private TextView tv_address;//物流地址
    private TextView tv_name;//联系人name
    private TextView tv_phoneNumber;//联系人电话
    private Button btn_contact;//联系客服
    private TextView tv_orderPrice;//商品价格
    private TextView tv_postage;//邮费
    private TextView tv_actualPrice;//实际支付
    private Button button;//缴费状态下一步操作
    private TextView tv_total;//所有照片
    private TextView tv_currentCount;//已传照片
    private RecyclerView recyclerView;//照片展示
    private CustomProgress customProgress;//状态展示
    private TextView tv_transport;//物流状态
    private TextView tv_orderDate;//物流日期
    private TextView tv_fail;//物流请求失败
    /**
     * Set in setOrderData to the number of photo paths before any upload removes entries, so it
     * keeps the original total.
     */
    private int allPhotoCount;
    /**
     * Counts photos the server reported as uploaded in isUploadPhoto; it is never reset, so
     * repeated checks add to it.
     */
    private int upLoadCount;
    private SharedPreferences sp;
    /**
     * Local photo file paths for every work in the order, built by setOrder; entries are removed
     * as uploads are confirmed.
     */
    private List<String> photo;
    /**
     * Kept across reloads: getData reads it from the intent only while it is null or empty.
     */
    private String orderId;
    private PopupWindow mPopupWindow;
    /**
     * Built by setOrder on the background thread and read on the main thread once onPostExecute
     * runs.
     */
    private OrderD order;
    private DBManager mDBManager;
    private PhotoBook photoBook;
    /**
     * Scratch state for getMd5List, replaced for each work that setOrder finds in the database.
     */
    private ArrayList<PhotoBook> photoBookArrayList;
    private ArrayList<String> mMd5list;
    private boolean isAllUpload = false;
    private TextView sfze;

    /**
     * MD5 of each photo file, stored at the same index as its path in photo. It is created once
     * and its entries are overwritten by index on later loads.
     */
    private JSONArray photoMD5;

    private MyConn conn;
    private UpLoadService service;
    private MyBroadcast broadCast;

    private PopupWindow payDialog;
    private String type;
    private PopupWindow isCancel;
    /**
     * True once getExpressDetails has parsed tracking data. It decides whether tapping
     * rl_transport opens LogisticsActivity or asks the server again.
     */
    private boolean isLogisticsSuccess;
    private String logistics;
    /**
     * Maps each photo MD5 to whether the server reports it as uploaded; rebuilt on each successful
     * isUploadPhoto reply.
     */
    private Map<String,Boolean> isUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setListeners, which attaches to the views it finds. getData
        // runs last because its callbacks write to those views and read sp.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetails);
        initViews();
        setListeners();
        getData();
    }

    private void setListeners() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        rl_orderDetails.setOnClickListener(this);
        rl_transport.setOnClickListener(this);
        button.setOnClickListener(this);
        btn_contact.setOnClickListener(this);
        btn_copylogisticsnum.setOnClickListener(this);
    }

    private void initViews() {
        tv_orderPrice = (TextView) findViewById(R.id.tv_orderPrice);
        tv_postage = (TextView) findViewById(R.id.tv_postage);
        tv_actualPrice = (TextView) findViewById(R.id.tv_actualPrice);
        iv_back = findViewById(R.id.iv_back);
        customProgress = (CustomProgress) findViewById(R.id.progress);
        rl_upload = (RelativeLayout) findViewById(R.id.rl_upload);
        rl_make = (RelativeLayout) findViewById(R.id.rl_make);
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

        // Also prepares the local database helper and the "data" preferences that hold the token
        // and uid sent with every request.
        mDBManager = DBManager.getInstance(this);
        sp = getSharedPreferences("data", MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {
        // Handles both the activity's own views and the views inside the popups, because toPay and
        // noWifiUpload register this activity as their click listener.
        switch (v.getId()) {
            case R.id.iv_back://返回按钮
                // While the upload service is bound, back asks for confirmation first, since
                // leaving stops the upload.
                if (MyApplication.isBindUpLoadService) {
                    isExit();
                } else {
                    finish();
                }
                break;
            case R.id.rl_transport://物流按钮
                // Tracking data already fetched is passed on as JSON text. Otherwise a progress
                // dialog is shown and the request is repeated; its callbacks dismiss the dialog.
                if(isLogisticsSuccess){
                    Intent i =new Intent(this,LogisticsActivity.class);
                    i.putExtra("logistics",logistics);
                    startActivity(i);
                }else {
                    com.mellebex.xiaomi.util.CustomProgress.show(this, getResources().getString(R.string.customprogress_text7), false, false, null);
                    getExpressDetails();
                }
                break;
            case R.id.rl_orderDetails://更多订单详情
                orderDetails();
                break;
            case R.id.btn_copylogisticsnum://复制物流单号
                // Copies the displayed tracking number, so it holds whatever setOrderData wrote
                // there.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(tv_logisticsnum.getText());
                Toast.makeText(this,"已成功复制",Toast.LENGTH_LONG).show();
                break;

            case R.id.btn_contact://联系客服
                // If the installed version is at or above application.updateVersionNumber, the
                // Meiqia chat opens with a client name built from the uid. If it is lower and
                // MyApplication.isCanOpen is set, the V5 chat opens; otherwise only a toast is
                // shown.
                int localVersion = Utils.getLocalVersion(OrderDetailsActivity.this);
                if (localVersion >= application.updateVersionNumber) {
                    String uid = getSharedPreferences("data", MODE_PRIVATE).getString("uid", "");
                    HashMap<String, String> clientInfo = new HashMap<>();
                    clientInfo.put("name", "照片工坊客户"+uid);
                    clientInfo.put("avatar", "http://cdn1.printshop.example/app/activity/HeadPortrait.jpg");
                    Intent intentmeiqia = new MQIntentBuilder(OrderDetailsActivity.this)
                            .setClientInfo(clientInfo)
                            .build();
                    startActivity(intentmeiqia);
                } else if (localVersion < application.updateVersionNumber && MyApplication.isCanOpen) {
                    CustomService(this);
                } else {
                    Toast.makeText(this, "请到应用商店更新照片工坊组件", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.button://缴费状态时底部按钮
                onClickButton();
                break;
            case R.id.rl_weixin://微信支付
                // The popup is dismissed right after the request starts, because the payment
                // continues in an asynchronous callback.
                Toast.makeText(this, getResources().getString(R.string.toast_text32), Toast.LENGTH_SHORT).show();
                WechatPay();
                payDialog.dismiss();
                break;
            case R.id.rl_zhifubao://支付宝支付
                Toast.makeText(this, getResources().getString(R.string.toast_text33), Toast.LENGTH_SHORT).show();
                AliPay();
                payDialog.dismiss();
                break;
            case R.id.tv_continue:
                // tv_continue is the popup's Wi-Fi button, which opens the system Wi-Fi picker.
                mPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
                break;
            case R.id.dialog_cancel:
                payDialog.dismiss();
                break;
            case R.id.tv_right:
                // tv_right is made visible only in the unpaid stage, so cancelling is only offered
                // for unpaid orders.
                isCancelOrder();
                break;
        }
    }

    public void CustomService(Context context) {
        // Refreshes the user info held by the application, then starts the V5 chat with its
        // display options. The open mode is passed as the enum's ordinal.
        application.setUserinfo();
        Bundle bundle = new Bundle();
        bundle.putInt("numOfMessagesOnRefresh", 10);//下拉刷新消息数
        bundle.putInt("numOfMessagesOnOpen", 10);//单次展示消息数
        bundle.putBoolean("enableVoice", true);//是否展示播放语音控件
        bundle.putBoolean("showAvatar", true);//是否显示头像
        bundle.putInt("clientOpenMode", V5ClientAgent.ClientOpenMode.clientOpenModeDefault.ordinal());//客户端接入方式
        bundle.putString("clientOpenParam", application.clientOpenParam);//自定义客户参数
        V5ClientAgent.getInstance().startV5ChatActivityWithBundle(getApplicationContext(), bundle);//启动客服聊天界面
    }

    /**
     * 微信支付
     */
    private void WechatPay() {
        // Asks the server to prepare WeChat payment data for this order, then builds a PayReq from
        // the reply and hands it to the WeChat API.
        String path=MIMO.BETAURL+"XiaoMiUserCenter/PrepareWeChatPayData";
        RequestParams params=new RequestParams(path);
        Log.e("xxxx","OrderId==="+orderId);
        params.addBodyParameter("consumer_key",MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret",MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token",sp.getString("token",""));
        params.addBodyParameter("user_id",sp.getString("uid",""));
        params.addBodyParameter("orderId",orderId);
        params.addBodyParameter("mobileType",MIMO.mobileType);
        com.mellebex.xiaomi.util.CustomProgress.show(this, getResources().getString(R.string.customprogress_text4), false, false, null);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                com.mellebex.xiaomi.util.CustomProgress.disms();
                try {
                    // Every backslash is removed before parsing, so a reply whose quotes arrive
                    // escaped parses as plain JSON.
                    String backlogJsonStrTmp = s.replace("\\", "");
                    JSONObject fmJsonObject = new JSONObject(backlogJsonStrTmp);
                    Log.e("xxxx","backlogJsonStrTmp==="+backlogJsonStrTmp);
                    // Success is read as text; org.json turns a boolean true into "true", so
                    // either form of the value passes this check.
                    String Success=fmJsonObject.getString("Success");
                    if(Success.equals("true")){
                        JSONObject datas=fmJsonObject.getJSONObject("Data");
                        String appid=datas.getString("appid");
                        String partnerid=datas.getString("partnerid");
                        String prepayid=datas.getString("prepayid");
                        datas.getString("package");
                        String noncestr=datas.getString("noncestr");
                        String timestamp=datas.getString("timestamp");
                        String sign=datas.getString("sign");
                        // 微信客户端支持支付所需的最低API版本
                        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
                        if(isPaySupported){
                            PayReq req = new PayReq();
                            req.appId =appid;
                            req.partnerId =partnerid;
                            req.prepayId =prepayid;
                            req.nonceStr =noncestr;
                            req.timeStamp =timestamp+"";
                            req.packageValue = "Sign=WXPay";
                            req.sign =sign;
                            // The app id from the reply is registered again just before sending,
                            // so the request goes out under the id the server signed for.
                            api.registerApp(appid);
                            api.sendReq(req);
                        }else{
                            Toast.makeText(OrderDetailsActivity.this,getResources().getString(R.string.toast_text34),Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                com.mellebex.xiaomi.util.CustomProgress.disms();
                // The progress dialog is dismissed here and again in onFinished; dismissing twice
                // has to stay harmless.
                Toast.makeText(OrderDetailsActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                com.mellebex.xiaomi.util.CustomProgress.disms();
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void AliPay() {
        // Asks the server for a ready-built Alipay request string and passes it to payV2; nothing
        // happens if Success is not "true".
        String path = MIMO.BETAURL + "XiaoMiUserCenter/BuildRequestParams";
        RequestParams params = new RequestParams(path);
        Log.e("xxxx", "OrderId===" + orderId);
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("mobileType",MIMO.mobileType);
        com.mellebex.xiaomi.util.CustomProgress.show(this, getResources().getString(R.string.customprogress_text4), false, false, null);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                com.mellebex.xiaomi.util.CustomProgress.disms();
                try {
                    JSONObject fmJsonObject = new JSONObject(s);
                    String Success = fmJsonObject.getString("Success");
                    if (Success.equals("true")) {
                        JSONObject datas=fmJsonObject.getJSONObject("Data");
                        String requestParams=datas.getString("requestParams");
                        payV2(requestParams);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                com.mellebex.xiaomi.util.CustomProgress.disms();
                Toast.makeText(OrderDetailsActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                com.mellebex.xiaomi.util.CustomProgress.disms();
            }
        });
    }

    /**
     * Message code that marks payV2's result when it reaches mHandler.
     */
    private final int SDK_PAY_FLAG = 1;

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread and can touch views.
     */
    public Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // getData reuses the stored orderId, so a paid order reloads and moves on
                        // to the paid stage.
                        getData();
                        Toast.makeText(OrderDetailsActivity.this,getResources().getString(R.string.toast_text35), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OrderDetailsActivity.this,getResources().getString(R.string.toast_text36), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and its result
     * map comes back to mHandler as a Message.
     */
    public void payV2(String info) {
        final String orderInfo = info;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailsActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Asks the server to cancel the order and shows the server's Msg in every parsed case. On
     * success it posts "refresh" on EventBus so subscribers reload, then closes the screen.
     */
    private void cancelOrder() {
        com.mellebex.xiaomi.util.CustomProgress.show(this, getResources().getString(R.string.customprogress_text5), false, false, null);
        String path = MIMO.BETAURL + "XiaoMiUserCenter/CancelOrderById";
        RequestParams params = new RequestParams(path);
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("orderId", orderId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                com.mellebex.xiaomi.util.CustomProgress.disms();
                Log.e("撤销订单",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean isSuccess = jsonObject.getBoolean("Success");
                    String msg=jsonObject.getString("Msg");
                    Toast.makeText(OrderDetailsActivity.this,msg,Toast.LENGTH_SHORT).show();
                    if(isSuccess){
                        EventBus.getDefault().post("refresh");
                        finish();
                    }

                } catch (JSONException e) {
                    com.mellebex.xiaomi.util.CustomProgress.disms();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                com.mellebex.xiaomi.util.CustomProgress.disms();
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
         * 点击底部按钮时进行的操作
         */
    private void onClickButton() {

        // Any other value, including PAID or a null before loading, leaves the button without an
        // action.
        if (UNPAID.equals(orderStatus)) {//未支付的话跳转到支付的界面
            toPay();
        } else if (MAKE.equals(orderStatus)) {
            buyAgain();
        } else if (DELIVERY.equals(orderStatus)) {
            buyAgain();
        } else if (SIGN.equals(orderStatus)) {
            buyAgain();
        }
    }

    /**
     * The order goes in as the Serializable extra "data", so OrderD must stay Serializable for
     * BuyAgainActivity to receive it.
     */
    private void buyAgain() {
        Intent intent = new Intent(this, BuyAgainActivity.class);
        Bundle bundle =new Bundle();
        bundle.putSerializable("data",order);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 开始上传还未上传的照片
     */
    private void upLoadPhoto() {

        // Starts only when no upload is bound and photos remain. On Wi-Fi it binds straight away;
        // on another network it first shows the data-use prompt; with no network it only shows a
        // toast.
        if (!MyApplication.isBindUpLoadService && photo != null && photo.size() > 0) {//如果还有未上传的照片
            if (Utils.isWifi(this)) {//如果是wifi则直接上传
                bind();//绑定服务并开始服务 wifi环境下直接上传
            } else if(isNetworkAvailable(this)){//如果是非wifi环境 提示是否上传
                noWifiUpload();
            }else{
                Toast.makeText(this,getResources().getString(R.string.toast_text17),Toast.LENGTH_LONG).show();
            }
        } else if (photo != null && photo.size() != 0) {
            if (MyApplication.isBindUpLoadService) {//当前已经在上传
                Toast.makeText(this, getResources().getString(R.string.toast_text19), Toast.LENGTH_LONG).show();
            }
        } else {//如果照片全部上传完成或者没数据
            Toast.makeText(this, getResources().getString(R.string.toast_text18), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 绑定上传服务
     * 上传完一张照片的广播,传递照片path:{@link #UPLOAD}
     * 上传是否完成的广播{@link #ISUPLOAD}
     * 确认已全部上传完的广播{@link #OKUPLOAD}
     * 没有全部上传完成的广播{@link #NOTUPLOAD}
     */
    private void bind() {
        // conn is reused across calls. The global flag is set afterwards, and back handling and
        // MyConn.onServiceDisconnected both read it.
        if (!MyApplication.isBindUpLoadService) {//如果当前还未上传
            if (conn == null) {
                conn = new MyConn();
            }
            Intent intent = new Intent(this, UpLoadService.class);
            bindService(intent, conn, BIND_AUTO_CREATE);
            Toast.makeText(this, getResources().getString(R.string.toast_text37), Toast.LENGTH_LONG).show();
        }
        MyApplication.isBindUpLoadService = true;

    }

    /**
     * 提示是否非wifi环境下上传
     */
    private void noWifiUpload() {
        // Sums the sizes of the photo files that still exist. Integer division floors the result,
        // so 3,500,000 bytes gives 3,417 KB and then 3 MB.
        long flow = 0;
        for (int i = 0; i < photo.size(); i++) {
            File file = new File(photo.get(i));
            if (file.exists() && file.isFile()) {
                flow += file.length();
            }
        }
        flow = flow / 1024 / 1024;
        Log.e("照片大小", flow + "M");
        View popupView = getLayoutInflater().inflate(R.layout.isworks_layout, null);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        // Dims the window to 0.7 alpha while the popup is open; the dismiss listener above sets it
        // back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        mPopupWindow.showAtLocation(popupView.findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

        TextView tv_connect = (TextView) popupView.findViewById(R.id.tv_create);
        TextView tv_upload = (TextView) popupView.findViewById(R.id.tv_continue);
        TextView tv_message = (TextView) popupView.findViewById(R.id.tv_message);

        // tv_create is labelled to continue the upload, while tv_continue is labelled to connect
        // to Wi-Fi and is the one onClick handles.
        tv_connect.setText("继续上传");
        tv_upload.setText("链接WIFI");

        tv_message.setText("当前处于非wifi环境,上传照片需要约" + flow + "M数据流量,是否立即上传?");
        tv_connect.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
    }


    /**
     * 支付
     */
    private void toPay() {
        // Builds the payment popup with the same dimming pattern. Its WeChat, Alipay and cancel
        // views send their clicks to onClick.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_topay, null);
        payDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        payDialog.setTouchable(true);
        payDialog.setOutsideTouchable(true);
        payDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
        payDialog.showAtLocation(view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

        RelativeLayout rl_wx = (RelativeLayout) view.findViewById(R.id.rl_weixin);
        RelativeLayout rl_zfb = (RelativeLayout) view.findViewById(R.id.rl_zhifubao);
        TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);

        dialog_cancel.setOnClickListener(this);
        rl_wx.setOnClickListener(this);
        rl_zfb.setOnClickListener(this);

    }


    /**
     * 更多详情点击事件
     */
    private void orderDetails() {
        // The tag "1" means collapsed and "0" means expanded, so the layout must give
        // rl_orderDetails an initial tag for getTag() to return a value.
        if (rl_orderDetails.getTag().toString().equals("1")) {//展开订单详情 并把icon换成收起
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
     * 获取订单id,通过订单Id查询订单信息
     */
    public void getData() {
        // The intent extra is read only the first time, so later reloads keep the same order.
        Intent intent = getIntent();
        if(orderId==null || "".equals(orderId)){
            orderId = intent.getStringExtra("orderId");
        }
        getOrderDetails();
    }


    /**
     * 发货状态:物流信息数据展示
     */

    private void initDeliveryData() {
        // Delivery stage: step 4 on the progress bar, with the tracking block shown and the upload
        // block hidden.
        orderStatus = DELIVERY;
        rl_logistics.setVisibility(View.VISIBLE);
        customProgress.setCustomProgress(4);
        button.setBackgroundResource(R.drawable.zaici_button);
        rl_transport.setVisibility(View.VISIBLE);
        rl_upload.setVisibility(View.GONE);
    }


    /**
     * 签收状态
     */
    private void initSigndData() {
        // Signed stage: step 5 on the progress bar; the tracking row stays visible.
        orderStatus = SIGN;
        customProgress.setCustomProgress(5);
        button.setBackgroundResource(R.drawable.zaici_button);
        rl_transport.setVisibility(View.VISIBLE);
        rl_upload.setVisibility(View.GONE);
    }

    /**
     * 相册制作状态
     */
    private void initMakeData() {
        // Album-making stage: step 3 on the progress bar. The receiver's OKUPLOAD action also
        // calls this.
        orderStatus = MAKE;
        button.setBackgroundResource(R.drawable.zaici_button);
        rl_make.setVisibility(View.VISIBLE);
        rl_upload.setVisibility(View.GONE);
        customProgress.setCustomProgress(3);
    }

    /**
     * 缴费成功状态
     */

    private void initPaidData() {
        // orderStatus becomes MAKE, so the bottom button acts as buy-again. The counters show
        // uploaded photos over the total, such as "7" and "/10".
        orderStatus = MAKE;
        tv_total.setText("/" + allPhotoCount);
        tv_currentCount.setText(String.valueOf(upLoadCount));
        customProgress.setCustomProgress(2);
        button.setBackgroundResource(R.drawable.zaici_button);
    }


    /**
     * UPLOAD-service上传中广播
     * ISUPLOAD-service上传完照片的广播
     * OKUPLOAD-service上传完照片,并检测服务器系统是否上传完广播
     * NOTUPLOAD-service上传完照片，服务器检测没有上传完广播
     */
    private void registerMyReceiver() {

        // The receiver is created once and removed in onDestroy. It is registered only from the
        // unpaid branch of setActivityType.
        if (broadCast == null) {
            broadCast = new MyBroadcast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPLOAD);
        filter.addAction(ISUPLOAD);
        filter.addAction(OKUPLOAD);
        filter.addAction(NOTUPLOAD);
        filter.addAction("PAYEND");
        registerReceiver(broadCast, filter);
    }

    /**
     * Loads the order by id. A server failure, unparsable reply or network error shows a toast,
     * posts "refresh" on EventBus and closes the screen, so an order list can drop stale entries.
     */
    public void getOrderDetails(){
        com.mellebex.xiaomi.util.CustomProgress.show(this, getResources().getString(R.string.customprogress_text6), false, false, null);
        String path = MIMO.BETAURL + "XiaoMiUserCenter/AcquireOrderDetails";
        RequestParams params = new RequestParams(path);
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("needEncryption", "2");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("订单详情",s);
                com.mellebex.xiaomi.util.CustomProgress.disms();
                try {
                    JSONObject job = new JSONObject(s);
                    boolean isSuccess = job.getBoolean("Success");
                    if(isSuccess){
                        String data = job.getString("Data");
                        asyncSetOrder(data);
                    }else {
                        String msg=job.getString("Msg");
                        Toast.makeText(OrderDetailsActivity.this,msg,Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post("refresh");
                        OrderDetailsActivity.this.finish();
                    }



                } catch (JSONException e1) {
                    e1.printStackTrace();
                    com.mellebex.xiaomi.util.CustomProgress.disms();
                    Toast.makeText(OrderDetailsActivity.this,getResources().getString(R.string.toast_text38),Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("refresh");
                    OrderDetailsActivity.this.finish();
                }


            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                com.mellebex.xiaomi.util.CustomProgress.disms();
                Toast.makeText(OrderDetailsActivity.this,getResources().getString(R.string.toast_text38),Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post("refresh");
                OrderDetailsActivity.this.finish();

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void  asyncSetOrder(final String data){
        // Parsing and database reads run off the main thread. Exceptions from setOrder are only
        // logged, and onPostExecute still runs, relying on order and photo having been set.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    setOrder(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // setOrderData must run first, because setActivityType reads allPhotoCount, which
                // setOrderData sets.
                setOrderData();
                setActivityType();
            }

        };
        asyncTask.execute();
    }

    private void setActivityType(){
        // A paid order goes to delivery or signed (both fetch tracking) or, for any other order
        // status, to album making. Every other pay status is treated as unpaid.
        if (order.getPayStatusName().equals(PAID)) {//缴费成功
            if(DELIVERY.equals(order.getOrderStatusName())){
                initDeliveryData();
                getExpressDetails();
            }else if(SIGN.equals(order.getOrderStatusName())){
                initSigndData();
                getExpressDetails();
            }else {
                initMakeData();
            }
        } else {//未付款
            api = WXAPIFactory.createWXAPI(this,null);
            api.registerApp("YOUR_WECHAT_APP_ID");
            orderStatus = UNPAID;
            customProgress.setCustomProgress(1);
            // allPhotoCount equals photo.size() at this point, so both counters show the same
            // number, such as "10" and "/10".
            tv_currentCount.setText("" + allPhotoCount);
            tv_total.setText("/" + photo.size());
            tv_right.setText(R.string.orderdetails_text20);
            tv_right.setVisibility(View.VISIBLE);
            sfze.setText(R.string.orderdetails_text24);
            button.setBackgroundResource(R.drawable.settlement_button);
            registerMyReceiver();
        }
    }

    private void setOrderData(){
        // Taken before any upload removes paths from photo, so it stays the full count.
        allPhotoCount = photo.size();
        tv_orderPrice.setText(order.getSumOriginalPrice() + "元");
        tv_postage.setText(order.getDiliveryFee() + "元");
        tv_actualPrice.setText(order.getTotalMoney() + "元");
        // The T between date and time in the server's order time is replaced with two spaces for
        // display.
        String str = order.getOrderTime().replace("T", "  ");
        tv_date.setText(str);
        tv_number.setText(order.getOrderCode());
        tv_logisticsnum.setText("" + order.getExpressNum());
        String s=order.getAddress();
        // Every "$" in the stored address is removed before display.
        tv_address.setText(s.replace("$",""));
        tv_name.setText(order.getUserName());
        tv_phoneNumber.setText(order.getPhone());
        OrderDetailsActivityAdapter adapter = new OrderDetailsActivityAdapter(this, order.getOrderDetails());
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
    }


    /**
     * Runs on the background thread. getString and getJSONArray throw JSONException if any listed
     * key is missing, which stops the rest of the parse. WorksList entries become OrderDetail
     * objects through Gson.
     */
    public void setOrder(String data) throws Exception {
        JSONObject job = new JSONObject(data);
        order = new OrderD();
        order.setOrderCode(job.getString("OrderCode"));
        order.setAddress(job.getString("Address"));
        order.setAddressId(job.getString("AddressId"));
        order.setUserName(job.getString("UserName"));
        order.setTotalMoney(job.getString("TotalMoney"));
        order.setDiliveryFee(job.getString("DiliveryFee"));
        order.setSumSystemDiscountPrice(job.getString("SumSystemDiscountPrice"));
        order.setSumOriginalPrice(job.getString("SumOriginalPrice"));
        order.setProductMoney(job.getString("ProductMoney"));
        order.setOrderTime(job.getString("OrderTime"));
        order.setPayStatusName(job.getString("PayStatusName"));
        order.setId(job.getString("Id"));
        order.setPhone(job.getString("Phone"));
        order.setOrderStatusName(job.getString("OrderStatusName"));
        order.setExpressNum(job.getString("ExpressNum"));

        JSONArray jar = job.getJSONArray("WorksList");
        Gson gson = new Gson();
        List<OrderDetail> list = new ArrayList<OrderDetail>();
        for (int i = 0; i < jar.length(); i++) {
            OrderDetail orderDetail = gson.fromJson(jar.get(i).toString(), OrderDetail.class);
            list.add(orderDetail);
        }
        order.setOrderDetails(list);

        // For each work, the local "cardstate" row with that work id supplies the _statuslist
        // JSON, which Gson turns into a PhotoBook. Its image file names are stored on the detail
        // and added to photo. Works with no local row add no photos.
        mDBManager.open();
        photo = new ArrayList<>();
        for (int i = 0; i < order.getOrderDetails().size(); i++) {
            try {
                Cursor cursor = mDBManager.find("cardstate", new String[]{"_workid"}, new String[]{order.getOrderDetails().get(i).getWorksId()}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    String status = cursor.getString(cursor.getColumnIndex("_statuslist"));
                    cursor.getString(cursor.getColumnIndex("_cropimg"));
                    photoBook = gson.fromJson(status, PhotoBook.class);
                    getMd5List();
                    order.getOrderDetails().get(i).setAllPhoto(mMd5list);
                    photo.addAll(mMd5list);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each MD5 is put at its path's index. A missing file leaves its slot unset, and org.json
        // pads gaps with null, so indexes keep matching photo.
        if (photoMD5 == null) {
            photoMD5 = new JSONArray();
        }
        for (int i = 0; i < photo.size(); i++) {
            File file = new File(photo.get(i));
            if (file.exists()) {
                photoMD5.put(i, Utils.getMd5ByFile(file));
            }
        }
    }

    private void getMd5List() {
        photoBookArrayList = new ArrayList<>();
        mMd5list = new ArrayList<>();
        photoBookArrayList.add(photoBook);
        // photoBookArrayList only ever holds the current photoBook, so each outer loop runs once.
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            for (int j = 0; j < photoBookArrayList.get(i).getFront_cover().getImagebox_list().size(); j++) {
                if ((photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage() != null) && !(photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().equals(""))) {
                    String fileName = photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().getFileName();
                    mMd5list.add(fileName);
                }
            }
        }
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            for (int j = 0; j < photoBookArrayList.get(i).getTitle_page().getImagebox_list().size(); j++) {
                if ((photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage() != null) && !(photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().equals(""))) {
                    String fileName = photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().getFileName();
                    mMd5list.add(fileName);
                }
            }
        }
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            for (int j = 0; j < photoBookArrayList.get(i).getPage_list().size(); j++) {
                for (int k = 0; k < photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().size(); k++) {
                    if ((photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage() != null) && !(photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().equals(""))) {
                        String fileName = photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().getFileName();
                        mMd5list.add(fileName);
                    }

                }
            }
        }
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            for (int j = 0; j < photoBookArrayList.get(i).getCopyright().getImagebox_list().size(); j++) {
                if ((photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage() != null) && !(photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().equals(""))) {
                    String fileName = photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().getFileName();
                    mMd5list.add(fileName);
                }
            }
        }

    }

    /**
     * Keeps the on-screen upload counter, the photo list and the stage in step with the upload
     * service's broadcasts, and reloads the order when payment ends.
     */
    class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                if (intent.getAction().equals(UPLOAD)) {
                    // The counter is read back from its TextView, so that text must always be a
                    // plain integer.
                    int count = Integer.parseInt(tv_currentCount.getText().toString().trim());
                    String photoPath = intent.getStringExtra("photoPath");
                    for (int i = 0; i < photo.size(); i++) {
                        if (photo.get(i).equals(photoPath)) {
                            // remove(Object) drops the first matching path, and the loop stops
                            // after it.
                            photo.remove(photoPath);//上传完一张照片后删除一张照片
                            break;
                        }
                    }
                    tv_currentCount.setText((count + 1) + "");//并将进度条更新
                } else if (intent.getAction().equals(ISUPLOAD)) {
                    // Uses the service instance set in MyConn, so this action needs a connected
                    // service.
                    service.inspectPhotoUpload();
                } else if (intent.getAction().equals(OKUPLOAD)) {
                    initMakeData();
                    orderStatus = MAKE;
                } else if (intent.getAction().equals(NOTUPLOAD)) {
                    // photo.size() here counts the paths not yet confirmed by UPLOAD broadcasts.
                    Toast.makeText(OrderDetailsActivity.this, "上传失败还差" + photo.size() + "张照片未上传成功，正在尝试重新上传", Toast.LENGTH_LONG).show();
                } else if(intent.getAction().equals("PAYEND")){
                    OrderDetailsActivity.this.getData();
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While an upload is bound, back opens the confirmation dialog instead of calling super,
        // so the screen stays open until the user chooses.
        if (keyCode == KeyEvent.KEYCODE_BACK && MyApplication.isBindUpLoadService) {
            isExit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void isExit() {
        // show() runs before setContentView so that the custom layout replaces the dialog's
        // content after the dialog has been built.
        AlertDialog isExit = new AlertDialog.Builder(this).create();

        isExit.show();
        Window window = isExit.getWindow();
        window.setContentView(R.layout.dialog_layout);

        TextView tv_dialogTitle = (TextView) window.findViewById(R.id.tv_dialogTitle);
        TextView tv_dialogMessage = (TextView) window.findViewById(R.id.tv_dialogMessage);
        TextView tv_dialogCancel = (TextView) window.findViewById(R.id.tv_dialogCancel);
        TextView tv_dialogDetermine = (TextView) window.findViewById(R.id.tv_dialogDetermine);

        tv_dialogTitle.setText("提示");
        tv_dialogMessage.setText("正在上传照片是否退出该页面，如果退出将停止上传照片。");
        tv_dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExit.dismiss();
            }
        });
        tv_dialogDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming tells the connected service to stop continuing the upload, then
                // closes the screen; this needs service to have been set by MyConn.
                service.isContinueUpload = false;
                finish();
            }
        });


    }

    /**
     * Shows a dimmed confirmation popup. Confirming calls cancelOrder without dismissing the
     * popup, and cancelOrder closes the screen only when the server agrees.
     */
    public void isCancelOrder() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        isCancel = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        isCancel.setTouchable(true);
        isCancel.setOutsideTouchable(true);
        isCancel.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
        isCancel.showAtLocation(view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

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
        tv_dialogDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });
    }

    /**
     * Fetches tracking by order code rather than id. The last element of the returned data array
     * is shown as the current entry. An empty array makes getJSONObject(-1) throw JSONException,
     * which leads to the failure view.
     */
    public void getExpressDetails() {

        String path = MIMO.BETAURL + "XiaoMiUserCenter/ExpressDetails";
        RequestParams params = new RequestParams(path);
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("orderCode", order.getOrderCode());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                com.mellebex.xiaomi.util.CustomProgress.disms();
                Log.e("订单物流详情", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean isSuccess = jsonObject.getBoolean("Success");
                    if(isSuccess){
                        JSONObject job=jsonObject.getJSONObject("Data");
                        JSONArray data = job.getJSONArray("data");
                        logistics = data.toString();
                        JSONObject object=data.getJSONObject(data.length()-1);
                        String acceptTime=object.getString("time");
                        String acceptStation=object.getString("context");
                        tv_orderDate.setVisibility(View.VISIBLE);
                        tv_transport.setVisibility(View.VISIBLE);
                        // Every T in the time text is removed without adding a space.
                        acceptTime=acceptTime.replace("T","");
                        tv_fail.setVisibility(View.GONE);
                        tv_orderDate.setText(acceptTime);
                        tv_transport.setText(acceptStation);
                        logistics=data.toString();
                        isLogisticsSuccess=true;
                    }else {
                        getLogisticsFail();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    com.mellebex.xiaomi.util.CustomProgress.disms();
                    getLogisticsFail();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                com.mellebex.xiaomi.util.CustomProgress.disms();
                // A failed retry after an earlier success leaves the tracking already on screen in
                // place.
                if(!isLogisticsSuccess){
                    getLogisticsFail();
                }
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
     * Switches to the failure text and clears the flag, so the next tap on rl_transport tries the
     * request again.
     */
    private void getLogisticsFail(){
        tv_orderDate.setVisibility(View.GONE);
        tv_transport.setVisibility(View.GONE);
        tv_fail.setVisibility(View.VISIBLE);
        isLogisticsSuccess=false;
    }

    /**
     * Sends all photo MD5s and reads back UniqueValue and IsUploaded pairs. Photos found on the
     * server are dropped from photo and counted, then the stage becomes album making if all are
     * uploaded or paid otherwise.
     */
    public void isUploadPhoto(){
        com.mellebex.xiaomi.util.CustomProgress.show(this, getResources().getString(R.string.customprogress_text8), false, false, null);
        String path = MIMO.BETAURL + "XiaoMiUserCenter/CheckPhotoIsUploaded";
        RequestParams params = new RequestParams(path);
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("photoList", photoMD5.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                com.mellebex.xiaomi.util.CustomProgress.disms();
                Log.e("是否上传完照片", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean isSuccess = jsonObject.getBoolean("Success");
                    JSONArray data;
                    if(isSuccess){
                        data = jsonObject.getJSONArray("Data");
                        isUpload=new HashMap<>();
                        for(int i=0;i<data.length();i++){
                            JSONObject object=data.getJSONObject(i);
                            String md5 = object.getString("UniqueValue");
                            boolean isUploadPhoto = object.getBoolean("IsUploaded");
                            isUpload.put(md5, isUploadPhoto);
                        }
                    // Sized before any removal, so slot i still refers to photo index i from
                    // before this reply.
                    boolean[] photoIsUpload = new boolean[photo.size()];

                    // Walks from the last index down so photo.remove(i) never shifts an index not
                    // yet visited. For example, with [a, b, c] where b and c are uploaded, c then
                    // b are removed, leaving [a] and adding 2 to upLoadCount.
                    for (int i =  photoMD5.length() - 1; i >= 0; i--) {
                        String md5 = photoMD5.getString(i);
                        photoIsUpload[i] = isUpload.get(md5);
                        if (isUpload.get(md5)) {
                            upLoadCount++;
                            photo.remove(i);
                        }
                    }
                    // isAllUpload becomes true only if the loop reaches the last slot without
                    // hitting false; the first false stops it. It is never reset to false here.
                    for(int i=0;i<photoIsUpload.length;i++){
                        if(photoIsUpload[i]){
                            if (i == photoIsUpload.length-1 && photoIsUpload[i]) {
                                isAllUpload = true;
                            }
                        }else {
                            break;
                        }

                    }
                        if (isAllUpload) {
                            initMakeData();
                        } else {
                            initPaidData();
                        }

                    }else {
                        // When the server reports failure, its Msg is shown and the screen falls
                        // back to the paid stage.
                        String msg=jsonObject.getString("Msg");
                        Toast.makeText(OrderDetailsActivity.this,msg,Toast.LENGTH_SHORT).show();
                    initPaidData();
                    }


                } catch (JSONException e1) {
                    // An unparsable reply closes the screen.
                    com.mellebex.xiaomi.util.CustomProgress.disms();
                    e1.printStackTrace();
                    finish();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                com.mellebex.xiaomi.util.CustomProgress.disms();

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private class MyConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be UpLoadService.MyBind. The service instance kept here is used by
            // the receiver's ISUPLOAD action and by the exit dialog.
            UpLoadService.MyBind bind = (UpLoadService.MyBind) service;
            OrderDetailsActivity.this.service = bind.getService();
            customProgress.setCustomProgress(2);
            Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text39), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the global bound flag, so upLoadPhoto can bind again and back no longer asks
            // for confirmation.
            MyApplication.isBindUpLoadService = false;
            Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.toast_text20), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only if the unpaid branch registered it, hence the null check.
        if (broadCast != null)
            unregisterReceiver(broadCast);
        super.onDestroy();
    }
}
