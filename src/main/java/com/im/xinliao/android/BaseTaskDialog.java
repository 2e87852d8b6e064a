/*
 * Builds, without showing it, a dialog with a fixed title that lists five daily silver rewards
 * plus today's day number and reward. Its positive and negative buttons are wired to the confirm
 * and cancel listeners.
 */
package com.im.xinliao.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * 签到奖励对话框
 */
public class BaseTaskDialog extends AlertDialog {

	protected BaseTaskDialog(Context context) {
		super(context);
	}

	public static BaseTaskDialog getDialog(Context context, String daysilver,
			String t1, String t2, String t3, String t4, String t5,
			String sign_day, OnClickListener confirm, OnClickListener cancel) {
		BaseTaskDialog dialog = new BaseTaskDialog(context);
		dialog.setTitle("每日签到");
		// With sign_day "3" and daysilver "30", the last line reads 今天是第3天，获得30银币. Each of t1 to
		// t5 fills its own day line.
		dialog.setMessage("第1天 " + t1 + "银币\n第2天 " + t2 + "银币\n第3天 " + t3
				+ "银币\n第4天 " + t4 + "银币\n第5天 " + t5 + "银币\n今天是第" + sign_day
				+ "天，获得" + daysilver + "银币");
		dialog.setButton(BUTTON_POSITIVE, "去做任务", confirm);
		dialog.setButton(BUTTON_NEGATIVE, "知道了", cancel);
		return dialog;
	}
}
