/*
 * Water-heater remote screen. initView inflates the layout, binds the back arrow, power,
 * temperature, function and set buttons, and registers this fragment as their click listener.
 * initData keeps the sHcode argument in mac. onClick sends 电源 (power) through the inherited
 * control method with mac, and back finishes the host activity.
 */
package com.rentelix.garvatia.ui.fragment.infrared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;

public class WaterheaterFragment extends InFraredFragment implements View.OnClickListener{

	private View view;
	private ImageView mIv_back;
	private TextView mTv_title;
	private ImageButton mPower;
	private ImageButton mTemperature_add;
	private ImageButton mTemperature_reduce;
	private ImageButton mFunction;
	private ImageButton mSet;
	private String mac;
	private Bundle bundle;
	
	@Override
	public View initView(LayoutInflater inflater) {
		
		view=inflater.inflate(R.layout.fragment_waterheater_remotecontrol,null);
		// bundle is assigned only here and read again in initData, so initView has to run first.
		bundle = getArguments();
		bindViews();
		return view;
	}

	private void bindViews() {
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mTv_title = (TextView) view.findViewById(R.id.tv_title);
		mPower = (ImageButton) view.findViewById(R.id.power);
		mTemperature_add = (ImageButton) view.findViewById(R.id.imageButton_temperature_add);
		mTemperature_reduce = (ImageButton) view.findViewById(R.id.imageButton_temperature_reduce);
		mFunction = (ImageButton) view.findViewById(R.id.imageButton_function);
		mSet = (ImageButton) view.findViewById(R.id.imageButton_set);
		mTv_title.setText(bundle.getString("sMName"));
		setListeners();
	}

	private void setListeners() {
		mIv_back.setOnClickListener(this);
		mPower.setOnClickListener(this);
		mTemperature_add.setOnClickListener(this);
		mTemperature_reduce.setOnClickListener(this);
		mFunction.setOnClickListener(this);
		mSet.setOnClickListener(this);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// Until this runs, mac is null, and control would receive null for a power tap.
		mac = bundle.getString("sHcode");
		super.initData(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		// Matching is by view id, so an id not listed here falls to default and sends nothing.
		switch (v.getId()) {
		case R.id.power:
			control("电源", mac);
			break;
		case R.id.iv_back:
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}
