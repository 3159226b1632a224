/*
 * Lets the user edit one switch entry of a scene: a start-end time span and an open or close
 * choice. It follows the same steps as the light page, without the level. The fragment arguments
 * give the row keys, and initData finds the matching Declare scene list entry and fills the
 * widgets from it. Finish writes the edits back and sends the comma-joined row. A broadcast with
 * the add flag then closes the page on "true" and shows a failure toast otherwise.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting.sence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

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

public class Sence_Switch extends BaseFragment implements View.OnClickListener{
	private View view;
	private Bundle args;
	private TextView tv_cancel;
	private TextView tv_finish;

	/**
	 * Row keys from the arguments; scene list entries are matched on iHSID and sHCode together.
	 */
	private String iHSID;
	private String sHCode;
	private String iAuto;
	
	private TextView time;
	private ImageView modifytime;
	private TimerSelect2 timerSelect;
	private RadioButton rBopen;
	private RadioButton rBclose;
	
	/**
	 * Set by initData to the matching entry of the shared scene list, or left null when none
	 * matches.
	 */
	private sceneDType sceneData=null;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_switch, null);

		args = getArguments();
		iHSID=args.getString("iHSID");
		sHCode=args.getString("sHCode");
		iAuto=args.getString("iAuto");
		bindView();
		return view;
	}
	private void bindView() {
		((TextView)view.findViewById(R.id.tv_title)).setText(args.getString("name"));//设置标题
		
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		time = (TextView) view.findViewById(R.id.tv_switch1);
		modifytime = (ImageView) view.findViewById(R.id.modify_switch1);
		rBopen=(RadioButton) view.findViewById(R.id.relate_open);
		rBclose=(RadioButton) view.findViewById(R.id.relate_close);
		
		tv_cancel.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		modifytime.setOnClickListener(this);
		view.findViewById(R.id.rl_switch1).setOnClickListener(this);
		
		// When iAuto is "2" the time row is hidden, so finish sends back the span initData loaded.
		if(iAuto.equals("2")){view.findViewById(R.id.rl_switch1).setVisibility(View.GONE);}
	}
	@Override
	public void initData(Bundle savedInstanceState) {
		// There is no break, so the last entry with matching keys is the one edited.
		for (int i = 0; i < Declare.getSceneDList().size(); i++) {
			if(Declare.getSceneDList().get(i).getiHSID().equals(iHSID)&&Declare.getSceneDList().get(i).getsHCode().equals(sHCode)){
				sceneData=Declare.getSceneDList().get(i);
			}
		}
		if(sceneData!=null){
			// Shown as start-end so that finish can split it on the dash.
			time.setText(sceneData.getdStartTime() + "-" + sceneData.getdEndTime());
			if(sceneData.getiStatus().equals("1")) rBopen.setChecked(true); else rBclose.setChecked(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_cancel:
				popBackStack();
				break;
			case R.id.tv_finish:
				// The local variable refers to the same list entry, so the setters change the
				// shared list directly; the loop below also updates any other entry with the same
				// keys.
				sceneDType sceneData=this.sceneData;
				// Index 0 and 1 take the text before and after the first dash, e.g. "08:00-18:00"
				// gives "08:00" and "18:00".
				sceneData.setdStartTime(time.getText().toString().split("-")[0]);
				sceneData.setdEndTime(time.getText().toString().split("-")[1]);
				// "1" and "2" match the status values that initData reads to pick the radio
				// button.
				if(rBopen.isChecked()) sceneData.setiStatus("1"); else sceneData.setiStatus("2");
				for (int i = 0; i < Declare.getSceneDList().size(); i++) {
					if(Declare.getSceneDList().get(i).getiHSID().equals(iHSID)&&Declare.getSceneDList().get(i).getsHCode().equals(sHCode)){
						Declare.getSceneDList().get(i).setdStartTime(sceneData.getdStartTime());
						Declare.getSceneDList().get(i).setdEndTime(sceneData.getdEndTime());
						Declare.getSceneDList().get(i).setiStatus(sceneData.getiStatus());
					}
				}
				// sStart and sClose are sent as they were loaded, since this page edits neither.
				String[] sql = new String[]{sceneData.getiHSDID() + ","
						+ sceneData.getiHSID() + ","
						+ sceneData.getsHCode() + ","
						+ sceneData.getiMTID() + ","
						+ sceneData.getiInfrared() + ","
						+ sceneData.getiStatus() + ","
						+ sceneData.getsStart() + ","
						+ sceneData.getsClose() + ","
						+ sceneData.getdStartTime() + ","
						+ sceneData.getdEndTime() + ","
						+ sceneData.getiSort()+","
						+ sceneData.getsType1()+","
						+ sceneData.getsType2()+","
						+ sceneData.getsType3()};
				// The outcome arrives later through MyBroadcastReceiver, which decides whether the
				// page closes.
				getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SceneD, sql));
				break;
			case R.id.rl_switch1:
			case R.id.modify_switch1:
				// The same listener is given to the constructor and set again below; its getTime
				// writes the chosen span into the time text.
				timerSelect = new TimerSelect2(getActivity(), timeListener, R.string.starttime);
				timerSelect.showAtLocation((View) view.findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
				timerSelect.setOutsideTouchable(false);
				timerSelect.setOnSubmitListener(timeListener);
				break;
		}
	}

	private OnSubmitListener timeListener = new OnSubmitListener() {
		
		@Override
		public void getTime(String str) {
			time.setText(str);
		}
	};
	
	@Override
	public void onResume() {
		// The receiver is assigned before initBroadCast so that the base class registers this
		// page's handler.
		receiveBroadCast = MyBroadcastReceiver;
		initBroadCast();
		super.onResume();
	}
	//接收添加反馈
	private BroadcastReceiver MyBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConstantValue.sBroadCastflag)) {
				intType=intent.getIntExtra(ConstantValue.sflag,0);
				message = intent.getStringExtra(ConstantValue.sBroadCastdate);

				// A result of "true" closes the page; any other message shows a failure toast and
				// keeps the page open for another try.
				if(actType.actTable_add==intType){
					if("true".equals(message)){
							JlkjToast.showToast(ct, "修改成功", 0);
							popBackStack();
					}else{
						JlkjToast.showToast(ct, "修改失败", 0);
					}
				}
			}
		}
	};
	
	private void popBackStack() {
		getFragmentManager().popBackStack();
		// Popping the back stack also clears the shared ConstantValue.currentFragment reference.
		ConstantValue.currentFragment = null;
	}
}
