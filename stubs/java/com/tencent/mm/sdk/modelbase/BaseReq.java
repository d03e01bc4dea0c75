// Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), which no registry serves under
// this package: the common type of the requests sent to the WeChat client.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty, unlike the SDK's BaseReq, which carries a transaction field and declares getType.
 */
public abstract class BaseReq {
}
