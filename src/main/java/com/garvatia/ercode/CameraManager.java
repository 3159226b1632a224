/*
 * Wraps a single android.hardware.Camera in a process-wide singleton. get() returns null until
 * init has been called, and init ignores any later context. openDriver opens the camera, attaches
 * the surface and rotates the display 90 degrees. The previewing flag makes repeated start or stop
 * calls no-ops. requestPreviewFrame only registers a callback while previewing. closeDriver stops
 * the preview before it releases the camera.
 */
package com.garvatia.ercode;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫描用的相机：打开、预览、取预览帧和闪光灯
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	/**
	 * Null until init; later init calls keep the first instance.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			// Camera.open() returns null when the device has no back-facing camera.
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// Stopping first resets previewing, so startPreview works again after the next
			// openDriver.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	/** 取一帧预览图，回调中带 NV21 数据和尺寸 */
	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null && previewing) {
			// A one-shot callback fires for one frame only, so the caller must request again for
			// each further frame.
			camera.setOneShotPreviewCallback(callback);
		}
	}

	public void openLight() {
		setFlash(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void offLight() {
		setFlash(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlash(String mode) {
		if (camera != null) {
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(mode);
			camera.setParameters(p);
		}
	}
}
