/*
 * Holds process-wide state. Static fields keep session values shared across screens. onCreate
 * registers the WeChat API and builds the two pay URLs from Constants.SERVER_URL. A list of
 * registered activities lets exit finish them all at once. UserID, Sex and RecommendID each open
 * the local database on every call and read the first row, falling back to a default when the
 * table is empty.
 */
package com.im.xinliao.service;

import android.app.Activity;
import android.app.Application;

import com.im.xinliao.android.Constants;
import com.im.xinliao.bean.Recommend;
import com.im.xinliao.bean.Reg;
import com.im.xinliao.sqlite.DbDataOperation;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MainApplication extends Application {

	public static String mHash = "";
	public static String mShare = "";
	public static String mAddress = "";
	public static String mProvince = "";
	public static String mCity = "";
	public static String mCid = "";
	public static String mTempUid = "";
	public static String mPayGoldurl = "";
	public static String mPayVipurl = "";
	public static int mGold;
	public static int mSilver;
	public static int mIntegral;
	public static int mSendBroadGold;
	public static int mSendBroadSilver;

	public double mLatitude;
	public double mLongitude;
	public IWXAPI mWxApi;
	public int mWxApiBack;
	/** 礼物列表 **/
	public JSONArray mGiftList = new JSONArray();

	private List<Activity> mActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mWxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
		// The URLs are built once here, so later changes to SERVER_URL do not reach them.
		mPayGoldurl = Constants.SERVER_URL + "pay/gold";
		mPayVipurl = Constants.SERVER_URL + "pay/vip";
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void exit() {
		for (Activity activity : mActivityList) {
			activity.finish();
		}
		// Clearing drops the finished activities, so registrations after exit start from an empty
		// list.
		mActivityList.clear();
	}

	public String UserID() {
		ArrayList<Reg> reg = new DbDataOperation(this).getReg();
		// getReg returns null rather than an empty list when nothing is saved. Otherwise its rows
		// are in insert order, so the oldest saved login is used.
		return reg == null ? mTempUid : reg.get(0).getRuid();
	}

	public int Sex() {
		ArrayList<Reg> reg = new DbDataOperation(this).getReg();
		// With no saved login the sex is 0.
		return reg == null ? 0 : reg.get(0).getRsex();
	}

	public String RecommendID() {
		ArrayList<Recommend> recommend = new DbDataOperation(this).getRecommend();
		// With no stored referrer this returns an empty string.
		return recommend == null ? "" : recommend.get(0).getPuid();
	}
}
