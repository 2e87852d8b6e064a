/*
 * Small file helpers: external storage state, existence checks, folder creation and new-file
 * creation.
 */
package com.im.xinliao.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	public static void createDirFile(String path) {
		new File(path).mkdirs();
	}

	/** 新建文件，失败时返回 null **/
	public static File createNewFile(String path) {
		File file = new File(path);
		try {
			// The file is returned even when it already existed, because createNewFile only
			// returns false in that case. Null comes back only on an IOException.
			file.createNewFile();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
