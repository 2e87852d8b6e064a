package com.im.xinliao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.im.xinliao.activity.LoginActivity;
import com.im.xinliao.activity.StartActivity;
import com.im.xinliao.service.MainApplication;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartLoginTest extends AppTest {

	@Test
	public void firstStartStoresRecommenderAndOpensLogin() {
		StartActivity start = open(StartActivity.class, new Intent());
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		waitFor(() -> app.RecommendID().equals("1001"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void phoneLoginOpensMain() {
		login("13800000001", "123456");
	}
}
