/*
 * Builds the log query form and opens LoggingDetailFragment with the chosen filters. The type,
 * start, end and device rows open pop-up pickers, and each picker writes its choice back through
 * one of four OnSubmitListener fields. A TextWatcher on the type field shows the device row only
 * for the first log type. queryLog checks the fields, maps the type name to a code, looks up the
 * device's code when needed, and replaces main_layout with the detail fragment on the back stack.
 */
package com.rentelix.garvatia.ui.fragment.silde;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.pop.CommonSelect;
import com.rentelix.garvatia.view.pop.OnSubmitListener;
import com.rentelix.garvatia.view.pop.TimerSelect;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.hmachineType;

import java.util.ArrayList;
import java.util.List;

/**
 *  日志管理界面
 */
public class LoggingManagerFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView mTv_title, mStratTime, mEndTime, mChannelLog, mDevice;
	private ImageView mIv_back, mModifystarttime, mModifyEndTime, mModifyLog,
			mDeviceChoose;
	private RelativeLayout mRl_device, mRl_log_type, mRl_log_start_time,
			mRl_log_end_time;
	private Button mLog_query;
	private View view;
	private TimerSelect timerSelect;
	/**
	 * Set when the log-type picker opens; getTypeByDeviceName reads it to map a name to its code.
	 */
	private String[] channels;
	private CommonSelect logSelect;
	private CommonSelect deviceSelect;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_loggingmanager, null);
		bindViews();
		return view;
	}

	private void bindViews() {
		mRl_device = (RelativeLayout) view.findViewById(R.id.rl_device);
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mIv_back.setImageResource(R.drawable.sel_icon_menu);
		mTv_title = (TextView) view.findViewById(R.id.tv_title);
		mTv_title.setText("日志服务");
		mStratTime = (TextView) view.findViewById(R.id.starttime);
		mEndTime = (TextView) view.findViewById(R.id.endtime);
		mChannelLog = (TextView) view.findViewById(R.id.changelog);
		// Only the first channel name shows the device row. That is also the only name that maps
		// to type "1", the one case where queryLog sends a device code.
		mChannelLog.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("操作日志".equals(s.toString())) {
					mRl_device.setVisibility(View.VISIBLE);
				} else {
					mRl_device.setVisibility(View.GONE);
				}
			}
		});
		mDevice = (TextView) view.findViewById(R.id.device);
		mModifystarttime = (ImageView) view.findViewById(R.id.modifystarttime);
		mModifyEndTime = (ImageView) view.findViewById(R.id.modifyendtime);
		mModifyLog = (ImageView) view.findViewById(R.id.modifylog);
		mDeviceChoose = (ImageView) view.findViewById(R.id.device_choose);
		mRl_log_type = (RelativeLayout) view.findViewById(R.id.rl_log_type);
		mRl_log_start_time = (RelativeLayout) view
				.findViewById(R.id.rl_log_start_time);
		mRl_log_end_time = (RelativeLayout) view
				.findViewById(R.id.rl_log_end_time);
		mLog_query = (Button) view.findViewById(R.id.log_query);
		setListeners();
	}

	private void setListeners() {
		mIv_back.setOnClickListener(this);
		mModifystarttime.setOnClickListener(this);
		mModifyEndTime.setOnClickListener(this);
		mModifyLog.setOnClickListener(this);
		mDeviceChoose.setOnClickListener(this);
		mRl_log_type.setOnClickListener(this);
		mRl_log_end_time.setOnClickListener(this);
		mRl_log_start_time.setOnClickListener(this);
		mRl_device.setOnClickListener(this);
		mLog_query.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	/**
	 * listener1 to listener4 copy a picker's result into the start, end, type and device fields.
	 */
	private OnSubmitListener listener1 = new OnSubmitListener() {
		@Override
		public void getTime(String string) {
			mStratTime.setText(string);

		}

	};
	private OnSubmitListener listener2 = new OnSubmitListener() {
		@Override
		public void getTime(String string) {
			mEndTime.setText(string);
		}

	};
	private OnSubmitListener listener3 = new OnSubmitListener() {
		@Override
		public void getTime(String string) {
			mChannelLog.setText(string);
		}

	};
	private OnSubmitListener listener4 = new OnSubmitListener() {
		@Override
		public void getTime(String string) {
			mDevice.setText(string);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			menuOpenListener.onMenuOpen();
			break;
		// 日志类型
		case R.id.modifylog:
		case R.id.rl_log_type:
			// Order matters: getTypeByDeviceName turns each index into the type code sent to the
			// server.
			channels = new String[] { "操作日志", "登录日志", "安防预警日志", "设备状态报警日志" };
			logSelect = new CommonSelect(getActivity(), channels,
					R.string.log_style);
			logSelect.setOnSubmitListener(listener3);
			logSelect.setOutsideTouchable(false);
			logSelect.showAtLocation((View) view.findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
			logSelect.update();

			break;

		// 开始时间
		case R.id.modifystarttime:
		case R.id.rl_log_start_time:

			// The listener is given to the constructor and also set again after showing.
			timerSelect = new TimerSelect(getActivity(), listener1,
					R.string.starttime);
			timerSelect.showAtLocation((View) view.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
			timerSelect.setOutsideTouchable(false);
			timerSelect.update();
			timerSelect.setOnSubmitListener(listener1);
			break;

		// 结束时间
		case R.id.modifyendtime:
		case R.id.rl_log_end_time:
			timerSelect = new TimerSelect(getActivity(), listener2,
					R.string.endtime);
			timerSelect.setOutsideTouchable(false);
			timerSelect.showAtLocation((View) view.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
			timerSelect.update();
			timerSelect.setOnSubmitListener(listener2);
			break;
		case R.id.rl_device:
		case R.id.device_choose:
			// Only machines whose iAID is not "0" are offered. getMacByDeviceName later searches
			// the full list by name.
			ArrayList<hmachineType> hmacTypes=new ArrayList<>();
			for (int i = 0; i < Declare.getHmachinesList().size(); i++) {
				if (!"0".equals(Declare.getHmachinesList().get(i).getiAID()))
				hmacTypes.add(Declare.getHmachinesList().get(i));
			}
			String[] devices= new String[hmacTypes.size()];
				for (int  i= 0; i < hmacTypes.size(); i++) {
					devices[i]=hmacTypes.get(i).getsMName();
				}
			// With no eligible machines, a toast is shown and no picker opens.
			if(devices.length==0){
				JlkjToast.showToast(ct, "您还未任何添加设备",0);
				return;
			}
			deviceSelect = new CommonSelect(getActivity(), devices,
					R.string.log_style);
			deviceSelect.setOnSubmitListener(listener4);
			deviceSelect.setOutsideTouchable(false);
			deviceSelect.showAtLocation((View) view.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
			deviceSelect.update();

			break;
		// 日志查询
		case R.id.log_query:
			queryLog();
			break;

		}
	}

	@SuppressLint("NewApi")
	private void queryLog() {

		// Checks run in order (type, start, end, then date order), and the first failure shows a
		// toast and stops.
		if (!TextUtils.isEmpty(mChannelLog.getText().toString())) {
		} else {
			JlkjToast.showToast(ct, "日志类型不能为空！", 0);
			return;
		}
		if (!TextUtils.isEmpty(mStratTime.getText().toString())) {
		} else {
			JlkjToast.showToast(ct, "开始时间不能为空！", 0);
			return;
		}
		if (!TextUtils.isEmpty(mEndTime.getText().toString())) {
		} else {
			JlkjToast.showToast(ct, "结束时间时间不能为空！", 0);
			return;
		}
		// Utils.compareDate must return true for the query to go on.
		if (Utils.compareDate(mStratTime.getText().toString().trim(), mEndTime
				.getText().toString().trim())) {
		} else {
			JlkjToast.showToast(ct, "开始时间不能大于结束时间！", 0);
			return;
		}

		LoggingDetailFragment loggingDetailFragment = new LoggingDetailFragment();
		Bundle bundle = new Bundle();
		// The user SN comes from the "userInfo" preferences and is null if it was never stored.
		SharedPreferences sp = ct.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// 用户SN
		bundle.putString("sn", sp.getString("sn", null));
		bundle.putString("sdate", Utils.formatDate(mStratTime.getText()
				.toString().trim()));
		bundle.putString("edate", Utils.formatDate(mEndTime.getText().toString()
				.trim()));
		bundle.putString("type",
				getTypeByDeviceName(mChannelLog.getText().toString().trim()));
		String type = getTypeByDeviceName(mChannelLog.getText().toString()
				.trim());
		System.out.println("log:" + type);
		// Only type "1" sends a device code; every other type sends the fixed placeholder text
		// instead.
		if (type.equals("1")) {
			bundle.putString("mac", getMacByDeviceName(mDevice.getText()
					.toString().trim()));
		} else {
			bundle.putString("mac", "无");
		}
		loggingDetailFragment.setArguments(bundle);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// 设置Fragment的切换动画
		transaction.setCustomAnimations(R.anim.slide_in_left,
				R.anim.slide_out_right, R.anim.slide_out_right_exit,
				R.anim.slide_in_left_exit);
		// Added to the back stack, so the detail fragment's back button pops back to this form.
		transaction.replace(R.id.main_layout, loggingDetailFragment);
		transaction.addToBackStack(null).commit();
	}

	// 通过设备名称获取设备的mac地址
	public String getMacByDeviceName(String deviceName) {
		// Returns the sHCode of the first machine whose sMName equals deviceName, or null if none
		// matches. For example, an empty device field gives null.
		List<hmachineType> machineTypes = Declare
				.getHmachinesList();
		for (hmachineType hmachineType : machineTypes) {
			if (deviceName.equals(hmachineType.getsMName()))
				return hmachineType.getsHCode();
		}
		return null;
	}

	// 通过日志名称获取日志的类型
	public String getTypeByDeviceName(String deviceName) {
		// Index 0 gives "1" and later indexes give i + 2, so the four names map to "1", "3", "4"
		// and "5". A name not in channels gives "-1".
		String type = "-1";
		for (int i = 0; i < channels.length; i++) {
			if (deviceName.equals(channels[i])) {
				if (i == 0) {
					type = (i + 1) + "";
					return type;
				} else {
					type = (i + 2) + "";
					return type;
				}
			}
		}
		return type;
	}

}
