/*
 * Shows the phone's current time. A button press refreshes that time and sends it to the gateway
 * as a Set_time JSON command through getWayAccess. A broadcast receiver, assigned in initData
 * before initBroadCast is called, toasts success or failure when a reply tagged actSet_time
 * arrives. The back icon calls backPress.
 */
package com.rentelix.garvatia.ui.fragment.silde.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.net.action.actType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 网关时间设置：把手机当前时间设置到网关
 */
public class GatewayTimeSettingFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private TextView tv_time;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_gateway_time_setting, null);
		((TextView) view.findViewById(R.id.tv_title)).setText("网关时间设置");
		((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(this);
		// Kept so both initData and the button handler can update the displayed time.
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		((Button) view.findViewById(R.id.gateway_button)).setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The displayed time is a snapshot, not a running clock; it changes only on a button
		// press.
		tv_time.setText(now());
		receiveBroadCast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only replies flagged actSet_time are handled, and a missing flag defaults to 0.
				// The result parses as true only for "true" in any case, so null or any other text
				// shows the failure toast.
				if (ConstantValue.sBroadCastflag.equals(intent.getAction())
						&& intent.getIntExtra(ConstantValue.sflag, 0) == actType.actSet_time) {
					if (Boolean.parseBoolean(intent.getStringExtra(ConstantValue.sBroadCastdate))) {
						JlkjToast.showToast(ct, "网关时间设置成功", 0);
					} else {
						JlkjToast.showToast(ct, "网关时间设置失败", 0);
					}
				}
			}
		};
		initBroadCast();
	}

	/**
	 * 24-hour pattern in the device time zone; Locale.CHINA only fixes digit and symbol
	 * formatting.
	 */
	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			backPress();
			break;
		case R.id.gateway_button:
			// The same string is shown and sent, so the screen matches what the gateway was told.
			String time = now();
			tv_time.setText(time);
			getWayAccess.sendJson(sendFunction.Set_time(time));
			break;
		}
	}
}
