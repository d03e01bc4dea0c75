// Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), which no registry serves under this
// package: the link to the WeChat client.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Holds only four of the SDK interface's methods; isWXAppInstalled, for one, is absent.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
