/*
 * Defines the image folder on external storage and a minimum-size check for bitmaps.
 */
package com.im.xinliao.util;

import android.graphics.Bitmap;
import android.os.Environment;

public class PhotoUtils {

	/** 照片目录 **/
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/xinliao/images/";

	/** 图片两边都不小于 100 像素 **/
	public static boolean bitmapIsLarge(Bitmap bitmap) {
		// A 100x99 bitmap fails, and so does null.
		return bitmap != null && bitmap.getWidth() >= 100 && bitmap.getHeight() >= 100;
	}
}
