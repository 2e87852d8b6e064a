/*
 * Stand-in for the Easemob chat SDK's EMChatConfig, a sign-in service that is not rebuilt here:
 * it holds the app key the app was registered with.
 */
package com.easemob.chat;

public class EMChatConfig {

	private static final EMChatConfig instance = new EMChatConfig();
	public String APPKEY = "xinliao#app";

	public static EMChatConfig getInstance() {
		return instance;
	}
}
