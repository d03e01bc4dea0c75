/*
 * Shows one web page in a WebView, taking the title, start URL and optional source tag from the
 * launching Intent. Before the first load it replaces the WebView's cookies with the pair stored
 * under "SID", then loads the page. When a uid is stored, it calls the page's UserInfo function
 * with a JSON of user id, token, version and source. That call repeats each time a page on the
 * start URL's host reaches full progress. A "client" JavaScript bridge lets the page close this
 * screen, open coupon or order screens, or return a result, and load errors swap the WebView for a
 * retry text that the remake flag later undoes.
 */
package com.mellebex.xiaomi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.app.MyApplication;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
	private WebView webview;
	/**
	 * Start URL from the "URL" extra; reloaded by retry and loadError, and the reference host for
	 * isSameHost.
	 */
	private String url = "";
	private View back;
	private TextView tv_title;
	private TextView right_tv;
	String title;
	SharedPreferences sp;
	private TextView tv_network;
	/**
	 * Optional "source" extra, added to the user JSON only when non-null and non-empty.
	 */
	private String source = "";
	MyApplication application;
	private String TAG = "WebviewActivity";

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		// The "data" preferences hold uid and token, read again each time the user JSON is built.
		sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		// 获取全局Application实例
		application = (MyApplication) getApplicationContext();
		
		back = findViewById(R.id.iv_back);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		ImageView iv_personal = (ImageView) findViewById(R.id.iv_personal);
		iv_personal.setVisibility(View.INVISIBLE);
		
		webview = (WebView) findViewById(R.id.webView);
		tv_network = (TextView) findViewById(R.id.tv_network);
		// Retry reloads the start URL and sets remake, so that onProgressChanged makes the WebView
		// visible again after showErrorPage set it GONE.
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
		
		
		//通过webSettings设置，webview支持javascript
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// Exposes the public JsInteration methods to page scripts under the object name client,
		// e.g. client.goCenter().
		webview.addJavascriptInterface(new JsInteration(), "client");

		
		//设置默认浏览页面
		url  = getIntent().getStringExtra("URL");
		source  = getIntent().getStringExtra("source");

		// Cookies are set before the first loadUrl so that the first request already carries them.
		syncCookie(this,url);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				webview.loadUrl(url);
				// A blank or whitespace-only uid means not logged in, so no user info is pushed.
				if ( sp.getString("uid", "")!=null && !sp.getString("uid", "").trim().equals("")) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("user_id", sp.getString("uid", ""));
						jsonObject.put("oauth_token", sp.getString("token", ""));
						jsonObject.put("version",application.versionName);
						if(source!=null && source.length()>0){
							jsonObject.put("source",source);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String userinfo = jsonObject.toString();
					// The JSON sits inside a single-quoted script string, e.g.
					// UserInfo('{"user_id":"42",...}'), so the page receives text and must parse
					// it.
					String call = "javascript:UserInfo('" + userinfo + "')";
					webview.loadUrl(call);
				}
			}
		});
		
		//设置Web视图
		webview.setWebViewClient(new webViewClient ());
		webview.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				// Alerts become long toasts; confirm() releases the page's blocked alert call.
				Toast.makeText(WebViewActivity.this, message, Toast.LENGTH_LONG).show();
				result.confirm();
			    return true;
			}  
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				// Runs once per page at full progress, also for pages reached by navigation, so
				// the user info is re-sent after every same-host page change.
				if (newProgress == 100) {
                    //网页加载完毕
					if (remake) {
						
						webview.setVisibility(View.VISIBLE);
						
						remake = false;
					}
					
					// The host check keeps uid and token from being sent to pages that navigation
					// has taken to another host.
					if ( isSameHost(view.getUrl()) && sp.getString("uid", "")!=null && !sp
							.getString("uid", "").trim().equals("")) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("user_id", sp.getString("uid", ""));
							jsonObject.put("oauth_token", sp.getString("token", ""));
							jsonObject.put("version",application.versionName);
							if(source!=null && source.length()>0){
								jsonObject.put("source",source);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String userinfo = jsonObject.toString();
						String call = "javascript:UserInfo('"+userinfo+"')";
						webview.loadUrl(call);
					} 
                }
			}
		});
		
		
	}
	
	/**
	 * Bridge methods run on a WebView background thread, so those touching the WebView or views
	 * post through runOnUiThread.
	 */
	private class JsInteration{    


		@JavascriptInterface    
	    public void noLogin(){
			Toast.makeText(WebViewActivity.this, "未登录，请返回首页登录", Toast.LENGTH_LONG).show();
		  }
		
		
		@JavascriptInterface    
	    public void goCenter(){    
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
		
		@JavascriptInterface    
		 public void Toast(String msg){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showErrorPage();
				}
			});
		}
		
		@JavascriptInterface    
		 public void goCouponManage(){
			//跳入优惠券管理页面
			Intent intent  = new Intent(WebViewActivity.this,CouponActivity.class);
			startActivity(intent);
			
			
		}
		
		@JavascriptInterface    
		 public void goOrderManage(){
			//跳入订单管理页面
			Intent intent = new Intent(WebViewActivity.this,OrderManageActivity.class);
			startActivity(intent);
		}  
		
		
		
		@JavascriptInterface    
		 public void back(){
			//退出当前界面
			WebViewActivity.this.finish();
		}
		
		  //退出并跳转到待收货订单页面
        @JavascriptInterface    
		 public void backToRecipientOrder(){
        	// Reuses the launching Intent as result data, so the caller gets RESULT_OK with
        	// position 4.
        	Intent intent = getIntent();
			intent.putExtra("position", 4);
			setResult(RESULT_OK, intent);
			finish();
        }
        
        //跳转到待收货订单页
        @JavascriptInterface    
		 public void goToRecipientOrder(){
			Intent intent = new Intent(WebViewActivity.this,OrderManageActivity.class);
			intent.putExtra("position", 4);
			startActivity(intent);
        }

	}
	
	/**
	 * Both branches hide the WebView and show tv_network; only with a network available is its
	 * text switched to the retry message, otherwise it keeps its layout text.
	 */
	private void showErrorPage(){
		if (!isNetworkAvailable(WebViewActivity.this) ) {
			
			webview.setVisibility(View.GONE);
			
			tv_network.setVisibility(View.VISIBLE);
			
		}else{
			
			webview.setVisibility(View.GONE);
			
			tv_network.setVisibility(View.VISIBLE);
			tv_network.setText("请求失败，请点击重试");
			
		}
	}
												 
	/**
	 * True from a retry tap until the next page reaches 100 percent progress.
	 */
	private boolean remake= false;

	/**
	 * Compares only hosts, so another path on the same host matches; a null on either side gives
	 * false.
	 */
	private boolean isSameHost(String pageUrl) {
		if (url == null || pageUrl == null) {
			return false;
		}
		return TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost());
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		title = getIntent().getStringExtra("title");
		// Page-start statistics are recorded only for that one title, while onPause ends a page
		// record every time.
		if("优惠活动".equals(title)){
			MiStatInterface.recordPageStart(WebViewActivity.this, "优惠活动");
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		MiStatInterface.recordPageEnd();
	}
		
		/**
		 * Keeps every navigation inside this WebView instead of handing it to an external browser.
		 */
		class webViewClient extends WebViewClient{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webview.loadUrl(url);
				
				return true;
			}
			
			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				Log.e("xxxx", "shouldOverrideKeyEvent");
				
				// Returning true tells the WebView the host handles every key event, so the page
				// does not receive them.
				return true;
				
			}
			
			@Override
			//网页加载完毕
			public void onPageFinished(WebView view, String url) {
									

			}
			
			/**
			 * Older error callback, kept for platforms that do not call the request-based one.
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i(TAG, "onReceivedError: ------->errorCode"+errorCode+":"+description);
				showErrorPage();
			}

			/**
			 * The request-based callback also reports failed sub-resources, and each such failure
			 * brings up the error view here.
			 */
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				Log.i(TAG, "onReceivedError: ");
				showErrorPage();
			}
		}
		
	/**
	 * Expects SID as two name=value cookies split by ";" with one trailing character, e.g.
	 * "A=1;B=2;": indexOf gives 3, so SessionId is "A=1" and Mimouser is substring(4, 7), "B=2".
	 * An empty or semicolon-free SID makes substring throw, the exception is swallowed, and the
	 * WebView is left with no cookies.
	 */
	private void syncCookie(Context context, String url){
        try{
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Clearing first ensures only the stored session pair is sent, not leftovers from an
            // earlier session.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieManager.getCookie(url);
            SharedPreferences cookiePrefer = context.getSharedPreferences("COOKIE", Context.MODE_PRIVATE);
            String sid = cookiePrefer.getString("SID", "");
            Log.e("xxxx", "sid" + sid);

            String SessionId = sid.substring(0, sid.indexOf(";")); //name=value
            String Mimouser = sid.substring(sid.indexOf(";") + 1, sid.length()-1); //name=value
            cookieManager.setCookie(url, SessionId);
            cookieManager.setCookie(url, Mimouser);
            // Flushes the cookie store for platforms that still rely on CookieSyncManager.
            CookieSyncManager.getInstance().sync();
            cookieManager.getCookie(url);
            
        } catch(Exception e){
            
        }
    }
	
	
}
