/*
 * Signs in as seeded users through the login screen and checks what MainActivity does next: its
 * five tabs and which one an Intent's Tab extra selects, the sign-in dialog, the unread badge fed
 * by a broadcast, the start-up requests to the local server, the temporary-user path, back-to-exit
 * and the rose overlay. Tabs and the message list are reached through static fields of
 * MainActivity and TagMsg, so each check reads the activity opened last. Background answers arrive
 * only while waitFor runs the main looper, so checks on server data sit behind a wait.
 */
package com.im.xinliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.im.xinliao.activity.MainActivity;
import com.im.xinliao.activity.TaskActivity;
import com.im.xinliao.android.BaseTaskDialog;
import com.im.xinliao.fragment.TagMsg;
import com.im.xinliao.service.MainApplication;
import com.im.xinliao.sqlite.DbDataOperation;
import com.im.xinliao.view.Roesview;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	/**
	 * The Robolectric application is the app's MainApplication, whose fields the tests read and
	 * reset.
	 */
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

	/**
	 * The badge sits in the fourth tab view, index 3, which is the message tab in the label order
	 * checked below.
	 */
	private static TextView badge() {
		return MainActivity.mainHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tab_btn_msgnum);
	}

	/**
	 * Scans every dialog shown so far and keeps the last one of the given type, or null if none
	 * was shown; later entries overwrite earlier ones.
	 */
	private static <T extends Dialog> T lastShown(Class<T> type) {
		T last = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			last = type.isInstance(dialog) ? type.cast(dialog) : last;
		}
		return last;
	}

	/**
	 * Same scan, keeping the last AlertDialog with the update title, so a fresh update dialog
	 * would be a different object.
	 */
	private static AlertDialog updateDialog() {
		AlertDialog last = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			boolean update = dialog instanceof AlertDialog && "发现新版本".equals(shadowOf((AlertDialog) dialog).getTitle());
			last = update ? (AlertDialog) dialog : last;
		}
		return last;
	}

	/**
	 * Opens a new MainActivity with the Tab extra and reads the tab that the shared static host
	 * now shows.
	 */
	private static String tabOpenedBy(int tab) {
		open(MainActivity.class, new Intent().putExtra("Tab", tab));
		return MainActivity.mainHost.getCurrentTabTag();
	}

	@Test
	public void tabsShowTheirScreens() {
		MainActivity main = login("13800000001", "123456");
		TabWidget tabs = MainActivity.mainHost.getTabWidget();
		String[] labels = { "排行", "视频", "大厅", "消息", "我的" };
		for (int i = 0; i < labels.length; i++) {
			View tab = tabs.getChildTabViewAt(i);
			assertEquals(labels[i], ((TextView) tab.findViewById(R.id.tab_btn_text)).getText().toString());
			assertNotNull(tab.findViewById(R.id.tab_btn_image).getBackground());
		}
		// With no Tab extra, the hall tab is selected first.
		assertEquals("tab_hall", MainActivity.mainHost.getCurrentTabTag());
		// The two messages for user 1001 are stored in the background, so the list is checked only
		// after they land in the database.
		waitFor(() -> new DbDataOperation(app).getMsgList("1001").size() == 2);

		MainActivity.mainHost.setCurrentTabByTag("tab_msg");
		assertTrue(main.findViewById(R.id.frag_msg).isShown());
		ListView list = TagMsg.msg_list;
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("小红（2）：你好，在吗？", list.getAdapter().getItem(0));

		// Extras 1, 2, 4 and 5 select ranking, video, message and me, while 9 falls back to
		// ranking.
		assertEquals("tab_me", tabOpenedBy(5));
		assertTrue(MainActivity.mainHost.getCurrentView().findViewById(R.id.tv_item_nick).isShown());
		assertEquals("tab_msg", tabOpenedBy(4));
		assertEquals("tab_video", tabOpenedBy(2));
		assertEquals("tab_ranking", tabOpenedBy(1));
		assertEquals("tab_ranking", tabOpenedBy(9));
		// setupFragmentMsg on the static instance switches to the message tab, and the list still
		// holds both rows.
		MainActivity.ct.setupFragmentMsg();
		assertEquals("tab_msg", MainActivity.mainHost.getCurrentTabTag());
		assertEquals(2, TagMsg.msg_list.getAdapter().getCount());
	}

	@Test
	public void signInDialogShowsTheRunAndOpensTasks() {
		MainActivity main = login("13800000001", "123456");
		BaseTaskDialog dialog = lastShown(BaseTaskDialog.class);
		assertTrue(dialog.isShowing());
		String message = shadowOf(dialog).getMessage().toString();
		// The message lists the run of daily rewards and marks today as day 1.
		assertTrue(message, message.contains("第5天 50银币") && message.contains("今天是第1天，获得10银币"));
		// The negative button only closes the dialog; no screen is started.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleMainLooper();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// A second login shows the dialog again, and this time its positive button starts
		// TaskActivity.
		main = login("13800000001", "123456");
		lastShown(BaseTaskDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMainLooper();
		assertEquals(TaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		BaseTaskDialog last = lastShown(BaseTaskDialog.class);
		// Opening MainActivity with a bare intent adds no sign-in dialog, so the last one shown is
		// unchanged.
		open(MainActivity.class, new Intent());
		assertEquals(last, lastShown(BaseTaskDialog.class));
	}

	@Test
	public void unreadBadgeFollowsTheCount() {
		login("13800000001", "123456");
		// The count of 3 arrives from the server after login; the second open checks that a new
		// activity shows it and makes it visible.
		waitFor(() -> "3".equals(badge().getText().toString()));
		open(MainActivity.class, new Intent());
		waitFor(() -> "3".equals(badge().getText().toString()) && badge().isShown());

		// The broadcast sets the count directly: 150 is shown capped at 99, and 0 hides the badge.
		app.sendBroadcast(new Intent("MAINAGE_RECEIVED_ACTION").putExtra("msgNum", 150));
		waitFor(() -> "99".equals(badge().getText().toString()));
		app.sendBroadcast(new Intent("MAINAGE_RECEIVED_ACTION").putExtra("msgNum", 0));
		waitFor(() -> badge().getVisibility() == View.GONE);
	}

	@Test
	public void startUpCallsReachTheServer() {
		// Clearing the cid lets the test see it set again from the push client id and then stored
		// on the server for user 1001.
		MainApplication.mCid = "";
		login("13800000001", "123456");
		// Start-up loads two gifts and, because the installed version is older than the server's,
		// shows the update dialog.
		waitFor(() -> app.mGiftList.length() == 2 && updateDialog() != null);
		assertEquals(PushManager.getInstance().getClientid(app), MainApplication.mCid);
		waitFor(() -> MainApplication.mCid.equals(server.users.get("1001").optString("cid")));
		assertEquals(2, new DbDataOperation(app).getMsgList("1001").size());
		AlertDialog update = updateDialog();
		// Accepting opens the server's apk address in a view intent started through the
		// application.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMainLooper();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.url() + "files/xinliao-2.apk", download.getDataString());

		// an app as new as the server's version is not asked to update
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		// Emptying the gift list gives a signal that the second start-up has run, after which no
		// new update dialog may appear.
		app.mGiftList = new org.json.JSONArray();
		open(MainActivity.class, new Intent());
		waitFor(() -> app.mGiftList.length() == 2);
		assertEquals(update, updateDialog());
	}

	@Test
	public void temporaryUserSkipsTheUserCalls() {
		signIn("13800000001", "123456");
		MainApplication.mCid = "";
		// With a temporary uid, start-up sends no cid, stores no messages and shows no update
		// dialog, yet it still loads the gifts and builds all five tabs.
		MainApplication.mTempUid = "1001";
		try {
			MainActivity main = open(MainActivity.class, new Intent());
			waitFor(() -> app.mGiftList.length() == 2);
			assertEquals("", MainApplication.mCid);
			assertFalse(server.users.get("1001").has("cid"));
			assertEquals(0, new DbDataOperation(app).getMsgList("1001").size());
			assertNull(updateDialog());
			assertEquals(5, ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
		} finally {
			// Reset in finally because the field is static and would carry into later tests.
			MainApplication.mTempUid = "";
		}
	}

	@Test
	public void withoutASavedLoginOnlyTheBareLayoutShows() {
		MainActivity main = open(MainActivity.class, new Intent());
		// With no sign-in first, the layout has no tab widget.
		assertNull(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget());
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = login("13800000001", "123456");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and shows a prompt toast; the second one finishes the
		// activity.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void roseOverlayLiesOverTheMainLayout() {
		MainActivity main = login("13800000001", "123456");
		// roesshow adds the rose view as the topmost child of the main layout.
		main.roesshow();
		RelativeLayout layout = main.findViewById(R.id.main_layout);
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof Roesview);
	}
}
