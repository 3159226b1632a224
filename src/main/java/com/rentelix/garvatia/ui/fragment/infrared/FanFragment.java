/*
 * Remote-control screen for an infrared fan. The power, swing, timer and speed buttons each send a
 * fixed key name with the device code through the inherited control(). The device's reply is shown
 * as a toast by the parent's receiver. The power, timing, speed and shake fields only keep the
 * last name sent for each button.
 */
package com.rentelix.garvatia.ui.fragment.infrared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;

public class FanFragment extends InFraredFragment implements View.OnClickListener {
	private View view;
	private TextView mTv_title;
	// 开关
	private ImageButton mImageButton_power;
	// 风力
	private ImageButton mImageButton_fan_wind;
	// 摇头
	private ImageButton mImageButton_shake;

	private ImageButton mImageButton_timing;

	private ImageButton mImageButton_speed;

	private ImageButton mImageButton_volume;

	/**
	 * Device code from the "sHcode" argument; it is set in initData before a click can send.
	 */
	private String mac;

	private Bundle bundle;

	/**
	 * Holds "电源" after the power button is pressed; nothing reads it back.
	 */
	private String power;

	private String timing;

	private String speed;

	private String shake;

	private ImageView mIv_back;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_fan_remotecontrol, null);
		bundle = getArguments();
		bindViews();
		return view;
	}

	private void bindViews() {
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mTv_title = (TextView) view.findViewById(R.id.tv_title);
		mImageButton_power = (ImageButton) view.findViewById(R.id.imageButton_power);
		mImageButton_fan_wind = (ImageButton) view.findViewById(R.id.imageButton_fan_wind);
		mImageButton_shake = (ImageButton) view.findViewById(R.id.imageButton_shake);
		mImageButton_timing = (ImageButton) view.findViewById(R.id.imageButton_timing);
		mImageButton_speed = (ImageButton) view.findViewById(R.id.imageButton_speed);
		mImageButton_volume = (ImageButton) view.findViewById(R.id.imageButton_volume);
		
		mTv_title.setText(bundle.getString("sMName"));
		setListeners();
	}

	private void setListeners() {
		mIv_back.setOnClickListener(this);
		mImageButton_power.setOnClickListener(this);
		mImageButton_fan_wind.setOnClickListener(this);
		mImageButton_shake.setOnClickListener(this);
		mImageButton_timing.setOnClickListener(this);
		mImageButton_speed.setOnClickListener(this);
		mImageButton_volume.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {	
		// Set before super.initData registers the parent's reply receiver.
		mac = bundle.getString("sHcode");
		super.initData(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			getActivity().finish();
			break;
		case R.id.imageButton_power:
			// The same name is sent on every press; the fan's own state is not tracked here.
			power = "电源";
			control(power, mac);
			break;
		case R.id.imageButton_shake:
			shake = "摇头";
			control(shake, mac);
			break;
		case R.id.imageButton_timing:
			timing = "定时";
			control(timing, mac);
			break;
		case R.id.imageButton_speed:
			speed = "风速";
			control(speed, mac);
			break;
			
		// The fan_wind and volume buttons have listeners but no case here, so their clicks send
		// nothing.
		default:
			break;
		}
	}

}
