/*
 * Classifies the active connection from ConnectivityManager as none, Wi-Fi, or mobile split by
 * subtype, with anything else as unknown. The other two methods derive a boolean and a short name
 * from that result.
 */
package com.rentelix.garvatia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public class NetWorkUtil {

	public enum NetState {
		NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
	}

	/**
	 * 当前连接的网络类型
	 */
	public static NetState isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetState.NET_NO;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetState.NET_WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// The five listed subtypes count as 2G and LTE as 4G; every other mobile subtype,
			// including unrecognised ones, falls to 3G.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NetState.NET_2G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NetState.NET_4G;
			default:
				return NetState.NET_3G;
			}
		}
		// Connected networks that are neither Wi-Fi nor mobile land here.
		return NetState.NET_UNKNOWN;
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetWorkConnected(Context context) {
		return isConnected(context) != NetState.NET_NO;
	}

	/**
	 * 网络类型的名称：wifi、2g、3g、4g，无网络时为空
	 */
	public static String getNetStatu(Context context) {
		switch (isConnected(context)) {
		case NET_WIFI:
			return "wifi";
		case NET_2G:
			return "2g";
		case NET_3G:
			return "3g";
		case NET_4G:
			return "4g";
		case NET_UNKNOWN:
			return "unknown";
		default:
			// Only NET_NO reaches here, giving an empty string.
			return "";
		}
	}
}
