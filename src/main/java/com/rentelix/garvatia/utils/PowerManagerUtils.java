/*
 * Keeps the screen bright through one static wake lock, created from the application context on
 * the first acquire; acquire and release both check isHeld, so repeated calls do not stack.
 */
package com.rentelix.garvatia.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * 播放视频时保持屏幕常亮
 */
public class PowerManagerUtils {

	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			// ON_AFTER_RELEASE resets the screen timeout at release, so the screen does not go
			// dark at once.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "garvatia:video");
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public static void release(Context context) {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
