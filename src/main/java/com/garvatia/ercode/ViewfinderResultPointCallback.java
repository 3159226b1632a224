package com.garvatia.ercode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.garvatia.activity.ErcodeScanView;

/**
 * A simple implementation of the
 * {@link com.google.zxing.ResultPointCallback} interface that passes found
 * points on to this application's viewfinder.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {
	private final ErcodeScanView viewfinderView;

	public ViewfinderResultPointCallback(ErcodeScanView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	/**
	 * Each candidate point the decoder reports is passed straight to the viewfinder, unchanged and
	 * unfiltered.
	 */
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}

}
