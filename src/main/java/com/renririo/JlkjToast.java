/*
 * Shows toasts from any thread. On the main thread it shows the toast at once; elsewhere it posts
 * it to a handler bound to the main looper.
 */
package com.renririo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示：可以在任意线程调用，统一在主线程显示。
 */
public class JlkjToast {

	/**
	 * Bound to the main looper, so posted toasts always show on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(final Context context, final String msg, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Any duration other than LENGTH_LONG becomes LENGTH_SHORT; for example, 5000 shows a
			// short toast.
			Toast.makeText(context, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
