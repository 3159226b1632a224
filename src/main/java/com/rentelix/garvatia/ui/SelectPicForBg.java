/*
 * Lets the user set a device background from a dialog offering camera, album, or reset. A camera
 * thumbnail or a decoded album image is saved as a PNG named after sn in the app files dir. The
 * path and the bitmap then go into static fields, and done() posts the path with the caller's
 * request code before closing. Reset clears both statics and posts an empty path. Cancelling the
 * dialog, a cancelled pick, or an image that cannot be decoded closes the activity without
 * posting.
 */
package com.rentelix.garvatia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.rentelix.garvatia.event.EventTakePicSucess;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择设备背景图片：拍照、从相册选择或恢复默认背景，选好后通过EventBus发出EventTakePicSucess
 */
public class SelectPicForBg extends Activity {

	/**
	 * Request codes for the two pickers; onActivityResult checks them to know which result shape
	 * to read.
	 */
	private static final int CODE_CAMERA = 1;
	private static final int CODE_ALBUM = 2;

	/** 最后选择的背景图片路径，""表示恢复默认背景 */
	public static String LastPicture = "";
	/**
	 * Static, so callers can read the picked bitmap after this activity has finished; it stays set
	 * until the next successful pick or a reset.
	 */
	private static Bitmap lastPickImage;

	/**
	 * Read from the launch intent in onCreate, defaulting to 0 when the extra is absent.
	 */
	private int requestCode;
	private String sn;

	/**
	 * 为设备sn选择背景，结果以requestCode发出
	 */
	public static void pickImage(Activity activity, int requestCode, String sn) {
		// The request code and sn travel as extras because the activity starts fresh; onCreate
		// reads them back.
		Intent intent = new Intent(activity, SelectPicForBg.class);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("sn", sn);
		activity.startActivity(intent);
	}

	public static Bitmap getLastPickImage() {
		return lastPickImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestCode = getIntent().getIntExtra("requestCode", 0);
		sn = getIntent().getStringExtra("sn");
		new AlertDialog.Builder(this)
				.setItems(new String[] { "拍照", "从相册选择", "恢复默认背景" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// The camera intent has no output URI, so the result comes
									// back as a small bitmap in the "data" extra.
									startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CODE_CAMERA);
								} else if (which == 1) {
									Intent album = new Intent(Intent.ACTION_PICK);
									album.setType("image/*");
									startActivityForResult(album, CODE_ALBUM);
								} else {
									// Reset starts no picker, so onActivityResult never runs for
									// this choice; both statics are cleared before posting.
									LastPicture = "";
									lastPickImage = null;
									done();
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Back or a tap outside dismisses the dialog without posting any event.
						finish();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int code, int resultCode, Intent data) {
		super.onActivityResult(code, resultCode, data);
		Bitmap bitmap = null;
		// A non-OK result or a missing intent leaves bitmap null, which ends the activity below
		// without posting.
		if (resultCode == RESULT_OK && data != null) {
			if (code == CODE_CAMERA && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (code == CODE_ALBUM && data.getData() != null) {
				bitmap = decode(data.getData());
			}
		}
		// Nothing to save: the activity closes silently, and LastPicture and lastPickImage keep
		// any earlier pick.
		if (bitmap == null) {
			finish();
			return;
		}
		// One file per device, so picking again for the same sn overwrites the earlier image; for
		// example, sn "A1" gives bg_A1.png.
		File file = new File(getFilesDir(), "bg_" + sn + ".png");
		// A write failure is only logged; the path is still recorded and posted below even if the
		// file was not written.
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LastPicture = file.getAbsolutePath();
		lastPickImage = bitmap;
		done();
	}

	/**
	 * Decodes the whole image at its original size; an open or read error is logged and null
	 * returned, which onActivityResult treats as no pick.
	 */
	private Bitmap decode(Uri uri) {
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Posts the current value of LastPicture, so that field must be assigned before this is
	 * called.
	 */
	private void done() {
		EventBus.getDefault().post(new EventTakePicSucess(LastPicture, requestCode));
		finish();
	}
}
