/*
 * Drives the me tab of MainActivity against the local server. It covers profile fields and styles
 * for seeded users, pull-to-refresh and the reload methods, position upload, the daily free
 * silver, avatar capture with crop and upload, gallery size checks, menu navigation and nickname
 * editing. The profile helper prepares mounted external storage and the MediaProvider before
 * login, then waits for the nickname so later reads see loaded data. Server state in server.users
 * is changed directly to see which reloads pick it up, and stopping the server shows how failures
 * close their dialogs.
 */
package com.im.xinliao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.xinliao.activity.ChatActivity;
import com.im.xinliao.activity.GiftLogActivity;
import com.im.xinliao.activity.GoldToSilverActivity;
import com.im.xinliao.activity.MainActivity;
import com.im.xinliao.activity.MeEditNameActivity;
import com.im.xinliao.activity.MeInfoActivity;
import com.im.xinliao.activity.Me_EditInfoActivity;
import com.im.xinliao.activity.Me_PhotoActivity;
import com.im.xinliao.activity.Me_VideoActivity;
import com.im.xinliao.activity.Me_XY_Activity;
import com.im.xinliao.activity.Me_ZY_Activity;
import com.im.xinliao.activity.PayWebViewActivity;
import com.im.xinliao.activity.PhoneBanActivity;
import com.im.xinliao.activity.RenZhengActivity;
import com.im.xinliao.activity.SetingActivity;
import com.im.xinliao.activity.SetingHelloActivity;
import com.im.xinliao.activity.ShareActivity;
import com.im.xinliao.activity.ShopActivity;
import com.im.xinliao.activity.TaskActivity;
import com.im.xinliao.android.BasePhotoDialog;
import com.im.xinliao.fragment.TagMe;
import com.im.xinliao.imagefactory.ImageFactoryActivity;
import com.im.xinliao.service.MainApplication;
import com.im.xinliao.util.HttpUtil;
import com.im.xinliao.view.FlippingLoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MeTabTest extends AppTest {

	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Storage must be mounted and the media provider registered before login, because the avatar
	 * tests write pictures there and the gallery path reads them back. The wait on the nickname
	 * marks the me tab as loaded.
	 */
	private static MainActivity profile(String phone, String password, String nickname) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		MainActivity main = login(phone, password);
		waitFor(() -> nickname.equals(text(main, R.id.tv_item_nick)));
		return main;
	}

	/**
	 * Sends a single touch at x 10 and the given y straight into the view's dispatch, with a down
	 * time of 0 and no meta state.
	 */
	private static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	/**
	 * Writes a solid blue JPEG of the given size to external storage, named after that size, and
	 * returns its path. A later call with the same size overwrites the file.
	 */
	private static String picture(int width, int height) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), width + "x" + height + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	@Test
	public void profileShowsTheUserAndReloads() throws Exception {
		MainActivity main = profile("13800000001", "123456", "小明");
		assertEquals("1001", text(main, R.id.iv_item_id));
		assertEquals("310", text(main, R.id.tv_yb_num));
		assertEquals("20", text(main, R.id.tv_gold_money));
		assertEquals("15", text(main, R.id.tv_integral));
		// User 1001 is a plain member: the verified icon shows, the nickname is grey, the non-VIP
		// avatar frame is used and the free-silver row is hidden.
		assertEquals("普通会员", text(main, R.id.iv_item_group_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_renzheng_ico).getVisibility());
		assertEquals(Color.parseColor("#606060"), ((TextView) main.findViewById(R.id.tv_item_nick)).getCurrentTextColor());
		assertEquals(View.VISIBLE, main.findViewById(R.id.me_avatar_novip_box).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.me_avatar_vip_box).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_me_munone).getVisibility());
		ImageView avatar = main.findViewById(R.id.me_avatar_box);
		// The avatar loads in the background, so the test waits for a bitmap 120 pixels wide.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 120);

		// pulling the page down loads it again and closes the indicator
		server.users.get("1001").put("nickname", "小明明").put("silver", 999);
		// A press at y 10 and a move and release at y 400 make a pull of 390, well past the 150
		// the pull-down view needs, with the page still at the top.
		View page = main.findViewById(R.id.refresh_root);
		touch(page, MotionEvent.ACTION_DOWN, 10);
		touch(page, MotionEvent.ACTION_MOVE, 400);
		touch(page, MotionEvent.ACTION_UP, 400);
		// The header is the first child of the page's content view, where setPullDownElastic
		// inserts it.
		TextView header = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) page).getChildAt(0)).getChildAt(0);
		assertEquals("正在刷新...", header.getText().toString());
		// The reload shows the nickname changed on the server, and the end of the refresh hides
		// the header.
		waitFor(() -> "小明明".equals(text(main, R.id.tv_item_nick)));
		assertEquals(View.GONE, header.getVisibility());

		// Setinit reloads balances only; UpGoldOrSilver redraws them from MainApplication
		server.users.get("1001").put("nickname", "又改了").put("silver", 5);
		// Setinit picks up the new silver balance but leaves the old nickname on screen.
		TagMe.getInstance().Setinit();
		waitFor(() -> "5".equals(text(main, R.id.tv_yb_num)));
		assertEquals("小明明", text(main, R.id.tv_item_nick));
		// With a hash the server rejects, Setinit reports the expired login in a toast.
		MainApplication.mHash = "expired";
		TagMe.getInstance().Setinit();
		waitForToast("登录已失效，请重新登录");
		// UpGoldOrSilver makes no request, so the new gold value shows at once.
		MainApplication.mGold = 77;
		TagMe.getInstance().UpGoldOrSilver();
		assertEquals("77", text(main, R.id.tv_gold_money));
	}

	@Test
	public void vipAndUnsetAvatarShowTheirStyle() throws Exception {
		MainActivity main = profile("13800000003", "888888", "小红");
		// User 1003 is VIP: the nickname is pink, the VIP avatar frame and free-silver row show,
		// and the verified icon is hidden.
		assertEquals(Color.parseColor("#ffd02b61"), ((TextView) main.findViewById(R.id.tv_item_nick)).getCurrentTextColor());
		assertEquals(View.VISIBLE, main.findViewById(R.id.me_avatar_vip_box).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_me_munone).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_renzheng_ico).getVisibility());

		// User 1002 has no nickname, so the id is shown in its place; with no avatar, the error
		// picture appears and a dialog is shown.
		main = profile("13800000002", "654321", "1002");
		ImageView avatar = main.findViewById(R.id.me_avatar_box);
		waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.eroor_img1
				&& ShadowDialog.getShownDialogs().size() > 0);
	}

	@Test
	public void positionIsSentOnOpening() throws Exception {
		// The province, city and latitude set here before login are expected on the server for
		// user 1001.
		MainApplication.mProvince = "广东";
		MainApplication.mCity = "深圳";
		app.mLatitude = 22.5;
		try {
			login("13800000001", "123456");
			waitFor(() -> "广东".equals(server.users.get("1001").optString("prov")));
			assertEquals("深圳", server.users.get("1001").optString("city"));
			assertEquals("22.5", server.users.get("1001").optString("lat"));
			// The second login, as user 1606, is expected to leave that user with its own province
			// and city and a latitude of 0.
			login("13800001606", "kefu1606");
			waitFor(() -> "北京".equals(server.users.get("1606").optString("prov")));
			assertEquals("朝阳", server.users.get("1606").optString("city"));
			assertEquals("0", server.users.get("1606").optString("lat"));
		} finally {
			// Reset in finally because these static fields would otherwise carry into later tests.
			MainApplication.mProvince = "";
			MainApplication.mCity = "";
		}
	}

	@Test
	public void freeSilverOncePerDayForVip() throws Exception {
		MainActivity main = profile("13800000003", "888888", "小红");
		// The first claim adds 100, taking 1010 silver to 1110; a second claim the same day is
		// refused and leaves the balance at 1110.
		main.findViewById(R.id.ll_mine_linmoney).performClick();
		waitForToast("领取成功，获得100银币");
		assertEquals("1110", text(main, R.id.tv_yb_num));
		main.findViewById(R.id.ll_mine_linmoney).performClick();
		waitForToast("今天已经领取过了，明天再来吧");
		assertEquals(1110, MainApplication.mSilver);

		// A non-VIP user is refused with a prompt to open VIP.
		main = profile("13800000001", "123456", "小明");
		main.findViewById(R.id.ll_mine_linmoney).performClick();
		waitForToast("开通VIP才能每天领取免费银币");
	}

	@Test
	public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
		MainActivity main = profile("13800000001", "123456", "小明");
		// Tapping the avatar frame opens the photo dialog. Negative cancels, positive picks from
		// the gallery and neutral starts the camera.
		main.findViewById(R.id.me_avatar_box_frame).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BasePhotoDialog && dialog.isShowing());
		assertEquals("上传头像", shadowOf(dialog).getTitle());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals("相册添加", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idleMainLooper();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file; moving a 900 by 500 picture there serves as the
		// captured photo before the result is delivered.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new File(picture(900, 500)).renameTo(new File(output.getPath()));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

		// A good camera result starts the crop screen, which is opened for real and confirmed to
		// produce the cropped file and a success result.
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ImageFactoryActivity.class.getName(), crop.getComponent().getClassName());
		ImageFactoryActivity factory = open(ImageFactoryActivity.class, crop);
		factory.findViewById(R.id.imagefactory_confirm).performClick();
		Intent cropped = shadowOf(factory).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(factory).getResultCode());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, cropped);

		// After the upload succeeds, the avatar becomes a bitmap 500 pixels wide, the short side
		// of the 900 by 500 photo.
		waitForToast("头像上传成功,请等待审核");
		ImageView avatar = main.findViewById(R.id.me_avatar_box);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 500);
		// The bytes the server holds at the stored avatar path must match the cropped file
		// exactly.
		String stored = server.users.get("1001").getString("avatar");
		byte[] served = new java.net.URL(server.url() + stored).openStream().readAllBytes();
		assertArrayEquals(Files.readAllBytes(new File(cropped.getStringExtra("path")).toPath()), served);
		// The last loading dialog shown reports 100% at the end of the upload.
		FlippingLoadingDialog loading = null;
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			loading = shown instanceof FlippingLoadingDialog ? (FlippingLoadingDialog) shown : loading;
		}
		assertEquals("100%", shadowOf(loading).getMessage().toString());
		Bitmap square = android.graphics.BitmapFactory.decodeFile(cropped.getStringExtra("path"));
		assertEquals(square.getWidth(), square.getHeight());

		// with the server gone the upload fails, and its loading dialog still closes
		server.stop();
		// Delivering the same crop result again reuses the earlier loading dialog object. It shows
		// at once and closes after the request fails.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, cropped);
		FlippingLoadingDialog failed = loading;
		assertTrue(failed.isShowing());
		waitFor(() -> !failed.isShowing());
	}

	@Test
	public void smallPicturesFromTheGalleryAreRefused() throws Exception {
		MainActivity main = profile("13800000001", "123456", "小明");
		main.findViewById(R.id.me_avatar_box_frame).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMainLooper();
		// The positive button starts a gallery pick; for the picked uri, MediaProvider answers
		// with the path in its first row.
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
		// 150 px is too small; 1000 x 250 is read at a fifth, 200 x 50, so it is too small as well
		for (String path : new String[] { picture(150, 150), picture(1000, 250) }) {
			// Each round replaces the provider's single row and clears the toasts, so the
			// assertion sees only the toast from this result.
			MediaProvider.files.clear();
			MediaProvider.files.add(path);
			ShadowToast.reset();
			shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, picked);
			assertEquals("上传的图片太小，请重新选择上传", ShadowToast.getTextOfLatestToast());
		}
		// A 600 by 600 picture passes, and its path reaches the crop screen as the path extra.
		MediaProvider.files.set(0, picture(600, 600));
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, picked);
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaProvider.files.get(0), crop.getStringExtra("path"));
	}

	@Test
	public void menuItemsOpenTheirScreens() throws Exception {
		MainActivity main = profile("13800000001", "123456", "小明");
		// Each row pairs a clickable view id with the screen it must start and, when not null, a
		// marker that the intent must carry uid 1001.
		Object[][] items = { { R.id.ll_right_action, SetingActivity.class, null },
				{ R.id.ll_mine_money, PayWebViewActivity.class, null }, { R.id.ll_mine_vip, PayWebViewActivity.class, null },
				{ R.id.user_Rl_me_info, Me_EditInfoActivity.class, "uid" }, { R.id.user_Rl_me_photo, Me_PhotoActivity.class, "uid" },
				{ R.id.user_Rl_me_xuanyan, Me_XY_Activity.class, "uid" }, { R.id.user_Rl_me_zy, Me_ZY_Activity.class, "uid" },
				{ R.id.user_Rl_me_video, Me_VideoActivity.class, null }, { R.id.ll_go_zhaohu, SetingHelloActivity.class, null },
				{ R.id.ll_renzheng, RenZhengActivity.class, null }, { R.id.ll_go_mglog, GiftLogActivity.class, null },
				{ R.id.ll_mine_rose, ShopActivity.class, null }, { R.id.ll_mine_shaer, ShareActivity.class, null },
				{ R.id.ll_mine_taskmoney, TaskActivity.class, null }, { R.id.ll_go_phoneban, PhoneBanActivity.class, null },
				{ R.id.ll_mine_goldtosilver, GoldToSilverActivity.class, null }, { R.id.ll_mine_kefu, ChatActivity.class, null },
				{ R.id.me_ll_userinfo, MeInfoActivity.class, null } };
		for (Object[] item : items) {
			main.findViewById((Integer) item[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own start.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
			if (item[2] != null) {
				assertEquals("1001", intent.getStringExtra("uid"));
			}
		}
		main.findViewById(R.id.ll_mine_kefu).performClick();
		// The ll_mine_kefu entry opens a chat with user 1606.
		assertEquals("1606", shadowOf(main).getNextStartedActivity().getStringExtra("toChatUserUid"));
		main.findViewById(R.id.ll_mine_vip).performClick();
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(MainApplication.mPayVipurl, pay.getStringExtra("PayUrl"));
		// The pay screen loads the VIP url in its WebView, and fetching that url with
		// HttpUtil.httpsGet returns a page with the no-recharge notice.
		PayWebViewActivity page = open(PayWebViewActivity.class, pay);
		View web = ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(MainApplication.mPayVipurl, shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
		assertTrue(HttpUtil.httpsGet(MainApplication.mPayVipurl).contains("暂不支持充值"));
		main.findViewById(R.id.ll_mine_money).performClick();
		assertEquals(MainApplication.mPayGoldurl, shadowOf(main).getNextStartedActivity().getStringExtra("PayUrl"));
	}

	@Test
	public void nicknameIsCheckedSentAndSaved() throws Exception {
		// User 1002 has no nickname, so the user line opens the name editor rather than the info
		// screen.
		MainActivity main = profile("13800000002", "654321", "1002");
		main.findViewById(R.id.me_ll_userinfo).performClick();
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals(MeEditNameActivity.class.getName(), editor.getComponent().getClassName());
		MeEditNameActivity edit = open(MeEditNameActivity.class, editor);
		EditText input = edit.findViewById(R.id.Reg_Name_input);
		View save = edit.findViewById(R.id.Reg_Name_button);
		// Blank, too short and too long names are refused locally with their toasts: three Latin
		// letters are too short and eight Chinese characters too long. The server keeps a null
		// nickname throughout.
		String[][] refused = { { "  ", "请填写昵称！" }, { "abc", "昵称长度太短！" }, { "一二三四五六七八", "昵称长度太长！" } };
		for (String[] name : refused) {
			input.setText(name[0]);
			save.performClick();
			assertEquals(name[1], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(server.users.get("1002").isNull("nickname"));

		input.setText("小明");
		// A name already held by user 1001 is refused by the server, and the editor stays open.
		save.performClick();
		waitForToast("该昵称已被使用");
		assertTrue(!edit.isFinishing());

		input.setText("一二三四五六七");
		// Seven characters are accepted, so the editor finishes and the server stores the name.
		save.performClick();
		waitFor(edit::isFinishing);
		assertEquals("一二三四五六七", server.users.get("1002").getString("nickname"));
		// the me tab shows the saved name without a pull, and the user line now opens the info screen
		waitFor(() -> "一二三四五六七".equals(text(main, R.id.tv_item_nick)));
		main.findViewById(R.id.me_ll_userinfo).performClick();
		assertEquals(MeInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The local database copies the name into both the reg and user tables, and reg keeps the
		// phone number.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("xinliao.db").getPath(), null, 0);
		Cursor cursor = db.rawQuery("SELECT (SELECT rname FROM reg), (SELECT nickname FROM user), (SELECT rphone FROM reg)", null);
		cursor.moveToFirst();
		assertArrayEquals(new String[] { "一二三四五六七", "一二三四五六七", "13800000002" },
				new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2) });
		cursor.close();

		// a failed connection is told, and the loading dialog closes
		server.stop();
		// A new editor on the same intent, with the server stopped, shows the connection-failure
		// toast and closes its loading dialog.
		edit = open(MeEditNameActivity.class, editor);
		((EditText) edit.findViewById(R.id.Reg_Name_input)).setText("一二三四五");
		edit.findViewById(R.id.Reg_Name_button).performClick();
		waitForToast("修改昵称连接失败");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}
}
