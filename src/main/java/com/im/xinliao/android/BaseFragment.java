/*
 * Base class for fragments. Its onCreate caches the host activity, stores the Application in a
 * static field shared by all fragments, and opens a DbDataOperation. Subclasses must supply the
 * view setup hooks and the loading-dialog hooks.
 */
package com.im.xinliao.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.im.xinliao.service.MainApplication;
import com.im.xinliao.sqlite.DbDataOperation;

public abstract class BaseFragment extends Fragment {

	protected View mView;
	/**
	 * Because this field is static, a method on a new fragment instance can use the value stored
	 * by an earlier fragment's onCreate.
	 */
	protected static MainApplication mApplication;
	protected Activity mActivity;
	protected DbDataOperation DbDataOperation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mApplication = (MainApplication) mActivity.getApplication();
		DbDataOperation = new DbDataOperation(mActivity);
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected abstract void init();

	protected abstract void showLoadingDialog(String text);

	protected abstract void dismissLoadingDialog();

	protected void showShortToast(String text) {
		// The toast uses the application context, so it does not depend on the fragment staying
		// attached.
		Toast.makeText(mApplication, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String text) {
		Toast.makeText(mApplication, text, Toast.LENGTH_LONG).show();
	}
}
