/*
 * Shows a full-screen WebView, built in code rather than from a layout, that loads the URL passed
 * in the intent's "PayUrl" extra, and registers itself for MainApplication.exit.
 */
package com.im.xinliao.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.im.xinliao.android.BaseActivity;

/**
 * 充值页面
 */
public class PayWebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		mApplication.addActivity(this);
		webView.loadUrl(getIntent().getStringExtra("PayUrl"));
	}
}
