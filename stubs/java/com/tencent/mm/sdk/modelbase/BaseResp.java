// Stand-in for the old WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase), which no registry serves under
// this package: the WeChat client's answer to a request; errCode 0 is success, -2 a cancel by the user.
package com.tencent.mm.sdk.modelbase;

/**
 * Concrete here and without transaction or getType, which the SDK's abstract BaseResp has.
 */
public class BaseResp {
    public int errCode;
    public String errStr;
}
