/*
 * Remote-control screen for an infrared effect device. It binds a power button, channel and volume
 * buttons and a direction pad. Each view is given this class as its click listener, but only the
 * power button sends a command: an empty key name with the device code through the inherited
 * control(). Clicks on the other bound views reach the default case and send nothing.
 */
package com.rentelix.garvatia.ui.fragment.infrared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;

public class EffectFragment extends InFraredFragment implements View.OnClickListener {
	private View view;
	private TextView mTv_title;
 
	private ImageView mIv_back;

	private ImageButton mImageButton_channel;

	private ImageButton mImageButton_open_close;

	private ImageButton mImageButton_volume;

	private String mac;

	/**
	 * Filled inside bindViews(), not in initView as in the sibling screens.
	 */
	private Bundle bundle;

	private ImageButton mCenter;

	private ImageView mUp;

	private ImageView mEffect_previous;

	private ImageView mEffect_next;

	private ImageView mDown;
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_effect_remotecontrol, null);	
		bindViews();
		return view;
	}

	private void bindViews() {
		
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mTv_title = (TextView) view.findViewById(R.id.tv_title);
		
		mImageButton_open_close = (ImageButton) view.findViewById(R.id.imageButton_open_close);
		mImageButton_channel = (ImageButton) view.findViewById(R.id.imageButton_channel);
		mImageButton_volume = (ImageButton) view.findViewById(R.id.imageButton_volume);
		
		mCenter = (ImageButton) view.findViewById(R.id.time_out);
		mUp = (ImageView) view.findViewById(R.id.up);
		mEffect_previous = (ImageView) view.findViewById(R.id.effect_previous);
		mEffect_next = (ImageView) view.findViewById(R.id.effect_next);
		mDown = (ImageView) view.findViewById(R.id.down);
		// Must be read before the title is set on the next line and before initData() reads
		// "sHcode".
		bundle = getArguments();
		mTv_title.setText(bundle.getString("sMName"));
		setListeners();
	}

	private void setListeners() {
		mIv_back.setOnClickListener(this);
		mImageButton_open_close.setOnClickListener(this);
		mImageButton_channel.setOnClickListener(this);
		mImageButton_volume.setOnClickListener(this);
		mCenter.setOnClickListener(this);
		mUp.setOnClickListener(this);
		mEffect_previous.setOnClickListener(this);
		mEffect_next.setOnClickListener(this);
		mDown.setOnClickListener(this);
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
 
		case R.id.imageButton_open_close:
			// Sends an empty string as the key name.
			control("", mac);
			break;
		default:
			break;
		}
	}	
}
