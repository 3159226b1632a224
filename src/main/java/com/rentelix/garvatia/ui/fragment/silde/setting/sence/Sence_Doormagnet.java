/*
 * Edits the time range and open/close state of one door-contact entry in a scene, following the
 * same flow as the air-conditioner screen without any settings text. initData copies the matching
 * sceneDType from Declare's shared list into the screen, and the time popup writes its result back
 * into the time text. Finish stores the range and a status of "3" or "4" into the found object and
 * every matching list entry, then sends the row; a "true" reply to actTable_add closes the screen.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting.sence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.view.pop.OnSubmitListener;
import com.rentelix.garvatia.view.pop.TimerSelect2;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.tableName;
import com.rentelix.net.table.sceneDType;

/**
 * 门磁
 */
public class Sence_Doormagnet extends BaseFragment implements OnClickListener {
	private View view;
	private TextView tv_cancel, tv_finish, time;
	private ImageView modifytime;
	private RelativeLayout mRl_default_time;
	private Bundle b;
	private String iHSID, sHCode, iAuto;
	private TimerSelect2 timerSelect;
	private RadioButton rBopen, rBclose;
	/**
	 * Stays null when no list entry matches iHSID and sHCode; finish then sends nothing.
	 */
	private sceneDType sceneDType = null;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_doormagnet, null);
		b = getArguments();
		iHSID = b.getString("iHSID");
		sHCode = b.getString("sHCode");
		iAuto = b.getString("iAuto");
		bindView();
		return view;
	}

	private void bindView() {
		mRl_default_time = (RelativeLayout) view
				.findViewById(R.id.rl_default_time);
		TextView t = (TextView) view.findViewById(R.id.tv_title);
		t.setText(b.getString("name"));
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		time = (TextView) view.findViewById(R.id.tv_default_time);
		modifytime = (ImageView) view.findViewById(R.id.modify_default_time);
		rBopen = (RadioButton) view.findViewById(R.id.relate_open);
		rBclose = (RadioButton) view.findViewById(R.id.relate_close);

		tv_cancel.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		modifytime.setOnClickListener(this);
		view.findViewById(R.id.rl_default_time).setOnClickListener(this);
		// With iAuto "2" the time row is hidden, yet finish still saves whatever text initData
		// set.
		if (iAuto.equals("2")) {
			mRl_default_time.setVisibility(View.GONE);
		}
	}

	// 获取默认时间
	@Override
	public void initData(Bundle savedInstanceState) {
		// Scans the whole list without breaking, so the last entry with matching keys is the one
		// edited.
		for (int i = 0; i < Declare.getSceneDList().size(); i++) {
			if (Declare.getSceneDList().get(i).getiHSID().equals(iHSID)
					&& Declare.getSceneDList().get(i).getsHCode()
							.equals(sHCode)) {
				sceneDType = Declare.getSceneDList().get(i);
			}
		}
		if (sceneDType != null) {
			// Shows start and end joined by a dash, for example "A-B", the form finish splits
			// again.
			time.setText(new StringBuilder(String.valueOf(sceneDType
					.getdStartTime())).append("-")
					.append(sceneDType.getdEndTime()).toString());
			// "3" checks open and every other value, including "4", checks close, so one button is
			// always checked here.
			if (sceneDType.getiStatus().equals("3")) {
				rBopen.setChecked(true);
			} else {
				rBclose.setChecked(true);
			}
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
		case R.id.tv_finish:// 保存
			// Without a matched entry the save is skipped and the screen stays open.
			sceneDType scene = sceneDType;
			if (scene == null) {
				break;
			}
			// split without a limit drops empty trailing parts: "A-B" gives A and B, but "A-"
			// gives only one part, so the end must not be empty.
			scene.setdStartTime(time.getText().toString().split("-")[0]);
			scene.setdEndTime(time.getText().toString().split("-")[1]);
			// Open maps to "3", anything else to "4", matching how initData reads the status.
			if (rBopen.isChecked()) {
				scene.setiStatus("3");
			} else {
				scene.setiStatus("4");
			}

			// Only the time range and status are copied into matching entries; sStart and sClose
			// are sent unchanged.
			for (int i = 0; i < Declare.getSceneDList().size(); i++) {
				if (Declare.getSceneDList().get(i).getiHSID().equals(iHSID)
						&& Declare.getSceneDList().get(i).getsHCode()
								.equals(sHCode)) {
					Declare.getSceneDList().get(i)
							.setdStartTime(scene.getdStartTime());
					Declare.getSceneDList().get(i)
							.setdEndTime(scene.getdEndTime());
					Declare.getSceneDList().get(i).setiStatus(scene.getiStatus());
				}
			}
			// Same 14-field comma-joined row, in the same column order as the air-conditioner
			// screen.
			String str[] = {
					String.valueOf(scene.getiHSDID()) + ","
							+ scene.getiHSID() + "," + scene.getsHCode() + ","
							+ scene.getiMTID() + "," + scene.getiInfrared() + ","
							+ scene.getiStatus() + "," + scene.getsStart() + ","
							+ scene.getsClose() + "," + scene.getdStartTime() + ","
							+ scene.getdEndTime() + "," + scene.getiSort() + ","
							+ scene.getsType1() + "," + scene.getsType2() + ","
							+ scene.getsType3() };
			getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SceneD, str));
			break;
		case R.id.rl_default_time:
		case R.id.modify_default_time:
			timerSelect = new TimerSelect2(getActivity(), listener1,
					R.string.starttime);
			timerSelect.showAtLocation((View) view.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
			timerSelect.setOutsideTouchable(false);
			timerSelect.setOnSubmitListener(listener1);
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the range handed to getTime into the time text, which finish reads back.
	 */
	private OnSubmitListener listener1 = new OnSubmitListener() {
		public void getTime(String string) {
			time.setText(string);
		}
	};

	private void popBackStack() {
		getFragmentManager().popBackStack();
		ConstantValue.currentFragment = null;
	}

	/**
	 * Same reply rules as the air-conditioner screen: only an actTable_add reply with message
	 * "true" shows the toast and closes this screen.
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
