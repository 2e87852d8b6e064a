/*
 * App-wide settings: the server base URL, the WeChat app id, and a video folder under external
 * storage computed when the class loads.
 */
package com.im.xinliao.android;

import android.os.Environment;

public class Constants {

	/** 服务器地址 **/
	public static String SERVER_URL = "http://127.0.0.1:8080/";
	/** 微信开放平台 AppID **/
	public static final String WX_APP_ID = "wx_xinliao";
	/** 视频下载目录 **/
	public static final String VIDEOFOLDER_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/xinliao/video/";
}
