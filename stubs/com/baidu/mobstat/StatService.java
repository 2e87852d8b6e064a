/*
 * Stand-in for Baidu's statistics SDK (not served by any registry): page visits are not counted
 * here.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
