/*
 * Base class for the infrared remote screens other than the air conditioner. It sends a single key
 * name to a device and reports the device's reply as a toast. Subclasses supply the view and must
 * set their device code before calling initData, which registers the receiver.
 */
package com.rentelix.garvatia.ui.fragment.infrared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.net.action.actType;

import io.vov.utils.Log;

public class InFraredFragment extends BaseFragment {
	@Override
	public View initView(LayoutInflater inflater) {
		// Returns no view; every subclass overrides this to inflate its own layout.
		return null;
	} 
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// The receiver is set and registered; subclasses call this after setting their device
		// code.
		receiveBroadCast = MyBroadcastReceiver;
		initBroadCast();	
	}
	
	/**
	 * val is the key name, such as "OK" or "音量+", and mac is the device code. Both go out under
	 * actControl_inf.
	 */
	protected void control(String val,String mac)
	{
		getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_inf, mac, val));
	}

	// 广播接收器
	private BroadcastReceiver MyBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConstantValue.sBroadCastflag))// 判断广播的来源（ConstantValue.sBroadCastflag）
			{							
				intType = intent.getIntExtra(ConstantValue.sflag, 0);	
				message=intent.getStringExtra(ConstantValue.sBroadCastdate);
				Log.i("tagzhang", "message:"+message);
				// Only replies to actControl_inf are handled: "1", "3" and "2" each show a toast,
				// and other codes only reach the log line above.
				if(actType.actControl_inf ==intType)
				{			
				    if("1".equals(message))
						 JlkjToast.showToast(ct, "命令码已下达", 0);
					else if("3".equals(message))
						 JlkjToast.showToast(ct, "提示\n未下载编码", 0);
					else if("2".equals(message))
						 JlkjToast.showToast(ct, "控制失败", 0);
				}	
			}
		}
	};
}
