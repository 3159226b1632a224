/*
 * Fills a grid with one ImageView per URL. getView starts a BitmapWorkerTask that fetches through
 * ImageDownLoader off the main thread, and on completion the task finds its cell again by the URL
 * tag. Started tasks are kept in a set so cancelAllTasks can stop them all at once.
 */
package com.rentelix.garvatia.ui.fragment.silde.video.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

/**
 * 照片墙：缩略图在后台下载，下载完成后显示到对应的格子
 */
public class PhotoWallAdapter extends ArrayAdapter<String> {

	private GridView photoWall;
	private ImageDownLoader downLoader;
	private Set<BitmapWorkerTask> taskCollection = new HashSet<BitmapWorkerTask>();

	public PhotoWallAdapter(Context context, int textViewResourceId, String[] objects, GridView photoWall) {
		super(context, textViewResourceId, objects);
		this.photoWall = photoWall;
		downLoader = new ImageDownLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = getItem(position);
		ImageView photo;
		if (convertView == null) {
			photo = new ImageView(getContext());
			photo.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
			photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			photo = (ImageView) convertView;
		}
		// Tagging the cell with its URL lets onPostExecute skip a recycled cell that now shows
		// another URL, and clearing the drawable removes the old picture in the meantime.
		photo.setTag(url);
		photo.setImageDrawable(null);
		BitmapWorkerTask task = new BitmapWorkerTask();
		taskCollection.add(task);
		task.execute(url);
		return photo;
	}

	/**
	 * 取消所有正在下载或等待下载的任务
	 */
	public void cancelAllTasks() {
		for (BitmapWorkerTask task : taskCollection) {
			// cancel(false) lets a running download finish but stops onPostExecute, so cancelled
			// tasks are never removed there; clear drops them instead.
			task.cancel(false);
		}
		taskCollection.clear();
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private String imageUrl;

		@Override
		protected Bitmap doInBackground(String... params) {
			imageUrl = params[0];
			return downLoader.downloadImage(imageUrl);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// findViewWithTag matches the tag by equals, returning null once the cell has been
			// recycled to a different URL.
			ImageView imageView = (ImageView) photoWall.findViewWithTag(imageUrl);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			taskCollection.remove(this);
		}
	}
}
