/*
 * Shows the app's About screen, which displays the current version and returns to the previous
 * screen when the title or back button is tapped. initView inflates the layout and wires the
 * clicks. initData then fills in the version text, so it relies on tv_version already being set by
 * initView.
 */
package com.garvatia.naturegas.leftsidefragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.base.BaseFragment;

/**
 * 关于
 * 
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener {

	private View parentView;
	private ImageButton ib_back;  //返回
 
	private TextView tv_version; //最新更新
	private TextView tv_back;  //标题

	@Override
	public View initView(LayoutInflater inflater) {
		parentView = inflater.inflate(R.layout.gas_about_new, null);
		ib_back = (ImageButton) parentView.findViewById(R.id.ib_back);
 
		tv_version = (TextView) parentView.findViewById(R.id.tv_version);

		tv_back = (TextView) parentView.findViewById(R.id.tv_title);

		initListener();
		return parentView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// ct is the context inherited from BaseFragment, and the version shown is whatever
		// utils.getVersionCode returns for it.
		String version = utils.getVersionCode(ct);
		tv_version.setText("已更新："+version);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		
		// The title text and the back image button do the same thing, so either tap leaves the
		// screen.
		case R.id.tv_title:
			backPress(); 
			break;
			
		case R.id.ib_back:
			backPress();
			break;
		
			
		default:
			break;
		}
	}

	private void initListener() {
		ib_back.setOnClickListener(this);
	
		tv_back.setOnClickListener(this);
		
	}
}
