/*
 * Checks that ShowVideoActivity opens a video given by URL and the checklo extra. With checklo "1"
 * it downloads the file into Constants.VIDEOFOLDER_PATH, starts an ACTION_VIEW intent for the
 * local copy and finishes. A second start finds the copy and opens it without a download. Other
 * checklo values first look for a file of that name in the "media" provider. A failed download
 * shows a toast, leaves no file and starts nothing.
 */
package com.im.xinliao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.im.xinliao.activity.ShowVideoActivity;
import com.im.xinliao.android.Constants;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShowVideoTest extends AppTest {

	/** Creates the screen; the answers of its download wait on the main looper. */
	private ShowVideoActivity show(String name, String checklo) {
		// Only create() is run, and the first test sees the loading layout right after it, so the
		// download begins during creation.
		return Robolectric.buildActivity(ShowVideoActivity.class, new Intent()
				.putExtra("videourl", server.url() + "files/" + name).putExtra("checklo", checklo)).create().get();
	}

	@Test
	public void downloadsThenOpensTheVideoAndLaterOpensItFromTheFolder() throws Exception {
		File local = new File(Constants.VIDEOFOLDER_PATH + "intro.mp4");
		// Deleted first so this run must download; a copy left by an earlier run would open at
		// once and skip the loading layout.
		local.delete();
		ShowVideoActivity show = show("intro.mp4", "1");
		assertEquals(View.VISIBLE, show.findViewById(R.id.loading_layout).getVisibility());
		Intent viewer = nextStarted(show);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("video/mp4", viewer.getType());
		assertEquals(local.getPath(), viewer.getData().getPath());
		assertTrue(show.isFinishing());
		// Compared with what the server sends for the same URL, so a cut-off or partly written
		// copy fails.
		byte[] served = new URL(server.url() + "files/intro.mp4").openStream().readAllBytes();
		assertArrayEquals(served, Files.readAllBytes(local.toPath()));

		ShowVideoActivity again = show("intro.mp4", "1");
		assertEquals(local.getPath(), shadowOf(again).getNextStartedActivity().getData().getPath());
		assertEquals(View.GONE, again.findViewById(R.id.loading_layout).getVisibility());
	}

	@Test
	public void otherChecklosLookInTheMediaStoreFirst() {
		// The files list is static and shared between tests, so it is cleared before adding the
		// one entry.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		MediaProvider.files.clear();
		MediaProvider.files.add("/sdcard/DCIM/clip.mp4");
		assertEquals("/sdcard/DCIM/clip.mp4", shadowOf(show("clip.mp4", "0")).getNextStartedActivity().getData().getPath());
		// intro.mp4 is not in the provider's list, so a viewer is still started by the other
		// route.
		assertEquals(Intent.ACTION_VIEW, nextStarted(show("intro.mp4", "0")).getAction());
	}

	@Test
	public void failedDownloadIsToldAndLeavesNoFile() throws Exception {
		File local = new File(Constants.VIDEOFOLDER_PATH + "missing.mp4");
		ShowVideoActivity show = show("missing.mp4", "1");
		// The server has no missing.mp4 and answers with an error. The download opens the local
		// file before it reads anything, so this checks that the screen removes that empty file.
		waitForToast("视频下载失败");
		assertEquals(View.GONE, show.findViewById(R.id.loading_layout).getVisibility());
		assertFalse(local.exists());
		assertNull(shadowOf(show).getNextStartedActivity());
	}
}
