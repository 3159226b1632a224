// Stand-in for the recorder SDK's PlayM4 decoder (org.MediaPlayer.PlayM4), which no registry serves: a renderer, so a plain stand-in.
package org.MediaPlayer.PlayM4;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import standin.video.Screen;

/**
 * Stand-in for the Hikvision PlayM4 player (decoder and renderer), with the members the project
 * calls. A port is opened on a stream's system header; each packet put in is "decoded" into a
 * frame of one colour (the packet's first three bytes, R, G, B) and drawn on the port's surface,
 * where a canvas can be had; standin.video.Screen keeps what each surface shows.
 */
public class Player {
	private static final int MAX_PORTS = 32, PORT_UNAVAILABLE = 2, NOT_OPEN = 4;
	private static Player instance;

	private final boolean[] used = new boolean[MAX_PORTS];
	private final boolean[] open = new boolean[MAX_PORTS];
	private final SurfaceHolder[] surfaces = new SurfaceHolder[MAX_PORTS];
	private final int[] errors = new int[MAX_PORTS];
	private int soundPort = -1;

	public static synchronized Player getInstance() {
		if (instance == null)
			instance = new Player();
		return instance;
	}

	public synchronized int getPort() {
		for (int i = 0; i < MAX_PORTS; i++) {
			if (!used[i]) {
				used[i] = true;
				errors[i] = 0;
				return i;
			}
		}
		return -1;
	}

	private boolean valid(int port) {
		return port >= 0 && port < MAX_PORTS && used[port];
	}

	private boolean error(int port, int code) {
		if (port >= 0 && port < MAX_PORTS)
			errors[port] = code;
		return false;
	}

	public synchronized int getLastError(int port) {
		return port >= 0 && port < MAX_PORTS ? errors[port] : PORT_UNAVAILABLE;
	}

	public synchronized boolean freePort(int port) {
		if (!valid(port))
			return error(port, PORT_UNAVAILABLE);
		used[port] = open[port] = false;
		surfaces[port] = null;
		return true;
	}

	public synchronized boolean setStreamOpenMode(int port, int mode) {
		return valid(port) || error(port, PORT_UNAVAILABLE);
	}

	public synchronized boolean setSecretKey(int port, int type, byte[] key, int keyBits) {
		return valid(port) && key != null || error(port, PORT_UNAVAILABLE);
	}

	public synchronized boolean openStream(int port, byte[] header, int size, int bufferSize) {
		if (!valid(port) || header == null || size <= 0)
			return error(port, PORT_UNAVAILABLE);
		open[port] = true;
		return true;
	}

	public synchronized boolean closeStream(int port) {
		if (!valid(port) || !open[port])
			return error(port, NOT_OPEN);
		open[port] = false;
		return true;
	}

	public synchronized boolean play(int port, SurfaceHolder holder) {
		if (!valid(port) || !open[port])
			return error(port, NOT_OPEN);
		surfaces[port] = holder;
		return true;
	}

	public synchronized boolean stop(int port) {
		if (!valid(port))
			return error(port, PORT_UNAVAILABLE);
		surfaces[port] = null;
		return true;
	}

	public synchronized boolean setVideoWindow(int port, int region, SurfaceHolder holder) {
		if (!valid(port))
			return error(port, PORT_UNAVAILABLE);
		surfaces[port] = holder;
		return true;
	}

	public synchronized boolean inputData(int port, byte[] data, int size) {
		if (!valid(port) || !open[port])
			return error(port, NOT_OPEN);
		SurfaceHolder holder = surfaces[port];
		if (holder != null && data != null && size >= 3) {
			int colour = 0xFF000000 | (data[0] & 0xFF) << 16 | (data[1] & 0xFF) << 8 | (data[2] & 0xFF);
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(colour);
				holder.unlockCanvasAndPost(canvas);
			}
			Screen.show(holder, colour);
		}
		return true;
	}

	public synchronized boolean playSound(int port) {
		if (!valid(port))
			return error(port, PORT_UNAVAILABLE);
		soundPort = port;
		return true;
	}

	public synchronized boolean stopSound() {
		soundPort = -1;
		return true;
	}
}
