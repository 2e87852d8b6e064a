/*
 * Stand-in for the WeChat SDK's SendAuth, a sign-in service that is not rebuilt here: the sign-in
 * request that IWXAPI.sendReq hands to WeChat.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {

	public static class Req {
		public String scope;
		public String state;
	}
}
