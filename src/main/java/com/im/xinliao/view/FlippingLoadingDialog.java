/*
 * A ProgressDialog whose message is set at construction and can be changed later with setText.
 */
package com.im.xinliao.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class FlippingLoadingDialog extends ProgressDialog {

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		setText(text);
	}

	public void setText(String text) {
		setMessage(text);
	}
}
