/*
 * Stand-in for the Getui push SDK (not served by any registry): initialize assigns this device a
 * client id once, and getClientid returns it; no push arrives here.
 */
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {

	private static final PushManager instance = new PushManager();
	private String clientId;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public String getClientid(Context context) {
		return clientId;
	}
}
