// Stand-in for the recorder/camera network SDK (com.hikvision.netsdk), which no registry serves: cameras are devices, so a plain stand-in.
package com.hikvision.netsdk;

import java.util.HashMap;
import java.util.Map;

import standin.video.StandinCamera;

/**
 * Stand-in for the Hikvision network SDK (HCNetSDK), with the members the project calls. A login
 * reaches the stand-in device registered in memory under "ip:port" (standin.video.StandinCamera);
 * a preview sends its frames to the RealPlayCallBack (a system header, then one packet per frame,
 * ten a second); pan-tilt commands and talkback audio are handed to the device, which keeps them.
 * A preview or pan-tilt command on a channel the device doesn't have (a camera has analogue channel
 * 1, a recorder digital channels from 33) is refused.
 */
public class HCNetSDK {
	private static final int PASSWORD_ERROR = 1, NOT_INIT = 3, CHANNEL_ERROR = 4, CONNECT_FAILED = 7,
			PARAMETER_ERROR = 17;
	private static HCNetSDK instance;

	private boolean initialised;
	private int lastError;
	private int nextHandle;
	private final Map<Integer, StandinCamera> logins = new HashMap<Integer, StandinCamera>();
	private final Map<Integer, Thread> previews = new HashMap<Integer, Thread>();
	private final Map<Integer, StandinCamera> voices = new HashMap<Integer, StandinCamera>();

	public static synchronized HCNetSDK getInstance() {
		if (instance == null)
			instance = new HCNetSDK();
		return instance;
	}

	public synchronized boolean NET_DVR_Init() {
		initialised = true;
		return true;
	}

	public synchronized boolean NET_DVR_Cleanup() {
		for (Thread t : previews.values())
			t.interrupt();
		previews.clear();
		logins.clear();
		voices.clear();
		initialised = false;
		return true;
	}

	/**
	 * Writes no log and ignores all three arguments, always returning true; the real SDK writes
	 * its log files into the given directory.
	 */
	public boolean NET_DVR_SetLogToFile(int level, String dir, boolean autoDelete) {
		return true;
	}

	public synchronized int NET_DVR_GetLastError() {
		return lastError;
	}

	private boolean fail(int error) {
		lastError = error;
		return false;
	}

	private int failed(int error) {
		lastError = error;
		return -1;
	}

	/**
	 * The info argument is left unfilled in this stub, whereas a real login fills it with the
	 * device's details, such as serial number and channel counts.
	 */
	public synchronized int NET_DVR_Login_V30(String ip, int port, String user, String pwd,
			NET_DVR_DEVICEINFO_V30 info) {
		if (!initialised)
			return failed(NOT_INIT);
		StandinCamera camera = StandinCamera.find(ip + ":" + port);
		if (camera == null)
			return failed(CONNECT_FAILED);
		if (!camera.accepts(user, pwd))
			return failed(PASSWORD_ERROR);
		int id = nextHandle++;
		logins.put(id, camera);
		return id;
	}

	public synchronized boolean NET_DVR_Logout_V30(int userId) {
		return logins.remove(userId) != null || fail(PARAMETER_ERROR);
	}

	public synchronized boolean NET_DVR_GetDVRConfig(int userId, int command, int channel,
			NET_DVR_IPPARACFG_V40 config) {
		StandinCamera camera = logins.get(userId);
		if (camera == null || command != 1062 || config == null)
			return fail(PARAMETER_ERROR);
		config.dwAChanNum = camera.dChannels > 0 ? 0 : 1;
		config.dwDChanNum = camera.dChannels;
		config.dwStartDChan = camera.dChannels > 0 ? 33 : 0;
		return true;
	}

	/**
	 * The callback is checked for null but never kept or called, so no exception (such as a lost
	 * link) is ever reported, unlike the real SDK.
	 */
	public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
		return callBack != null || fail(PARAMETER_ERROR);
	}

	public synchronized int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO client,
			final RealPlayCallBack callBack, boolean blocked) {
		final StandinCamera camera = logins.get(userId);
		if (camera == null || client == null || callBack == null)
			return failed(PARAMETER_ERROR);
		if (!hasChannel(camera, client.lChannel))
			return failed(CHANNEL_ERROR);
		final int handle = nextHandle++;
		Thread t = new Thread("hcnetsdk-preview") {
			@Override
			public void run() {
				byte[] header = new byte[40];
				header[4] = (byte) (camera.width >> 8);
				header[5] = (byte) camera.width;
				header[6] = (byte) (camera.height >> 8);
				header[7] = (byte) camera.height;
				callBack.fRealDataCallBack(handle, 1, header, header.length);
				try {
					while (!isInterrupted()) {
						byte[] frame = camera.nextFrame();
						callBack.fRealDataCallBack(handle, 2, frame, frame.length);
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					// preview stopped
				}
			}
		};
		previews.put(handle, t);
		t.start();
		return handle;
	}

	public synchronized boolean NET_DVR_StopRealPlay(int playHandle) {
		Thread t = previews.remove(playHandle);
		if (t == null)
			return fail(PARAMETER_ERROR);
		t.interrupt();
		return true;
	}

	public synchronized boolean NET_DVR_PTZControl_Other(int userId, int channel, int command, int stop) {
		StandinCamera camera = logins.get(userId);
		if (camera == null)
			return fail(PARAMETER_ERROR);
		if (!hasChannel(camera, channel))
			return fail(CHANNEL_ERROR);
		camera.ptz.add(command + (stop == 0 ? " start" : " stop"));
		return true;
	}

	public synchronized boolean NET_DVR_PTZSelZoomIn_EX(int userId, int channel, NET_DVR_POINT_FRAME frame) {
		StandinCamera camera = logins.get(userId);
		if (camera == null || frame == null)
			return fail(PARAMETER_ERROR);
		if (!hasChannel(camera, channel))
			return fail(CHANNEL_ERROR);
		camera.ptz.add("zoom " + frame.xTop + "," + frame.yTop + "," + frame.xBottom + "," + frame.yBottom);
		return true;
	}

	private static boolean hasChannel(StandinCamera camera, int channel) {
		return camera.dChannels > 0 ? channel >= 33 && channel < 33 + camera.dChannels : channel == 1;
	}

	public synchronized int NET_DVR_StartVoiceCom_MR_V30(int userId, int channel, VoiceDataCallBack callBack) {
		StandinCamera camera = logins.get(userId);
		if (camera == null)
			return failed(PARAMETER_ERROR);
		int handle = nextHandle++;
		voices.put(handle, camera);
		return handle;
	}

	public synchronized boolean NET_DVR_VoiceComSendData(int voiceHandle, byte[] data, int size) {
		StandinCamera camera = voices.get(voiceHandle);
		if (camera == null || data == null)
			return fail(PARAMETER_ERROR);
		camera.talk(data, size);
		return true;
	}

	public synchronized boolean NET_DVR_StopVoiceCom(int voiceHandle) {
		return voices.remove(voiceHandle) != null || fail(PARAMETER_ERROR);
	}
}
