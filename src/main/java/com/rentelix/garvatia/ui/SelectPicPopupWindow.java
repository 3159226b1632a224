/*
 * Picks an avatar by camera or album from a dialog. The result is saved as a JPEG in the app files
 * dir, named from the stored sn and the first field of userinfo in the "userInfo" preferences. The
 * bitmap is kept in a static field, and the file path is posted with the caller's request code.
 * The activity closes after every outcome, and only a non-null bitmap produces an event.
 */
package com.rentelix.garvatia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.rentelix.garvatia.event.EventTakePicSucess;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择头像：拍照或从相册选择，选好后通过EventBus发出EventTakePicSucess
 */
public class SelectPicPopupWindow extends Activity {

	private static final int CODE_CAMERA = 1;
	private static final int CODE_ALBUM = 2;

	/**
	 * Static, so the picked bitmap outlives this activity; only the next successful pick
	 * overwrites it.
	 */
	private static Bitmap lastPickImage;

	private int requestCode;

	/**
	 * 选择图片，结果以requestCode发出
	 */
	public static void pickImage(Activity activity, int requestCode) {
		// The request code rides along as an extra because the result is delivered by an EventBus
		// post, not by setResult.
		Intent intent = new Intent(activity, SelectPicPopupWindow.class);
		intent.putExtra("requestCode", requestCode);
		activity.startActivity(intent);
	}

	public static Bitmap getLastPickImage() {
		return lastPickImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestCode = getIntent().getIntExtra("requestCode", 0);
		new AlertDialog.Builder(this)
				.setItems(new String[] { "拍照", "从相册选择" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// The camera intent has no output URI, so only a thumbnail
									// comes back in the "data" extra.
									startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CODE_CAMERA);
								} else {
									// Reached for every choice other than the first; ACTION_PICK
									// limited to images returns a content URI in getData.
									Intent album = new Intent(Intent.ACTION_PICK);
									album.setType("image/*");
									startActivityForResult(album, CODE_ALBUM);
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling finishes without posting.
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int code, int resultCode, Intent data) {
		super.onActivityResult(code, resultCode, data);
		Bitmap bitmap = null;
		if (resultCode == RESULT_OK && data != null) {
			// One try covers both branches: an unreadable album URI is logged and leaves bitmap
			// null, so no event is sent.
			try {
				if (code == CODE_CAMERA && data.getExtras() != null) {
					bitmap = (Bitmap) data.getExtras().get("data");
				} else if (code == CODE_ALBUM && data.getData() != null) {
					InputStream is = getContentResolver().openInputStream(data.getData());
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			// 存在MainActivity与UserManagerFragment读取头像的位置：1-<sn>-<user>.jpg
			SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
			// Example: sn "S1" and userinfo "bob,123" give 1-S1-bob.jpg; with both values missing
			// the name becomes 1--.jpg, because "".split(",") still yields one element.
			File file = new File(getFilesDir(), "1-" + sp.getString("sn", "") + "-" + sp.getString("userinfo", "").split(",")[0] + ".jpg");
			// A write failure is only logged; the path is still posted below.
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			lastPickImage = bitmap;
			EventBus.getDefault().post(new EventTakePicSucess(file.getAbsolutePath(), requestCode));
		}
		// Runs on every path, so the activity never lingers after a result.
		finish();
	}
}
