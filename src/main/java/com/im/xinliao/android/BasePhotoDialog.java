/*
 * Factory for an AlertDialog that is returned without being shown, with a title, a message and
 * three buttons. text1 with listener1 goes to the negative slot, text2 to neutral, and text3 to
 * positive. The caller must call show(). A null listener just closes the dialog when its button is
 * tapped.
 */
package com.im.xinliao.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * 三个按钮的选择对话框
 */
public class BasePhotoDialog extends AlertDialog {

	protected BasePhotoDialog(Context context) {
		super(context);
	}

	public static BasePhotoDialog getDialog(Context context, String title,
			String message, String text1, OnClickListener listener1,
			String text2, OnClickListener listener2, String text3,
			OnClickListener listener3) {
		BasePhotoDialog dialog = new BasePhotoDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton(BUTTON_NEGATIVE, text1, listener1);
		dialog.setButton(BUTTON_NEUTRAL, text2, listener2);
		dialog.setButton(BUTTON_POSITIVE, text3, listener3);
		return dialog;
	}
}
