/*
 * Runs the scan loop. The constructor sets the decode hints, starts a "decode" HandlerThread,
 * starts the camera preview and asks for the first frame. Each frame arrives in onPreviewFrame and
 * is decoded on the decode thread. The outcome is then posted back to this handler on the main
 * looper. A hit stops the loop and goes to activity.handleDecode. A miss requests the next frame.
 * quitSynchronously ends the loop, stops the preview, shuts down the decode thread and drops any
 * results still queued.
 */
package com.garvatia.ercode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.garvatia.activity.ErcodeScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描：不停地取预览帧在子线程中识别二维码，识别成功后交给 ErcodeScanActivity.handleDecode
 */
@SuppressWarnings("deprecation")
public final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {

	private final ErcodeScanActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	/**
	 * Checked only in runnables posted to the main looper; once false, no further frame is
	 * requested or delivered.
	 */
	private boolean running = true;

	public CaptureActivityHandler(ErcodeScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Bound to the main looper so decode results and calls into the activity run on the UI
		// thread.
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// A null or empty format list leaves POSSIBLE_FORMATS unset, so MultiFormatReader tries
		// all of its formats.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Candidate points found during decoding are passed on to the activity's viewfinder view.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(activity.getViewfinderView()));
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		// CameraManager must already be initialised and opened; with no camera, startPreview and
		// requestPreviewFrame do nothing and the loop never starts.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	private void restartPreviewAndDecode() {
		if (running) {
			CameraManager.get().requestPreviewFrame(this);
			activity.drawViewfinder();
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {
		// The preview size is read here, on the callback thread, so the decode task uses the
		// dimensions for this frame.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.post(new Runnable() {
			public void run() {
				Result result = null;
				try {
					// Treats the whole frame as the crop area, without horizontal reversal, using
					// the luminance plane at the start of the preview data.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false);
					result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException e) {
					// 本帧没有二维码
				} finally {
					// Runs whether decoding succeeded or threw, so every frame starts from a reset
					// reader.
					reader.reset();
				}
				final Result found = result;
				post(new Runnable() {
					public void run() {
						// Drops results that arrive after quitSynchronously or after an earlier
						// success.
						if (!running) {
							return;
						}
						if (found != null) {
							// Cleared before handleDecode, so a later frame can never report a
							// second result.
							running = false;
							activity.handleDecode(found, null);
						} else {
							restartPreviewAndDecode();
						}
					}
				});
			}
		});
	}

	public void quitSynchronously() {
		running = false;
		CameraManager.get().stopPreview();
		// Quitting the looper discards decode tasks that have not started yet.
		decodeThread.quit();
		try {
			// Waits at most 500 ms for a decode already in progress.
			decodeThread.join(500);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the catch cleared.
			Thread.currentThread().interrupt();
		}
		// Removes result runnables already posted to the main thread.
		removeCallbacksAndMessages(null);
	}
}
