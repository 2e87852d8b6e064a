/*
 * Callback that parses the JSON reply. When "status" is true, it replaces the application's
 * mGiftList with the reply's "data" array. Otherwise, or on a JSON error, the previous list stays.
 */
package com.im.xinliao.util;

import android.content.Context;

import com.im.xinliao.service.MainApplication;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物列表的回调：保存到 MainApplication
 */
public class LoadGiftTask extends AjaxCallBack<Object> {

	private final MainApplication mApplication;

	public LoadGiftTask(Context context, MainApplication application) {
		mApplication = application;
	}

	@Override
	public void onSuccess(Object t) {
		try {
			JSONObject jsonObject = new JSONObject(t.toString());
			if (jsonObject.getBoolean("status")) {
				mApplication.mGiftList = jsonObject.getJSONArray("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
