/*
 * Stand-in for the Gizwits device-cloud SDK's XPGWifiDeviceListener (com.xtremeprog.xpgconnect): the callbacks of
 * one XPGWifiDevice. Each method does nothing; subclasses override the ones they need and may call through super.
 */
package com.xtremeprog.xpgconnect;

import java.util.concurrent.ConcurrentHashMap;

public class XPGWifiDeviceListener {

	/** result is 0 when the device session is open, XPGWifiSDK.ERROR_* otherwise. */
	public void didLogin(XPGWifiDevice device, int result) {
	}

	public void didDisconnected(XPGWifiDevice device) {
	}

	/**
	 * dataMap's key "data" holds the report as JSON text, {"cmd":4,"entity0":{"user_data":"<XPGWifiBinary text>"}}.
	 */
	public void didReceiveData(XPGWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result) {
	}
}
