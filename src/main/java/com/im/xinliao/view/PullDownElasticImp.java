/*
 * A centred, padded text header for pull-to-refresh that starts hidden, showing the pull prompt.
 */
package com.im.xinliao.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下拉刷新的头部
 */
public class PullDownElasticImp extends TextView {

	public PullDownElasticImp(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(0, 20, 0, 20);
		setText("下拉刷新");
		setVisibility(GONE);
	}
}
