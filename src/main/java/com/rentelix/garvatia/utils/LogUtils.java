/*
 * Writes info logs through android.util.Log only while the public static isDebug flag is true.
 */
package com.rentelix.garvatia.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

	public static boolean isDebug = true;

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}
}
