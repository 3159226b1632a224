/*
 * Runs Utils.getPhoto on a new thread per call and posts the callback to the main looper, passing
 * the bitmap unchecked, so a null result reaches the callback as null.
 */
package com.rentelix.garvatia.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * 在子线程下载图片，在主线程回调
 */
public class AsynImageLoader {

	public interface ImageCallback {
		void loadImage(String path, Bitmap bitmap);
	}

	private Handler handler = new Handler(Looper.getMainLooper());

	public void loadImageAsyn(final String path, final ImageCallback callback) {
		new Thread() {
			public void run() {
				final Bitmap bitmap = Utils.getPhoto(path);
				handler.post(new Runnable() {
					public void run() {
						callback.loadImage(path, bitmap);
					}
				});
			}
		}.start();
	}
}
