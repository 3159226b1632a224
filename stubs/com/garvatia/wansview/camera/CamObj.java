// Stand-in for the P2P camera SDK (CamObj, CallbackService, IAVListener, TouchedView), which no registry serves: cameras are devices, so a plain stand-in.
package com.garvatia.wansview.camera;

import android.graphics.Bitmap;

import standin.video.StandinCamera;

/**
 * Stand-in for the P2P camera SDK's CamObj (SEP2P app SDK), one camera reached by its DID, with
 * the members the project calls. connectDev reaches the stand-in device registered in memory
 * under the DID (standin.video.StandinCamera) and reports the outcome as a status message (type
 * 256): 11 connected, 5 refused (unknown DID or wrong user/password). startVideo sends the
 * camera's frames, ten a second, as bitmaps of one colour; pan-tilt commands and talkback go to
 * the device, which keeps them.
 */
public class CamObj {
	public static final int MSG_STATUS = 256, CONNECTED = 11, REFUSED = 5;
	private static final int VERSION = 0x01000000;

	private IAVListener listener;
	private String did, user, pwd, name;
	private volatile int status;
	private volatile StandinCamera device;
	private Thread video;
	private boolean talking;

	public static int initAPI() {
		return 0;
	}

	public static int deinitAPI() {
		return 0;
	}

	public static int getAPIVer() {
		return VERSION;
	}

	public void regAVListener(IAVListener listener) {
		this.listener = listener;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDid() {
		return did;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public int connectDev() {
		new Thread("p2p-connect") {
			@Override
			public void run() {
				StandinCamera camera = StandinCamera.find(did);
				if (camera != null && camera.accepts(user, pwd)) {
					device = camera;
					status = CONNECTED;
				} else {
					status = REFUSED;
				}
				if (listener != null)
					listener.updateMsg(CamObj.this, MSG_STATUS, null, 0, 0);
			}
		}.start();
		return 0;
	}

	public int disconnectDev() {
		stopVideo();
		device = null;
		status = 0;
		return 0;
	}

	public synchronized int startVideo() {
		final StandinCamera camera = device;
		if (camera == null)
			return -1;
		if (video == null) {
			video = new Thread("p2p-video") {
				@Override
				public void run() {
					if (listener != null)
						listener.updateFrameInfo(CamObj.this, camera.width, camera.height);
					try {
						while (!isInterrupted()) {
							byte[] frame = camera.nextFrame();
							Bitmap bmp = Bitmap.createBitmap(camera.width, camera.height, Bitmap.Config.ARGB_8888);
							bmp.eraseColor(0xFF000000 | (frame[0] & 0xFF) << 16 | (frame[1] & 0xFF) << 8 | (frame[2] & 0xFF));
							if (listener != null)
								listener.updateBmpFrame(CamObj.this, frame, bmp);
							Thread.sleep(100);
						}
					} catch (InterruptedException e) {
						// video stopped
					}
				}
			};
			video.start();
		}
		return 0;
	}

	public synchronized int stopVideo() {
		if (video != null)
			video.interrupt();
		video = null;
		return 0;
	}

	public int startAudio() {
		return device == null ? -1 : 0;
	}

	public int stopAudio() {
		return 0;
	}

	public synchronized int startTalk() {
		StandinCamera camera = device;
		if (camera == null)
			return -1;
		if (!talking)
			camera.ptz.add("talk start");
		talking = true;
		return 0;
	}

	public synchronized int stopTalk() {
		StandinCamera camera = device;
		if (camera != null && talking)
			camera.ptz.add("talk stop");
		talking = false;
		return 0;
	}

	public int stopRecord() {
		return 0;
	}

	public int PTZCtrol(int command, int param) {
		StandinCamera camera = device;
		if (camera == null)
			return -1;
		camera.ptz.add("p2p " + command);
		return 0;
	}

	public int setCameraParam(int resolution, int brightness, int contrast, int saturation, int hue,
			int flip, int mirror, int mode, int save) {
		return device == null ? -1 : 0;
	}
}
