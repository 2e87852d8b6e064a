/*
 * Lets the user change their nickname. btnClick trims the input and checks its length, then
 * postName sends user/updateNickname with uid and hash as a GET request. PostRegAjaxBack shows a
 * loading dialog while it waits. On a true "status" it updates the stored user record with the new
 * name, broadcasts ME_INFO_RECEIVED_ACTION and closes the screen; otherwise it shows the server's
 * "error" text.
 */
package com.im.xinliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.im.xinliao.R;
import com.im.xinliao.android.BaseActivity;
import com.im.xinliao.service.MainApplication;
import com.im.xinliao.util.CallWebApi;
import com.im.xinliao.util.StringUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * My修改昵称
 * 
 */
public class MeEditNameActivity extends BaseActivity{

	@ViewInject(id = R.id.Reg_Name_input)
	EditText Reg_Name_input;

	/**
	 * The afinal click attribute binds this view's taps to btnClick by name.
	 */
	@ViewInject(id = R.id.Reg_Name_button, click = "btnClick")
	TextView Reg_Name_button;
	
	private String mUname;
	private int mSex ;
	private int mAge ;
	private String mHash ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_editname);
		mApplication.addActivity(this);
		//页面控件初始化
		initViews();
		//绑定控件与事件
		initEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 页面控件初始化
	 */
	protected void initViews() {

	}

	/**
	 * 控件事件赋与
	 */
	protected void initEvents() {

	}

	
	/**
	 * 修改昵称数据提交
	 * 
	 * @param name
	 */
	protected void postName (String name)

	{

		FinalHttp fh = new FinalHttp();

		CallWebApi wApi = new CallWebApi(
				mApplication, "user", "updateNickname");

		wApi.putParams("nickname", String.valueOf(name));
		// Kept in a field because the asynchronous callback writes this name to the local database
		// after the server accepts it.
		mUname= name;
		wApi.putParams("uid", String.valueOf(mApplication.UserID()));
		
		wApi.putParams("hash",  String.valueOf(MainApplication.mHash));
	
		final String callUrl = wApi.buildGetCallUrl();
		 fh.get(callUrl, new PostRegAjaxBack());

	}
	public void btnbackClick(View v) {
		defaultFinish();
	}

	/**
	 * btnclick事件处理
	 * 
	 * @param v
	 */
	public void btnClick(View v) {
		String name = Reg_Name_input.getText().toString().trim();
		// The empty check runs on the input view itself. The length limits that follow use
		// StringUtils.length on the trimmed text, so a length of 3 is rejected as too short and 15
		// as too long.
		if (StringUtils.isNull(Reg_Name_input)) {
			showShortToast("请填写昵称！");
			Reg_Name_input.requestFocus();
			return;
		}
		if (StringUtils.length(name) < 4) {
			showShortToast("昵称长度太短！");
			Reg_Name_input.requestFocus();
			return;
		}
		if (StringUtils.length(name) > 14) {
			showShortToast("昵称长度太长！");
			Reg_Name_input.requestFocus();
			return;
		}

		postName(name);
		
	}
	/**
	 *
	 * 异步提交修改昵称
	 *
	 */
	private class PostRegAjaxBack extends AjaxCallBack {

		@Override
		public void onStart() {
			showLoadingDialog("修改中...");//启动动画
		}

		@Override
		public void onLoading(long count, long current) {
		}
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);

			// The keyboard is hidden and the loading dialog closed before parsing, so both happen
			// on every successful response, even one that fails to parse.
			MeEditNameActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			dismissLoadingDialog();//取消动画
			String json = t.toString();
			if (json != null) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getBoolean("status")) {

						// The local user record is changed only after the server reports success,
						// so a rejected name never reaches the database.
						DbDataOperation.updateUser(mUname, null, null, mUname);
						DbDataOperation.updateReg(1,99,99,null,mUname,null,null,99,99,99,99,99,99,99,99,null,99,null);
						Intent meInfoIntent = new Intent(
								"ME_INFO_RECEIVED_ACTION");
						// Screens listening for this action can refresh the displayed name before
						// this one finishes.
						sendBroadcast(meInfoIntent);
						defaultFinish();
					} else {
						showLongToast(jsonObject.getString("error"));
						Reg_Name_input.requestFocus();
					}
				} catch (JSONException e) {
					// Unparseable JSON leaves the screen open with a message.
					e.printStackTrace();
					showShortToast("修改昵称失败！");
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// A network failure closes the loading dialog and keeps the screen open so the name
			// can be resent.
			super.onFailure(t, errorNo, strMsg);
			showShortToast("修改昵称连接失败");
			dismissLoadingDialog();
		}
	}
}
