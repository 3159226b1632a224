/*
 * Stand-in for the Gizwits device-cloud SDK's XPGWifiSDKListener (com.xtremeprog.xpgconnect): the callbacks of
 * XPGWifiSDK. Each method does nothing; subclasses override the ones they need and may call through super.
 * Error codes are 0 for success and the XPGWifiSDK.ERROR_* values otherwise.
 */
package com.xtremeprog.xpgconnect;

import java.util.List;

public class XPGWifiSDKListener {

	public void didRegisterUser(int error, String errorMessage, String uid, String token) {
	}

	public void didUserLogin(int error, String errorMessage, String uid, String token) {
	}

	public void didChangeUserPassword(int error, String errorMessage) {
	}

	public void didBindDevice(int error, String errorMessage, String did) {
	}

	public void didSetDeviceWifi(int error, XPGWifiDevice device) {
	}

	public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
	}
}
