/*
 * A ScrollView that reads each touch before normal dispatch to drive a pull-down header. A press
 * at the top records its Y, downward moves show the header, and a release at least
 * REFRESH_DISTANCE lower calls the listener and stops tracking until finishRefresh hides the
 * header. setPullDownElastic must run before any touch, since the touch code updates the header it
 * inserts into the content view.
 */
package com.im.xinliao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 下拉刷新的 ScrollView：在顶部下拉超过 REFRESH_DISTANCE 后松开即刷新，直到 finishRefresh
 */
public class PullDownScrollView extends ScrollView {

	private static final int REFRESH_DISTANCE = 150;
	private RefreshListener mRefreshListener;
	private PullDownElasticImp mPullDownElastic;
	private float mDownY = -1;
	private boolean mRefreshing = false;

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setPullDownElastic(PullDownElasticImp elastic) {
		mPullDownElastic = elastic;
		((ViewGroup) getChildAt(0)).addView(elastic, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// -1 marks a press made while scrolled down, so that gesture never shows or
				// triggers the header.
				mDownY = getScrollY() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY >= 0 && ev.getY() > mDownY) {
					mPullDownElastic.setVisibility(VISIBLE);
					mPullDownElastic.setText(pulledFar(ev) ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDownY >= 0 && pulledFar(ev)) {
					mRefreshing = true;
					mPullDownElastic.setText("正在刷新...");
					mRefreshListener.onRefresh(this);
				} else {
					mPullDownElastic.setVisibility(GONE);
				}
				mDownY = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean pulledFar(MotionEvent ev) {
		// A press at y 10 released at y 160 gives 150, exactly enough.
		return mDownY >= 0 && ev.getY() - mDownY >= REFRESH_DISTANCE;
	}

	public void finishRefresh(String text) {
		mRefreshing = false;
		mPullDownElastic.setText(text);
		mPullDownElastic.setVisibility(GONE);
	}

	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}
}
