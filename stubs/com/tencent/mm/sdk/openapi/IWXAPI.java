/*
 * Stand-in for the WeChat SDK's IWXAPI, a sign-in service that is not rebuilt here.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean sendReq(SendAuth.Req req);
}
