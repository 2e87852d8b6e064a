/*
 * Checks the start and login screens against the test server and the app's saved login row
 * (DbDataOperation.getReg). StartActivity either waits for the recommender and opens login after a
 * delay, or logs in by itself from a saved row. LoginActivity is driven through phone login, its
 * error toasts, the clear buttons, WeChat sign-in and its links. WeChat's answer is simulated by
 * setting LoginActivity's static isWXLogin and WX_CODE and then resuming the screen. Saved rows
 * and MainApplication's static balance carry over between logins within a test.
 */
package com.im.xinliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.im.xinliao.activity.FindPwdActivity;
import com.im.xinliao.activity.LoginActivity;
import com.im.xinliao.activity.MainActivity;
import com.im.xinliao.activity.RegisterPhoneActivity;
import com.im.xinliao.activity.StartActivity;
import com.im.xinliao.activity.XieYiWebViewActivity;
import com.im.xinliao.bean.Reg;
import com.im.xinliao.service.MainApplication;
import com.im.xinliao.sqlite.DbDataOperation;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StartLoginTest extends AppTest {

	/**
	 * The cast only holds because Robolectric builds the application class named in the app's
	 * manifest.
	 */
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

	private static void assertOpens(Class<?> screen, Intent intent) {
		// Only the class name is compared, so extras and flags don't matter. A null intent,
		// meaning no screen was started, fails with an exception.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	private ArrayList<Reg> saved() {
		// Gives null rather than an empty list when nothing is saved, as the failed-login test
		// asserts.
		return new DbDataOperation(app).getReg();
	}

	private LoginActivity loginScreen(String phone, String password) {
		// With backlogin false the screen fills the fields but does not log in by itself; the
		// saved-login test shows this.
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("backlogin", false));
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		return login;
	}

	@Test
	public void firstStartStoresRecommenderAndOpensLogin() {
		StartActivity start = open(StartActivity.class, new Intent());
		waitFor(() -> app.RecommendID().equals("1001"));
		assertNull(shadowOf(start).getNextStartedActivity());
		// The null check just above shows the switch to login is delayed. Advancing the main
		// looper clock 2 seconds runs it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertOpens(LoginActivity.class, shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void phoneLoginSavesTheLoginAndOpensMainWithTheSignIn() {
		LoginActivity login = loginScreen("13800000001", "123456");
		login.findViewById(R.id.login_btn_login).performClick();
		Intent main = nextStarted(login);
		assertOpens(MainActivity.class, main);
		// Tab 3 and the sign-in extras are copied from the login reply. 310 is the silver balance
		// after that login's sign-in reward.
		assertEquals(3, main.getIntExtra("Tab", 0));
		assertEquals("1", main.getStringExtra("sign_day"));
		assertEquals("10", main.getStringExtra("daysilver"));
		assertEquals("50", main.getStringExtra("t5"));
		assertEquals(310, MainApplication.mSilver);
		Reg reg = saved().get(0);
		assertEquals("1001", reg.getRuid());
		assertEquals("13800000001", reg.getRPhone());
		// 1 marks a phone login; the WeChat test expects 2.
		assertEquals(1, reg.getRlogintype());

		// a second login updates the saved row instead of adding one
		login = loginScreen("13800000003", "888888");
		login.findViewById(R.id.login_btn_login).performClick();
		nextStarted(login);
		// Still one row, now holding the second phone, so a new login replaces the saved one.
		assertEquals(1, saved().size());
		assertEquals("13800000003", saved().get(0).getRPhone());
		assertEquals(2, app.Sex());
	}

	@Test
	public void phoneLoginErrorsStayOnTheScreen() {
		LoginActivity login = loginScreen("13800000001", "");
		login.findViewById(R.id.login_btn_login).performClick();
		// The empty password is rejected before any request, so the toast is already there without
		// waiting.
		assertEquals("手机号和密码不能为空！", ShadowToast.getTextOfLatestToast());

		login = loginScreen("13800000001", "wrong");
		login.findViewById(R.id.login_btn_login).performClick();
		// This toast comes from the server's answer on another thread, hence the wait.
		waitForToast("手机号或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(saved());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the click is refused at once with its own toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("未检测到可用网络，请检查网络设置！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteIconsShowWithTextAndClearTheField() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		EditText phone = login.findViewById(R.id.login_phone);
		View delete = login.findViewById(R.id.login_delete_btn);
		// The clear button follows the field: hidden while it is empty, shown once it has text,
		// and hidden again after a click empties it.
		assertEquals(View.GONE, delete.getVisibility());
		phone.setText("138");
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals("", phone.getText().toString());
		assertEquals(View.GONE, delete.getVisibility());

		EditText password = login.findViewById(R.id.login_password);
		View deletePassword = login.findViewById(R.id.login_delete_psw);
		password.setText("secret");
		assertEquals(View.VISIBLE, deletePassword.getVisibility());
		deletePassword.performClick();
		assertEquals("", password.getText().toString());
		assertEquals(View.GONE, deletePassword.getVisibility());
	}

	@Test
	public void savedPhoneLoginLogsInByItself() throws Exception {
		// After a saved phone login, StartActivity goes straight to MainActivity.
		login("13800000001", "123456");
		assertOpens(MainActivity.class, nextStarted(open(StartActivity.class, new Intent())));

		LoginActivity filled = open(LoginActivity.class, new Intent().putExtra("backlogin", false));
		assertEquals("13800000001", ((EditText) filled.findViewById(R.id.login_phone)).getText().toString());
		assertEquals("123456", ((EditText) filled.findViewById(R.id.login_password)).getText().toString());
		// The sleep and idle give any automatic login time to happen; with backlogin false none
		// may.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(filled).getNextStartedActivity());
		// Without the extra, the login screen signs in with the saved fields.
		assertOpens(MainActivity.class, nextStarted(open(LoginActivity.class, new Intent())));

		// Changing the password on the server makes the saved login fail, so start falls back to
		// the login screen.
		server.users.get("1001").put("password", "changed");
		assertOpens(LoginActivity.class, nextStarted(open(StartActivity.class, new Intent())));

		// a saved phone login without the phone goes to the login screen too
		new DbDataOperation(app).updateReg(1, 99, 99, null, null, null, null, 99, 99, 99, 99, 99, 99, 99, 99, "", 99, null);
		assertOpens(LoginActivity.class, nextStarted(open(StartActivity.class, new Intent())));
		assertEquals("请检查用户名和密码！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatLogin() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_tv_wechat).performClick();
		// No com.tencent.mm package is installed, so the WeChat check fails and the screen
		// suggests phone registration.
		assertEquals("您还未安装微信客户端,请用手机号注册", ShadowToast.getTextOfLatestToast());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// With this package present, the WeChat API's getPackageInfo lookup succeeds and the
		// sign-in request is sent as an intent.
		shadowOf(app.getPackageManager()).installPackage(weChat);
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		controller.get().findViewById(R.id.login_tv_wechat).performClick();
		// The request is read from the application's started list rather than the activity's.
		Intent request = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", request.getPackage());
		assertEquals("snsapi_userinfo", request.getStringExtra("scope"));

		LoginActivity.isWXLogin = true;
		LoginActivity.WX_CODE = "";
		// The screen reads the WeChat flags on resume; an empty code ends in the failure toast.
		controller.pause().resume();
		assertEquals("微信登录失败，请选择其他方式登录", ShadowToast.getTextOfLatestToast());

		LoginActivity.isWXLogin = true;
		// The server makes a new user for an openid it has not seen, and the app saves it as a
		// WeChat login.
		LoginActivity.WX_CODE = "openid-of-a-new-user";
		controller.pause().resume();
		assertOpens(MainActivity.class, nextStarted(controller.get()));
		Reg reg = saved().get(0);
		assertEquals(2, reg.getRlogintype());
		assertEquals("openid-of-a-new-user", reg.getRopenid());

		// The saved WeChat login lets StartActivity sign in alone as the same user id.
		assertOpens(MainActivity.class, nextStarted(open(StartActivity.class, new Intent())));
		assertEquals(reg.getRuid(), app.UserID());
	}

	@Test
	public void linksOpenTheirScreens() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		// Each view id is paired with the screen its click must open. getNextStartedActivity takes
		// each intent off the list, so every check sees only its own click.
		Object[][] links = { { R.id.login_service_agreement, XieYiWebViewActivity.class },
				{ R.id.ll_register, RegisterPhoneActivity.class }, { R.id.tv_register, RegisterPhoneActivity.class },
				{ R.id.tv_findpwd, FindPwdActivity.class } };
		for (Object[] link : links) {
			login.findViewById((Integer) link[0]).performClick();
			assertOpens((Class<?>) link[1], shadowOf(login).getNextStartedActivity());
		}
		// The Weibo and QQ handlers are called directly with a null view. Both lead to phone
		// registration.
		login.btnWeiboClick(null);
		assertOpens(RegisterPhoneActivity.class, shadowOf(login).getNextStartedActivity());
		login.btnQQClick(null);
		assertOpens(RegisterPhoneActivity.class, shadowOf(login).getNextStartedActivity());
		assertTrue(login.findViewById(R.id.login_btn_login).isShown());
	}
}
