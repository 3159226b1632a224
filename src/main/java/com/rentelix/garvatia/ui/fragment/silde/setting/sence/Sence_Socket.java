/*
 * Edits the scene settings of a one-, two- or three-channel socket and submits them as SceneD
 * table rows. initView reads the fragment arguments and wires the views. initData then finds this
 * scene's records in the shared Declare.getSceneDList() by iHSID and sHCode, and fills each
 * channel's switch, time label and open/close choice from them. Tapping a channel's edit icon
 * opens a TimerSelect2 popup, and listener1 writes the chosen range into the label that kong
 * names. On finish, onClick writes the screen state back into those records and the shared list,
 * joins each record into a comma-separated row and sends the rows; a broadcast reporting success
 * for actTable_add shows a toast and leaves the screen.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.view.checkbox.SwitchButton;
import com.rentelix.garvatia.view.pop.OnSubmitListener;
import com.rentelix.garvatia.view.pop.TimerSelect2;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.tableName;
import com.rentelix.net.table.sceneDType;

public class Sence_Socket extends BaseFragment implements View.OnClickListener{

	private View view;

	/**
	 * Argument bundle; besides the four ids below it supplies the title text under the key "name".
	 */
	private Bundle b;
	private String iHSID;
	private String sHCode;
	private String iMTID;
	/**
	 * When "1", switching a channel on shows an editable time range and finish reads the range
	 * back from the label. Otherwise the switch listeners never make the time label visible, and
	 * finish sends the record's start and end times as loaded.
	 */
	private String iAuto;
	/**
	 * Records for the channels with iSort "1", "2" and "3". A channel whose record is absent from
	 * the shared list stays null and contributes no row on finish.
	 */
	private sceneDType sceneDType1 = null;
	private sceneDType sceneDType2 = null;
	private sceneDType sceneDType3 = null;
	private TextView tv_cancel,tv_finish;

	//键状态
	private RadioButton rBopen1,rBopen2,rBopen3;
	private RadioButton rBclose1,rBclose2,rBclose3;
	/**
	 * True when the matching record's sType1 is "1", which this screen shows as the channel's
	 * switch being on; finish writes "1" or "2" back.
	 */
	private Boolean b1 = false,b2 = false,b3 = false;

	private RelativeLayout rl_relate1,rl_relate2,rl_relate3;
	private SwitchButton soundswitch1,soundswitch2,soundswitch3;
	private TextView time1,time2,time3;
	private ImageView modifytime1,modifytime2,modifytime3;
	private View line1,line2,line3;
	private RelativeLayout rl_socket1,rl_socket2,rl_socket3;
	private TimerSelect2 timerSelect;
	/**
	 * Channel (1 to 3) whose edit icon opened the current time picker; listener1 ignores results
	 * while it is still 0.
	 */
	private int kong = 0;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_socket, null);
		// The arguments must carry these keys: iMTID and iAuto are later called with equals, so a
		// missing key fails there rather than here.
		b= this.getArguments();
		iHSID = b.getString("iHSID");
		sHCode = b.getString("sHCode");
		iMTID = b.getString("iMTID");
		iAuto = b.getString("iAuto");
		bindView();
		return view;
	}

	private void bindView() {
		((TextView) view.findViewById(R.id.tv_title)).setText(b.getString("name"));

		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		tv_finish.setOnClickListener(this);

		line1 = view.findViewById(R.id.rl_line1);
		rl_socket1 = (RelativeLayout) view.findViewById(R.id.rl_socket1);
		rl_relate1 = (RelativeLayout) view.findViewById(R.id.rl_relate1);
		time1 = (TextView) view.findViewById(R.id.tv_socket1);
		modifytime1 = (ImageView) view.findViewById(R.id.modify_socket1);
		modifytime1.setOnClickListener(this);

		soundswitch1 = (SwitchButton) view.findViewById(R.id.soundswitch1);
		// Switching a channel on reveals its open/close panel and, for iAuto "1", resets the time
		// label to the full-day default "00:00-23:59", so a range picked earlier is lost by
		// toggling off and on. Switching off hides the panel and the time controls.
		soundswitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					rl_relate1.setVisibility(View.VISIBLE);
					if(iAuto.equals("1")){
						time1.setVisibility(View.VISIBLE);
						modifytime1.setVisibility(View.VISIBLE);
						time1.setText("00:00-23:59");
					}
				}else{
					rl_relate1.setVisibility(View.GONE);
					modifytime1.setVisibility(View.GONE);
					time1.setVisibility(View.GONE);
				}
			}
		});

		rBopen1 = (RadioButton) view.findViewById(R.id.relate_open1);
		rBclose1 = (RadioButton) view.findViewById(R.id.relate_close1);
		//通道2
		line2 = view.findViewById(R.id.rl_line2);
		rl_socket2 = (RelativeLayout) view.findViewById(R.id.rl_socket2);
		rl_relate2 = (RelativeLayout) view.findViewById(R.id.rl_relate2);
		time2 = (TextView) view.findViewById(R.id.tv_socket2);
		modifytime2 = (ImageView) view.findViewById(R.id.modify_socket2);
		modifytime2.setOnClickListener(this);
		soundswitch2 = (SwitchButton) view.findViewById(R.id.soundswitch2);
		// Same behaviour as channel 1, applied to channel 2's views.
		soundswitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					rl_relate2.setVisibility(View.VISIBLE);
					if(iAuto.equals("1")){
						time2.setVisibility(View.VISIBLE);
						modifytime2.setVisibility(View.VISIBLE);
						time2.setText("00:00-23:59");
					}
				}else{
					rl_relate2.setVisibility(View.GONE);
					modifytime2.setVisibility(View.GONE);
					time2.setVisibility(View.GONE);
				}
			}
		});
		rBopen2 = (RadioButton) view.findViewById(R.id.relate_open2);
		rBclose2 = (RadioButton) view.findViewById(R.id.relate_close2);
		//通道3
		line3 = view.findViewById(R.id.rl_line3);
		rl_socket3 = (RelativeLayout) view.findViewById(R.id.rl_socket3);
		rl_relate3 = (RelativeLayout) view.findViewById(R.id.rl_relate3);
		time3 = (TextView) view.findViewById(R.id.tv_socket3);
		modifytime3 = (ImageView) view.findViewById(R.id.modify_socket3);
		modifytime3.setOnClickListener(this);
		soundswitch3 = (SwitchButton) view.findViewById(R.id.soundswitch3);
		// Same behaviour as channel 1, applied to channel 3's views.
		soundswitch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					rl_relate3.setVisibility(View.VISIBLE);
					if(iAuto.equals("1")){
						time3.setVisibility(View.VISIBLE);
						modifytime3.setVisibility(View.VISIBLE);
						time3.setText("00:00-23:59");
					}
				}else{
					rl_relate3.setVisibility(View.GONE);
					modifytime3.setVisibility(View.GONE);
					time3.setVisibility(View.GONE);
				}
			}
		});
		rBopen3 = (RadioButton) view.findViewById(R.id.relate_open3);
		rBclose3 = (RadioButton) view.findViewById(R.id.relate_close3);


		// iMTID "18" is shown as one channel and "17" as two; any other value keeps all three
		// visible. The same values size the row array in onClick.
		if(iMTID.equals("18")){//单通道
			line2.setVisibility(View.GONE);
			rl_socket2.setVisibility(View.GONE);
			rl_relate2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			rl_socket3.setVisibility(View.GONE);
			rl_relate3.setVisibility(View.GONE);
		}
		if(iMTID.equals("17")){//两通道
			line3.setVisibility(View.GONE);
			rl_socket3.setVisibility(View.GONE);
			rl_relate3.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Records must match both iHSID and sHCode, then are filed by iSort; if two records share
		// an iSort, the later one in the list wins.
		for(int i=0;i< Declare.getSceneDList().size();i++){
			if(Declare.getSceneDList().get(i).getiHSID().equals(iHSID)&&Declare.getSceneDList().get(i).getsHCode().equals(sHCode)){
				if(Declare.getSceneDList().get(i).getiSort().equals("1")){
					sceneDType1 = Declare.getSceneDList().get(i);
					if(Declare.getSceneDList().get(i).getsType1().equals("1")){
						b1=true;
					}else{
						b1=false;
					}
				}else if(Declare.getSceneDList().get(i).getiSort().equals("2")){
					sceneDType2 = Declare.getSceneDList().get(i);
					if(Declare.getSceneDList().get(i).getsType1().equals("1")){
						b2=true;
					}else{
						b2=false;
					}
				}else if(Declare.getSceneDList().get(i).getiSort().equals("3")){
					sceneDType3 = Declare.getSceneDList().get(i);
					if(Declare.getSceneDList().get(i).getsType1().equals("1")){
						b3=true;
					}else{
						b3=false;
					}
				}
			}
		}
		//初始化各项
		//端口1
		if(b1){
			// setChecked fires the switch listener, which may write the "00:00-23:59" default, so
			// the stored range set next overwrites it; swapping the two calls would show the
			// default instead. b1 being true means sceneDType1 was found, so it is non-null here.
			soundswitch1.setChecked(true);
			// With stored times 08:00 and 17:30 the label reads "08:00-17:30", the form that
			// finish later splits on "-".
			time1.setText(sceneDType1.getdStartTime()+"-"+sceneDType1.getdEndTime());
			//键状态
			if(sceneDType1.getiStatus().equals("1")){
				rBopen1.setChecked(true);
			}else{
				rBclose1.setChecked(true);
			}
		}else{
			// A channel that is off, or has no record, defaults to the open choice.
			soundswitch1.setChecked(false);
			rBopen1.setChecked(true);
		}
		//端口2
		if(b2){
			soundswitch2.setChecked(true);
			time2.setText(sceneDType2.getdStartTime()+"-"+sceneDType2.getdEndTime());
			//键状态
			if(sceneDType2.getiStatus().equals("1")){
				rBopen2.setChecked(true);
			}else{
				rBclose2.setChecked(true);
			}
		}else{
			soundswitch2.setChecked(false);
			rBopen2.setChecked(true);
		}
		//端口3
		if(b3){
			soundswitch3.setChecked(true);
			time3.setText(sceneDType3.getdStartTime()+"-"+sceneDType3.getdEndTime());
			//键状态
			if(sceneDType3.getiStatus().equals("1")){
				rBopen3.setChecked(true);
			}else{
				rBclose3.setChecked(true);
			}
		}else{
			soundswitch3.setChecked(false);
			rBopen3.setChecked(true);
		}
	}

	/**
	 * Receives the range chosen in a TimerSelect2 popup and routes it by kong to one channel's
	 * label; the text is stored as given and finish later splits it on "-".
	 */
	private OnSubmitListener listener1  = new OnSubmitListener() {

		@Override
		public void getTime(String string) {
			if(kong ==1){
				time1.setText(string);
			}else if(kong == 2){
				time2.setText(string);
			}else if(kong == 3){
				time3.setText(string);
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				popBackStack();
				break;
			case R.id.tv_finish:
				// One row slot per channel of the device type: 2 for iMTID "17", 1 for "18", 3
				// otherwise. Each found record takes the next slot in channel order. Slots with no
				// record stay empty strings and are still sent.
				String[] val;
				if(iMTID.equals("17")){
					val = new String[]{"", ""};
				}else if(iMTID.equals("18")){
					val = new String[]{""};
				}else{
					val = new String[]{"", "", ""};
				}
				// Reset on each press, since the field keeps its value from the previous submit.
				count = 0;
				if(sceneDType1!=null){
					//通道1
					if(soundswitch1.isChecked()){
						sceneDType sd1 = sceneDType1;
						//时间
						if(("1").equals(iAuto)){
							// A label of "08:00-17:30" splits into start "08:00" and end "17:30".
							// The label must contain a "-", or index 1 is out of range.
							sd1.setdStartTime(time1.getText().toString().split("-")[0]);
							sd1.setdEndTime(time1.getText().toString().split("-")[1]);
						}
						//键状态
						if(rBopen1.isChecked()){
							// Open is stored as status "1", close as "2".
							sd1.setiStatus("1");
						}else{
							sd1.setiStatus("2");
						}
						sd1.setsType1("1");
						// Copies the edited values onto each shared-list record of this scene with
						// iSort "1", so readers of Declare.getSceneDList() see the edit.
						for(int i=0;i< Declare.getSceneDList().size();i++){
							if(Declare.getSceneDList().get(i).getiHSID().equals(iHSID)&&Declare.getSceneDList().get(i).getsHCode().equals(sHCode)&&Declare.getSceneDList().get(i).getiSort().equals("1")){
								Declare.getSceneDList().get(i).setdStartTime(sd1.getdStartTime());
								Declare.getSceneDList().get(i).setdEndTime(sd1.getdEndTime());
								Declare.getSceneDList().get(i).setiStatus(sd1.getiStatus());
								Declare.getSceneDList().get(i).setsType1("1");
							}
						}
						// A row of 14 comma-joined fields in a fixed order, starting with iHSDID
						// and ending with sType3; the off branch builds the same layout.
						val[count] = sd1.getiHSDID()+","+sd1.getiHSID()+","+sd1.getsHCode()+","+sd1.getiMTID()+","+
								sd1.getiInfrared()+","+sd1.getiStatus()+","+sd1.getsStart()+","+sd1.getsClose()+","+
								sd1.getdStartTime()+","+sd1.getdEndTime()+","+sd1.getiSort()+","+sd1.getsType1()+","+
								sd1.getsType2()+","+sd1.getsType3();
						count++;
					}else{
						// Switching a channel off only marks sType1 as "2"; its times and status
						// are still sent as last stored.
						sceneDType sd1 = sceneDType1;
						sd1.setsType1("2");
						for(int i=0;i< Declare.getSceneDList().size();i++){
							if(Declare.getSceneDList().get(i).getiHSID().equals(iHSID)&&Declare.getSceneDList().get(i).getsHCode().equals(sHCode)&&Declare.getSceneDList().get(i).getiSort().equals("1")){
								Declare.getSceneDList().get(i).setsType1("2");
							}
						}
						val[count] =sd1.getiHSDID()+","+sd1.getiHSID()+","+sd1.getsHCode()+","+sd1.getiMTID()+","+
								sd1.getiInfrared()+","+sd1.getiStatus()+","+sd1.getsStart()+","+sd1.getsClose()+","+
								sd1.getdStartTime()+","+sd1.getdEndTime()+","+sd1.getiSort()+","+sd1.getsType1()+","+
								sd1.getsType2()+","+sd1.getsType3();
						count++;
					}
				}
				// Channels 2 and 3 repeat channel 1's steps with their own views and iSort value.
				if(sceneDType2!=null){
					//通道2
					if(soundswitch2.isChecked()){
						sceneDType sd2 = sceneDType2;
						//时间
						if(("1").equals(iAuto)){
							sd2.setdStartTime(time2.getText().toString().split("-")[0]);
							sd2.setdEndTime(time2.getText().toString().split("-")[1]);
						}
						//键状态
						if(rBopen2.isChecked()){
							sd2.setiStatus("1");
						}else{
							sd2.setiStatus("2");
						}
						sd2.setsType1("1");
						for(int i=0;i< Declare.getSceneDList().size();i++){
							if(Declare.getSceneDList().get(i).getiHSID().equals(iHSID)&&Declare.getSceneDList().get(i).getsHCode().equals(sHCode)&&Declare.getSceneDList().get(i).getiSort().equals("2")){
								Declare.getSceneDList().get(i).setdStartTime(sd2.getdStartTime());
								Declare.getSceneDList().get(i).setdEndTime(sd2.getdEndTime());
								Declare.getSceneDList().get(i).setiStatus(sd2.getiStatus());
								Declare.getSceneDList().get(i).setsType1("1");
							}
						}
						val[count] =sd2.getiHSDID()+","+sd2.getiHSID()+","+sd2.getsHCode()+","+sd2.getiMTID()+","+
								sd2.getiInfrared()+","+sd2.getiStatus()+","+sd2.getsStart()+","+sd2.getsClose()+","+
								sd2.getdStartTime()+","+sd2.getdEndTime()+","+sd2.getiSort()+","+sd2.getsType1()+","+
								sd2.getsType2()+","+sd2.getsType3();
						count++;
					}else{
						sceneDType sd1 = sceneDType2;
						sd1.setsType1("2");
						for(int i=0;i< Declare.getSceneDList().size();i++){
							if(Declare.getSceneDList().get(i).getiHSID().equals(iHSID)&&Declare.getSceneDList().get(i).getsHCode().equals(sHCode)&&Declare.getSceneDList().get(i).getiSort().equals("2")){
								Declare.getSceneDList().get(i).setsType1("2");
							}
						}
						val[count] =sd1.getiHSDID()+","+sd1.getiHSID()+","+sd1.getsHCode()+","+sd1.getiMTID()+","+
								sd1.getiInfrared()+","+sd1.getiStatus()+","+sd1.getsStart()+","+sd1.getsClose()+","+
								sd1.getdStartTime()+","+sd1.getdEndTime()+","+sd1.getiSort()+","+sd1.getsType1()+","+
								sd1.getsType2()+","+sd1.getsType3();
						count++;
					}
				}
				if(sceneDType3!=null){
					//通道3
					if(soundswitch3.isChecked()){
						sceneDType sd3 = sceneDType3;
						//时间
						if(("1").equals(iAuto)){
							sd3.setdStartTime(time3.getText().toString().split("-")[0]);
							sd3.setdEndTime(time3.getText().toString().split("-")[1]);
						}
						//键状态
						if(rBopen3.isChecked()){
							sd3.setiStatus("1");
						}else{
							sd3.setiStatus("2");
						}
						sd3.setsType1("1");
						for(int i=0;i< Declare.getSceneDList().size();i++){
							if(Declare.getSceneDList().get(i).getiHSID().equals(iHSID)&&Declare.getSceneDList().get(i).getsHCode().equals(sHCode)&&Declare.getSceneDList().get(i).getiSort().equals("3")){
								Declare.getSceneDList().get(i).setdStartTime(sd3.getdStartTime());
								Declare.getSceneDList().get(i).setdEndTime(sd3.getdEndTime());
								Declare.getSceneDList().get(i).setiStatus(sd3.getiStatus());
								Declare.getSceneDList().get(i).setsType1("1");
							}
						}
						val[count] =sd3.getiHSDID()+","+sd3.getiHSID()+","+sd3.getsHCode()+","+sd3.getiMTID()+","+
								sd3.getiInfrared()+","+sd3.getiStatus()+","+sd3.getsStart()+","+sd3.getsClose()+","+
								sd3.getdStartTime()+","+sd3.getdEndTime()+","+sd3.getiSort()+","+sd3.getsType1()+","+
								sd3.getsType2()+","+sd3.getsType3();
						count++;
					}else{
						sceneDType sd3 = sceneDType3;
						sd3.setsType1("2");
						for(int i=0;i< Declare.getSceneDList().size();i++){
							if(Declare.getSceneDList().get(i).getiHSID().equals(iHSID)&&Declare.getSceneDList().get(i).getsHCode().equals(sHCode)&&Declare.getSceneDList().get(i).getiSort().equals("3")){
								Declare.getSceneDList().get(i).setsType1("2");
							}
						}
						val[count] =sd3.getiHSDID()+","+sd3.getiHSID()+","+sd3.getsHCode()+","+sd3.getiMTID()+","+
								sd3.getiInfrared()+","+sd3.getiStatus()+","+sd3.getsStart()+","+sd3.getsClose()+","+
								sd3.getdStartTime()+","+sd3.getdEndTime()+","+sd3.getiSort()+","+sd3.getsType1()+","+
								sd3.getsType2()+","+sd3.getsType3();
						count++;
					}
				}
				for(int i=0;i<val.length;i++){
					Log.i("tagdev", "val["+i+"] =" + val[i]);
				}
				// All rows go in one actTable_add request for the SceneD table. The screen stays
				// open until the broadcast handler sees a success reply.
				getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SceneD, val));
				break;
			case R.id.modify_socket1:
				// listener1 is passed to the constructor and again to setOnSubmitListener; kong
				// then names channel 1 as the label it will fill. Each tap builds a new popup.
				timerSelect = new TimerSelect2(getActivity(), listener1,R.string.starttime);
				timerSelect.showAtLocation((View) view.findViewById(R.id.root),
						Gravity.BOTTOM, 0, 0);
				timerSelect.setOutsideTouchable(false);
				timerSelect.setOnSubmitListener(listener1);
				kong = 1;
				break;
			case R.id.modify_socket2:
				timerSelect = new TimerSelect2(getActivity(), listener1,R.string.starttime);
				timerSelect.showAtLocation((View) view.findViewById(R.id.root),
						Gravity.BOTTOM, 0, 0);
				timerSelect.setOutsideTouchable(false);
				timerSelect.setOnSubmitListener(listener1);
				kong = 2;
				break;
			case R.id.modify_socket3:
				timerSelect = new TimerSelect2(getActivity(), listener1,R.string.starttime);
				timerSelect.showAtLocation((View) view.findViewById(R.id.root),
						Gravity.BOTTOM, 0, 0);
				timerSelect.setOutsideTouchable(false);
				timerSelect.setOnSubmitListener(listener1);
				kong = 3;
				break;
		default:
			break;
		}
	}

	/**
	 * Leaves this screen and clears ConstantValue.currentFragment; both cancel and a successful
	 * save go through here.
	 */
	private void popBackStack(){
		getFragmentManager().popBackStack();
		ConstantValue.currentFragment = null;
	}

	/**
	 * Next free slot in the row array while finish builds rows.
	 */
	private int count = 0;
	/**
	 * Reacts only to the sBroadCastflag action. A "true" message for actType.actTable_add shows a
	 * toast and closes the screen; any other reply leaves it open without notice.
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
						JlkjToast.showToast(ct, "修改成功", 0);
						popBackStack();
					}
				}
			}
		}
	};

	@Override
	public void onResume() {
		// The receiver is handed over before initBroadCast runs, and this happens again on every
		// resume.
		receiveBroadCast = MyBroadcastReceiver;
		initBroadCast();
		super.onResume();
	}
}
