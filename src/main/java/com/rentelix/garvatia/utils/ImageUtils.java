/*
 * Downloads an image with Utils.getPhoto in an AsyncTask and sets it on the given ImageView on the
 * main thread, leaving the view unchanged when the result is null.
 */
package com.rentelix.garvatia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 图片下载后显示到ImageView
 */
public class ImageUtils {

	public static void downloadAsyncTask(Context context, final ImageView imageView, String url) {
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				return Utils.getPhoto(params[0]);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute(url);
	}
}
