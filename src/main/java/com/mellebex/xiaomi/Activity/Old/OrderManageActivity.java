/*
 * Shows an order-management screen with five tabbed order lists in a swipeable pager, and on
 * creation runs a Xiaomi account sign-in in the background. The sign-in is a chain of AsyncTasks:
 * waitAndShowFutureResult gets an access token, getOpenId fetches the open id and user id,
 * getProfile fetches nickname and avatar URL, and loginMimo_new sends them all to the app's
 * backend. Each step starts the next only from its onPostExecute on success, passing token, mac
 * key and ids through fields. Several failure paths post "getAccessTokenFail" on EventBus, a
 * LoginAgainEvent restarts the chain, and a "refresh" string event refreshes the visible tab.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.event.LoginAgainEvent;
import com.mellebex.xiaomi.fragment.AllOrderFragment;
import com.mellebex.xiaomi.fragment.BaseFragment;
import com.mellebex.xiaomi.fragment.MakeFragment;
import com.mellebex.xiaomi.fragment.RecipientFragment;
import com.mellebex.xiaomi.fragment.ToPayFragment;
import com.mellebex.xiaomi.fragment.WhenRecipientFragment;
import com.mellebex.xiaomi.service.UpgradeApp;
import com.mellebex.xiaomi.ui.MyViewPager;
import com.mellebex.xiaomi.util.LogUtils;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;
import com.mellebex.xiaomi.util.StatUtil;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManageActivity extends BaseActivity implements View.OnClickListener {
	// Xiaomi open platform app id
	private static final long XM_APP_ID = 0L;
	private final String TAG = "OrderManageActivity";
	private View iv_back;
	private TextView tv_title;
	private TabLayout tabLayout;
	private MyViewPager viewPager;
	/**
	 * Tab titles, indexed in parallel with fragments; both are filled in the same order by show().
	 */
	private List<String> mTitleList = new ArrayList<String>();
	/**
	 * Pager pages by position; instantiateItem overwrites entries with the instance the
	 * FragmentManager really attached, so onPageSelected refreshes the live page.
	 */
	private List<Fragment> fragments =  new ArrayList<Fragment>();
	/**
	 * Filled step by step by the sign-in chain; loginMimo_new reads all of them, so it must run
	 * only after getOpenId and getProfile have set them.
	 */
	private String openid, name, headUrl, accessToken, macKey, xiaomiId;
	private AsyncTask ancGetOpenId, ancGetProfile, ancGetAccessToken;
	/**
	 * Set when the token step succeeds; getOpenId later reuses its token, mac key and algorithm to
	 * sign the profile call.
	 */
	private XiaomiOAuthResults results;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordermanage);
		// Registration lets this activity receive "refresh" and LoginAgainEvent; it is undone in
		// onDestroy.
		EventBus.getDefault().register(this);

		// The backend user id is written here under "uid" when login succeeds.
		sp = getSharedPreferences("data", MODE_PRIVATE);

		// init view
		initViews();

		// show
		show();

		// The "position" extra picks the starting tab, 0 to 4, defaulting to 0 (AllOrderFragment);
		// it must come after show() has installed the adapter, and false skips the scroll
		// animation.
		int position = getIntent().getIntExtra("position", 0);
		viewPager.setCurrentItem(position, false);
		// Sign-in runs each time the activity is created.
		xmLogin();

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Any OK result, whatever the requestCode, jumps to index 4, the RecipientFragment
			// tab.
			viewPager.setCurrentItem(4, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatUtil.INSTANCE.recordPageStart(this, "订单管理页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtil.INSTANCE.recordPageEnd();
	}

	/**
	 * startGetAccessToken returns a future at once; the blocking wait happens in
	 * waitAndShowFutureResult's background task. An exception here is only logged, so the chain
	 * stops without posting a failure event.
	 */
	private void xmLogin() {
		try {
			XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize().setAppId(XM_APP_ID)
					.setRedirectUrl("http://xiaomi.com")
					.setScope(getScopeFromUi())
					.setSkipConfirm(true)
					.startGetAccessToken(this);
			waitAndShowFutureResult(future);
		} catch (Exception ex) {
			LogUtils.d(TAG, ex.getMessage());
		}
	}

	private int[] getScopeFromUi() {
		// Fixed scope ids passed unchanged to setScope; nothing is read from the UI.
		int[] scopes = new int[]{3, 1};
		return scopes;
	}

	/**
	 * Generic over the future's type, but only an XiaomiOAuthResults result continues the chain.
	 */
	private <V> void waitAndShowFutureResult(XiaomiOAuthFuture<V> future) {
		ancGetAccessToken = new AsyncTask<Void, Void, V>() {
			Exception e;

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected V doInBackground(Void... params) {
				try {
					// getResult blocks, which is why it runs in doInBackground and not on the main
					// thread.
					V result = future.getResult();
					return result;
				} catch (IOException e1) {
					e = e1;
				} catch (OperationCanceledException e2) {
					e = e2;
				} catch (XMAuthericationException e3) {
					e = e3;
				}
				// On any of the three caught exceptions the result is null and e holds the cause;
				// onPostExecute then logs only when e is still null.
				return null;
			}

			@Override
			protected void onPostExecute(V result) {
				if (result != null) {
					if (result instanceof XiaomiOAuthResults) {
						results = (XiaomiOAuthResults) result;
						try {
							// An error message ends the chain with "getAccessTokenFail"; if
							// reading it throws, the stack trace is printed and the chain carries
							// on.
							if (results.getErrorMessage() != null) {
								EventBus.getDefault().post("getAccessTokenFail");
								return;
							}
						} catch (Exception e1) {
							e1.printStackTrace();

						}
						// Requests the open id signed with the token, mac key and algorithm;
						// getOpenId resolves this future off the main thread.
						XiaomiOAuthFuture<String> futuer = new XiaomiOAuthorize().callOpenApi(OrderManageActivity.this,
								XM_APP_ID,
								"/user/openidV2",
								results.getAccessToken(),
								results.getMacKey(),
								results.getMacAlgorithm());
						// Kept for loginMimo_new, which sends them to the backend.
						accessToken = results.getAccessToken();
						macKey = results.getMacKey();
						getOpenId(futuer);
						LogUtils.d(TAG, result.toString());
					}
				} else if (e == null) {
					LogUtils.d(TAG, "done and ... get no result :(");
				}
			}
		}.execute();
	}

	private void getOpenId(XiaomiOAuthFuture<String> future) {
		ancGetOpenId = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Any caught exception yields null, which onPostExecute treats as nothing to
					// do.
					return future.getResult();
				} catch (OperationCanceledException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XMAuthericationException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				try {
					// Expects e.g. {"result":"ok","data":{"openId":"a","userId":"b"}}; ids go to
					// fields and SharedPreferencesUtil. A null or empty body or a non-"ok" result
					// ends the chain silently; a missing key throws JSONException, caught below.
					if (s != null && !s.equals("")) {
						JSONObject jsonObject = new JSONObject(s);
						String result = jsonObject.getString("result");
						if (result.equals("ok")) {
							JSONObject data = jsonObject.getJSONObject("data");
							openid = data.getString("openId");
							xiaomiId = data.getString("userId");
							SharedPreferencesUtil.INSTANCE.setOpenId(openid);
							SharedPreferencesUtil.INSTANCE.setXiaomiId(xiaomiId);
							// The profile call reuses the credentials from results and is made
							// only for a non-empty openId.
							if (openid != null && !"".equals(openid)) {
								XiaomiOAuthFuture<String> futuer = new XiaomiOAuthorize().callOpenApi(OrderManageActivity.this,
										XM_APP_ID,
										"/user/profile",
										results.getAccessToken(),
										results.getMacKey(),
										results.getMacAlgorithm());
								getProfile(futuer);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}

	private void getProfile(XiaomiOAuthFuture<String> future) {

		ancGetProfile = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return future.getResult();
				} catch (OperationCanceledException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XMAuthericationException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				try {
					// Same envelope as the open id reply; data must hold miliaoNick and
					// miliaoIcon_120, or JSONException stops the chain.
					if (s != null && !s.equals("")) {
						JSONObject jsonObject = new JSONObject(s);
						String result = jsonObject.getString("result");
						//如：{result: 'ok', data: [],}
						if (result.equals("ok")) {
							JSONObject data = jsonObject.getJSONObject("data");
							name = data.getString("miliaoNick");
							//小米用户头像地址 120
							headUrl = data.getString("miliaoIcon_120");
							// Backend login happens only when both nickname and avatar URL are
							// non-empty.
							if (name != null && !"".equals(name)) {
								if (headUrl != null && !"".equals(headUrl)) {
									loginMimo_new();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();

	}

	private void loginMimo_new() {
		// Both callbacks hop to the UI thread with runOnUiThread before posting events, recording
		// stats or showing dialogs.
		NetworkApi.loginMIMO(openid, name, accessToken, macKey, headUrl, xiaomiId, new NetworkFrame.Callback() {
			@Override
			protected void onFailure(IOException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						MiStatInterface.recordCountEvent("Loginfailed", "Error");
						EventBus.getDefault().post("getAccessTokenFail");
					}
				});
			}

			@Override
			protected void onResponse(int code, final JSONObject response) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							int returnCode = response.getInt("code");
							// Code 200 reads data.userId and stores it as "uid"; apply writes to
							// disk asynchronously.
							if (returnCode == 200) { // Normal success
								JSONObject data = response.getJSONObject("data");
								String userId = data.getString("userId");
								// store the userId into preferences
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", userId);
								editor.apply();
								LogUtils.d(TAG, "Logged in successfully, uid: " + userId + " openId: " + openid);
							} else if (returnCode == 800) { // Upgrade statement
								UpgradeApp upgradeApp = new UpgradeApp(getApplicationContext());
								String title;
								boolean isForced = response.getBoolean("isForced");
								String description = response.getString("description");
								title = response.getString("title");
								upgradeApp.showUpgradeAlert(title, description, isForced);
							} else if (returnCode == 801) { // Maintenance
								String title = response.getString("title");
								String des = response.getString("description");
								UpgradeApp app = new UpgradeApp(OrderManageActivity.this);
								app.showMaintenanceMessage(title, des);
							} else {
								// Any other code records msg and posts the failure event; a
								// JSONException anywhere above also posts it, while other
								// exceptions are only printed.
								String message = response.getString("msg");
								MiStatInterface.recordCountEvent("Loginfailed", message);
								EventBus.getDefault().post("getAccessTokenFail");
							}
						} catch (JSONException e) {
							EventBus.getDefault().post("getAccessTokenFail");
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	private void show() {
		Resources res = getResources();
		tv_title.setText(res.getString(R.string.ordermanage_tv_ddgz));
		tabLayout.setupWithViewPager(viewPager);

		// Titles and fragments are added in the same order so tab i shows title i over page i.
		mTitleList.add(res.getString(R.string.ordermanage_tv_qbdd));
		mTitleList.add(res.getString(R.string.ordermanage_tv_dfk));
		mTitleList.add(res.getString(R.string.ordermanage_tv_zzz));
		mTitleList.add(res.getString(R.string.ordermanage_tv_dsh));
		mTitleList.add(res.getString(R.string.ordermanage_tv_ysh));

		fragments.add(new AllOrderFragment());
		fragments.add(new ToPayFragment());
		fragments.add(new MakeFragment());
		fragments.add(new WhenRecipientFragment());
		fragments.add(new RecipientFragment());

		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

		// 页面切换监听
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float v, int i1) {

			}

			@Override
			public void onPageSelected(int position) {
				((BaseFragment) fragments.get(position)).onRefresh();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void initViews() {
		iv_back = findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tabLayout = (TabLayout) findViewById(R.id.tl_title);
		viewPager = (MyViewPager) findViewById(R.id.viewPager);

		// Only the back view gets a click listener; onClick finishes the activity for it.
		iv_back.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Every String event arrives here, including "getAccessTokenFail"; only "refresh" acts, on the
	 * page getVisibleFragment finds.
	 */
	public void onEventMainThread(String string) {
		if (string.equals("refresh")) {
			BaseFragment baseFragment = getVisibleFragment();
			baseFragment.onRefresh();
		}
	}

	public void onEventMainThread(LoginAgainEvent event) {
		LogUtils.d(TAG, "Logging in again...");
		// Reruns the whole chain from the token step, overwriting the shared fields.
		xmLogin();
	}

	/**
	 * 获得当前显示的fragment实例
	 */
	public BaseFragment getVisibleFragment() {
		// FragmentPagerAdapter sets the user-visible hint true only on the primary page, so the
		// first non-null fragment with that hint is the one on screen; null is returned if none
		// has it.
		FragmentManager fragmentManager = OrderManageActivity.this.getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.getUserVisibleHint()) {
				return (BaseFragment) fragment;
			}
		}
		return null;
	}

	/**
	 * Fragments are created once in show() and kept in the activity's list. The adapter hands out
	 * those instances by position, and instantiateItem stores back the instance the pager uses.
	 */
	class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The pager calls this only when no fragment for the position is attached yet, so it
			// hands out the instance built in show().
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// After a restore the manager may return a recreated fragment instead of the list's
			// one; writing it back keeps index 2 (MakeFragment's slot) pointing at the attached
			// page.
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			// Five after show(), matching the five titles.
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitleList.get(position);
		}
	}
}
