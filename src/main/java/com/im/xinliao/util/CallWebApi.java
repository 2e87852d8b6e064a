/*
 * Collects query parameters in insertion order and builds a GET URL of the form SERVER_URL +
 * module/action. Each key and value is URL-encoded as UTF-8, joined with ? before the first pair
 * and & after that.
 */
package com.im.xinliao.util;

import com.im.xinliao.android.Constants;
import com.im.xinliao.service.MainApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器接口地址生成：module/action 加上 GET 参数
 */
public class CallWebApi {

	private final String mModule;
	private final String mAction;
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public CallWebApi(MainApplication application, String module, String action) {
		mModule = module;
		mAction = action;
	}

	public void putParams(String key, String value) {
		// Putting an existing key replaces its value but keeps its original position in the query.
		mParams.put(key, value);
	}

	public String buildGetCallUrl() {
		StringBuilder url = new StringBuilder(Constants.SERVER_URL).append(mModule)
				.append('/').append(mAction);
		char separator = '?';
		try {
			for (Map.Entry<String, String> param : mParams.entrySet()) {
				url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch only rethrows in an unchecked form.
			throw new IllegalStateException(e);
		}
		return url.toString();
	}
}
