/*
 * Asks the server for the latest version with a GET built by CallWebApi, sending uid, hash,
 * channel and this app's versionCode. When the reply's version is higher, it shows a dialog whose
 * update button opens the reply's "url" with ACTION_VIEW. A lower or equal version, a false
 * status, or bad JSON shows nothing.
 */
package com.im.xinliao.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.im.xinliao.android.BaseActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本升级检查
 */
public class UpdateManager {

	private final Context mContext;

	/** checkType 1：启动时自动检查，已是最新时不提示 **/
	public UpdateManager(Context context, int checkType) {
		mContext = context;
	}

	public void checkUpdate(String uid, String hash, int channel) {
		// CallWebApi builds its URL only from Constants and its own parameters, so the application
		// value passed here does not change the result.
		CallWebApi wApi = new CallWebApi(BaseActivity.mApplication, "misc", "checkVersion");
		wApi.putParams("uid", uid);
		wApi.putParams("hash", hash);
		wApi.putParams("channel", String.valueOf(channel));
		wApi.putParams("version", String.valueOf(getVersionCode()));
		new FinalHttp().get(wApi.buildGetCallUrl(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if (jsonObject.getBoolean("status")) {
						JSONObject data = jsonObject.getJSONObject("data");
						// The comparison is strictly greater-than: server 12 against installed 12
						// shows nothing, while 13 shows the dialog.
						if (data.getInt("version") > getVersionCode()) {
							showNoticeDialog(data.getString("url"), data.getString("notes"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found the version is 0, so any positive server version counts
			// as newer.
			return 0;
		}
	}

	private void showNoticeDialog(final String url, String notes) {
		new AlertDialog.Builder(mContext).setTitle("发现新版本").setMessage(notes)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						dialog.dismiss();
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
