/*
 * Replacement for the afinal library's FinalHttp (the library is not served by any registry): a
 * GET on a background thread; onStart first, then onSuccess(body) or onFailure on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@SuppressWarnings("unchecked")
	public <T> void get(final String url, final AjaxCallBack<T> callBack) {
		callBack.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					final int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						final String message = conn.getResponseMessage();
						mHandler.post(new Runnable() {
							public void run() {
								callBack.onFailure(null, code, message);
							}
						});
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					// This stub reads the whole body without ever calling onLoading, unlike
					// afinal, which reports read progress through onLoading(count, current) before
					// onSuccess.
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					in.close();
					final String body = out.toString("UTF-8");
					mHandler.post(new Runnable() {
						public void run() {
							callBack.onSuccess((T) body);
						}
					});
				} catch (final IOException e) {
					mHandler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
