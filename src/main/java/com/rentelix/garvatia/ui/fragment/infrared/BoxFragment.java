/*
 * Remote-control screen for an infrared set-top box. Each key sends a fixed key name with the
 * device code through the inherited control(). Replies are handled by the parent's receiver, which
 * shows a toast for each result code.
 */
package com.rentelix.garvatia.ui.fragment.infrared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;

public class BoxFragment extends InFraredFragment implements View.OnClickListener {
	private View view;
	private TextView mTv_title;
	private ImageView mIv_back;
	private RelativeLayout mRoot;
	/**
	 * Device code from the "sHcode" argument; it is set in initData before any click can send.
	 */
	private String mac;

	private ImageButton mImageButton_powerword;

	private ImageButton mImageButton_tvav;

	private ImageButton mImageButton_add;

	private ImageButton mImageButton_volumn;

	private ImageButton mImageButton_less;

	private RelativeLayout mPtz_move;

	private ImageButton mTime_out;

	private ImageButton mOk;

	private ImageView mUp;

	private ImageView mEffect_previous;

	private ImageView mEffect_next;

	private ImageView mDown;

	private ImageButton mImageButton_menu;

	private ImageButton mImageButton_home;

	private ImageButton mImageButton_back;
	
	private Bundle bundle;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_box_remotecontrol, null);	
		// Read here because bindViews() needs "sMName" and initData() needs "sHcode".
		bundle = getArguments();
		bindViews();
		return view;
	}

	private void bindViews() {
		mRoot = (RelativeLayout) view.findViewById(R.id.root);
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mTv_title = (TextView) view.findViewById(R.id.tv_title);
		
		mImageButton_powerword = (ImageButton) view.findViewById(R.id.imageButton_powerword);
		//TV
		mImageButton_tvav = (ImageButton) view.findViewById(R.id.imageButton_tvav);
		//声音加
		mImageButton_add = (ImageButton) view.findViewById(R.id.imageButton_add);
		mImageButton_volumn = (ImageButton) view.findViewById(R.id.imageButton_volumn);
		mImageButton_less = (ImageButton) view.findViewById(R.id.imageButton_less);
		
		mPtz_move = (RelativeLayout) view.findViewById(R.id.ptz_move);
		//开关
		mTime_out = (ImageButton) view.findViewById(R.id.time_out);
		mOk = (ImageButton) view.findViewById(R.id.ok);
		mUp = (ImageView) view.findViewById(R.id.up);
		mEffect_previous = (ImageView) view.findViewById(R.id.effect_previous);
		mEffect_next = (ImageView) view.findViewById(R.id.effect_next);
		mDown = (ImageView) view.findViewById(R.id.down);
		
		mImageButton_menu = (ImageButton) view.findViewById(R.id.imageButton_menu);
		
		mImageButton_home = (ImageButton) view.findViewById(R.id.imageButton_home);
		mImageButton_back = (ImageButton) view.findViewById(R.id.imageButton_back);
		
		
		// The screen title comes from the "sMName" argument.
		mTv_title.setText(bundle.getString("sMName"));
		setListeners();
	}

	private void setListeners() {
		mIv_back.setOnClickListener(this);
		mImageButton_tvav.setOnClickListener(this);
		mImageButton_add.setOnClickListener(this);
		mImageButton_less.setOnClickListener(this);
		//开关
		mTime_out.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mUp.setOnClickListener(this);
		mDown.setOnClickListener(this);
		mEffect_previous.setOnClickListener(this);
		mEffect_next.setOnClickListener(this);
		
		
		mImageButton_menu.setOnClickListener(this);
		mImageButton_home.setOnClickListener(this);
		mImageButton_back.setOnClickListener(this);
		
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Set before super.initData, which registers the parent's reply receiver.
		mac = bundle.getString("sHcode");
		super.initData(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Each key's view id is mapped to the name sent as the command value, for example up → "上"
		// and imageButton_add → "音量+".
		switch (v.getId()) {
		case R.id.iv_back:
			getActivity().finish();
			break;
		case R.id.time_out:
			// The view with id time_out acts as the power key and sends "开关".
			control("开关", mac);
			break;
		case R.id.ok:
			control("OK", mac);
			break;
		case R.id.up:
			control("上", mac);
			break;
		case R.id.effect_previous:
			control("左", mac);
			break;
		case R.id.effect_next:
			control("右", mac);
			break;
		case R.id.down:
			control("下", mac);
			break;
		case R.id.imageButton_menu:
			control("菜单", mac);
			break;
		case R.id.imageButton_home:
			// Sends the name "HOME" in English, while most other keys send Chinese names.
			control("HOME", mac);
			break;
		case R.id.imageButton_tvav:
			control("TV/AV", mac);
			break;
		case R.id.imageButton_add:
			control("音量+", mac);
			break;
		case R.id.imageButton_less:
			control("音量-", mac);
			break;
	
		// Views without a case here, such as the back key, send nothing.
		default:
			break;
		}
	}
}
