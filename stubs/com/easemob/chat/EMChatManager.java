/*
 * Stand-in for the Easemob chat SDK's EMChatManager, a sign-in service that is not rebuilt here:
 * it hands out the access token of this run's session.
 */
package com.easemob.chat;

import java.util.UUID;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();
	private final String accessToken = UUID.randomUUID().toString();

	public static EMChatManager getInstance() {
		return instance;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
