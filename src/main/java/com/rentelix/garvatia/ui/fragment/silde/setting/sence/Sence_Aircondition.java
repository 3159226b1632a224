/*
 * Edits one air-conditioner entry of a scene. initView reads iHSID, sHCode and iAuto from the
 * arguments. initData finds the matching sceneDType in Declare's shared scene list and fills the
 * time range, the linkage radio buttons and four settings parsed from its '#'-separated sStart
 * text. Each row opens a picker popup whose listener writes the choice into a TextView, so the
 * on-screen text is the working state that finish reads back, writes into the list and sends as
 * one comma-joined row. The receiver registered in onResume closes the screen when the reply to
 * that send reports "true".
 */
package com.rentelix.garvatia.ui.fragment.silde.setting.sence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.view.pop.CommonSelect;
import com.rentelix.garvatia.view.pop.OnSubmitListener;
import com.rentelix.garvatia.view.pop.TimerSelect2;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.tableName;
import com.rentelix.net.table.sceneDType;

public class Sence_Aircondition extends BaseFragment implements OnClickListener {
	private View view;
	private Bundle b;
	/**
	 * iStatus is only assigned by the radio group listener, to "1" for open or "2" for close, and
	 * stays null while neither button is checked.
	 */
	private String iHSID, sHCode, iAuto, dStartTime, dEndTime,
			iStatus;
	private RadioGroup mChoose_sys;
	private RadioButton mRelate_open, mRelate_close;
	private ImageView mModify_default_time, mModify_model,
			mModify_temperature, mModify_air_wing, mModify_air_volume;

	private RelativeLayout mRl_default_time, mRl_model,
			mRl_temperature, mRl_air_wing, mRl_air_volume, mRl_relate;
	private TextView tv_cancel, tv_finish, mDefault_time, mTv_default_time,
			mModel, mTv_model, mTemperature, mTv_temperature, mAir_wing,
			mTv_air_wing, mAir_volume, mTv_air_volume, mRelate;

	private TimerSelect2 timerSelect;
	private CommonSelect modelSelect, temperatureSelect, wingSelect,
			volumeSelect;

	/**
	 * The list entry matched by iHSID and sHCode; it stays null until initData finds one, and
	 * onClick edits this same object in place.
	 */
	private sceneDType sceneDType;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_aircondition, null);
		b = getArguments();
		// The arguments must carry iHSID, sHCode, iAuto and name; setListeners calls equals on
		// iAuto, so it cannot be absent.
		iHSID = b.getString("iHSID");
		sHCode = b.getString("sHCode");
		iAuto = b.getString("iAuto");
		bindView();
		return view;
	}

	/**
	 * Looks up the widgets group by group (time, mode, temperature, wind direction, wind volume,
	 * linkage) and only then calls setListeners, which dereferences these fields.
	 */
	private void bindView() {
		TextView t = (TextView) view.findViewById(R.id.tv_title);
		t.setText(b.getString("name"));
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		// 时间
		mRl_default_time = (RelativeLayout) view
				.findViewById(R.id.rl_default_time);
		mDefault_time = (TextView) view.findViewById(R.id.default_time);
		mTv_default_time = (TextView) view.findViewById(R.id.tv_default_time);
		mModify_default_time = (ImageView) view
				.findViewById(R.id.modify_default_time);
		// 模式设置
		mRl_model = (RelativeLayout) view.findViewById(R.id.rl_model);
		mModel = (TextView) view.findViewById(R.id.model);
		mTv_model = (TextView) view.findViewById(R.id.tv_model);
		mModify_model = (ImageView) view.findViewById(R.id.modify_model);
		// 温度设置
		mRl_temperature = (RelativeLayout) view
				.findViewById(R.id.rl_temperature);
		mTemperature = (TextView) view.findViewById(R.id.temperature);
		mTv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
		mModify_temperature = (ImageView) view
				.findViewById(R.id.modify_temperature);
		// 风向
		mRl_air_wing = (RelativeLayout) view.findViewById(R.id.rl_air_wing);
		mAir_wing = (TextView) view.findViewById(R.id.air_wing);
		mTv_air_wing = (TextView) view.findViewById(R.id.tv_air_wing);
		mModify_air_wing = (ImageView) view.findViewById(R.id.modify_air_wing);
		// 风量
		mRl_air_volume = (RelativeLayout) view.findViewById(R.id.rl_air_volume);
		mAir_volume = (TextView) view.findViewById(R.id.air_volume);
		mTv_air_volume = (TextView) view.findViewById(R.id.tv_air_volume);
		mModify_air_volume = (ImageView) view
				.findViewById(R.id.modify_air_volume);
		// 联锁状态
		mRl_relate = (RelativeLayout) view.findViewById(R.id.rl_relate);
		mRelate = (TextView) view.findViewById(R.id.relate);
		mChoose_sys = (RadioGroup) view.findViewById(R.id.choose_sys);
		mRelate_open = (RadioButton) view.findViewById(R.id.relate_open);
		mRelate_close = (RadioButton) view.findViewById(R.id.relate_close);

		setListeners();
	}

	private void setListeners() {
		tv_cancel.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		mRl_default_time.setOnClickListener(this);
		mModify_default_time.setOnClickListener(this);
		mRl_model.setOnClickListener(this);
		mModify_model.setOnClickListener(this);
		mRl_temperature.setOnClickListener(this);
		mModify_temperature.setOnClickListener(this);
		mRl_air_wing.setOnClickListener(this);
		mModify_air_wing.setOnClickListener(this);
		mRl_air_volume.setOnClickListener(this);
		mModify_air_volume.setOnClickListener(this);
		// Maps the checked button to the status code that finish stores: relate_open gives "1",
		// relate_close gives "2".
		mChoose_sys.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.relate_open) {
					iStatus = "1";
				} else if (checkedId == R.id.relate_close) {
					iStatus = "2";
				}
			}
		});
		// With iAuto "2" the time row is hidden, but finish still reads mTv_default_time, so that
		// text keeps whatever initData put there.
		if (iAuto.equals("2")) {
			mRl_default_time.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Scans the whole list without breaking, so if several entries share iHSID and sHCode the
		// last one is used.
		for (int i = 0; i < Declare.getSceneDList().size(); i++) {
			if (Declare.getSceneDList().get(i).getiHSID().equals(iHSID)
					&& Declare.getSceneDList().get(i).getsHCode()
							.equals(sHCode)) {
				sceneDType = Declare.getSceneDList().get(i);
			}
		}
		if (sceneDType != null) {
			// Shows the range as start, a dash, then end; for example start A and end B display as
			// "A-B", which finish splits back apart.
			mTv_default_time
					.setText(new StringBuilder(String.valueOf(sceneDType
							.getdStartTime())).append("-")
							.append(sceneDType.getdEndTime()).toString());
			// Only "1" and "2" check a button; any other stored status leaves both unchecked and
			// iStatus null.
			if ("1".equals(sceneDType.getiStatus())) {
				mRelate_open.setChecked(true);
			} else if ("2".equals(sceneDType.getiStatus())) {
				mRelate_close.setChecked(true);
			}
			Log.i("tagdev", "sceneDType.getsStart()：" + sceneDType.getsStart());
			// The -1 limit keeps empty trailing fields, so "开#制冷#26##" still yields five parts;
			// index 0 is the on/off marker and indexes 1 to 4 are mode, temperature, wind
			// direction and volume.
			String[] split = sceneDType.getsStart().split("#", -1);
			mTv_model.setText(split[1]);
			mTv_temperature.setText(split[2]);
			mTv_air_wing.setText(split[3]);
			mTv_air_volume.setText(split[4]);
		}
	}

	@Override
	public void onResume() {
		receiveBroadCast = MyBroadcastReceiver;
		initBroadCast();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			popBackStack();
			break;
		case R.id.tv_finish:
			// Splitting "A-B" on '-' gives start A and end B; index 1 requires the text to contain
			// at least one dash.
			String time = mTv_default_time.getText().toString();
			dStartTime = time.split("-", -1)[0];
			dEndTime = time.split("-", -1)[1];
			// 构成starts
			String sStart = "开" + "#" + mTv_model.getText().toString() + "#"
					+ mTv_temperature.getText().toString() + "#"
					+ mTv_air_wing.getText().toString() + "#"
					+ mTv_air_volume.getText().toString();
			String sClose = "关" + "#" + mTv_model.getText().toString() + "#"
					+ mTv_temperature.getText().toString() + "#"
					+ mTv_air_wing.getText().toString() + "#"
					+ mTv_air_volume.getText().toString();

			// The found object is itself one of the list entries, so the loop below rewrites it
			// again and also reaches any other entry with the same keys.
			sceneDType.setsStart(sStart);
			sceneDType.setsClose(sClose);
			sceneDType.setdStartTime(dStartTime);
			sceneDType.setdEndTime(dEndTime);
			sceneDType.setiStatus(iStatus);

			for (int i = 0; i < Declare.getSceneDList().size(); i++) {
				if (Declare.getSceneDList().get(i).getiHSID().equals(iHSID)
						&& Declare.getSceneDList().get(i).getsHCode()
								.equals(sHCode)) {
					Declare.getSceneDList().get(i).setsStart(sStart);
					Declare.getSceneDList().get(i).setsClose(sClose);
					Declare.getSceneDList().get(i).setdStartTime(dStartTime);
					Declare.getSceneDList().get(i).setdEndTime(dEndTime);
					Declare.getSceneDList().get(i).setiStatus(iStatus);
				}
			}
			// Packs the row into a single string of 14 comma-joined fields in column order, so no
			// field may contain a comma.
			String str[] = {
					String.valueOf(sceneDType.getiHSDID()) + ","
							+ sceneDType.getiHSID() + ","
							+ sceneDType.getsHCode() + ","
							+ sceneDType.getiMTID() + ","
							+ sceneDType.getiInfrared() + ","
							+ sceneDType.getiStatus() + ","
							+ sceneDType.getsStart() + ","
							+ sceneDType.getsClose() + ","
							+ sceneDType.getdStartTime() + ","
							+ sceneDType.getdEndTime() + ","
							+ sceneDType.getiSort() + ","
							+ sceneDType.getsType1() + ","
							+ sceneDType.getsType2() + ","
							+ sceneDType.getsType3() };
			// The screen stays open after sending; only MyBroadcastReceiver closes it, once a
			// reply for actTable_add reports "true".
			getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SceneD, str));
			break;
		case R.id.rl_default_time:
		case R.id.modify_default_time: // 默认时间
			// listener1 is passed both to the constructor and to setOnSubmitListener; either way
			// the chosen range lands in mTv_default_time.
			timerSelect = new TimerSelect2(getActivity(), listener1,
					R.string.starttime);
			timerSelect.showAtLocation((View) view.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
			timerSelect.setOutsideTouchable(false);
			timerSelect.setOnSubmitListener(listener1);
			break;
		case R.id.rl_model:
		case R.id.modify_model: // 模式
			// Every click rebuilds the option list and creates a new popup; the chosen text is
			// stored verbatim and later copied into sStart and sClose.
			String[] model = { "制冷", "制热", "除湿", "通风" };
			modelSelect = new CommonSelect(getActivity(), model,
					R.string.inputchoose);
			modelSelect.showAtLocation((View) view.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
			modelSelect.setOutsideTouchable(false);
			modelSelect.setOnSubmitListener(listener2);
			break;
		case R.id.rl_temperature:
		case R.id.modify_temperature: // 温度
			// Thirteen options, 18 to 30 in steps of one.
			String[] temperature = { "18", "19", "20", "21", "22", "23", "24",
					"25", "26", "27", "28", "29", "30" };
			temperatureSelect = new CommonSelect(getActivity(), temperature,
					R.string.inputchoose);
			temperatureSelect.showAtLocation((View) view.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
			temperatureSelect.setOutsideTouchable(false);
			temperatureSelect.setOnSubmitListener(listener3);
			break;
		case R.id.rl_air_wing:
		case R.id.modify_air_wing: // 风向
			String[] wing = { "无", "扫风" };
			wingSelect = new CommonSelect(getActivity(), wing,
					R.string.inputchoose);
			wingSelect.showAtLocation((View) view.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
			wingSelect.setOutsideTouchable(false);
			wingSelect.setOnSubmitListener(listener4);
			break;
		case R.id.rl_air_volume:
		case R.id.modify_air_volume: // 风量
			String[] volume = { "无", "小", "中", "大" };
			volumeSelect = new CommonSelect(getActivity(), volume,
					R.string.inputchoose);
			volumeSelect.showAtLocation((View) view.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
			volumeSelect.setOutsideTouchable(false);
			volumeSelect.setOnSubmitListener(listener5);
			break;

		default:
			break;
		}
	}

	/**
	 * Each listener copies the string handed to getTime into one TextView: listener1 the time
	 * range, listener2 to listener5 mode, temperature, wind direction and volume.
	 */
	private OnSubmitListener listener1 = new OnSubmitListener() {
		public void getTime(String string) {
			mTv_default_time.setText(string);
		}
	};
	private OnSubmitListener listener2 = new OnSubmitListener() {
		@Override
		public void getTime(String string) {
			mTv_model.setText(string);
		}
	};
	private OnSubmitListener listener3 = new OnSubmitListener() {
		@Override
		public void getTime(String string) {
			mTv_temperature.setText(string);
		}
	};
	private OnSubmitListener listener4 = new OnSubmitListener() {
		@Override
		public void getTime(String string) {
			mTv_air_wing.setText(string);
		}
	};
	private OnSubmitListener listener5 = new OnSubmitListener() {
		@Override
		public void getTime(String string) {
			mTv_air_volume.setText(string);
		}
	};

	/**
	 * Shared by cancel and by a confirmed save; besides leaving the screen it clears
	 * ConstantValue.currentFragment.
	 */
	private void popBackStack() {
		getFragmentManager().popBackStack();
		ConstantValue.currentFragment = null;
	}

	/**
	 * Acts only on sBroadCastflag intents whose sflag extra equals actTable_add (0 when absent)
	 * and whose data extra is exactly "true"; any other reply leaves the screen open. intType and
	 * message are inherited fields overwritten by each broadcast.
	 */
	private BroadcastReceiver MyBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ConstantValue.sBroadCastflag)) {
				intType = intent.getIntExtra(ConstantValue.sflag, 0);
				message = intent.getStringExtra(ConstantValue.sBroadCastdate);
				if (actType.actTable_add == intType) {
					if ("true".equals(message)) {
						JlkjToast.showToast(ct, "修改成功", Toast.LENGTH_SHORT);
						popBackStack();
					}
				}
			}
		}
	};
}
