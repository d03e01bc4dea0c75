/*
 * Hosts a WebView that loads the URL, title and optional source passed in the starting Intent, and
 * gives the page the logged-in user's id, token and app version through a javascript:UserInfo(...)
 * call. Cookies are copied from the "COOKIE" preferences before the first load. When the page asks
 * for a file, the chrome client keeps the WebView's callback in mUploadMessage or mUploadMessage5,
 * checks camera permission, and then offers camera, gallery or cancel. onActivityResult or a
 * cancel button answers that callback and then clears it. Page scripts call back into the activity
 * through the JsInteration bridge registered as "client".
 */
package com.mellebex.xiaomi.Activity.Old;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.BaseWidget.Interface.DialogOnClickListener;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.ui.VerticalButtonDialog;
import com.mellebex.xiaomi.util.CommonUtils;
import com.mellebex.xiaomi.util.DateUtil;
import com.mellebex.xiaomi.util.PermissionUtil;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page-view statistics start in onResume and end in onPause.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webview;
    private View back;
    private TextView tv_title;
    private TextView right_tv;
    /**
     * Starting URL from the "URL" extra; it is reused for the retry tap, for loadError, and as the
     * host that isSameHost compares against.
     */
    private String url = "";
    /**
     * Optional extra; it is added to the UserInfo JSON only when it is non-null and non-empty.
     */
    private String source = "";
    SharedPreferences sp;
    private String TAG = "WebviewActivity";
    MyApplication application;
    String title;
    private TextView tv_network;
    /**
     * Set by the retry tap so that the next page load reaching 100% makes the WebView visible
     * again, since showErrorPage hides it with GONE.
     */
    private boolean remake = false;
    private final static int FILECHOOSER_RESULTCODE = 1;
    private final static int FILECHOOSER_CameraCapture=2;
    /**
     * FileProvider content URI that the camera app writes into; onActivityResult hands it to the
     * pending callback when the REQUEST_TAKE_PHOTO result is not cancelled.
     */
    Uri photoURI;
    /**
     * Pending file-chooser callbacks: the single-Uri form comes from the older openFileChooser
     * path and the array form from onShowFileChooser. Each is answered once, with a value or null,
     * and then set to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;

    private static final String ImageName = "img_";
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        application = (MyApplication) getApplicationContext();
        back = findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ((ImageView) findViewById(R.id.iv_personal)).setVisibility(View.INVISIBLE);
        webview = (WebView) findViewById(R.id.webView);
        tv_network = (TextView) findViewById(R.id.tv_network);
        // Retry tap on the error view: reloads the starting URL, hides the error text and arms
        // remake so onProgressChanged shows the WebView again.
        tv_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.loadUrl(url);
                tv_network.setVisibility(View.INVISIBLE);
                remake = true;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webview.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach the JsInteration methods as client.methodName(...).
        webview.addJavascriptInterface (new JsInteration(), "client");
        url = getIntent().getStringExtra("URL");
        source = getIntent().getStringExtra("source");
            // Runs before the first loadUrl so the initial request already carries the copied
            // cookies.
            syncCookie(WebViewActivity.this,url);   //同步cookie
        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once rather
        // than posting it. The UserInfo call therefore goes out right after the first load starts,
        // and onProgressChanged sends it again once the page finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(url);
                // Injection needs a stored, non-blank uid; with no uid the page gets no UserInfo
                // call at all.
                if(sp.getString("uid","")!=null&&!sp.getString("uid","").trim().equals("")){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("user_id", sp.getString("uid",""));
                        jsonObject.put("oauth_token", sp.getString("token",""));
                        jsonObject.put("version", MyApplication.versionName);
                        if (source!=null&&source.length()>0){
                            jsonObject.put("source", source);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // JSONObject.quote turns the JSON text into a JavaScript string literal, so
                    // UserInfo receives a string, not an object. For example, uid 42, token t and
                    // version 1.0 produce
                    // javascript:UserInfo("{\"user_id\":\"42\",\"oauth_token\":\"t\",\"version\":\"1.0\"}").
                    String jsString = "javascript:UserInfo(" + JSONObject.quote(jsonObject.toString()) + ")";
                    webview.loadUrl(jsString);

                }

            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                webview.loadUrl(url);
                return true;
            }

            // This older overload reports any load error. The request-based overload below reacts
            // only to main-frame errors, so a failed image or script does not hide the whole page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showErrorPage();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Returning true tells the WebView not to handle any key event itself.
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return true;
            }
        });
        // The openFileChooser methods are not overrides: older WebView versions look them up by
        // name, and all three hand off to the one-argument form.
        webview.setWebChromeClient(new WebChromeClient() {

            // For Android 3.0+
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                // When requestCameraPermission returns true the photo dialog opens right away.
                // Otherwise it waits for onRequestPermissionsResult, and the callback stays stored
                // meanwhile.
                if (PermissionUtil.INSTANCE.requestCameraPermission(WebViewActivity.this,REQUEST_CODE_PERMISSION_CAMERA)){
                    showGetPhotoDialog();
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                mUploadMessage5 = filePathCallback;
                if (PermissionUtil.INSTANCE.requestCameraPermission(WebViewActivity.this,REQUEST_CODE_PERMISSION_CAMERA)){
                    showGetPhotoDialog();
                }
                // Returning true tells the WebView that this code now owns filePathCallback and
                // will answer it later.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The alert text appears as a long toast; returning true stops the WebView from
                // showing its own alert dialog.
                Toast.makeText(WebViewActivity.this, message, Toast.LENGTH_LONG).show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100% the load is done, so this is where the view is restored after a retry
                // and the user info is sent again.
                if (newProgress == 100) {
                    if (remake) {
                        webview.setVisibility(View.VISIBLE);
                        remake = false;
                    }

                        // Sending again only to pages whose host matches the starting URL keeps
                        // the token from going to pages that redirects or links lead to on other
                        // hosts.
                        if(isSameHost(view.getUrl())&&sp.getString("uid","")!=null&&!sp.getString("uid","").trim().equals("")){
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("user_id", sp.getString("uid",""));
                                jsonObject.put("oauth_token", sp.getString("token",""));
                                jsonObject.put("version", MyApplication.versionName);
                                if (source!=null&&source.length()>0){
                                    jsonObject.put("source", source);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String jsString = "javascript:UserInfo(" + JSONObject.quote(jsonObject.toString()) + ")";
                            webview.loadUrl(jsString);

                        }

                }
            }
        });

    }

    /**
     * Compares only host parts: with start host a and page host a the result is true; a null URL
     * on either side, or a start URL with no host, gives false.
     */
    private boolean isSameHost(String pageUrl) {
        if (pageUrl == null || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equals(Uri.parse(pageUrl).getHost());
    }

    /**
     * Both branches hide the page and show tv_network. Only the second one replaces its text, so
     * when offline the layout's own text stays.
     */
    private void showErrorPage() {
        if (!isNetworkAvailable(WebViewActivity.this)) {
            webview.setVisibility(View.GONE);
            tv_network.setVisibility(View.VISIBLE);
        } else {
            webview.setVisibility(View.GONE);
            tv_network.setVisibility(View.VISIBLE);
            tv_network.setText("请求失败，请点击重试");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the title from the Intent. Statistics start only for one specific title, but
        // onPause ends page recording on every pause.
        title = getIntent().getStringExtra("title");
        if (title.equals("优惠活动")){
            MiStatInterface.recordPageStart(this, "优惠活动");
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }
    /**
     * Clears all cookies, then splits the stored "SID" string at its first ';'. The part before it
     * becomes one cookie, and the rest minus its last character becomes the second. "A=1;B=2;"
     * becomes "A=1" and "B=2". With an empty or ';'-less string, substring throws, the catch
     * swallows it, and the cookies stay cleared.
     */
    private void syncCookie(Context context, String url) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie(); // remove
            cookieManager.removeAllCookie();
            String oldCookies  = cookieManager.getCookie(url); // 获取旧的SSID
            SharedPreferences cookieprefs = context.getSharedPreferences(
                    "COOKIE", Context.MODE_PRIVATE);
            String newCookies = cookieprefs.getString("SID", "");
            String SSID_new = newCookies.substring(0,newCookies.indexOf(";"));
            String E7E7E7E6_new = newCookies.substring(newCookies.indexOf(";")+1, newCookies.length()-1);
            cookieManager.setCookie(url, SSID_new);
            cookieManager.setCookie(url, E7E7E7E6_new);
            CookieSyncManager.getInstance().sync();
            oldCookies  = cookieManager.getCookie(url);
        } catch (Exception e) {
        }
    }

    /**
     * Despite the name, this builds a gallery/content picker for any image type, not a camera
     * capture.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent=new Intent(Intent.ACTION_GET_CONTENT);
        cameraIntent.setType("image/*");
        return cameraIntent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Gallery result: a null Intent or a cancel answers the pending callback with null. The
        // SDK level decides which of the two callbacks to use, matching the chooser path that
        // stored it.
        if (requestCode == FILECHOOSER_RESULTCODE)
        {
            if (intent == null || resultCode == RESULT_CANCELED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if(mUploadMessage5 !=null) {   //在5.0棒棒哒以上，针对取消上传照片操作，返回 null, 保证下次进入上传页面获取回调
                        mUploadMessage5.onReceiveValue(null);
                        mUploadMessage5 = null;
                    }
                } else {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
                return;
            }

            // A picked image is passed on as-is, wrapped in a one-element array for the newer
            // callback.
            Uri result = intent.getData();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                if (null == mUploadMessage5) return;
                mUploadMessage5.onReceiveValue(new Uri[]{result});
                mUploadMessage5 = null;
            }else{
                if (null == mUploadMessage) return;
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }

        // Camera result: photoURI was set before launch. resultCode 0 is RESULT_CANCELED, so any
        // other code counts as a success and delivers photoURI.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if(photoURI != null && resultCode != 0)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    if (null != mUploadMessage5){
                        mUploadMessage5.onReceiveValue(new Uri[]{photoURI});
                        mUploadMessage5 = null;
                    }
                }else{
                    if(null != mUploadMessage) {
                        mUploadMessage.onReceiveValue(photoURI);
                        mUploadMessage = null;
                    }
                }
            }else{

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    if(mUploadMessage5 !=null) {   //在5.0棒棒哒以上，针对取消上传照片操作，返回 null, 保证下次进入上传页面获取回调
                        mUploadMessage5.onReceiveValue(null);
                        mUploadMessage5 = null;
                    }
                }else {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
            }

        }
    }

    /**
     * Answers the request made by requestCameraPermission: if every permission is granted, the
     * photo dialog opens; otherwise the explanation dialog appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_CODE_PERMISSION_CAMERA:
                if (PermissionUtil.INSTANCE.isGrantAllPermissions(grantResults)){
                    showGetPhotoDialog();
                }else{
                    showNeedPermissionDialog();
                }
                break;
        }
    }
    /** 显示需要拍照权限对话框 **/
    private void showNeedPermissionDialog() {
        ArrayList<DialogOnClickListener> buttons = new ArrayList<>();
        buttons.add(new DialogOnClickListener() {
            @NotNull
            @Override
            public String getName() {
                return "确定";
            }

            @Override
            public void setName(@NotNull String name) {

            }

            @Override
            public void onClick(@Nullable Object... params) {
                if (PermissionUtil.INSTANCE.requestCameraPermission(WebViewActivity.this,REQUEST_CODE_PERMISSION_CAMERA)){
                    showGetPhotoDialog();
                }
            }
        });
        buttons.add(new DialogOnClickListener() {
            @NotNull
            @Override
            public String getName() {
                return "取消";
            }

            @Override
            public void setName(@NotNull String name) {

            }

            @Override
            public void onClick(@Nullable Object... params) {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    if(mUploadMessage5 !=null) {   //在5.0棒棒哒以上，针对取消上传照片操作，返回 null, 保证下次进入上传页面获取回调
                        mUploadMessage5.onReceiveValue(null);
                        mUploadMessage5 = null;
                    }
                }else {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
            }
        });
        CommonUtils.INSTANCE.showCommonDialog(WebViewActivity.this,getString(R.string.dialog_title_prompt),"组件需要拍照权限",buttons);
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so one of its three buttons must
     * be chosen. Camera and gallery pass the pending callback on to onActivityResult, and cancel
     * answers it.
     */
    public void showGetPhotoDialog(){
        VerticalButtonDialog verticalButtonDialog = new VerticalButtonDialog(WebViewActivity.this);
        ArrayList<DialogOnClickListener> buttons = new ArrayList<>();
        buttons.add(new DialogOnClickListener() {
            @NotNull
            @Override
            public String getName() {
                return "拍照";
            }

            @Override
            public void setName(@NotNull String name) {

            }

            @Override
            public void onClick(@Nullable Object... params) {
                //7.0以上拍照获取临时路径
                dispatchTakePictureIntent();
            }
        });
        buttons.add(new DialogOnClickListener() {
            @NotNull
            @Override
            public String getName() {
                return "选择图片";
            }

            @Override
            public void setName(@NotNull String name) {

            }

            @Override
            public void onClick(@Nullable Object... params) {
                startActivityForResult(
                        Intent.createChooser(createCameraIntent(), "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }
        });
        buttons.add(new DialogOnClickListener() {
            @NotNull
            @Override
            public String getName() {
                return "取消";
            }

            @Override
            public void setName(@NotNull String name) {

            }

            @Override
            public void onClick(@Nullable Object... params) {
                // Unlike the other cancel paths, this one answers both callbacks whichever SDK
                // level is running.
                if(mUploadMessage5 !=null) {
                    mUploadMessage5.onReceiveValue(null);
                    mUploadMessage5 = null;
                }
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        });
        verticalButtonDialog.setButtons(buttons);
        verticalButtonDialog.setCancelable(false);
        verticalButtonDialog.setCanceledOnTouchOutside(false);
        verticalButtonDialog.show();
    }

    String currentPhotoPath;
    static final int REQUEST_TAKE_PHOTO = 3;

    /**
     * createTempFile adds a unique part between the prefix and the ".jpg" suffix, so two shots
     * taken at the same timestamp do not collide. The file goes in the app's external pictures
     * folder.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = DateUtil.INSTANCE.getCurrentTime();
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The capture is launched only when some activity can handle ACTION_IMAGE_CAPTURE and the
     * target file was created.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // getUriForFile needs this authority to match a FileProvider declared for the app;
                // the camera app then writes to the returned content URI.
                photoURI = FileProvider.getUriForFile(this, "com.mellebex.xiaomi.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private class JsInteration {
        @JavascriptInterface
        public void noLogin() {
            Toast.makeText(WebViewActivity.this, "未登录，请返回首页登录", Toast.LENGTH_LONG).show();

        }

        @JavascriptInterface
        public void goCenter() {
            finish();

        }

        @JavascriptInterface
        public void loadError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WebViewActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    webview.loadUrl(url);
                }
            });

        }
        /**
         * Despite the name, this shows the error page rather than a toast; errorMsg is not used.
         */
        @JavascriptInterface
        public void Toast(String errorMsg){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorPage();
                }
            });
        }
        @JavascriptInterface
        public void goCouponManage(){
            Intent intent = new Intent(WebViewActivity.this, CouponActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void goOrderManage(){
            Intent intent = new Intent(WebViewActivity.this, OrderManageActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void back(){
            finish();
        }
        /**
         * Returns the starting Intent to the caller with position 4 and RESULT_OK, then closes, so
         * the caller can pick which tab or page to show.
         */
        @JavascriptInterface
        public void backToRecipientOrder(){
            Intent intent = getIntent();
            intent.putExtra("position", 4);
            setResult(RESULT_OK, intent);
            finish();
        }
        /**
         * Opens order management directly with position 4 instead of returning a result to the
         * caller.
         */
        @JavascriptInterface
        public void goToRecipientOrder(){
            Intent intent = new Intent(WebViewActivity.this, OrderManageActivity.class);
            intent.putExtra("position", 4);
            startActivity(intent);
        }
    }


}
