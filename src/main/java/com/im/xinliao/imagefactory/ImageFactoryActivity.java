/*
 * Loads the image file named by the "path" extra and shows it. On confirm it crops the largest
 * centered square and writes it as a JPEG under PhotoUtils.IMAGE_PATH with a random name. It then
 * returns that file's path in the result's "path" extra and finishes.
 */
package com.im.xinliao.imagefactory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.im.xinliao.R;
import com.im.xinliao.android.BaseActivity;
import com.im.xinliao.util.FileUtils;
import com.im.xinliao.util.PhotoUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 图片裁剪：把图片裁成居中的正方形，保存后返回其路径
 */
public class ImageFactoryActivity extends BaseActivity {

	@ViewInject(id = R.id.imagefactory_image)
	ImageView imagefactory_image;
	@ViewInject(id = R.id.imagefactory_confirm, click = "btnConfirmClick")
	View imagefactory_confirm;

	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagefactory);
		mApplication.addActivity(this);
		mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		imagefactory_image.setImageBitmap(mBitmap);
	}

	public void btnConfirmClick(View v) {
		// For a 400x300 image, size is 300, so the crop starts at x 50 and y 0. A square image is
		// kept whole.
		int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - size) / 2,
				(mBitmap.getHeight() - size) / 2, size, size);
		// The folder must exist before FileOutputStream can create the new file inside it.
		FileUtils.createDirFile(PhotoUtils.IMAGE_PATH);
		String path = PhotoUtils.IMAGE_PATH + UUID.randomUUID().toString() + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Quality 90 on the 0-100 JPEG scale.
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// On a write error the activity stays open and no result is set.
			showShortToast("图片保存失败");
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("path", path));
		defaultFinish();
	}
}
