/*
 * Base class for activities. Its onCreate stores the Application in a static field, opens a
 * DbDataOperation for this activity and prepares a loading dialog. Helper methods show toasts,
 * show or hide that dialog and start activities with optional extras. Subclasses must call
 * super.onCreate before they use any of these fields.
 */
package com.im.xinliao.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.im.xinliao.service.MainApplication;
import com.im.xinliao.sqlite.DbDataOperation;
import com.im.xinliao.view.FlippingLoadingDialog;

import net.tsz.afinal.FinalActivity;

public class BaseActivity extends FinalActivity {

	/**
	 * This field is static, so each activity's onCreate overwrites it with the same Application.
	 * Classes that are not activities also read it.
	 */
	public static MainApplication mApplication;
	protected DbDataOperation DbDataOperation;
	protected FlippingLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (MainApplication) getApplication();
		DbDataOperation = new DbDataOperation(this);
		mLoadingDialog = new FlippingLoadingDialog(this, "请求提交中");
	}

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	protected void showLoadingDialog(String text) {
		// A null text keeps whatever message the dialog last had, starting with the one set in
		// onCreate.
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	protected void defaultFinish() {
		// This calls super.finish directly, so any finish override in a subclass of BaseActivity
		// is bypassed.
		super.finish();
	}
}
