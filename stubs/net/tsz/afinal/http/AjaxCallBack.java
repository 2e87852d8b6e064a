/*
 * Replacement for the afinal library's AjaxCallBack (the library is not served by any registry):
 * the callbacks of a FinalHttp request, each empty until a caller overrides it.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
