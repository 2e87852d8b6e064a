package com.im.xinliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.im.xinliao.activity.LoginActivity;
import com.im.xinliao.activity.MainActivity;
import com.im.xinliao.android.Constants;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** Starts the server replacement for each test, fresh from its seed, and drives the app as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static final int PORT = freePort();
	protected AppServer server;

	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@BeforeClass
	public static void pointAtServer() {
		Constants.SERVER_URL = "http://127.0.0.1:" + PORT + "/";
	}

	@Before
	public void startServer() throws Exception {
		server = new AppServer(PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper, where the answers of background requests arrive, until the condition
	 * holds; its clock moves on with the time waited.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next screen the activity asked for, once it has asked. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types the phone and password into LoginActivity, taps login and returns the screen it asks for. */
	protected static Intent signIn(String phone, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("backlogin", false));
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		Intent main = nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	/** Signs in and opens the MainActivity that login asks for. */
	protected static MainActivity login(String phone, String password) {
		return open(MainActivity.class, signIn(phone, password));
	}
}
