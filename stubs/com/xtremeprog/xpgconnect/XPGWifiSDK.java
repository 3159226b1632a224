/*
 * Stand-in for the Gizwits device-cloud SDK (com.xtremeprog.xpgconnect.XPGWifiSDK): the cloud's user accounts,
 * device bindings and the AirLink Wi-Fi set-up of devices, kept in memory in this JVM. Only the members that the
 * app calls, plus static controls (marked "Stand-in control") with which a run or a test plays the devices' side.
 * Results reach the listener set last, posted to the main looper as the real SDK's callbacks arrive later.
 */
package com.xtremeprog.xpgconnect;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class XPGWifiSDK {

	public enum XPGWifiConfigureMode {
		XPGWifiConfigureModeAirLink
	}

	public enum XPGWifiGAgentType {
		XPGWifiGAgentTypeESP
	}

	/** Error codes of the callbacks (0 is success). */
	public static final int ERROR_USER_EXISTS = -1;
	public static final int ERROR_USER_NOT_FOUND = -2;
	public static final int ERROR_PASSWORD = -3;
	public static final int ERROR_TOKEN = -4;
	public static final int ERROR_DEVICE_NOT_FOUND = -5;
	public static final int ERROR_PASSCODE = -6;
	public static final int ERROR_CONFIGURE_TIMEOUT = -7;
	public static final int ERROR_NOT_BOUND = -8;
	public static final int ERROR_OFFLINE = -9;
	public static final int ERROR_NOT_LOGGED_IN = -10;

	/** Time a device takes to join the Wi-Fi once it hears the AirLink broadcast. */
	static final long CONFIGURE_MILLIS = 2000;

	static final Object LOCK = new Object();

	private static boolean reachable = true;

	private static final XPGWifiSDK INSTANCE = new XPGWifiSDK();

	/** user name → {uid, password} */
	private static final Map<String, String[]> users = new HashMap<String, String[]>();
	/** token → user name */
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static final Map<String, XPGWifiDevice> devices = new LinkedHashMap<String, XPGWifiDevice>();
	/** An AirLink set-up that no device has answered yet */
	private static Object pendingWifi;

	private volatile XPGWifiSDKListener listener;

	public static XPGWifiSDK sharedInstance() {
		return INSTANCE;
	}

	public void setListener(XPGWifiSDKListener listener) {
		this.listener = listener;
	}

	public void registerUser(final String userName, String password) {
		synchronized (LOCK) {
			if (users.containsKey(userName)) {
				callback(new Runnable() {
					public void run() {
						listener().didRegisterUser(ERROR_USER_EXISTS, "username alreay exists!", "", "");
					}
				});
				return;
			}
			users.put(userName, new String[] { newId(), password });
		}
		final String token = newToken(userName);
		callback(new Runnable() {
			public void run() {
				listener().didRegisterUser(0, "", uidOf(userName), token);
			}
		});
	}

	public void userLoginWithUserName(final String userName, String password) {
		final String[] user;
		synchronized (LOCK) {
			if (!reachable) {
				return; // the request is lost on the way: no answer
			}
			user = users.get(userName);
		}
		final int error = user == null ? ERROR_USER_NOT_FOUND : user[1].equals(password) ? 0 : ERROR_PASSWORD;
		final String token = error == 0 ? newToken(userName) : "";
		callback(new Runnable() {
			public void run() {
				if (error == 0) {
					listener().didUserLogin(0, "", user[0], token);
				} else {
					listener().didUserLogin(error, error == ERROR_PASSWORD ? "password error" : "user not exists", "", "");
				}
			}
		});
	}

	public void changeUserPassword(String token, String oldPassword, String newPassword) {
		int result;
		synchronized (LOCK) {
			String[] user = users.get(tokens.get(token));
			if (user == null) {
				result = ERROR_TOKEN;
			} else if (!user[1].equals(oldPassword)) {
				result = ERROR_PASSWORD;
			} else {
				user[1] = newPassword;
				result = 0;
			}
		}
		final int error = result;
		callback(new Runnable() {
			public void run() {
				listener().didChangeUserPassword(error, error == 0 ? "" : error == ERROR_TOKEN ? "token invalid" : "password error");
			}
		});
	}

	/**
	 * The devices bound to the user, and the devices on the phone's Wi-Fi that are not bound yet, of that product.
	 */
	public void getBoundDevices(String uid, String token, String productKey) {
		final List<XPGWifiDevice> found = new ArrayList<XPGWifiDevice>();
		final int error = checkToken(uid, token);
		if (error == 0) {
			synchronized (LOCK) {
				for (XPGWifiDevice device : devices.values()) {
					if ((device.isBind(uid) || (device.isOnline() && device.boundUsers.isEmpty()))
							&& device.getProductKey().equals(productKey)) {
						found.add(device);
					}
				}
			}
		}
		callback(new Runnable() {
			public void run() {
				listener().didDiscovered(error, found);
			}
		});
	}

	public void bindDevice(String uid, String token, final String did, String passcode, String remark) {
		int result = checkToken(uid, token);
		if (result == 0) {
			synchronized (LOCK) {
				XPGWifiDevice device = devices.get(did);
				if (device == null) {
					result = ERROR_DEVICE_NOT_FOUND;
				} else if (!device.getPasscode().equals(passcode)) {
					result = ERROR_PASSCODE;
				} else {
					device.boundUsers.add(uid);
					if (remark != null) {
						device.remark = remark;
					}
				}
			}
		}
		final int error = result;
		callback(new Runnable() {
			public void run() {
				listener().didBindDevice(error, error == 0 ? "" : "bind failed: " + error, did);
			}
		});
	}

	/**
	 * AirLink: a device waiting in set-up mode joins the phone's Wi-Fi network. With none waiting, the broadcast goes on
	 * for timeout seconds, and a device put into set-up mode meanwhile joins; otherwise the set-up fails.
	 */
	public void setDeviceWifi(String ssid, String key, XPGWifiConfigureMode mode, String softAPSSIDPrefix, int timeout,
			List<XPGWifiGAgentType> types) {
		final Object request = new Object();
		synchronized (LOCK) {
			for (XPGWifiDevice device : devices.values()) {
				if (device.awaitingWifi) {
					joinWifi(device);
					return;
				}
			}
			pendingWifi = request;
		}
		post(new Runnable() {
			public void run() {
				synchronized (LOCK) {
					if (pendingWifi != request) {
						return;
					}
					pendingWifi = null;
				}
				listener().didSetDeviceWifi(ERROR_CONFIGURE_TIMEOUT, null);
			}
		}, timeout * 1000L);
	}

	private static void joinWifi(final XPGWifiDevice device) {
		device.awaitingWifi = false;
		post(new Runnable() {
			public void run() {
				device.setOnline(true);
				listener().didSetDeviceWifi(0, device);
			}
		}, CONFIGURE_MILLIS);
	}

	// ---- Stand-in controls: the device and cloud side, for runs and tests ----

	/** Forgets every user, session and device. */
	/** Stand-in control: whether the device cloud can be reached (false: requests get no answer). */
	public static void setReachable(boolean canBeReached) {
		synchronized (LOCK) {
			reachable = canBeReached;
		}
	}

	public static void reset() {
		synchronized (LOCK) {
			reachable = true;
			users.clear();
			tokens.clear();
			devices.clear();
			pendingWifi = null;
			INSTANCE.listener = null;
		}
	}

	/** Stand-in control: an account on the device cloud, as registerUser leaves it. */
	public static void addUser(String userName, String password) {
		synchronized (LOCK) {
			users.put(userName, new String[] { newId(), password });
		}
	}

	/** Stand-in control: the device-cloud password of a user, or null when there is no such user. */
	public static String passwordOf(String userName) {
		synchronized (LOCK) {
			String[] user = users.get(userName);
			return user == null ? null : user[1];
		}
	}

	/**
	 * Stand-in control: a device of that product (new, or one already known) is put into Wi-Fi set-up mode: it leaves
	 * its network and joins the one of the next (or the running) setDeviceWifi.
	 */
	public static XPGWifiDevice awaitWifiSetup(String did, String productKey) {
		XPGWifiDevice device = device(did, productKey);
		device.setOnline(false);
		synchronized (LOCK) {
			device.awaitingWifi = true;
			if (pendingWifi != null) {
				pendingWifi = null;
				joinWifi(device);
			}
		}
		return device;
	}

	/** Stand-in control: an online device of that product, already bound to the cloud user userName. */
	public static XPGWifiDevice addBoundDevice(String did, String productKey, String userName) {
		XPGWifiDevice device = device(did, productKey);
		synchronized (LOCK) {
			device.boundUsers.add(uidOf(userName));
		}
		device.setOnline(true);
		return device;
	}

	/** Stand-in control: the device with that did, or null. */
	public static XPGWifiDevice findDevice(String did) {
		synchronized (LOCK) {
			return devices.get(did);
		}
	}

	/** Stand-in control: the gas concentration (0 to 9999) and alarm that the device measures and reports. */
	public static void setGasReading(String did, int concentration, boolean alarm) {
		findDevice(did).setReading(concentration, alarm);
	}

	/** Stand-in control: the device goes on or off line (an open session is closed when it goes off). */
	public static void setOnline(String did, boolean online) {
		findDevice(did).setOnline(online);
	}

	/** Stand-in control: whether the device's valve manipulator is open. */
	public static boolean isManipulatorOpen(String did) {
		return findDevice(did).manipulatorOpen();
	}

	private static XPGWifiDevice device(String did, String productKey) {
		synchronized (LOCK) {
			XPGWifiDevice device = devices.get(did);
			if (device == null) {
				device = new XPGWifiDevice(did, productKey, newId().substring(0, 10));
				devices.put(did, device);
			}
			return device;
		}
	}

	// ---- helpers ----

	/** 0 when token is a session of the user with that uid. */
	static int checkToken(String uid, String token) {
		synchronized (LOCK) {
			String userName = tokens.get(token);
			return userName != null && uid != null && uid.equals(uidOf(userName)) ? 0 : ERROR_TOKEN;
		}
	}

	private static String uidOf(String userName) {
		synchronized (LOCK) {
			String[] user = users.get(userName);
			return user == null ? "" : user[0];
		}
	}

	private static String newToken(String userName) {
		String token = newId();
		synchronized (LOCK) {
			tokens.put(token, userName);
		}
		return token;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static XPGWifiSDKListener listener() {
		XPGWifiSDKListener listener = INSTANCE.listener;
		return listener != null ? listener : new XPGWifiSDKListener();
	}

	/** Runs r on the main looper after delayMillis. */
	static void post(Runnable r, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
	}

	private static void callback(Runnable r) {
		post(r, 0);
	}
}
