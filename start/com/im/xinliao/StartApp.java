/*
 * Runs the whole app with no device so a person can read what it shows; it asserts nothing.
 * startServer points Constants.SERVER_URL at a new AppServer before run, so every request of the
 * app goes to loopback. Each pass of run builds the screen of the last started intent, lets
 * background threads and the main looper run, prints new toasts, then takes the next started
 * intent. A pass with no new screen or toast adds one to quiet, and 30 such passes in a row end
 * the run.
 */
package com.im.xinliao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.im.xinliao.android.Constants;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;

import appserver.AppServer;

/**
 * The start: Robolectric stands in for the device. It starts the server replacement, lets
 * Android create the app, launches the launcher activity, then runs the main looper, starting
 * each screen the app asks for and printing each screen and toast, until the app waits for a user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; url() reads the port that was actually bound.
		Constants.SERVER_URL = new AppServer(0).url();
		System.out.println("server replacement at " + Constants.SERVER_URL);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		int toasts = 0;
		// quiet is reset by any new screen or toast. For example, a toast on pass 12 means at
		// least 30 more quiet passes are needed before the run ends.
		for (int quiet = 0; quiet < 30; quiet++) {
			// An intent with no component, such as a viewer or browser request, names no class to
			// build, so it is only printed.
			if (next != null && next.getComponent() == null) {
				System.out.println("the app hands on " + next);
			} else if (next != null) {
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				// setup() runs the lifecycle up to resume, so the layout exists before it is
				// printed.
				Activity activity = Robolectric.buildActivity(screen, next).setup().get();
				System.out.println("screen " + screen.getSimpleName() + ":");
				print(activity.getWindow().getDecorView());
				quiet = 0;
			}
			// The real sleep lets request threads finish. idleFor then moves the looper clock 100
			// ms so posted and delayed tasks run.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			List<Toast> shown = shadowOf(app).getShownToasts();
			for (; toasts < shown.size(); toasts++, quiet = 0) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			next = shadowOf(app).getNextStartedActivity();
		}
		System.out.println("the app waits for a user");
	}

	private static void print(View view) {
		// Hidden views and everything under them are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is tested before TextView because it is a subclass of it; it prints hint and
		// text.
		if (view instanceof EditText) {
			System.out.println("  [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
