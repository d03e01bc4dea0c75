/*
 * Static helpers that build and send the app's server calls. Almost every method fills a
 * NetworkFrame.Request builder with a URL from MIMO, the POST method, the consumerKey,
 * consumerSecret and versionName fields and its own fields, then passes it to
 * NetworkFrame.asyncRequest or syncRequest, so results reach the caller only through the callback
 * it passed in. uploadImage instead stores a local image in an OSS bucket with the Alibaba Cloud
 * OSS SDK and asks OSS to notify a server URL afterwards. updateAPP turns return codes 800 and 801
 * from a parsed reply into an upgrade or maintenance alert through UpgradeApp, and downloadImage
 * copies a GET response body into a local file. The class keeps no state between calls, so its
 * methods can be called in any order; MyApplication.versionName is read again on every request.
 */
package com.mellebex.xiaomi.util.Network;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.service.UpgradeApp;
import com.mellebex.xiaomi.service.UploadWorkService;
import com.mellebex.xiaomi.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络访问封装类，管理服务器接口
 */
public class NetworkApi {

    //region 返回码
    /**
     * 服务器返回码
     */
    public static final int CODE_OK = 200;
    /**
     * 服务器维护
     */
    public final static int NetworkMaintenance = 801;
    /**
     * APP更新
     */
    public final static int getNetworkUpgrade = 800;
    //endregion

    //region 基础
    private static final String TAG = "NetworkApi";


    /**
     * *********************************************************************
     * ***************************模板相关******************************
     * *********************************************************************
     */
    /**
     * 获取书籍模板
     *
     * @param productType
     * @param callback
     */
    public static void getPhotoBookFormat(String productType, NetworkFrame.Callback callback) {
        // Five-second connect and read limits are set here; methods that set none fall back to
        // NetworkFrame's defaults. Like every server request below, this one carries consumerKey,
        // consumerSecret and versionName, and productType is its only specific field.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.GETTHEME)
                .method("POST")
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("productType", productType)
                .build();
        // Returns as soon as the request is handed off, and the theme data arrives later through
        // callback, so nothing can be read from the server when this method returns.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 创建书籍
     *
     * @param userId
     * @param orderInfo
     * @param callback
     */
    public static void createWork(String userId, String orderInfo, NetworkFrame.Callback callback) {
        // No timeouts are set, so NetworkFrame's defaults apply; orderInfo is sent as the caller's
        // string, and this method does no conversion or checking of it.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.CREATEWORK_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("orderInfo", orderInfo)
                .build();
        // Asynchronous dispatch, so the created work is reported only to callback.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 获取作品ID
     *
     * @param callback
     */
    public static void getWorkId_sync(String userId, String prodInfo, NetworkFrame.SyncCallback callback) {
        // Unlike the other work methods, this one takes a SyncCallback and the product description
        // is sent under the key prodInfo.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.GET_WORKID)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("prodInfo", prodInfo)
                .build();
        // Each _sync method in this class ends with syncRequest instead of asyncRequest and takes
        // a SyncCallback; how that dispatch is run is decided inside NetworkFrame.
        NetworkFrame.syncRequest(request, callback);
    }

    /**
     * 更新作品信息
     *
     * @param userId
     * @param works
     * @param callback
     */
    public static void updateWorks(String userId, String works, NetworkFrame.Callback callback) {
        // Posts to UPDATEWORKS_URL with the same field names as updateDesignData, so for the same
        // arguments the two methods send identical requests.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.UPDATEWORKS_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("works", works)
                .build();
        // The reply to the works update arrives asynchronously through callback.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 获取模板
     *
     * @param prodInfo
     * @param callback
     */
    public static void getTemplate(String prodInfo, NetworkFrame.Callback callback) {
        // getTemplate and getTemplate_sync build the same five-second request to GET_FORMAT; only
        // the dispatch path and the callback type differ.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.GET_FORMAT)
                .method("POST")
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("prodInfo", prodInfo)
                .build();
        // Asynchronous dispatch; the template arrives in callback.
        NetworkFrame.asyncRequest(request, callback);
    }


    /**
     * 获取模板
     *
     * @param prodInfo
     * @param callback
     */
    public static void getTemplate_sync(String prodInfo, NetworkFrame.SyncCallback callback) {
        // Logs the raw prodInfo string before the request is built, so what was asked for can be
        // matched with the reply in the log.
        LogUtils.d("prodInfo: "+prodInfo);
        // Same fields and limits as getTemplate, so changes to one template request normally
        // belong in both.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.GET_FORMAT)
                .method("POST")
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("prodInfo", prodInfo)
                .build();
        // Dispatched through syncRequest to the SyncCallback, as in every _sync method here.
        NetworkFrame.syncRequest(request, callback);
    }

    /**
     * 向服务器更新用户的设计样式
     *
     * @param userId
     * @param works
     * @param callback
     */
    public static void updateDesignData(String userId, String works, NetworkFrame.Callback callback) {
        // Same endpoint and fields as updateWorks; only the method name differs.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.UPDATEWORKS_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("works", works)
                .build();
        // Asynchronous dispatch; the update result goes to callback.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 向服务器添加用户的设计样式
     *
     * @param userId
     * @param works
     * @param callback
     */
    public static void insertDesignData(String userId, String works, NetworkFrame.Callback callback) {
        // Sends the same userId and works fields as updateDesignData, but to INSERT_DESIGN_DATA,
        // so choosing between the two picks only the endpoint.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.INSERT_DESIGN_DATA)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("works", works)
                .build();
        // Asynchronous dispatch; the insert result goes to callback.
        NetworkFrame.asyncRequest(request, callback);
    }

    //endregion

    /**
     * *********************************************************************
     * ***************************OSS相关******************************
     * *********************************************************************
     */
    //region OSS相关
    /**
     * 上传图片到阿里云OSS
     *
     * @param context
     * @param file
     * @param userId
     * @param completedCallback
     * @param progressCallback
     */
    public static void uploadImage(Context context, UploadWorkService.MdFile file,
                                   String userId, OSSCompletedCallback completedCallback,
                                   OSSProgressCallback progressCallback) {
        // The credentials provider calls this URL to obtain temporary STS credentials whenever the
        // OSS client needs to sign a request.
        String mStsServerUrl = MIMO.GETOSSTOKEN_URL;
        // The file name serves both as the local path that is read and checked below and as the
        // source of the object's extension, so getName must return a path that File can open.
        String localImg = file.getName();
        String workId = file.getWorkId();
        final String md5Name = file.getMD5();
        String name = file.getName();
        // The extension is the text after the last dot: for "/sdcard/DCIM/p.jpg", type becomes
        // "jpg". If the name has no dot, lastIndexOf gives -1 and substring(0, length) yields the
        // whole name.
        int lass = name.lastIndexOf(".");
        int last = name.length();
        // The object key always carries the fixed "print" suffix after the MD5.
        String bookType = "print";
        String type = name.substring(lass + 1, last);
        // Worked example: userId "u1", workId "w9", MD5 "ab12" and name ".../p.jpg" give the key
        // "photo/u1/w9/ab12_print.jpg". The same image in the same work always maps to the same
        // key, so uploading it again writes to the same object.
        String serverPath = "photo/" + userId + "/" + workId + "/" + file.getMD5() + "_" + bookType + "." + type;
        // Locals read inside the anonymous maps below must be final or effectively final; busiName
        // and path copy the name and key for that use.
        final String busiName = file.getName();
        final String path = serverPath;
        // The provider fetches and refreshes STS credentials from mStsServerUrl on demand, so this
        // method never handles a key pair itself.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(mStsServerUrl);
        ClientConfiguration conf = new ClientConfiguration();
        // Connection and socket timeouts are 15 seconds each, the client runs at most 5 requests
        // at once, and a failed request is retried up to 2 times.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        conf.setIpWithHeader("mimoxm.oss");
        // A new credentials provider and client are created on every call, and this happens before
        // the checks below, so even a rejected upload creates them.
        OSS oss = new OSSClient(context, MIMO.OSS_ENDPOINT,
                credentialProvider, conf);
        long curTimeLong = System.currentTimeMillis();
        // An empty name ends the method after a warning, without calling completedCallback or
        // progressCallback, so a caller waiting on completedCallback gets no signal in this case.
        if (localImg.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }
        File cache = new File(localImg);
        // A path that does not exist ends the method the same way: a warning is logged and neither
        // callback is called.
        if (!cache.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            return;
        }
        // Uploads the local file at localImg into bucket "mimoxm" under the key built above.
        PutObjectRequest put = new PutObjectRequest("mimoxm",
                serverPath, localImg);
        // Double-brace initialisation: an anonymous HashMap subclass fills its own entries in an
        // instance initializer. Inside it, put calls HashMap.put, not the local PutObjectRequest
        // variable that is also named put.
        put.setCallbackParam(new HashMap<String, String>() {
            {
                // After storing the object, OSS posts to this URL. In the body template, ${x:...}
                // placeholders take the custom variables set below, and ${imageInfo.width} and
                // ${imageInfo.height} are filled in by OSS from the uploaded image.
                put("callbackUrl", MIMO.GETOSSCALLBACK_URL);

                put("callbackBody", "{\"path\":${x:path},\"workId\":${x:workId},\"md5Name\":" +
                        "${x:md5Name},\"userId\":${x:userId},\"busiName\":${x:busiName}," +
                        "\"width\":${imageInfo.width},\"height\":${imageInfo.height}}");

                // Tells OSS to send the callback body as JSON rather than form data.
                put("callbackBodyType", "application/json");
            }
        });
        // Each key here must match a ${x:...} placeholder in callbackBody exactly, including the
        // "x:" prefix, for its value to be placed in the server notification.
        put.setCallbackVars(new HashMap<String, String>() {
            {
                // path is the full object key, so the server learns where the image was stored
                // without rebuilding the key.
                put("x:path", path);
                put("x:workId", workId);
                put("x:userId", userId);
                put("x:busiName", busiName);
                // md5Name is the same MD5 used inside the object key, so the server can tie the
                // notification to its record of the image.
                put("x:md5Name", md5Name);
            }
        });
        // The SDK reports upload progress through progressCallback while bytes are sent.
        put.setProgressCallback(progressCallback);
        // Asynchronous: success or failure, including a failed server callback, reaches
        // completedCallback. The returned task is not kept, so the upload cannot be cancelled from
        // this method.
        oss.asyncPutObject(put, completedCallback);
    }
    //endregion

    /**
     * *********************************************************************
     * ***************************APP相关******************************
     * *********************************************************************
     */
    //region APP相关
    /**
     * APP更新
     *
     * @param context
     * @param returnCode
     * @param jsonObject
     */
    public static void updateAPP(Context context, int returnCode, JSONObject jsonObject) {
        // Only 800 (getNetworkUpgrade) and 801 (the value of NetworkMaintenance) trigger anything;
        // any other code, CODE_OK 200 included, passes through the switch with no effect.
        switch (returnCode) {
            case getNetworkUpgrade:
                // Only JSONException is caught, so a null jsonObject leads to a
                // NullPointerException thrown out of this method.
                try {
                    // UpgradeApp is created before the fields are parsed. If isForced, title or
                    // description is missing, a JSONException skips the alert and only a stack
                    // trace is printed.
                    UpgradeApp app = new UpgradeApp(context);
                    // org.json's getBoolean accepts either a boolean or the strings "true" and
                    // "false" in any case; any other value throws JSONException.
                    boolean isForced = jsonObject.getBoolean("isForced");
                    String title = jsonObject.getString("title");
                    String description = jsonObject.getString("description");
                    // isForced is passed to the alert together with the server's title and
                    // description.
                    app.showUpgradeAlert(title, description, isForced);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The maintenance branch parses title and description first, so UpgradeApp is only
            // created once both fields have been read.
            case 801:
                try {
                    String title = jsonObject.getString("title");
                    String description = jsonObject.getString("description");
                    UpgradeApp app = new UpgradeApp(context);
                    // Shows the maintenance message with the server's title and description;
                    // unlike the upgrade branch, no isForced flag is read.
                    app.showMaintenanceMessage(title, description);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    //endregion

    /**
     * *********************************************************************
     * ***************************登录相关******************************
     * *********************************************************************
     */
    //region 登录相关
    public static void loginMIMO(String openId, String nickName, String accessToken
            , String macKey, String headImgUrl, String xiaomiUserId, NetworkFrame.Callback callback) {
        // The login request allows 10 seconds for connecting and reading, twice the five-second
        // calls. It sends the account fields, and the last argument goes under a key whose name
        // differs from the parameter name.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.LOGIN_URL)
                .method("POST")
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("openId", openId)
                .addParam("nickName", nickName)
                .addParam("accessToken", accessToken)
                .addParam("macKey", macKey)
                .addParam("headImgUrl", headImgUrl)
                .addParam("xiaomiId", xiaomiUserId)
                .build();
        // Asynchronous dispatch; the login result arrives only in callback.
        NetworkFrame.asyncRequest(request, callback);
    }
    //endregion

    /**
     * *********************************************************************
     * ***************************订单相关******************************
     * *********************************************************************
     */
    //region 订单相关
    /**
     * 获取订单列表
     *
     * @param userId
     * @param type
     * @param callback
     */
    public static void getOrderList(String userId, String type, NetworkFrame.Callback callback) {
        // type is sent as the caller's string and picks which order list the server returns.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.ORDERLIST_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("type", type)
                .build();
        // Asynchronous dispatch of the order list request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 获取订单信息
     *
     * @param orderId
     * @param callback
     */
    public static void getOrderDetail(String orderId, NetworkFrame.Callback callback) {
        // Identifies the order by orderId alone; no userId is sent.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.ORDERDETAIL_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("orderId", orderId)
                .build();
        // Asynchronous dispatch of the order detail request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 订单物流信息
     *
     * @param userId
     * @param orderId
     * @param callback
     */
    public static void getExpressMsg(String userId, String orderId, NetworkFrame.Callback callback) {
        // Sends both userId and orderId for the delivery lookup.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.LOGISTICS_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("orderId", orderId)
                .build();
        // Asynchronous dispatch of the delivery lookup.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 确认订单
     *
     * @param orderId
     * @param userId
     * @param callback
     */
    public static void getEnsureReceipt(String orderId, String userId, NetworkFrame.Callback callback) {
        // The arguments come as orderId then userId, the reverse of getExpressMsg, even though
        // both are plain strings, so swapped arguments would still compile.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.ORDERENSURERECEIPT_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("orderId", orderId)
                .addParam("userId", userId)
                .build();
        // Asynchronous dispatch of the receipt confirmation.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 获取分享的书籍列表
     *
     * @param type
     * @param callback
     */
    public static void getShareOrderList(String type, NetworkFrame.Callback callback) {
        // Sends only type and no user identity, so the list does not depend on who asks.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.HQORDERURL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("type", type)
                .build();
        // Asynchronous dispatch of the shared book list request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 获取分享的书籍
     *
     * @param orderId
     * @param workId
     * @param callback
     */
    public static void getShareOrder(String orderId, String workId, NetworkFrame.Callback callback) {
        // A shared book is identified by both orderId and workId.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.ORDERSHAREGET_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("orderId", orderId)
                .addParam("workId", workId)
                .build();
        // Asynchronous dispatch of the shared book request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 提交分享订单
     *
     * @param userId
     * @param miShareOrderData
     * @param callback
     */
    public static void commitShareOrder(String userId, String miShareOrderData, NetworkFrame.Callback callback) {
        // miShareOrderData is passed through as the caller's string under the key of the same
        // name.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.ORDERSHAREADD_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("miShareOrderData", miShareOrderData)
                .build();
        // Asynchronous dispatch of the share order submission.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * *********************************************************************
     * ***************************日历模板相关******************************
     * *********************************************************************
     */

    /**
     * 获取日期信息
     *
     * @param callback
     */
    public static void getCalendarDateInfo(NetworkFrame.Callback callback, String prodId) {
        // The callback comes first and prodId second here, unlike every other method in the class;
        // five-second limits apply.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.GET_CALENDAR_DATE_INFO)
                .method("POST")
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("prodId", prodId)
                .build();
        // Asynchronous dispatch of the calendar date request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * *********************************************************************
     * ***************************日历上传下载相关******************************
     * *********************************************************************
     */

    /**
     * 日历上传下载服务
     *
     * @param uploadData
     * @param userId
     * @param prodType
     * @param callback
     */
    public static void uploadDownloadData(String uploadData,
                                          String userId, String prodType, NetworkFrame.Callback callback) {
        // Same fields and endpoint as uploadDownloadData_sync; uploadData is sent under its own
        // name alongside userId and prodType.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.UPLOAD_DOWNLOADINFO_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("prodType", prodType)
                .addParam("uploadData", uploadData)
                .build();
        // Asynchronous dispatch; the result arrives in callback.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 日历上传下载服务
     *
     * @param uploadData
     * @param userId
     * @param prodType
     * @param callback
     */
    public static void uploadDownloadData_sync(String uploadData,
                                               String userId, String prodType, NetworkFrame.SyncCallback callback) {
        // Builds the same request as uploadDownloadData but hands it to a SyncCallback.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.UPLOAD_DOWNLOADINFO_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("prodType", prodType)
                .addParam("uploadData", uploadData)
                .build();
        // Dispatched through syncRequest, as in every _sync method.
        NetworkFrame.syncRequest(request, callback);
    }

    /**
     * *********************************************************************
     * ***************************OSS图片判定******************************
     * *********************************************************************
     */
    //region OSS图片判定

    /**
     * 下载缓存图片
     *
     * @param picPath
     * @param savePath
     */
    public static void downloadImage(String picPath, final String savePath) {
        // A GET to whatever URL picPath holds, with none of the identity fields, so picPath must
        // already be a complete URL.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(picPath)
                .method("GET")
                .build();
        // The anonymous callback does all of its work itself, so the caller gets no signal of
        // success or failure and only the log shows the outcome.
        NetworkFrame.asyncRequest(request, new NetworkFrame.Callback() {
            // The two hooks that take a return code with JSON, or only an IOException, have empty
            // bodies here; only the overrides that take an OkHttp Call do anything.
            @Override
            protected void onResponse(int returnCode, JSONObject jsonObject) {


            }

            @Override
            protected void onFailure(IOException e) {

            }

            // A transport failure only logs a message; the file at savePath is neither created nor
            // changed.
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d(TAG, "下载缓存图片失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only HTTP 200 leads to a write; any other status, other 2xx codes included, is
                // only logged.
                if (response.code() == CODE_OK) {
                    InputStream inputStream = null;
                    // 1024-byte copy buffer. For a 2500-byte body, read returns 1024, 1024 and
                    // then 452 before returning -1 at the end.
                    byte[] tmp = new byte[1024];
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = response.body().byteStream();
                        File file = new File(savePath);
                        // FileOutputStream empties an existing file at savePath. If the parent
                        // directory is missing it throws FileNotFoundException, an IOException
                        // that the catch below logs.
                        fileOutputStream = new FileOutputStream(file);
                        int len = 0;
                        while ((len = inputStream.read(tmp)) != -1) {
                            // Writes len bytes rather than the whole buffer, so the shorter last
                            // chunk is copied without stale bytes from earlier reads.
                            fileOutputStream.write(tmp, 0, len);
                        }
                        LogUtils.d(TAG, "下载缓存图片成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.d(TAG, "下载缓存图片失败");
                    } finally {
                        // The finally block runs however the copy ends, and each stream is closed
                        // in its own try, so a failure closing the input does not skip closing the
                        // output.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fileOutputStream != null) {
                            try {
                                // Flushes before closing so that buffered bytes reach the file.
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // A non-200 reply is only logged and no file is created.
                    LogUtils.d(TAG, "下载缓存图片失败");
                }
            }
        });
    }

    /**
     * 下载缓存图片
     *
     * @param picPath
     */
    public static void downloadImage_sync(String picPath, NetworkFrame.SyncCallback callback) {
        // Unlike downloadImage, this writes no file; the raw reply goes to the caller's
        // SyncCallback to handle.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(picPath)
                .method("GET")
                .build();
        // Dispatched through syncRequest, as in every _sync method.
        NetworkFrame.syncRequest(request, callback);
    }

    /**
     * 检查图像服务器上是否有某些图像
     *
     * @param userId
     * @param md5Names
     * @param callback
     */
    public static void checkImageOnServer(String userId, String md5Names, NetworkFrame.Callback callback) {

        // md5Names is sent as one string under the key "md5s"; how several MD5s are packed into it
        // is up to the caller and the server.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.CHECKISUPLOAD_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("md5s", md5Names)
                .build();
        // Asynchronous dispatch; the server's answer about which images it already holds arrives
        // in callback.
        NetworkFrame.asyncRequest(request, callback);
    }
    //endregion OSS图片判定

    /**
     * *********************************************************************
     * ***************************地址相关******************************
     * *********************************************************************
     */
    //region 地址相关
    /**
     * 获取地址
     *
     * @param userId
     * @param callback
     */
    public static void getAddress(String userId, NetworkFrame.Callback callback) {
        // Only userId besides the identity fields; the server returns that user's addresses.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.ADDRESS_LIST_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .build();
        // Asynchronous dispatch of the address list request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 更新地址
     *
     * @param userId
     * @param addressID
     * @param country
     * @param province
     * @param city
     * @param area
     * @param address
     * @param linkPhone
     * @param linkName
     * @param isDefault
     * @param callback
     */
    public static void updateAddress(String userId, String addressID, String country,
                                     String province, String city, String area, String address,
                                     String linkPhone, String linkName, String isDefault,
                                     NetworkFrame.Callback callback) {
        // addressId picks the record to change. All other fields, isDefault included, are sent as
        // strings exactly as given.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.ADDRESS_UPDATE_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("addressId", addressID)
                .addParam("userId", userId)
                .addParam("country", country)
                .addParam("province", province)
                .addParam("city", city)
                .addParam("area", area)
                .addParam("address", address)
                .addParam("linkPhone", linkPhone)
                .addParam("linkName", linkName)
                .addParam("isDefault", isDefault)
                .build();
        // Asynchronous dispatch of the address update.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 添加地址
     *
     * @param userId
     * @param country
     * @param province
     * @param city
     * @param area
     * @param address
     * @param linkPhone
     * @param linkName
     * @param isDefault
     * @param callback
     */
    public static void addAddress(String userId, String country, String province, String city, String area,
                                  String address, String linkPhone, String linkName, String isDefault, NetworkFrame.Callback callback) {
        // The same fields as updateAddress except addressId, since the server assigns the record
        // for a new address.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.ADDRESS_ADD_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("country", country)
                .addParam("province", province)
                .addParam("city", city)
                .addParam("area", area)
                .addParam("address", address)
                .addParam("linkPhone", linkPhone)
                .addParam("linkName", linkName)
                .addParam("isDefault", isDefault)
                .build();
        // Asynchronous dispatch of the new address.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 删除地址
     *
     * @param userId
     * @param addressID
     * @param callback
     */
    public static void deleteAddress(String userId, String addressID, NetworkFrame.Callback callback) {
        // Deletes the address given by addressId, sent together with userId.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.ADDRESS_DELETE)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("addressId", addressID)
                .build();
        // Asynchronous dispatch of the delete request.
        NetworkFrame.asyncRequest(request, callback);
    }
    //endregion

    /**
     * *********************************************************************
     * ***************************其他服务******************************
     * *********************************************************************
     */
    //region 其他服务


    /**
     * 获取资源
     *
     * @param prodType
     * @param groupId
     * @param callback
     */
    public static void getResourceDetail(String prodType, String groupId, NetworkFrame.Callback callback) {
        // prodType and groupId together select the resource group that is requested.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.RESOURCE_DETAIL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("prodType", prodType)
                .addParam("groupId", groupId)
                .build();
        // Asynchronous dispatch of the resource request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 获取产品信息
     *
     * @param callback
     */
    public static void getProductList(NetworkFrame.Callback callback) {
        // Sends only the identity fields, so every caller gets the same product list.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.PRODUCT_LIST_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .build();
        // Asynchronous dispatch of the product list request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 获取产品详情
     *
     * @param prodId
     * @param callback
     */
    public static void getProductDetail(String prodId, NetworkFrame.Callback callback) {
        // Uses the PRODUCT_DETAIL_V2 endpoint with five-second limits; the order of the timeout
        // calls on the builder does not change the request.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.PRODUCT_DETAIL_V2)
                .method("POST")
                .readTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("prodId", prodId)
                .build();
        // Asynchronous dispatch of the product detail request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 获取购物车商品信息
     *
     * @param callback
     */
    public static void getProductInfo(String userId, String prodInfo, NetworkFrame.Callback callback) {
        // Cart prices are fetched for the given userId and prodInfo with five-second limits.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.SHOPCART_URL)
                .method("POST")
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("prodInfo", prodInfo)
                .build();
        // Logs both values after the request is built and before it is sent.
        LogUtils.d("cart prodInfo"+prodInfo+"userId"+userId);
        // Asynchronous dispatch of the cart request.
        NetworkFrame.asyncRequest(request, callback);
    }


    /**
     * 获取活动
     *
     * @param callback
     */
    public static void getActivity(NetworkFrame.Callback callback) {
        // Identity fields only, with five-second limits.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.GET_ACTIVITY)
                .method("POST")
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .build();
        // Asynchronous dispatch of the activity request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 获取云端配置
     *
     * @param callback
     */
    public static void getCloudConfigs(NetworkFrame.Callback callback) {
        // Cloud settings are fetched with identity fields only and five-second limits.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.GET_CLOUD_CONFIGS)
                .method("POST")
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .build();
        // Asynchronous dispatch; the settings arrive only in callback.
        NetworkFrame.asyncRequest(request, callback);
    }

//endregion

    /**
     * *********************************************************************
     * ***************************支付相关******************************
     * *********************************************************************
     */

    /**
     * 初始化订单
     *
     * @param userId
     * @param orderInfos
     * @param callback
     */
    public static void initOrder(String userId, String orderInfos, NetworkFrame.Callback callback) {
        // The shorter overload sends only userId and orderInfos to INITORDER_URL.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.INITORDER_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("orderInfos", orderInfos)
                .build();
        // Asynchronous dispatch of the order set-up request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * The longer overload posts to the same INITORDER_URL and adds address and promotion, so which
     * overload is used decides whether those two fields are sent at all.
     */
    public static void initOrder(String userId, String address, String promotion, String orderInfos, NetworkFrame.Callback callback) {
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.INITORDER_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("address", address)
                .addParam("promotion", promotion)
                .addParam("orderInfos", orderInfos)
                .build();
        // Asynchronous dispatch of the order set-up request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * Submits to SUBMITORDER_URL with payType, address and promotion as well; the shorter
     * submitOrder overload below sends only userId and orderInfos to the same URL.
     */
    public static void submitOrder(String userId, String orderInfos, String payType, String address, String promotion, NetworkFrame.Callback callback) {
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.SUBMITORDER_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("orderInfos", orderInfos)
                .addParam("payType", payType)
                .addParam("address", address)
                .addParam("promotion", promotion)
                .build();
        // Asynchronous dispatch of the order submission.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 提交订单
     *
     * @param userId
     * @param orderInfos
     * @param callback
     */
    public static void submitOrder(String userId, String orderInfos, NetworkFrame.Callback callback) {
        // Without payType, address or promotion, this request carries only the user and the order
        // contents.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.SUBMITORDER_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("orderInfos", orderInfos)
                .build();
        // Asynchronous dispatch of the order submission.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 支付提交
     *
     * @param orderId
     * @param payTag
     * @param callback
     */
    public static void payOrder(String orderId, String payTag, NetworkFrame.Callback callback) {
        // The payTag argument is sent under the key "payType", the same key submitOrder uses.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.PAYORDER_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("orderId", orderId)
                .addParam("payType", payTag)
                .build();
        // Asynchronous dispatch of the payment request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 取消订单
     *
     * @param orderId
     * @param callback
     */
    public static void cancelOrder(String orderId, NetworkFrame.Callback callback) {
        // Cancels by orderId alone, with no userId field.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.ORDERCANCEL_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("orderId", orderId)
                .build();
        // Asynchronous dispatch of the cancellation.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 获取价格
     *
     * @param callback
     */
    public static void getProductPrice(NetworkFrame.Callback callback) {
        // Price data is fetched with identity fields only and five-second limits.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.PRODUCTPRICEURL)
                .method("POST")
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .build();
        // Asynchronous dispatch of the price request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 优惠活动
     *
     * @param userId
     * @param callback
     */
    public static void specialActivity(String userId, NetworkFrame.Callback callback) {
        // Asks for the activities that apply to userId.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.SPECIALACTIVITY_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .build();
        // Asynchronous dispatch of the activity request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 优惠券信息
     *
     * @param userId
     * @param code
     * @param callback
     */
    public static void getPromotion(String userId, String code, NetworkFrame.Callback callback) {
        // code is sent under the key "promontionCode" spelled as written, and the server reads
        // that exact key.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.GETPRPMOTION_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("promontionCode", code)
                .build();
        // Asynchronous dispatch of the promotion lookup.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 用户优惠券列表
     *
     * @param userId
     * @param callback
     */
    public static void getPromotionList(String userId, NetworkFrame.Callback callback) {
        // Lists the promotions held by userId, with no order context.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.GETPRPMOTIONLIST_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .build();
        // Asynchronous dispatch of the promotion list request.
        NetworkFrame.asyncRequest(request, callback);
    }

    /**
     * 免费书籍优惠券
     *
     * @param userId
     * @param orderInfos
     * @param callback
     */
    public static void getMyPromotionList(String userId, String orderInfos, NetworkFrame.Callback callback) {
        // Unlike getPromotionList, this also sends orderInfos, so the server can match promotions
        // against the orders being placed.
        NetworkFrame.Request request = new NetworkFrame.Request.Builder()
                .url(MIMO.GETMYPROMOTIONLIST_URL)
                .method("POST")
                .addParam("consumerKey", "YOUR_CONSUMER_KEY")
                .addParam("consumerSecret", "YOUR_CONSUMER_SECRET")
                .addParam("versionName", MyApplication.versionName)
                .addParam("userId", userId)
                .addParam("orderInfos", orderInfos)
                .build();
        // Asynchronous dispatch; the matching promotions arrive in callback.
        NetworkFrame.asyncRequest(request, callback);
    }
}
