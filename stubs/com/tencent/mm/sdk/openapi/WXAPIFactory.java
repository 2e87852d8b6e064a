/*
 * Stand-in for the WeChat SDK's WXAPIFactory, a sign-in service that is not rebuilt here: the
 * IWXAPI it creates sees whether WeChat (package com.tencent.mm) is installed and hands a sign-in
 * request to it; WeChat's answer reaches the app through its own entry screen.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(SendAuth.Req req) {
				Intent intent = new Intent("com.tencent.mm.sdk.SEND_AUTH");
				intent.setPackage("com.tencent.mm");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("appid", appId);
				intent.putExtra("scope", req.scope);
				intent.putExtra("state", req.state);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
