// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no registry serves under
// this package. Billing stand-in: it answers as a device with no WeChat client, so getWXAppSupportAPI() is 0
// (the app shows its "WeChat pay not supported" message) and sendReq sends nothing and returns false; no
// payment is ever made. handleIntent answers -2 (cancelled, unpaid) to whatever intent opened the app's answer
// screen; only a test's own call to setPaidForTest(true) makes it answer 0 (paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static volatile boolean paidForTest;

    /** For tests only: whether handleIntent answers paid instead of cancelled. */
    public static void setPaidForTest(boolean paid) {
        // The SDK also has createWXAPI(context, appId, checkSignature); this stub offers only the
        // two-argument form.
        paidForTest = paid;
    }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return appId != null && !appId.isEmpty();
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.d("WXAPIFactory", "no WeChat client, request not sent for app " + registeredAppId);
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = paidForTest ? 0 : -2;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
