/*
 * Receives the payment result that the WeChat SDK delivers through this activity's intent, both on
 * creation and when the activity gets a new intent. onResp turns the result code into one of three
 * broadcast actions defined by OrderDetailsActivity. It also sends a generic "PAYEND" broadcast
 * and finishes, so the screen closes after every response.
 */
package com.mellebex.xiaomi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mellebex.xiaomi.Activity.Old.OrderDetailsActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Opened by the WeChat SDK after a payment; passes the answer on to the order details screen as a
 * broadcast and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would still return the first intent instead of the newest
        // payment result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String action;
        // Code 0 is success and -2 is a user cancel. Every other code is reported as an error.
        if (resp.errCode == 0) {
            action = OrderDetailsActivity.WECHATPAYEND;
        } else if (resp.errCode == -2) {
            action = OrderDetailsActivity.WECHATPAYENDCANCLE;
        } else {
            action = OrderDetailsActivity.WECHATPAYENDERROR;
        }
        sendBroadcast(new Intent(action));
        sendBroadcast(new Intent("PAYEND"));
        finish();
    }
}
