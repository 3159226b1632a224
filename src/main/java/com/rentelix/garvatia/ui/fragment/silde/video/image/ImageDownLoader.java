/*
 * Returns a URL's bitmap from a cached PNG in the images folder, or downloads it with
 * Utils.getPhoto and caches it.
 */
package com.rentelix.garvatia.ui.fragment.silde.video.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentelix.garvatia.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载图片并保存到本地，再次使用时从本地读取
 */
public class ImageDownLoader {

	private FileUtils fileUtils;

	public ImageDownLoader(Context context) {
		fileUtils = new FileUtils(context);
	}

	/**
	 * 取图片：本地有则读本地，否则下载并保存（在子线程调用）
	 */
	public Bitmap downloadImage(String url) {
		// Cache files are named by the URL's decimal hashCode, so URLs with equal hashes share one
		// file.
		File f = new File(fileUtils.getDir(), String.valueOf(url.hashCode()));
		if (f.exists()) {
			return BitmapFactory.decodeFile(f.getPath());
		}
		Bitmap bitmap = Utils.getPhoto(url);
		if (bitmap != null) {
			try {
				FileOutputStream out = new FileOutputStream(f);
				boolean saved = false;
				try {
					saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
					if (!saved) {
						f.delete();
					}
				}
			} catch (IOException e) {
				f.delete();
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
