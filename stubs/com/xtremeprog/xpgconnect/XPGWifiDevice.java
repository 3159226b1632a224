/*
 * Stand-in for the Gizwits device-cloud SDK's XPGWifiDevice (com.xtremeprog.xpgconnect), here together with the
 * gas-alarm device it stands for (created by XPGWifiSDK's stand-in controls). Only the members that the app calls.
 *
 * Device protocol (the "user_data" bytes, XPGWifiBinary text in the JSON that write() takes and that the device
 * reports). The device obeys the commands "CMD_STATUS" (report the status), "CMD_OPEN" and "CMD_CLOSE" (open or
 * close the valve manipulator, then report). Its status is 14 ASCII bytes:
 *   [0..5] "STATUS", [6] alarm ('0' normal, '1' alarm), [7] manipulator ('0' closed, '1' open), [8..9] "00",
 *   [10..13] the gas concentration as 4 digits.
 * A report reaches the device listener's didReceiveData with dataMap "data" =
 * {"cmd":4,"entity0":{"user_data":"<XPGWifiBinary text of the status>"}}; the device reports after each command
 * and whenever its reading changes while a session is open.
 */
package com.xtremeprog.xpgconnect;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class XPGWifiDevice {

	/** How long a device login waits before it reports a failure. */
	static final long LOGIN_FAIL_MILLIS = 3000;

	private final String did;
	private final String productKey;
	private final String passcode;
	String remark = "";
	final Set<String> boundUsers = new HashSet<String>();
	boolean awaitingWifi;
	private volatile boolean online;
	private volatile boolean connected;
	private volatile XPGWifiDeviceListener listener;

	private boolean alarm;
	private boolean manipulator = true;
	private int concentration;

	XPGWifiDevice(String did, String productKey, String passcode) {
		this.did = did;
		this.productKey = productKey;
		this.passcode = passcode;
	}

	public String getDid() {
		return did;
	}

	public String getPasscode() {
		return passcode;
	}

	public String getRemark() {
		return remark;
	}

	public String getProductKey() {
		return productKey;
	}

	public boolean isBind(String uid) {
		synchronized (XPGWifiSDK.LOCK) {
			return boundUsers.contains(uid);
		}
	}

	public boolean isOnline() {
		return online;
	}

	/** Whether a session with the device is open (after a successful login). */
	public boolean isConnected() {
		return connected;
	}

	public void setListener(XPGWifiDeviceListener listener) {
		this.listener = listener;
	}

	/** Opens a session; a user can log in to an online device bound to them. */
	public void login(String uid, String token) {
		int result = XPGWifiSDK.checkToken(uid, token);
		if (result == 0 && !isBind(uid)) {
			result = XPGWifiSDK.ERROR_NOT_BOUND;
		} else if (result == 0 && !online) {
			result = XPGWifiSDK.ERROR_OFFLINE;
		}
		final int error = result;
		if (error == 0) {
			connected = true;
		}
		XPGWifiSDK.post(new Runnable() {
			public void run() {
				listener().didLogin(XPGWifiDevice.this, error);
			}
		}, error == 0 ? 0 : LOGIN_FAIL_MILLIS);
	}

	/**
	 * Sends {"cmd":..,"entity0":{"user_data":"<XPGWifiBinary text>"}} to the device over the open session. Returns 0,
	 * or XPGWifiSDK.ERROR_NOT_LOGGED_IN without a session.
	 */
	public int write(String json) {
		if (!connected) {
			return XPGWifiSDK.ERROR_NOT_LOGGED_IN;
		}
		JsonElement data = JsonParser.parseString(json).getAsJsonObject().get("entity0").getAsJsonObject().get("user_data");
		String command;
		try {
			command = new String(XPGWifiBinary.decode(data.getAsString()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return 0; // the device drops a frame it cannot read
		}
		synchronized (this) {
			if ("CMD_OPEN".equals(command)) {
				manipulator = true;
			} else if ("CMD_CLOSE".equals(command)) {
				manipulator = false;
			} else if (!"CMD_STATUS".equals(command)) {
				return 0;
			}
		}
		report();
		return 0;
	}

	// ---- the device's side, driven through XPGWifiSDK's stand-in controls ----

	void setReading(int concentration, boolean alarm) {
		synchronized (this) {
			this.concentration = concentration;
			this.alarm = alarm;
		}
		if (connected) {
			report();
		}
	}

	synchronized boolean manipulatorOpen() {
		return manipulator;
	}

	void setOnline(boolean online) {
		this.online = online;
		if (!online && connected) {
			connected = false;
			XPGWifiSDK.post(new Runnable() {
				public void run() {
					listener().didDisconnected(XPGWifiDevice.this);
				}
			}, 0);
		}
	}

	synchronized String status() {
		return String.format(Locale.US, "STATUS%c%c00%04d", alarm ? '1' : '0', manipulator ? '1' : '0', concentration);
	}

	private void report() {
		JsonObject entity = new JsonObject();
		entity.addProperty("user_data", XPGWifiBinary.encode(status()));
		JsonObject frame = new JsonObject();
		frame.addProperty("cmd", 4);
		frame.add("entity0", entity);
		final ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
		dataMap.put("data", frame.toString());
		XPGWifiSDK.post(new Runnable() {
			public void run() {
				if (connected) {
					listener().didReceiveData(XPGWifiDevice.this, dataMap, 0);
				}
			}
		}, 0);
	}

	private XPGWifiDeviceListener listener() {
		XPGWifiDeviceListener l = listener;
		return l != null ? l : new XPGWifiDeviceListener();
	}
}
