/*
 * Callback for a request whose JSON reply carries a boolean "status". A false status is only
 * logged. A reply that is not valid JSON, or has no status, prints a stack trace.
 */
package com.im.xinliao.util;

import android.content.Context;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交个推 cid 的回调
 */
public class LoadCidTask extends AjaxCallBack<Object> {

	private static final String TAG = "LoadCidTask";

	public LoadCidTask(Context context) {
	}

	@Override
	public void onSuccess(Object t) {
		try {
			if (!new JSONObject(t.toString()).getBoolean("status")) {
				Log.w(TAG, "setCid refused: " + t);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
