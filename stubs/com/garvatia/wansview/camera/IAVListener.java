// Stand-in for the P2P camera SDK (CamObj, CallbackService, IAVListener, TouchedView), which no registry serves: cameras are devices, so a plain stand-in.
package com.garvatia.wansview.camera;

import android.graphics.Bitmap;

/**
 * Stand-in for the P2P camera SDK's IAVListener (SEP2P app SDK): what a CamObj reports to its
 * listener — the picture size, each decoded frame, and status messages (type 256: the camera's
 * connection status changed; read it with getStatus()).
 */
public interface IAVListener {
	void updateFrameInfo(Object obj, int nWidth, int nHeigh);

	void updateBmpFrame(Object obj, byte[] rawVideoData, Bitmap bmp);

	void updateMsg(Object obj, int nMsgType, byte[] pMsg, int nMsgSize, int pUserData);
}
