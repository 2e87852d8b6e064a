/*
 * Resolves a chat video to a local file and opens it in an external player through an ACTION_VIEW
 * intent typed video/mp4, downloading it first when no local copy is found. onCreate takes the
 * file name from the last segment of the "videourl" extra. When "checklo" is "1" it checks the
 * app's video folder; otherwise it scans the device media store. An empty lookup result starts
 * downloadVideo, which writes into the app's video folder on a background thread and passes
 * progress, success and failure back to the UI thread. On success the player is launched and this
 * screen finishes.
 */
package com.im.xinliao.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.im.xinliao.R;
import com.im.xinliao.android.BaseActivity;
import com.im.xinliao.android.Constants;
import com.im.xinliao.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowVideoActivity extends BaseActivity implements
		View.OnTouchListener {

	private String videoFileUrl;
	private String videochecklo;
	private int vid;
	private String to_id;
	private RelativeLayout loadingLayout;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showvideo);
		mApplication.addActivity(this);

		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		videoFileUrl = getIntent().getStringExtra("videourl");
		videochecklo = getIntent().getStringExtra("checklo");
		// An empty URL skips both lookup and download, so the screen stays open with nothing
		// loading.
		if (!videoFileUrl.equals("")) {
			// Example: ".../chatfiles/abc123" yields "abc123"; downloadVideo derives its target
			// name the same way, so later lookups find the downloaded file.
			String videoFileName = videoFileUrl.substring(videoFileUrl
					.lastIndexOf("/") + 1);
			String newurl;
			if (videochecklo.equals("1")) {
				newurl = getNewVideoFile(videoFileName);
			} else {
				newurl = getVideoFile(videoFileName);
			}

			// Both lookup helpers return "" to mean not found.
			if (newurl.equals("")) {
				Map<String, String> maps = new HashMap<String, String>();
				// The download request carries the chat session's access token as a bearer
				// credential and asks for raw bytes.
				maps.put("Authorization",
						"Bearer " + EMChatManager.getInstance().getAccessToken());
				maps.put("Accept", "application/octet-stream");

				downloadVideo(videoFileUrl, maps);
			} else {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.fromFile(new File(newurl)),
						"video/mp4");
				startActivity(intent);
				// Finishing means leaving the player does not return to this empty screen.
				finish();
			}
		}
	}

	private void downloadVideo(final String remoteUrl, final Map<String, String> header) {

		final String mVideoFilePath = Constants.VIDEOFOLDER_PATH
				+ remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
		System.err.println("download view file ...");

		loadingLayout.setVisibility(View.VISIBLE);
		// The manager is created here but used only inside the background thread below.
		final HttpFileManager httpFileMgr = new HttpFileManager(this, remoteUrl);

		final CloudOperationCallback callback = new CloudOperationCallback() {

			@Override
			public void onSuccess(String result) {
				// Download callbacks arrive off the UI thread, so all view changes and the
				// activity start are posted back to it.
				runOnUiThread(new Runnable() {
					public void run() {
						loadingLayout.setVisibility(View.GONE);
						progressBar.setProgress(0);
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setDataAndType(Uri.fromFile(new File(
								mVideoFilePath)), "video/mp4");
						startActivity(intent);
						finish();
					}
				});
			}

			@Override
			public void onProgress(final int progress) {
				Log.d("ease", "video progress:" + progress);
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
					}
				});

			}

			@Override
			public void onError(String msg) {
				// A partial file is removed because getNewVideoFile only checks existence and
				// would otherwise later treat it as a complete copy.
				File file = new File(mVideoFilePath);
				if (file.exists()) {
					file.delete();
				}

				runOnUiThread(new Runnable() {
					public void run() {
						loadingLayout.setVisibility(View.GONE);
						showShortToast("视频下载失败");
					}
				});

			}
		};

		// The blocking download runs on its own thread so onCreate returns at once; its results
		// arrive only through the callback above.
		new Thread(new Runnable() {
			public void run() {
				httpFileMgr.downloadFile(remoteUrl, mVideoFilePath,
						EMChatConfig.getInstance().APPKEY, header, callback);
			}
		}).start();

	}

	public void onBackPressed() {
		finish();
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Queries every external video row and returns the DATA path of a match. If several paths
	 * contain the name, the last one in cursor order wins because each match overwrites NewURl.
	 */
	private String getVideoFile(String FileName) {
		// 在系统媒体库中查找视频
		ContentResolver mContentResolver = getContentResolver();
		Cursor cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null);
		String NewURl = "";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String url = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				// 找到读取的视频与我们想要的相同的
				if (url.indexOf(FileName) != (-1)) {
					NewURl = url;
				}
			}
		}
		// 最后关闭游标
		if (cursor != null) {
			cursor.close();
		}

		return NewURl;
	}

	private String getNewVideoFile(String FileName) {
		// Only existence is checked; the result is the folder path plus name, or "" if the file is
		// absent.
		String TempFileName = Constants.VIDEOFOLDER_PATH + FileName;
		String NewURl = "";
		if (FileUtils.fileIsExists(TempFileName)) {
			NewURl = TempFileName;
		}
		return NewURl;
	}
}
