/*
 * Replacement for the Easemob SDK's CloudOperationCallback (the SDK is not served by any
 * registry): what HttpFileManager reports of a transfer.
 */
package com.easemob.cloud;

public interface CloudOperationCallback {
	void onSuccess(String result);

	void onProgress(int progress);

	void onError(String msg);
}
