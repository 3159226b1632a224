/*
 * Remote-control screen for an infrared camera with a single command button. A click on it sends
 * an empty key name with the device code through the inherited control(). The result comes back as
 * a toast from the parent's receiver.
 */
package com.rentelix.garvatia.ui.fragment.infrared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;

public class CameraFragment extends InFraredFragment implements View.OnClickListener {
	private View view;
	private TextView mTv_title;
 
	private ImageView mIv_back;

	private String mac;

	private ImageButton mCameraOn;

	private Bundle bundle;
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_camera_remotecontrol, null);	
		bundle = getArguments();
		bindViews();
		return view;
	}

	private void bindViews() {
		
		// The view with id time_out is the only command button on this screen.
		mCameraOn = (ImageButton) view.findViewById(R.id.time_out);
		
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mTv_title = (TextView) view.findViewById(R.id.tv_title);
		
		mTv_title.setText(bundle.getString("sMName"));
		setListeners();
	}

	private void setListeners() {
		mIv_back.setOnClickListener(this);
		
		mCameraOn.setOnClickListener(this);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// Set before super.initData registers the parent's receiver.
		mac = bundle.getString("sHcode");
		super.initData(savedInstanceState);				
	}

 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
 
		case R.id.iv_back:
			getActivity().finish();
			break;
 
		case R.id.time_out:
			// Sends an empty string as the key name.
			control("", mac);
			break;
			
		default:
			break;
		}
	}	
}
