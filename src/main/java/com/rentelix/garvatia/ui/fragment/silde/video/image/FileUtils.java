/*
 * Names the images folder in the app cache directory, creating it lazily in getDir and emptying it
 * in deleteFile.
 */
package com.rentelix.garvatia.ui.fragment.silde.video.image;

import android.content.Context;

import java.io.File;

/**
 * 下载的图片文件保存在缓存目录 images 下
 */
public class FileUtils {

	private File dir;

	public FileUtils(Context context) {
		dir = new File(context.getCacheDir(), "images");
	}

	public File getDir() {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 删除以往下载的文件
	 */
	public void deleteFile() {
		// listFiles returns null if the folder does not exist yet.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
