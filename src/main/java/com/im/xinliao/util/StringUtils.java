/*
 * String helpers for emptiness, display-width length and text built from hashCode.
 */
package com.im.xinliao.util;

import android.widget.EditText;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 输入框去掉首尾空格后是否为空 **/
	public static boolean isNull(EditText editText) {
		return editText.getText().toString().trim().length() == 0;
	}

	/** 字符长度：中文等非 ASCII 字符算 2，其余算 1 **/
	public static int length(String str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			// Example: "ab" plus one Chinese character gives 1+1+2 = 4.
			length += str.charAt(i) < 128 ? 1 : 2;
		}
		return length;
	}

	/** 登录 hash：字符串 hashCode 的十进制文本 **/
	public static String HashCodeNum(String str) {
		// "a" gives "97". The text can start with a minus sign, because hashCode may be negative.
		return String.valueOf(str.hashCode());
	}
}
