/*
 * Splash screen that either sends the user to LoginActivity or logs in automatically from the
 * locally stored registration record. onCreate reads the stored registration and referral records;
 * if there is no referral record it fetches one from the server and stores it. With no
 * registration record it opens the login screen after WAITTIME. For login type 1 with a phone
 * number, or type 2 with an openid, it requests a hash. GetMhashAjaxBack stores a numeric form of
 * that hash in MainApplication and then calls Login or weixinLogin. Both login requests share
 * GetLoginAjaxBack, which copies account balances and sign-in rewards into MainApplication and
 * opens MainActivity, or returns to the login screen when status is false.
 */
package com.im.xinliao.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.baidu.mobstat.StatService;
import com.im.xinliao.R;
import com.im.xinliao.android.BaseActivity;
import com.im.xinliao.bean.Recommend;
import com.im.xinliao.bean.Reg;
import com.im.xinliao.service.MainApplication;
import com.im.xinliao.util.CallWebApi;
import com.im.xinliao.util.StringUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

	/**
	 * Delay in milliseconds before the login screen opens when no registration record exists.
	 */
	private final static int WAITTIME = 2000;
	private String mHash;
	/**
	 * Only the first stored registration is read; every later step uses Reg.get(0).
	 */
	private ArrayList<Reg> Reg = new ArrayList<Reg>();
	private ArrayList<Recommend> Recommend = new ArrayList<Recommend>();
	public int logintype = 1; // 1 手机号 2 微信

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		mApplication.addActivity(this);

		Reg = DbDataOperation.getReg();
		Recommend = DbDataOperation.getRecommend();

		// The referral fetch runs independently of the login chain below, and its callback also
		// shows and dismisses the loading dialog.
		if (Recommend == null) {
			/** 记录推荐人 **/
			getRecommend();
		}

		if (Reg == null) {
			// The delayed runnable is posted on the main thread, so the splash layout stays
			// visible for two seconds.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(StartActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}, WAITTIME);
		} else {
			if (Reg.size() > 0) {
				// Types 1 and 2 each need a non-empty credential before auto-login starts; any
				// other type goes straight to the login screen.
				if (Reg.get(0).getRlogintype() == 1) {
					if (Reg.get(0).getRPhone().length() > 0) {
						getMhash();
					} else {
						showShortToast("请检查用户名和密码！");
						Intent intent = new Intent(StartActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else if (Reg.get(0).getRlogintype() == 2) {
					if (Reg.get(0).getRopenid().length() > 0) {
						getMhash();
					} else {
						showShortToast("请检查openid！");
						Intent intent = new Intent(StartActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					Intent intent = new Intent(StartActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	/*
	 * 获取Mhash
	 */
	protected void getMhash() {
		// Only starts the chain; GetMhashAjaxBack decides which login request follows.
		FinalHttp fh = new FinalHttp();
		CallWebApi wApi = new CallWebApi(mApplication, "user", "getMhash");
		String callUrl = wApi.buildGetCallUrl();
		fh.get(callUrl, new GetMhashAjaxBack());
	}

	/*
	 * 获取推荐人信息
	 */
	protected void getRecommend() {
		FinalHttp fh = new FinalHttp();
		CallWebApi wApi = new CallWebApi(mApplication, "misc", "getRecommend");
		String callUrl = wApi.buildGetCallUrl();
		fh.get(callUrl, new GegetRecommendAjaxBack());
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/*
	 * 登录
	 */
	protected void Login() {
		FinalHttp fh = new FinalHttp();
		CallWebApi wApi = new CallWebApi(mApplication, "user", "loginGold");
		// The stored phone number is sent under the "nickname" key. The hash is the value
		// GetMhashAjaxBack has just written to MainApplication.mHash.
		wApi.putParams("nickname", Reg.get(0).getRPhone());
		wApi.putParams("hash", String.valueOf(MainApplication.mHash));
		wApi.putParams("password", Reg.get(0).getRpassword().toString());
		wApi.putParams("lat", String.valueOf(mApplication.mLatitude));
		wApi.putParams("lng", String.valueOf(mApplication.mLongitude));
		wApi.putParams("address", String.valueOf(MainApplication.mAddress));
		wApi.putParams("prov", MainApplication.mProvince);
		wApi.putParams("city", MainApplication.mCity);
		wApi.putParams("package", this.getPackageName());

		String brand = android.os.Build.BRAND;
		String model = android.os.Build.MODEL;
		// Spaces in the brand become underscores and spaces in the model become hyphens; for
		// example, brand "Acme Co" and model "X 10" give "Acme_Co_X-10".
		String device = brand.replaceAll(" ", "_") + "_"
				+ model.replaceAll(" ", "-");
		wApi.putParams("device", device);

		String callUrl = wApi.buildGetCallUrl();
		fh.get(callUrl, new GetLoginAjaxBack());
	}

	/*
	 * 微信登陆
	 */
	protected void weixinLogin() {
		final TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Device identifier from the telephony service, sent to the server as "ime".
		String szImei = TelephonyMgr.getDeviceId();
		int channel = 0;
		// Channel comes from the app manifest's meta-data; it stays 0 if the package lookup
		// throws.
		try {
			ApplicationInfo appInfo = this
					.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getInt("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		FinalHttp fh = new FinalHttp();
		CallWebApi wApi = new CallWebApi(mApplication, "misc.n", "wxlogin");
		wApi.putParams("openid", Reg.get(0).getRopenid());
		wApi.putParams("hash", String.valueOf(MainApplication.mHash));
		wApi.putParams("lat", String.valueOf(mApplication.mLatitude));
		wApi.putParams("lng", String.valueOf(mApplication.mLongitude));
		wApi.putParams("address", String.valueOf(MainApplication.mAddress));
		wApi.putParams("ime", String.valueOf(szImei));
		wApi.putParams("prov", MainApplication.mProvince);
		wApi.putParams("city", MainApplication.mCity);
		wApi.putParams("package", this.getPackageName());

		String brand = android.os.Build.BRAND;
		String model = android.os.Build.MODEL;
		String device = brand.replaceAll(" ", "_") + "_"
				+ model.replaceAll(" ", "-");
		wApi.putParams("device", device);
		// The same GetLoginAjaxBack handles this response, so both login types end the same way.
		wApi.putParams("channel", String.valueOf(channel));

		String callUrl = wApi.buildGetCallUrl();
		fh.get(callUrl, new GetLoginAjaxBack());
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	// 获取Mhash
	private class GetMhashAjaxBack extends AjaxCallBack {

		@Override
		public void onStart() {
			showLoadingDialog("登录中...");
		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			String json = t.toString();
			if (json != null) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject resultobject = jsonObject.getJSONObject("data");
					String mhash = resultobject.getString("mhash");
					// An empty mhash counts as a failure, and the login step is not reached.
					if (mhash.length() > 0) {
						mHash = mhash;
						// The raw server value is kept in this activity, while MainApplication
						// gets the StringUtils.HashCodeNum form that both login requests send.
						MainApplication.mHash = StringUtils.HashCodeNum(mHash);
						// The loading dialog stays up here; the login request's onStart shows it
						// again, and its callbacks dismiss it.
						if (Reg.get(0).getRlogintype() == 1) {
							Login();
						} else if (Reg.get(0).getRlogintype() == 2) {
							weixinLogin();
						}
					} else {
						showLongToast("Hash数据错误");
						dismissLoadingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLongToast("Hash数据错误");
					dismissLoadingDialog();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			showLongToast("连接服务器失败");
			dismissLoadingDialog();
		}
	}

	// 获取推荐人
	private class GegetRecommendAjaxBack extends AjaxCallBack {

		@Override
		public void onStart() {
			showLoadingDialog("登录中...");
		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			String json = t.toString();
			if (json != null) {
				try {
					JSONObject jsonObject = new JSONObject(json);

					// A false status still records a referral, with an empty referrer id.
					if (jsonObject.getBoolean("status")) {
						JSONObject resultobject = jsonObject
								.getJSONObject("data");
						// 记录推荐人
						DbDataOperation.insertToRecommend(resultobject
								.getString("puid"));
					} else {
						DbDataOperation.insertToRecommend("");
					}
					dismissLoadingDialog();

				} catch (JSONException e) {
					e.printStackTrace();
					showLongToast("Hash数据错误");
					dismissLoadingDialog();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			showLongToast("连接服务器失败");
			dismissLoadingDialog();
		}
	}

	/*
	 * 用户登陆
	 */
	private class GetLoginAjaxBack extends AjaxCallBack {

		@Override
		public void onStart() {
			showLoadingDialog("登录中...");
		}

		@Override
		public void onLoading(long count, long current) {
		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			String json = t.toString();
			if (json != null) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getBoolean("status")) {
						JSONObject resultobject = jsonObject
								.getJSONObject("data");
						JSONObject signresultobject = jsonObject
								.getJSONObject("sign");
						// The login response replaces the numeric hash derived earlier with the
						// server's own "hash" string.
						MainApplication.mHash = resultobject.getString("hash");
						int gold = resultobject.getInt("gold");
						int silver = resultobject.getInt("silver");
						int mLogintype = resultobject.getInt("logintype");

						MainApplication.mGold = gold;
						MainApplication.mSilver = silver;
						MainApplication.mIntegral = resultobject
								.getInt("credit");
						MainApplication.mSendBroadGold = resultobject
								.getInt("sendbroadgold");
						MainApplication.mSendBroadSilver = resultobject
								.getInt("sendbroadsilver");
						MainApplication.mShare = resultobject
								.getString("sharemsg");

						boolean mIsLiaotian = resultobject
								.getBoolean("isLiaotian");
						if (mIsLiaotian) {
						}

						/** 签到 **/
						String t1 = signresultobject.getString("1");
						String t2 = signresultobject.getString("2");
						String t3 = signresultobject.getString("3");
						String t4 = signresultobject.getString("4");
						String t5 = signresultobject.getString("5");
						String sign_day = jsonObject.getString("sign_day");
						String daysilver = "";
						// sign_day selects one of them. For example, "3" gives daysilver = t3, and
						// any value outside "1" to "5" leaves it empty.
						if (sign_day.equals("1")) {
							daysilver = t1;
						} else if (sign_day.equals("2")) {
							daysilver = t2;
						} else if (sign_day.equals("3")) {
							daysilver = t3;
						} else if (sign_day.equals("4")) {
							daysilver = t4;
						} else if (sign_day.equals("5")) {
							daysilver = t5;
						}

						showShortToast("登录成功！");
						Bundle bundle = new Bundle();
						// MainActivity receives tab 3, all five rewards, the current day and that
						// day's reward.
						bundle.putInt("Tab", 3);
						bundle.putString("t1", t1);
						bundle.putString("t2", t2);
						bundle.putString("t3", t3);
						bundle.putString("t4", t4);
						bundle.putString("t5", t5);
						bundle.putString("sign_day", sign_day);
						bundle.putString("daysilver", daysilver);
						startActivity(MainActivity.class, bundle);
						finish();
						dismissLoadingDialog();
					} else {
						// A false status drops the user back to the manual login screen.
						Intent intent = new Intent(StartActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
						dismissLoadingDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// On malformed JSON the app stays on the splash screen with only a toast.
					showShortToast("登录失败！" + e.getMessage());
					dismissLoadingDialog();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A network failure also leaves the user on the splash screen, with no automatic
			// retry.
			showLongToast("登录连接失败");
			dismissLoadingDialog();
		}
	}
}
