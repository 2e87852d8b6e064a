/*
 * Stand-in for the iAppPay billing SDK, a billing service that is not rebuilt here: it takes the
 * app's registration and nothing is ever paid through it.
 */
package com.iapppay.sdk.main;

import android.app.Activity;

public class IAppPay {

	public static void init(Activity activity, int screenType, String appId) {
	}
}
