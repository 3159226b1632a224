/*
 * Settings menu that shows the app version and opens the alarm-receive settings or the feedback
 * screen. Each opened screen replaces this fragment in its container and is put on the back stack,
 * and the back button calls backPress.
 */
package com.garvatia.naturegas.leftsidefragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.base.BaseFragment;

public class MoreSettingFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout rl_alram;
	private TextView tv_alarm;
	private View parentView;
	private ImageButton ib_back;
	private TextView tv_version;
	private TextView tv_feedback;

	@Override
	public View initView(LayoutInflater inflater) {

		parentView = inflater.inflate(R.layout.nature_gas_leftside_more_setting,
				null);
		rl_alram = (RelativeLayout) parentView
				.findViewById(R.id.more_setting_rl_setalarm);
		tv_alarm = (TextView) parentView
				.findViewById(R.id.more_setting_tv_setalarm);
		// The back button uses the member_manager_iv_back id, and onClick matches on that same id.
		ib_back = (ImageButton) parentView
				.findViewById(R.id.member_manager_iv_back);
		tv_version = (TextView) parentView
				.findViewById(R.id.more_setting_tv_version);
		tv_feedback = (TextView) parentView.findViewById(R.id.more_setting_tv_user_back);
		initListener();
		return parentView;
	}
	

	@Override
	public void initData(Bundle savedInstanceState) {
		// Fills the version label from utils.getVersionCode once the views exist.
		tv_version.setText(utils.getVersionCode(ct));
	}
	private void initListener(){
		rl_alram.setOnClickListener(this);
		tv_alarm.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		tv_feedback.setOnClickListener(this);
	}
	private void enterAlarmInfoRecvSetting(){
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		AlarmInfoRecvSettingFragment alarmInfoRecvSettingFragment = new AlarmInfoRecvSettingFragment();
		// Using getId() replaces this fragment inside its own container; addToBackStack(null) lets
		// back return to this menu.
		transaction.replace(getId(), alarmInfoRecvSettingFragment);
		transaction.addToBackStack(null).commit();
	}
	private void enterFeedbackSetting(){
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		FeedbackSettingFragment feedbackSettingFragment = new FeedbackSettingFragment();
		transaction.replace(getId(), feedbackSettingFragment);
		transaction.addToBackStack(null).commit();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.member_manager_iv_back:
			backPress();
			break;
		case R.id.more_setting_rl_setalarm:
			enterAlarmInfoRecvSetting();
			break;
		// The row and its label both open the alarm settings, so a tap on either one works.
		case R.id.more_setting_tv_setalarm:
			enterAlarmInfoRecvSetting();
			break;
		case R.id.more_setting_tv_user_back:
			enterFeedbackSetting();
			break;
		}
	}

}
