/*
 * Reads a URL's whole response into memory and decodes it as UTF-8 text.
 */
package com.im.xinliao.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HttpUtil {

	/** GET 请求，返回内容；失败时返回 "" **/
	public static String httpsGet(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Decoding once at the end keeps multibyte characters intact when they straddle buffer
			// boundaries.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
