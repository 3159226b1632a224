/*
 * Lazily creates one MessageCenter around XPGWifiSDK.sharedInstance and forwards account and
 * device calls to it. The context argument is not used. The methods return nothing; results come
 * back through whatever SDK listener is currently set.
 */
package com.garvatia.naturegas.util;

import android.content.Context;

import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.json.JSONObject;

/**
 * 机智云指令中心：对XPGWifiSDK的一层封装，结果通过当前设置的SDK监听回调。
 */
public class MessageCenter {

	private static MessageCenter mCenter;

	private XPGWifiSDK xpgWifiSDK;

	private MessageCenter(Context context) {
		// Stores the SDK's shared instance, so getXPGWifiSDK returns that same object.
		xpgWifiSDK = XPGWifiSDK.sharedInstance();
	}

	public static synchronized MessageCenter getInstance(Context context) {
		if (mCenter == null) {
			mCenter = new MessageCenter(context);
		}
		return mCenter;
	}

	public XPGWifiSDK getXPGWifiSDK() {
		return xpgWifiSDK;
	}

	/**
	 * 用户登录，结果回调didUserLogin
	 */
	public void cLogin(String name, String psw) {
		xpgWifiSDK.userLoginWithUserName(name, psw);
	}

	/**
	 * 获取绑定的设备，结果回调didDiscovered
	 */
	public void cGetBoundDevices(String uid, String token, String productKey) {
		xpgWifiSDK.getBoundDevices(uid, token, productKey);
	}

	/**
	 * 绑定设备，结果回调didBindDevice
	 */
	public void cBindDevice(String uid, String token, String did, String passcode) {
		// Passes null as the SDK's final bind argument.
		xpgWifiSDK.bindDevice(uid, token, did, passcode, null);
	}

	/**
	 * 修改用户密码，结果回调didChangeUserPassword
	 */
	public void cChangeUserPassword(String token, String oldPwd, String newPwd) {
		xpgWifiSDK.changeUserPassword(token, oldPwd, newPwd);
	}

	/**
	 * 向设备发送指令
	 */
	public void cWrite(XPGWifiDevice xpgWifiDevice, JSONObject jsonsend) {
		// Sends the JSON object serialised with toString.
		xpgWifiDevice.write(jsonsend.toString());
	}
}
