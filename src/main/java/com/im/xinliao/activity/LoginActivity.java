/*
 * Signs a user into the chat service either with a phone number and password or with a WeChat
 * authorization code. Both paths first fetch a session hash from the "user"/"getMhash" endpoint,
 * store StringUtils.HashCodeNum of it in MainApplication.mHash, and only then call a login
 * endpoint. The phone path chains afinal FinalHttp callbacks, while the WeChat path runs a
 * blocking HTTPS get on a worker thread and posts the JSON to mHandler. On success both copy
 * balances and settings into MainApplication's static fields, write the account into the local Reg
 * table, and open MainActivity on tab 3 with the five sign-in reward values. The WeChat path runs
 * from onResume and needs the public statics isWXLogin and WX_CODE to be set from outside this
 * class, since this class only clears them.
 */
package com.im.xinliao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.im.xinliao.R;
import com.im.xinliao.android.BaseActivity;
import com.im.xinliao.bean.Reg;
import com.im.xinliao.service.MainApplication;
import com.im.xinliao.util.CallWebApi;
import com.im.xinliao.util.HttpUtil;
import com.im.xinliao.util.StringUtils;
import com.im.xinliao.util.Tools;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
	
	/**
	 * The click attribute in these annotations names the handler method, so renaming any
	 * btn...Click method without updating its annotation leaves that view without a handler.
	 */
	@ViewInject(id=R.id.login_phone)
	EditText login_phone;
	@ViewInject(id=R.id.login_password)
	EditText login_password;
	@ViewInject(click="btndeletephoneClick",id=R.id.login_delete_btn)
	ImageView login_delete_btn;
	@ViewInject(click="btndeletepwsClick",id=R.id.login_delete_psw)
	ImageView login_delete_psw;
	
	@ViewInject(click="btnxieyiClick",id=R.id.login_service_agreement)
	TextView login_service_agreement;
	@ViewInject(click="btnweixinClick",id=R.id.login_tv_wechat)
	TextView login_tv_wechat;

	/**
	 * The whole register row and its label both route to btnRegClick, so either tap opens the same
	 * screen.
	 */
	@ViewInject(click="btnRegClick",id=R.id.ll_register)
	LinearLayout ll_register;

	@ViewInject(click="btnRegClick",id=R.id.tv_register)
	TextView tv_register;
	
	@ViewInject(click="btnLoginClick",id=R.id.login_btn_login)
	Button login_btn_login;
	
	@ViewInject(click="btnfindpwdClick",id=R.id.tv_findpwd)
	TextView tv_findpwd;

	

	/**
	 * Static so they survive across instances and can be filled from outside; onResume reads them
	 * to decide whether a WeChat login is pending.
	 */
	public static boolean isWXLogin = false;
	public static String WX_CODE = "";
		
	private Bitmap mBitmap;
	private String mHash;
	/**
	 * Replaced in onCreate by the stored rows; its first element drives autofill, and the null
	 * check in the login callbacks chooses between updating and inserting the local record.
	 */
	private ArrayList<Reg> Reg = new ArrayList<Reg>();
	private final String TAG = "LoginActivity";
	private String nickname = "";//昵称
	private String headimgurl = "";
	public String szImei;
	private boolean backlogin;
	/**
	 * Set to 1 by btnLoginClick and to 2 by btnweixinClick; the login callbacks declare their own
	 * local logintype from the server response, which shadows this field.
	 */
	public int logintype =1;
	public String openid = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mApplication.addActivity(this);
		

		// The device id read here is sent only with the WeChat login, as the "ime" parameter.
		TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
		szImei = TelephonyMgr.getDeviceId(); 
		
		// Keeps the soft keyboard closed when the screen opens, even though it has text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Reg = DbDataOperation.getReg();
		
		login_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s,
					int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field holds at least one character, and
				// hides again when it is emptied by typing or by btndeletephoneClick.
				if(s.toString().length()>0){
					login_delete_btn.setVisibility(View.VISIBLE);
				}else{
					login_delete_btn.setVisibility(View.GONE);
				}
			}
		});
		
		login_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s,
					int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length()>0){
					login_delete_psw.setVisibility(View.VISIBLE);
				}else{
					login_delete_psw.setVisibility(View.GONE);
				}
			}
		});

		
		
		
		// Defaults to true when the extra is absent, so a plain launch with a stored phone account
		// logs in at once; a caller passing false gets only the fields prefilled.
		backlogin = this.getIntent().getBooleanExtra("backlogin", true);
    	if(backlogin){
    		if(Reg!=null&&Reg.size()>0){
    			// Only a first row saved by a phone login (type 1) is used; WeChat rows are
    			// skipped because they hold no phone or password.
    			if(Reg.get(0).getRlogintype() == 1){
    				if(Reg.get(0).getRPhone().length()>0){
    					login_phone.setText(Reg.get(0).getRPhone().trim());
    					login_password.setText(Reg.get(0).getRpassword().trim());				
    					if(!Tools.checkNetworkInfo(LoginActivity.this)){
    						showShortToast("未检测到可用网络，请检查网络设置！");
    					}else{
    						// Starts the phone chain: getMhash, then GetMhashAjaxBack, then Login,
    						// then GetLoginAjaxBack.
    						getMhash();
    					}
    				}else{
    					showShortToast("请检查用户名和密码！");
    				}
    			}
    		}
    	}else{
    		if(Reg!=null&&Reg.size()>0){
    			if(Reg.get(0).getRlogintype() == 1){
    				if(Reg.get(0).getRPhone().length()>0){
    					login_phone.setText(Reg.get(0).getRPhone().trim());
    					login_password.setText(Reg.get(0).getRpassword().trim());
    					if(!Tools.checkNetworkInfo(LoginActivity.this)){
    						showShortToast("未检测到可用网络，请检查网络设置！");
    					}
    				}
    			}
    		}
    	}

	}

	public void btnxieyiClick(View v){
		Class<?> c = XieYiWebViewActivity.class;
		Bundle bundle = new Bundle();
		startActivity(c, bundle);
	}
	
	public void btndeletephoneClick(View v){
		login_phone.setText("");
		login_delete_btn.setVisibility(View.GONE);
	}
	
	public void btndeletepwsClick(View v){
		login_password.setText("");
		login_delete_psw.setVisibility(View.GONE);
	}

	//微信登录
	public void btnweixinClick(View v){

		if( !mApplication.mWxApi.isWXAppInstalled() ) {
			Toast.makeText(LoginActivity.this, "您还未安装微信客户端,请用手机号注册", Toast.LENGTH_SHORT).show();
		} else {
			showLoadingDialog("微信启动中..");
			// The loading dialog shown above is not dismissed here; it is closed by the hash or
			// login callbacks that onResume starts once WX_CODE holds a code.
			logintype = 2;
			mApplication.mWxApiBack = 1;
			final SendAuth.Req req = new SendAuth.Req();
			// The snsapi_userinfo scope asks WeChat for a code that also allows reading the user's
			// profile, and state is returned with the response.
			req.scope = "snsapi_userinfo";
			req.state = "carjob_wx_login";
			mApplication.mWxApi.sendReq(req);
		}

	}
	
	 //注册
		public void btnRegClick(View v){
			Class<?> c = RegisterPhoneActivity.class;
			Bundle bundle = new Bundle();
			startActivity(c, bundle);
		}
	
	//手机号登录
	public void btnLoginClick(View v){
		// The type is set before validation, so it reads 1 even if the fields turn out to be
		// empty.
		logintype = 1;
		// The texts are not trimmed, so a value of spaces passes this check and is sent to the
		// server.
		if(!login_phone.getText().toString().equals("")&&
				!login_password.getText().toString().equals("")){
				
				if(!Tools.checkNetworkInfo(LoginActivity.this)){
					showShortToast("未检测到可用网络，请检查网络设置！");
				}else{
					getMhash();
				}
			
		}else{
			showShortToast("手机号和密码不能为空！");
		}
	}

	protected void getMhash(){
		
		FinalHttp fh = new FinalHttp();   
		// Same endpoint as getWeixinMhash; the two differ only in which callback continues the
		// login.
		CallWebApi wApi = new CallWebApi(mApplication, "user", "getMhash");
		String callUrl = wApi.buildGetCallUrl();
		fh.get(callUrl, new GetMhashAjaxBack());
	}

	protected void getWeixinMhash(){
		
		FinalHttp fh = new FinalHttp();   
		CallWebApi wApi = new CallWebApi(mApplication, "user", "getMhash");
		String callUrl = wApi.buildGetCallUrl();
		fh.get(callUrl, new GetWeixinMhashAjaxBack());
	}
	
	/**
	 * Expects a body like {"data":{"mhash":"..."}}; the raw value goes to mHash and the
	 * HashCodeNum form to MainApplication.mHash, which Login sends as "hash". The loading dialog
	 * stays open when Login is called and is closed by the login callback.
	 */
	private class GetMhashAjaxBack extends AjaxCallBack<Object> {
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
					JSONObject jsonobj = jsonObject.getJSONObject("data");
					String mhash = jsonobj.getString("mhash");
					// An empty mhash and a missing key both end in the same toast and close the
					// dialog, so no login request is made.
					if(mhash.length()>0){
						mHash = mhash;
						MainApplication.mHash = StringUtils.HashCodeNum(mHash);
						
						Login();
					}else{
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
		public void onFailure(Throwable t, int errorNo, String strMsg){
			super.onFailure(t, errorNo, strMsg);
			showLongToast("连接服务器失败");
			dismissLoadingDialog();
			

		}
	}

	/**
	 * Mirrors GetMhashAjaxBack, but continues with weixinLogin instead of the phone login.
	 */
	private class GetWeixinMhashAjaxBack extends AjaxCallBack<Object> {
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
					JSONObject jsonobj = jsonObject.getJSONObject("data");
					String mhash = jsonobj.getString("mhash");
					if(mhash.length()>0){
						mHash = mhash;
						MainApplication.mHash = StringUtils.HashCodeNum(mHash);

						weixinLogin();
					}else{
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
		public void onFailure(Throwable t, int errorNo, String strMsg){
			super.onFailure(t, errorNo, strMsg);
			showLongToast("连接服务器失败");
			dismissLoadingDialog();


		}
	}
	
	/**
	 * Sends the entered phone number as the "nickname" parameter, with the current hash, location
	 * and device. For example, brand "Xiaomi" and model "Redmi Note 4" give the device string
	 * "Xiaomi_Redmi-Note-4".
	 */
	protected void Login(){

		FinalHttp fh = new FinalHttp();   
		CallWebApi wApi = new CallWebApi(mApplication, "user", "loginGold");
		wApi.putParams("nickname", login_phone.getText().toString());
		wApi.putParams("hash", MainApplication.mHash+"");
		wApi.putParams("password", login_password.getText().toString());
		//定位经纬度信息
		wApi.putParams("lat", LoginActivity.mApplication.mLatitude+"");
		wApi.putParams("lng", LoginActivity.mApplication.mLongitude+"");
		wApi.putParams("address", MainApplication.mAddress+"");
		wApi.putParams("prov", MainApplication.mProvince);
		wApi.putParams("city", MainApplication.mCity);

		//客户端包名和手机信息
		wApi.putParams("package", getPackageName());
		String type = android.os.Build.BRAND;// 手机品牌
		String model = android.os.Build.MODEL; // 手机型号
		String newtype = type.replaceAll(" ","_")+"_"+model.replaceAll(" ","-");
		wApi.putParams("device", newtype);

		String callUrl = wApi.buildGetCallUrl();
		fh.get(callUrl, new GetLoginAjaxBack());  			
	}
	
	/**
	 * Handles the phone login response; the body carries status, data, sign and sign_day, and a
	 * false status carries an error message instead.
	 */
	private class GetLoginAjaxBack extends AjaxCallBack<Object> {
		@Override
		public void onStart() {
			showLoadingDialog("登录中...");
		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);	
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			String json = t.toString();
			try {										
				if (json != null) {
						JSONObject jsonObject = new JSONObject(json);
						// A false status shows the server's error text and returns focus to the
						// phone field, leaving the stored account untouched.
						boolean status = jsonObject.getBoolean("status");
						if(status==true){	
							JSONObject resultobject = jsonObject.getJSONObject("data");	
							// Read before any field is stored, so a response without "sign" throws
							// here and nothing is written to MainApplication or the database.
							JSONObject signresultobject = jsonObject.getJSONObject("sign");//读取签到奖励数据
							
							// The hash returned by the server replaces the value computed from
							// getMhash for later calls.
							MainApplication.mHash = resultobject.getString("hash");							
							int gold = resultobject.getInt("gold");
							int silver = resultobject.getInt("silver");
							int logintype = resultobject.getInt("logintype");
							String openid = resultobject.getString("openid");
							int Isave = 0;
							int IAuto = 0;
							
							
							MainApplication.mGold = gold;
							MainApplication.mSilver = silver;
							MainApplication.mIntegral = resultobject.getInt("credit");
							MainApplication.mSendBroadGold = resultobject.getInt("sendbroadgold");
							MainApplication.mSendBroadSilver = resultobject.getInt("sendbroadsilver");
							MainApplication.mShare = resultobject.getString("sharemsg");
							int Isliaotian;
							// The flag is inverted for storage: isLiaotian true is saved as 0,
							// false as 1.
							if(resultobject.getBoolean("isLiaotian")){
								Isliaotian = 0;
							}else{
								Isliaotian = 1;
							}
							
							
							//存储用户信息到本地表
							if(Reg!=null){	
								DbDataOperation.updateReg(1, IAuto, Isave, resultobject.getString("uid"), null, login_password.getText().toString(), 
										resultobject.getString("avatar"), resultobject.getInt("mvip"), resultobject.getInt("sex"), 99,99, 99,99,99,Isliaotian, login_phone.getText().toString(),logintype, openid);
							}else{	
								DbDataOperation.insertToReg(IAuto,Isave,resultobject.getString("uid"), null, login_password.getText().toString(),
										resultobject.getString("avatar"), resultobject.getInt("mvip"), resultobject.getInt("sex"), 1,1,1,0,23,Isliaotian,login_phone.getText().toString(),logintype, openid);
							}		
							
							//启动签到奖励
							String t1 = signresultobject.getString("1");
							String t2 = signresultobject.getString("2");
							String t3 = signresultobject.getString("3");
							String t4 = signresultobject.getString("4");
							String t5 = signresultobject.getString("5");
							String sign_day = jsonObject.getString("sign_day");
							// Picks the reward for today's sign-in day; for example, sign_day "3"
							// selects t3, and any value outside "1" to "5" leaves daysilver empty.
							String daysilver="";
							if(sign_day.equals("1")){
								daysilver = t1;
							}else if(sign_day.equals("2")){
								daysilver = t2;
							}else if(sign_day.equals("3")){
								daysilver = t3;
							}else if(sign_day.equals("4")){
								daysilver = t4;
							}else if(sign_day.equals("5")){
								daysilver = t5;
							}
							showShortToast("登录成功！");
							
							Bundle bundle = new Bundle();
			    			// MainActivity receives tab 3 together with all five reward values,
			    			// the day and today's reward.
			    			bundle.putInt("Tab", 3);
			    			bundle.putString("t1", t1);
			    			bundle.putString("t2", t2);
			    			bundle.putString("t3", t3);
			    			bundle.putString("t4", t4);
			    			bundle.putString("t5", t5);
			    			bundle.putString("sign_day", sign_day);
			    			bundle.putString("daysilver",daysilver);
			    			startActivity(MainActivity.class, bundle);
			    			// Finishing removes the login screen, so Back from MainActivity does
			    			// not return here.
			    			LoginActivity.this.finish();
			    			dismissLoadingDialog();
						}else{
							showLongToast(jsonObject.getString("error"));
							login_phone.requestFocus();
							dismissLoadingDialog();
						}
					
				}
			
				
				
			}catch(JSONException e){
				e.printStackTrace();
				showLongToast("登录失败！"+e.getMessage());
				dismissLoadingDialog();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg){
			super.onFailure(t, errorNo, strMsg);
			showLongToast("登录连接失败");
			dismissLoadingDialog();			
		}

		@Override
		public void onLoading(long count, long current) {

		}
	}
	
	/**
	 * Builds the WeChat login URL from WX_CODE, the current hash, location, device id, referral
	 * id, package, device and channel. The channel comes from the UMENG_CHANNEL manifest meta-data
	 * and stays 0 if the package lookup fails.
	 */
	protected void weixinLogin(){
		int channel = 0;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			channel = ai.metaData.getInt("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CallWebApi wApi = new CallWebApi(mApplication, "misc.n", "wxlogin");
		wApi.putParams("code", WX_CODE);
		wApi.putParams("hash", MainApplication.mHash+"");
		wApi.putParams("lat", LoginActivity.mApplication.mLatitude+"");
		wApi.putParams("lng", LoginActivity.mApplication.mLongitude+"");
		wApi.putParams("address", MainApplication.mAddress+"");
		wApi.putParams("ime", szImei+"");	
		wApi.putParams("prov", MainApplication.mProvince);
		wApi.putParams("city", MainApplication.mCity);
		wApi.putParams("recommend", mApplication.RecommendID());
		wApi.putParams("package", getPackageName());
		String type = android.os.Build.BRAND;
		String model = android.os.Build.MODEL;
		
		
		String newtype = type.replaceAll(" ", "_") + "_"
				+ model.replaceAll(" ", "-");
		wApi.putParams("device", newtype);
		wApi.putParams("channel", channel+"");
		final String callUrl = wApi.buildGetCallUrl();
		//加载微信登陆接口
		Runnable wxLoginTask = new Runnable(){
			@Override
			public void run() {

				String json = HttpUtil.httpsGet(callUrl);
				Message msg = new Message();
				Bundle mBundle = new Bundle();
				mBundle.putString("json", json);
				msg.obj = mBundle;
				msg.what = 1;
				mHandler.sendMessage(msg);
				}};
		new Thread(wxLoginTask).start();
		// Cleared right after the request starts, so a later onResume does not send the same code
		// again.
		isWXLogin = false;
	}
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, which is the main thread.
	 */
	Handler mHandler = new Handler(){
		 public void handleMessage(Message msg){
			  super.handleMessage(msg);  			  
			  switch (msg.what){
			    case 1:
			    	Bundle reBundle = (Bundle) msg.obj;
			    	
			    	// If the worker produced no body, getString returns the default "0", which is
			    	// not a JSON object, so parsing fails and the catch branch reports the error.
			    	String json = reBundle.getString("json", "0");
			    	if(json != null){										
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean status = jsonObject.getBoolean("status");
							if (status == true) {
								JSONObject resultobject = jsonObject.getJSONObject("data");
								JSONObject signresultobject = jsonObject.getJSONObject("sign");//读取签到奖励数据
								
								MainApplication.mHash = resultobject.getString("hash");
								int gold = resultobject.getInt("gold");
								int silver = resultobject.getInt("silver");
								int logintype = resultobject.getInt("logintype");
								String openid = resultobject.getString("openid");
								
								MainApplication.mGold = gold;
								MainApplication.mSilver = silver;
								MainApplication.mIntegral = resultobject.getInt("credit");
								MainApplication.mSendBroadGold = resultobject.getInt("sendbroadgold");
								MainApplication.mSendBroadSilver = resultobject.getInt("sendbroadsilver");
								MainApplication.mShare = resultobject.getString("sharemsg");
								
								int Isliaotian;
								if(resultobject.getBoolean("isLiaotian")){
									Isliaotian = 0;
								}else{
									Isliaotian = 1;
								}
								
								int IAuto = 0;
								int Isave = 0;
	
								//存储用户信息到本地表
								if(Reg!=null){	
									// WeChat logins store no password or phone number, which is
									// why onCreate's autofill skips rows of this type.
									DbDataOperation.updateReg(1, IAuto,Isave, resultobject.getString("uid"), null, null, 
											resultobject.getString("avatar"), resultobject.getInt("mvip"), resultobject.getInt("sex"), 99,99, 99,99,99,Isliaotian,null,logintype,openid);
								}else{									
									DbDataOperation.insertToReg(IAuto,Isave,resultobject.getString("uid"), null,null,
											resultobject.getString("avatar"), resultobject.getInt("mvip"), resultobject.getInt("sex"), 1,1,1,0,23,Isliaotian,null,logintype,openid);
								}												

								//启动签到奖励
								String t1 = signresultobject.getString("1");
								String t2 = signresultobject.getString("2");
								String t3 = signresultobject.getString("3");
								String t4 = signresultobject.getString("4");
								String t5 = signresultobject.getString("5");
								String sign_day = jsonObject.getString("sign_day");
								String daysilver="";
								if(sign_day.equals("1")){
									daysilver = t1;
								}else if(sign_day.equals("2")){
									daysilver = t2;
								}else if(sign_day.equals("3")){
									daysilver = t3;
								}else if(sign_day.equals("4")){
									daysilver = t4;
								}else if(sign_day.equals("5")){
									daysilver = t5;
								}
								
								showShortToast("登录成功！");								
								// Unlike the phone path, the dialog is closed before MainActivity
								// starts.
								dismissLoadingDialog();
								
									Bundle bundle = new Bundle();
					    			bundle.putInt("Tab", 3);
					    			bundle.putString("t1", t1);
					    			bundle.putString("t2", t2);
					    			bundle.putString("t3", t3);
					    			bundle.putString("t4", t4);
					    			bundle.putString("t5", t5);
					    			bundle.putString("sign_day", sign_day);
					    			bundle.putString("daysilver",daysilver);
					    			startActivity(MainActivity.class, bundle);
					    			LoginActivity.this.finish();
							}else{
								showLongToast(jsonObject.getString("error"));
								dismissLoadingDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showLongToast("登录失败！"+e.getMessage());
							dismissLoadingDialog();
						}
						
					}	  
			      break;
			    
			  }
		 }
	 };
  
	
	//微博登录
	public void btnWeiboClick(View v){
    	// Weibo and QQ do not have their own sign-in here; both handlers open the phone
    	// registration screen.
    	Intent intent = new Intent(this,RegisterPhoneActivity.class);
    	startActivity(intent);
	}

	//QQ登录
	public void btnQQClick(View v){
		Intent intent = new Intent(this,RegisterPhoneActivity.class);
		startActivity(intent);
	}

	public void btnfindpwdClick(View v){
		Intent intent = new Intent(this,FindPwdActivity.class);
    	startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The WeChat code is handled on resume, because the activity returns to the foreground
		// after the WeChat app answers the auth request.
		if(isWXLogin){
			if(!StringUtils.isEmpty(WX_CODE)){
				getWeixinMhash();
			}else{
				// The flag is cleared so a later resume without a new code does not show this
				// message again.
				isWXLogin = false;
				Toast.makeText(this, "微信登录失败，请选择其他方式登录", 100).show();
			}
		}
		//百度统计
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this);
	}
}
