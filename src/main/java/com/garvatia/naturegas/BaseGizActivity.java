/*
 * Base activity that turns the XPGWifi SDK's listener callbacks into overridable methods on the
 * activity. onCreate fetches the shared MessageCenter, and each onResume registers sdkListener
 * with its SDK, so the activity in front receives the account, binding, configuration and
 * discovery callbacks. deviceListener forwards device login, disconnect and data events the same
 * way, but is not attached to any device here. Subclasses override only the did… hooks they need,
 * and call showLoading to toggle one shared loading dialog.
 */
package com.garvatia.naturegas;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garvatia.naturegas.util.MessageCenter;
import com.rentelix.garvatia.widget.LoadingDialog;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiDeviceListener;
import com.xtremeprog.xpgconnect.XPGWifiSDKListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BaseGizActivity extends FragmentActivity
{
    private LoadingDialog loadingDialog;
	protected MessageCenter mCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The application context is passed rather than the activity, so the MessageCenter does
		// not hold this activity.
		mCenter = MessageCenter.getInstance(this.getApplicationContext());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		System.out.println("onResume");
		// Registered on every resume, not just once in onCreate, so that returning to this screen
		// makes it the SDK listener again after another screen set its own.
		mCenter.getXPGWifiSDK().setListener(sdkListener);
	}

	/**
	 * 设备登录信息返回
	 * 
	 * @param device
	 *            被登录的设备
	 * @param result
	 *            登录结果
	 */
	public void didLogin(XPGWifiDevice device, int result)
	{

	}

	/**
	 * 设备失去连接时调用该方法
	 * 
	 * @param device
	 *            失去连接的设备
	 */
	public void didDisconnected(XPGWifiDevice device)
	{

	}

	/**
	 * 设备上报数据时回调
	 * 
	 * @param device
	 *            当前设备
	 * @param dataMap
	 *            返回的数据集
	 * @param result
	 *            结果码
	 */
	public boolean didReceiveData(XPGWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result)
	{
		// The value is ignored by deviceListener, which calls this and returns nothing.
		return true;
	}

	/**
	 * 用户登入回调
	 * 
	 * @param error
	 *            错误码
	 * @param errorMessage
	 *            错误描述
	 * @param uid
	 *            用户ID
	 * @param token
	 *            用于验证的凭证
	 */
	protected void didUserLogin(int error, String errorMessage, String uid, String token)
	{

	}

	/**
	 * 扫描设备列表返回回调。
	 * 
	 * @param error
	 *            错误码
	 * @param devicesList
	 *            XPGWifiDevice列表
	 */
	protected void didDiscovered(int error, List<XPGWifiDevice> devicesList)
	{

	}

	/**
	 * 注册回调
	 * 
	 * @param error
	 *            错误码
	 * @param errorMessage
	 *            错误描述
	 * @param uid
	 *            用户ID
	 * @param token
	 *            用于验证的凭证
	 */
	protected void didRegisterUser(int error, String errorMessage, String uid, String token)
	{

	}

	/**
	 *  模块配置模式回调
	 * @param error
	 *            错误码
	 * @param device
	 *            配置的设备
	 */
	protected void didSetDeviceWifi(int error, XPGWifiDevice device)
	{

	}

	/**
	 * 绑定设备到云端回调
	 * 
	 * @param error
	 *            错误码
	 * @param errorMessage
	 *            错误描述
	 * @param did
	 *            设备id
	 */
	public void didBindDevice(int error, String errorMessage, String did)
	{

	}

	/**
	 * 密码修改回调
	 * 
	 * @param error
	 *            错误码
	 * @param errorMessage
	 *            错误描述
	 */
	protected void didChangeUserPassword(int error, String errorMessage)
	{

	}

	/**
	 * Protected so that subclasses can hand it to a device; each method just calls the matching
	 * hook on this activity.
	 */
	protected XPGWifiDeviceListener deviceListener = new XPGWifiDeviceListener()
	{

		public void didLogin(XPGWifiDevice device, int result)
		{
			BaseGizActivity.this.didLogin(device, result);
		}

		public void didDisconnected(XPGWifiDevice device)
		{
			BaseGizActivity.this.didDisconnected(device);
		}


		public void didReceiveData(XPGWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result)
		{
			 BaseGizActivity.this.didReceiveData(device, dataMap,result);
		}
	};

	/**
	 * Each callback forwards its arguments unchanged to the same-named hook of the outer activity.
	 */
	private XPGWifiSDKListener sdkListener = new XPGWifiSDKListener()
	{
		@Override
		public void didRegisterUser(int error, String errorMessage, String uid, String token)
		{
			BaseGizActivity.this.didRegisterUser(error, errorMessage, uid, token);
		}

		@Override
		public void didChangeUserPassword(int error, String errorMessage)
		{
			BaseGizActivity.this.didChangeUserPassword(error, errorMessage);
		}

		public void didBindDevice(int error, String errorMessage, String did)
		{
			BaseGizActivity.this.didBindDevice(error, errorMessage, did);
		}

		public void didUserLogin(int error, String errorMessage, String uid, String token)
		{
			BaseGizActivity.this.didUserLogin(error, errorMessage, uid, token);
		}

		public void didSetDeviceWifi(int error, XPGWifiDevice device)
		{
			BaseGizActivity.this.didSetDeviceWifi(error, device);
		}

		public void didDiscovered(int error, List<XPGWifiDevice> devicesList)
		{
			BaseGizActivity.this.didDiscovered(error, devicesList);
		};

	};

    public void showLoading(boolean isShow)
    {
        // Built lazily on first use and then reused, so repeated calls toggle one dialog rather
        // than stacking new ones.
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(this, "正在加载......");
        }
        // Any exception from show or dismiss is printed and swallowed, so a failed toggle never
        // crashes the caller.
        try
        {
            if (isShow)
                loadingDialog.show();
            else
                loadingDialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
