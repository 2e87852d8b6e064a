/*
 * Replacement for the Easemob SDK's HttpFileManager (the SDK is not served by any registry): a
 * real download of remoteUrl with the given headers into localPath, making its folder, reporting
 * the percentage done, then onSuccess(localPath) or onError.
 */
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpFileManager {

	public HttpFileManager(Context context, String remoteUrl) {
	}

	public void downloadFile(String remoteUrl, String localPath, String appKey,
			Map<String, String> headers, CloudOperationCallback callback) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			File file = new File(localPath);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				InputStream in = conn.getInputStream();
				long total = conn.getContentLengthLong();
				long done = 0;
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						callback.onProgress((int) (done * 100 / total));
					}
				}
				in.close();
			} finally {
				out.close();
			}
			callback.onSuccess(localPath);
		} catch (Exception e) {
			callback.onError(String.valueOf(e));
		}
	}
}
