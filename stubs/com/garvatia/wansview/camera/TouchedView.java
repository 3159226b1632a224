// Stand-in for the P2P camera SDK (CamObj, CallbackService, IAVListener, TouchedView), which no registry serves: cameras are devices, so a plain stand-in.
package com.garvatia.wansview.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the P2P camera SDK's TouchedView, a view a camera is attached to (for touch
 * pan-tilt). It keeps the camera attached.
 */
public class TouchedView extends View {
	private CamObj camera;

	public TouchedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void attachCamera(CamObj camera) {
		this.camera = camera;
	}

	public void deattachCamera() {
		camera = null;
	}
}
