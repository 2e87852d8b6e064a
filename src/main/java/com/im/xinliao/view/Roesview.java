/*
 * Decodes the rose drawable once when built and draws it centred on each draw. When the bitmap is
 * larger than the view, the offsets go negative and it is clipped evenly on both sides.
 */
package com.im.xinliao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.im.xinliao.R;

/**
 * 主界面上的玫瑰花效果
 */
public class Roesview extends View {

	private final Bitmap mRose;

	public Roesview(Context context) {
		super(context);
		mRose = BitmapFactory.decodeResource(getResources(), R.drawable.rose);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mRose, (getWidth() - mRose.getWidth()) / 2f,
				(getHeight() - mRose.getHeight()) / 2f, null);
	}
}
