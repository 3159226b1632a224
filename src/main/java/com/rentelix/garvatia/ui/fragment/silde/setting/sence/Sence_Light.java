/*
 * Lets the user edit one light entry of a scene: a level on a seek bar, a start-end time span and
 * an open or close choice. initView reads the row keys from the fragment arguments. initData finds
 * the matching row in the shared Declare scene list and fills the widgets from it. The finish
 * button writes the edits back into that list and sends the row as a comma-joined update. The page
 * closes on cancel, or after a broadcast reports "true" for the update.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

public class Sence_Light extends BaseFragment implements View.OnClickListener{
	private Bundle args;
	private View view;
	private RelativeLayout mRl_default_time;
	private TextView tv_cancel;
	private TextView tv_finish;
	private SeekBar seekBar_level;
	private TextView tv_level;
	
	/**
	 * Row keys read from the arguments in initView; initData and the finish handler both match
	 * scene list entries on iHSID and sHCode together.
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
	 * matches, in which case finish does nothing.
	 */
	private sceneDType sceneData=null;
	
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_light, null);

		args = getArguments();
		iHSID=args.getString("iHSID");
		sHCode=args.getString("sHCode");
		iAuto=args.getString("iAuto");

		bindView();

		return view;
	}

	private void bindView() {
		mRl_default_time = (RelativeLayout)view.findViewById(R.id.rl_default_time);

		((TextView)view.findViewById(R.id.tv_title)).setText(args.getString("name"));
		
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		seekBar_level = (SeekBar) view.findViewById(R.id.seekBar_level);
		tv_level = (TextView) view.findViewById(R.id.tv_level);
		
		time = (TextView) view.findViewById(R.id.tv_default_time);
		modifytime = (ImageView) view.findViewById(R.id.modify_default_time);

		rBopen=(RadioButton) view.findViewById(R.id.relate_open);
		rBclose=(RadioButton) view.findViewById(R.id.relate_close);
		
		tv_cancel.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		modifytime.setOnClickListener(this);
		view.findViewById(R.id.rl_default_time).setOnClickListener(this);
		
		seekBar_level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label follows the bar on every change, including the setProgress calls made
				// by initData.
				tv_level.setText(progress + "级");
			}
		});
		
		// When iAuto is "2" the time row is hidden, so the time text keeps whatever initData
		// loaded and finish sends that span back unchanged.
		if(iAuto.equals("2")){
			mRl_default_time.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// There is no break, so when several entries share the same keys the last one wins.
		for (int i = 0; i < Declare.getSceneDList().size(); i++) {
			if(Declare.getSceneDList().get(i).getiHSID().equals(iHSID)&&Declare.getSceneDList().get(i).getsHCode().equals(sHCode)){
				sceneData=Declare.getSceneDList().get(i);
			}
		}
		if(sceneData!=null){
			// The -1 limit keeps trailing empty fields: "1#5" gives level 5, while "1#" yields an
			// empty second field and "1" yields only one field, and both fall back to level 8.
			String[] leveldata = sceneData.getsStart().toString().split("#", -1);
			if(leveldata.length>1&&leveldata[1].length()>0){
				seekBar_level.setProgress(Integer.parseInt(leveldata[1]));
				tv_level.setText(leveldata[1]+"级");
			}else {
				seekBar_level.setProgress(8);
				tv_level.setText("8级");
			}
			// Finish splits this start-end text on the dash to get the two times back; the picker
			// replaces it with its own string.
			time.setText(sceneData.getdStartTime() + "-" + sceneData.getdEndTime());
			if(sceneData.getiStatus().equals("1")) rBopen.setChecked(true); else rBclose.setChecked(true);
		}
	}

	@Override
	public void onResume() {
		// The receiver is assigned before initBroadCast so that the base class registers this
		// page's handler.
		receiveBroadCast = MyBroadcastReceiver;
		initBroadCast();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_cancel:
				popBackStack();
				break;
			case R.id.tv_finish:
				// The local variable refers to the same list entry, so these setters already
				// change the shared list; the loop below also updates any other entry with the
				// same keys.
				sceneDType sceneData=this.sceneData;
				if(sceneData==null) break;
				// The level is stored as "1#" plus the bar value, e.g. 6 becomes "1#6", the form
				// initData parses back.
				sceneData.setsStart("1#" + seekBar_level.getProgress());
				sceneData.setdStartTime(time.getText().toString().split("-")[0]);
				sceneData.setdEndTime(time.getText().toString().split("-")[1]);
				if(rBopen.isChecked()) sceneData.setiStatus("1"); else sceneData.setiStatus("2");

				for (int i = 0; i < Declare.getSceneDList().size(); i++) {
					if(Declare.getSceneDList().get(i).getiHSID().equals(iHSID)&&Declare.getSceneDList().get(i).getsHCode().equals(sHCode)){
						Declare.getSceneDList().get(i).setsStart(sceneData.getsStart());
						Declare.getSceneDList().get(i).setdStartTime(sceneData.getdStartTime());
						Declare.getSceneDList().get(i).setdEndTime(sceneData.getdEndTime());
						Declare.getSceneDList().get(i).setiStatus(sceneData.getiStatus());;
					}
				}
				
				// Fourteen fields are joined by commas in a fixed column order; sStart uses "#",
				// not a comma, so it stays one field.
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
				// The page stays open here; the outcome arrives later through MyBroadcastReceiver.
				getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SceneD, sql));
				break;
				
			case R.id.rl_default_time:
			case R.id.modify_default_time:
				// The same listener is given to the constructor and set again below; its getTime
				// puts the chosen span into the time text.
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
	
	//接收添加反馈
	private BroadcastReceiver MyBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only a broadcast of this action carrying the add flag and the message "true" shows a
			// toast and closes the page; any other result leaves it open without notice.
			if (action.equals(ConstantValue.sBroadCastflag)) {
				intType=intent.getIntExtra(ConstantValue.sflag,0);
				message = intent.getStringExtra(ConstantValue.sBroadCastdate);
				
				if(actType.actTable_add==intType)
					if("true".equals(message)){
							JlkjToast.showToast(ct, "修改成功", 0);
							popBackStack();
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
