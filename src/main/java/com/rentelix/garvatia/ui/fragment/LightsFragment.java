/*
 * Lists the devices in Declare's lights map as rows in a scrolling table. Each row has a control
 * that sends on, off, level or per-socket commands through getWayAccess and speaks the action
 * aloud. Rows are rebuilt by Handler messages sent with a short delay while a loading indicator
 * shows. The rows come either one page of eight at a time, with more appended when the user
 * scrolls to the bottom, or all at once. The map from device code to row view is the shared state:
 * status passes and EventBus events use it to find the row to update, so rows must be built before
 * statuses are applied.
 */
package com.rentelix.garvatia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.utils.Utils;
import com.renririo.App;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.event.EventHmacStu;
import com.rentelix.garvatia.event.EventUpdate;
import com.rentelix.garvatia.interf.OnDoubleClickListener;
import com.rentelix.garvatia.ui.SpdtActivity;
import com.rentelix.garvatia.utils.PageModel;
import com.rentelix.garvatia.view.drag.DragControllerView;
import com.rentelix.garvatia.view.drag.SocketControllerView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.Spdt;
import com.rentelix.net.table.hmachineType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LightsFragment extends BaseFragment {

	private static final String TAG = "LightsFragment";
	private PageModel pageModel = null;
	/**
	 * Full device list taken from the lights map; rebuilt on each resume or change notice and fed
	 * to a new PageModel of eight per page.
	 */
	private List<hmachineType>allData = new ArrayList<>();
	/**
	 * Slice of allData for the page being built; replaced each time a page message is handled.
	 */
	private List<hmachineType>currentData = new ArrayList<>();
	private TableLayout mTl;
	/**
	 * 1-based page number; reset to 1 by messages 1, 2 and 100 and advanced by the bottom-scroll
	 * listener.
	 */
	private int currentPage = 1;
	//设备编码对应的视图
	private Map<String, View> map;
	/**
	 * Applies a device status to its row; built in initView, so it is null until then.
	 */
	public HmaStatusHelper statusHelper;
	private ScrollView sv;
	/**
	 * Root layout; notifyChange checks it for null to skip work before initView has run.
	 */
	private View view;
	public LightsFragment(){
		
		// getIAID is read here only for the log line; the same call later decides which devices
		// get rows.
		Log.i(TAG, "IAID:"+getIAID());
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_lights, null);
		// A LinkedHashMap keeps entries in the order rows were added.
		map = new LinkedHashMap<String, View>();
		statusHelper = new HmaStatusHelper(ct);
		bindvViews();
		return view;
	}

	private void bindvViews() {
		sv = (ScrollView) view.findViewById(R.id.sv);
		mTl = (TableLayout) view.findViewById(R.id.tl);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}
	@Override
	public void notifyChange() {
		// Skips the reload until initView has set view, since building rows needs mTl and the row
		// views.
		if(view!=null){
			allData = getAllData(Declare.getLights_map());
			pageModel = new PageModel(allData, 8);
			showLoading(true);
			// Message 2 applies stored statuses itself once the rows are built.
			handler.sendEmptyMessageDelayed(2, 500);
		}
	}
	
	@Override
	public void onStart() {
		// Registered from onStart to onStop, so the two onEvent methods only receive events while
		// the fragment is started.
		EventBus.getDefault().register(this);
		super.onStart();
		Log.i(TAG, "onStart");
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}
	@Override
	public void resumePager(boolean isSwitchTab) {
		// Data and pager are rebuilt each time the page is shown, so devices added to the lights
		// map since the last visit appear.
		allData = getAllData(Declare.getLights_map());
		pageModel = new PageModel(allData, 8);
		showLoading(true);
		// In tab mode rows are paged and the scroll listener loads more; otherwise the listener is
		// removed and message 100 adds every device in one pass.
		if(isSwitchTab){
			sv.setOnTouchListener(new SviewTouchListenerImpl());
			handler.sendEmptyMessageDelayed(1, 500);			
		}else{
			sv.setOnTouchListener(null);
			handler.sendEmptyMessageDelayed(100, 500);			
		}
		// At 600 ms this runs after the 500 ms rebuild message, so the rows it looks up in map
		// already exist.
		handler.postDelayed(handerHam_runnabel, 600);		
	}
	@Override
	public void pausePager() {
	}
	Runnable handerHam_runnabel=new Runnable() {
		
		@Override
		public void run() {
			handerByres();
		}
	};
	/**
	 * Walks every device code in the lights map, reads its last known status from the machine-type
	 * map and hands it with the row to the status helper; codes without a built row, such as those
	 * on pages not yet loaded, are skipped.
	 */
	private void  handerByres(){
		for(Map.Entry<String, hmachineType>entry:Declare.getLights_map().entrySet()){
			String  mac = entry.getKey();
			String status = (String) Declare.getHmachineType_map().get(mac);
			View view = map.get(mac);
			if(view!=null){
				statusHelper.handerHmByNotice(view, mac, status);
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}
	@Override
	public void onStop() { 
		EventBus.getDefault().unregister(this);
		super.onStop();
		Log.i(TAG, "onStop");
	}
	/**收到的socket状态通知**/
	public void onEvent(EventHmacStu hmacStu){
		// A pushed status is applied only when its mac is a lights-map key with a built row;
		// events for other devices are dropped. The mac must not be null, as equals is called on
		// it.
		String mac = hmacStu.getMac();
		final String status = hmacStu.getStatus();
		Log.i("tagzhang", "mac："+mac+"\nstatus:"+status);
		for(Map.Entry<String, hmachineType>entry:Declare.getLights_map().entrySet()){
			String hmac = entry.getKey();
			if(mac.equals(hmac)){
				View view = map.get(mac);
				if(view!=null){
					statusHelper.handerHmByNotice(view, mac, status);
				}
			}
		}
	}
	/**
	 * The type string picks the edit on the matching row: "1" changes nothing, any other value
	 * containing "2" renames the row to everything after its first character, and exactly "3"
	 * removes the row from the table. For example type "2Hall" sets the row text to "Hall". The
	 * row is found by identity among the table's children.
	 */
	public void onEvent(EventUpdate eventUpdate){
		final String mac = eventUpdate.getMac();
		final String type = eventUpdate.getType();
		if(!TextUtils.isEmpty(type)){
			View view = map.get(mac);
			if(view!=null){
				for(int i=0;i<mTl.getChildCount();i++){
					if(view==mTl.getChildAt(i)){
						if(!type.equals("1")){
							if(type.contains("2")){
								TextView textview = (TextView) mTl.getChildAt(i).findViewById(R.id.textview);
								if(textview!=null){
									textview.setText(type.substring(1));
								}
							}else if(type.equals("3")){
								mTl.removeViewAt(i);
							}
						}
					}
				}
			}
		}

	}
	/**初始化灯**/
	private void initHmachines(String  iaid,boolean isSwitchTab,List<hmachineType>currentData  ){
		// An empty IAID builds nothing; "-1" accepts every device, any other value only devices
		// whose getiAID matches it.
		if(!TextUtils.isEmpty(iaid)){
			// Paged appends pass false here, so existing rows stay and the new page is added after
			// them.
			if(isSwitchTab)mTl.removeAllViews();
			for(int i=0;i< currentData.size();i++){
				final hmachineType currentHmachine = currentData.get(i);
				if("-1".equals(iaid)||iaid.equals(currentHmachine.getiAID())){
					// Any type not matched below keeps this blank View, which is still mapped and
					// added as a row.
					View view = new View(ct);			
					//添加1路调光器传感器
					if("0004".equals(currentHmachine.getsHType())){							 
						view = inflater.inflate(R.layout.lights_item, null);
						final DragControllerView drag = (DragControllerView) view.findViewById(R.id.slide);
						drag.setCanChecked(false);
						final TextView textView = (TextView) view.findViewById(R.id.textview);
						final TextView tv_level = (TextView) view.findViewById(R.id.level);
						tv_level.setVisibility(View.VISIBLE);
						textView.setText(currentHmachine.getsMName());
						drag.setmExampleString("<滑动调节"+currentHmachine.getsMName()+">");
						drag.setOnSildingListener(new DragControllerView.OnSildingListener() {
							@Override
							public void onSliding(int progress) {								
							}
							@Override
							public void onSlided(int progress) {
								// Without network nothing is sent, a toast is shown and the slider
								// is not reset.
								if(Utils.isNetworkAvailable(ct)){
									// The slider's 0 to 100 progress maps to 15 levels, truncated:
									// 50 gives 7.5, stored as 7; 100 gives 15; anything under 7
									// gives 0, which is sent as off and snaps the slider back to
									// 0.
									int level = (int) ((progress/100.0f)*15);
									tv_level.setText(level+"级");
									if(level==0){
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"关");
										getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), "关"));
										drag.setProgress(0);
									}else{
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"开"+level+"级");										
										// On commands carry the level after a comma, for example
										// "开,7".
										getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), "开,"+level));
									}
								}else{
									JlkjToast.showToast(ct, "网络异常,操作无效");
								}
							}
						});	

						// setTag(Object) and setTag(int, Object) use separate slots, so the slider
						// and level label are both kept on the row.
						view.setTag(drag);
						view.setTag(R.id.level, tv_level);
					}else if("0014".equals(currentHmachine.getsHType())){	
						view = inflater.inflate(R.layout.lights_item, null);
						final DragControllerView drag = (DragControllerView) view.findViewById(R.id.slide);

						final TextView textView = (TextView) view.findViewById(R.id.textview);
						textView.setText(currentHmachine.getsMName());
						// If the device code matches either code of an entry in the Spdt map, the
						// row shows the spdt label and a double-click opens SpdtActivity with the
						// device name and code; the loop stops at the first match.
						for(Map.Entry<String, Spdt>entry:Declare.getSpdtMap().entrySet()){
							Spdt spdt = entry.getValue();
							if(currentHmachine.getsHCode().equals(spdt.getsHCode())||currentHmachine.getsHCode().equals(spdt.getsBHCodec())){
								TextView textViewSpdt = (TextView) view.findViewById(R.id.spdt);
								textViewSpdt.setVisibility(View.VISIBLE);
								com.rentelix.garvatia.utils.Utils.registerDoubleClickListener(view, new OnDoubleClickListener() {
									
									@Override
									public void OnSingleClick(View v) {
									}
									
									@Override
									public void OnDoubleClick(View v) {
										Intent intent = new Intent(ct,SpdtActivity.class);
										intent.putExtra("title", currentHmachine.getsMName());
										intent.putExtra("shcode", currentHmachine.getsHCode());
										ct.startActivity(intent);
									}
								});
								break;
							}
						}						
						// This kind reuses the light row layout, with socket icons on the slider.
						drag.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_socket_on));
						drag.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_socket_off));
						drag.setOnSildingListener(new DragControllerView.OnSildingListener() {
							@Override
							public void onSliding(int progress) {								
							}
							@Override
							public void onSlided(int progress) {
								if(Utils.isNetworkAvailable(ct)){
									// Only the two ends act: 100 sends on and 0 sends off, each
									// changing the hint text to the opposite action; any progress
									// in between sends nothing.
									if(progress==100){
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"开");
										getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), "开"));
										drag.setmExampleString("<滑动关闭"+currentHmachine.getsMName());
									}else if(progress==0) {
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"关");
										getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), "关"));
										drag.setmExampleString("滑动开启"+currentHmachine.getsMName()+">");
									}
								}else{
									JlkjToast.showToast(ct, "网络异常,操作无效");
								}
							}
						});	

						view.setTag(drag);
						view.setTag(R.id.textview, textView);
					}
					/**添加2路开关传感器***/
					else if("0015".equals(currentHmachine.getsHType())){
						view = inflater.inflate(R.layout.doubleopen, null);
						final SocketControllerView doubleOpen = (SocketControllerView) view.findViewById(R.id.slide);
						doubleOpen.setButton_checked_text(ct.getResources().getStringArray(R.array.button_check_text));
						doubleOpen.setButton_unchecked_text(ct.getResources().getStringArray(R.array.button_uncheck_text));
						// The first two children of the socket view are taken as the per-socket
						// check boxes.
						final CheckBox button1 = (CheckBox) doubleOpen.getChildAt(0);
						final CheckBox button2 = (CheckBox) doubleOpen.getChildAt(1);						
						final TextView textView = (TextView) view.findViewById(R.id.textview);
						textView.setText(currentHmachine.getsMName());

						// Same Spdt linking as the single switch row above.
						for(Map.Entry<String, Spdt>entry:Declare.getSpdtMap().entrySet()){
							Spdt spdt = entry.getValue();
							if(currentHmachine.getsHCode().equals(spdt.getsHCode())||currentHmachine.getsHCode().equals(spdt.getsBHCodec())){
								TextView textViewSpdt = (TextView) view.findViewById(R.id.spdt);
								textViewSpdt.setVisibility(View.VISIBLE);
								com.rentelix.garvatia.utils.Utils.registerDoubleClickListener(view, new OnDoubleClickListener() {
									
									@Override
									public void OnSingleClick(View v) {
									}
									
									@Override
									public void OnDoubleClick(View v) {
										Intent intent = new Intent(ct,SpdtActivity.class);
										intent.putExtra("title", currentHmachine.getsMName());
										intent.putExtra("shcode", currentHmachine.getsHCode());
										ct.startActivity(intent);
									}
								});
								break;
							}
						}						
						// A long press switches both sockets together: if both are checked it
						// sends off, otherwise on, so one lit socket is turned on together with
						// the other.
						doubleOpen.setLongPressRunnable(new Runnable() {							
							@Override
							public void run() {		
								if(doubleOpen.isLongPressable()){
									if(Utils.isNetworkAvailable(ct)){
										App.getApp().getKeyToneHelper().playKeyTone();
										if(button1.isChecked()&&button2.isChecked()){
											App.getApp().getTtsHelper().spker(textView.getText().toString()+"全关");
										}else{
											App.getApp().getTtsHelper().spker(textView.getText().toString()+"全开");
										}
										getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), button1.isChecked()&&button2.isChecked() ? "关" : "开"));
									}else{
										JlkjToast.showToast(ct, "网络异常,操作无效");
									}
								}
							}
						});

						button1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {		
								// By the time onClick runs the CheckBox has already toggled, so
								// isChecked is the requested state; without network the toggle is
								// undone so the box shows its old state again.
								if(Utils.isNetworkAvailable(ct)){
									if(button1.isChecked()){
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"一孔开");
									}else{
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"一孔关");
									}
									// Each socket has its own command, numbered from 1.
									getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), button1.isChecked() ? "插座1开" : "插座1关"));
									App.getApp().getKeyToneHelper().playKeyTone();
								}else{
									button1.setChecked(!button1.isChecked());
									JlkjToast.showToast(ct, "网络异常,操作无效");
								}
							}
						});
						button2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {		
								if(Utils.isNetworkAvailable(ct)){
									if(button2.isChecked()){
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"二孔开");
									}else{
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"二孔关");
									}
									getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), button2.isChecked() ? "插座2开" : "插座2关"));
									App.getApp().getKeyToneHelper().playKeyTone();
								}else{
									button2.setChecked(!button2.isChecked());
									JlkjToast.showToast(ct, "网络异常,操作无效");
								}
							}
						});
						// Each control is stored on the row with its own view id as the key.
						view.setTag(R.id.button1, button1);
						view.setTag(R.id.button2, button2);
						view.setTag(R.id.slide, doubleOpen);
					}
					/**添加3路开关传感器***/
					else if("0016".equals(currentHmachine.getsHType())){
						// Three-socket row, wired like the two-socket row with a third box.
						view = inflater.inflate(R.layout.threeopen, null);
						final SocketControllerView threeopen = (SocketControllerView) view.findViewById(R.id.slide);
						threeopen.setButton_checked_text(ct.getResources().getStringArray(R.array.button_check_text));
						threeopen.setButton_unchecked_text(ct.getResources().getStringArray(R.array.button_uncheck_text));
						final CheckBox button1 = (CheckBox) threeopen.getChildAt(0);
						final CheckBox button2 = (CheckBox) threeopen.getChildAt(1);
						final CheckBox button3 = (CheckBox) threeopen.getChildAt(2);
						final TextView textView = (TextView) view.findViewById(R.id.textview);
						textView.setText(currentHmachine.getsMName());
						for(Map.Entry<String, Spdt>entry:Declare.getSpdtMap().entrySet()){
							Spdt spdt = entry.getValue();
							if(currentHmachine.getsHCode().equals(spdt.getsHCode())||currentHmachine.getsHCode().equals(spdt.getsBHCodec())){
								TextView textViewSpdt = (TextView) view.findViewById(R.id.spdt);
								textViewSpdt.setVisibility(View.VISIBLE);
								com.rentelix.garvatia.utils.Utils.registerDoubleClickListener(view, new OnDoubleClickListener() {
									
									@Override
									public void OnSingleClick(View v) {
									}
									
									@Override
									public void OnDoubleClick(View v) {
										Intent intent = new Intent(ct,SpdtActivity.class);
										intent.putExtra("title", currentHmachine.getsMName());
										intent.putExtra("shcode", currentHmachine.getsHCode());
										ct.startActivity(intent);
									}
								});
								break;
							}
						}	
						threeopen.setLongPressRunnable(new Runnable() {							
							@Override
							public void run() {	
								if(threeopen.isLongPressable()){
									if(Utils.isNetworkAvailable(ct)){
										App.getApp().getKeyToneHelper().playKeyTone();
										// All three checked sends off; any unchecked box makes the
										// long press send on.
										if(button1.isChecked()&&button2.isChecked()&&button3.isChecked()){
											App.getApp().getTtsHelper().spker(textView.getText().toString()+"全关");
										}else{
											App.getApp().getTtsHelper().spker(textView.getText().toString()+"全开");
										}
										getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), button1.isChecked()&&button2.isChecked()&&button3.isChecked() ? "关" : "开"));

									}else{
										JlkjToast.showToast(ct, "网络异常,操作无效");
									}
								}
							}
						});
						button1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {	
								if(Utils.isNetworkAvailable(ct)){
									if(button1.isChecked()){
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"一孔开");
									}else{
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"一孔关");
									}
									getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), button1.isChecked() ? "插座1开" : "插座1关"));
									App.getApp().getKeyToneHelper().playKeyTone();
								}else{
									button1.setChecked(!button1.isChecked());
									JlkjToast.showToast(ct, "网络异常,操作无效");
								}
							}
						});
						button2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {			
								if(Utils.isNetworkAvailable(ct)){
									if(button2.isChecked()){
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"二孔开");
									}else{
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"二孔关");
									}
									getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), button2.isChecked() ? "插座2开" : "插座2关"));
									App.getApp().getKeyToneHelper().playKeyTone();
								}else{
									button2.setChecked(!button2.isChecked());
									JlkjToast.showToast(ct, "网络异常,操作无效");
								}
							}
						});
						button3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(Utils.isNetworkAvailable(ct)){
									if(button3.isChecked()){
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"三孔开");
									}else{
										App.getApp().getTtsHelper().spker(textView.getText().toString()+"三孔关");
									}
									getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), button3.isChecked() ? "插座3开" : "插座3关"));
									App.getApp().getKeyToneHelper().playKeyTone();
								}else{
									button3.setChecked(!button3.isChecked());
									JlkjToast.showToast(ct, "网络异常,操作无效");
								}
							}
						});
						view.setTag(R.id.button1, button1);
						view.setTag(R.id.button2, button2);
						view.setTag(R.id.button3, button3);
						view.setTag(R.id.slide, threeopen);
					}
					// Keyed by device code; building the same code again, as when page one is
					// rebuilt, replaces the old entry.
					map.put(currentHmachine.getsHCode(), view);
					mTl.addView(view);
				}

			}
		}
	}
	/**分页滑动监听**/
	private class SviewTouchListenerImpl implements View.OnTouchListener{

		/**
		 * Returns false so the ScrollView still gets every touch and scrolls normally; the
		 * listener only watches finger lifts.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int scrollY = v.getScrollY();
				int height = v.getHeight();
				int scrollViewMeasuredHeight = sv.getChildAt(0).getMeasuredHeight();
				// Loads more only when the lift happens with the view scrolled exactly to the
				// bottom, that is offset plus visible height equals content height, for example
				// offset 600 with height 400 on 1000 of content.
				if (scrollY + height == scrollViewMeasuredHeight) {
					// currentPage moves on before the check, so past the last page it keeps
					// counting up and no message is sent.
					currentPage++;
					if(currentPage<=pageModel.totalPages){
						showLoading(true);
						// arg1 carries the page number to message 4; statuses follow at 600 ms
						// once that page's rows exist.
						handler.sendMessageDelayed(handler.obtainMessage(4, currentPage, 0), 500);
						handler.postDelayed(handerHam_runnabel, 600);
					}					
				}
				break;

			default:
				break;
			}
			return false;
		}

	}
	/**
	 * Message codes: 1 rebuilds page one, 2 rebuilds page one and applies statuses, 3 only applies
	 * statuses, 4 appends the page in arg1 and 100 shows everything.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://切换数据
				currentPage = 1;
				currentData = pageModel.getCurrentList(currentPage);
				// true clears the table first, so page one replaces whatever rows were shown.
				initHmachines(getIAID(), true, currentData);
				sv.scrollTo(0, 0);
				showLoading(false);
				break;
			case 2://切换asyncData
				currentPage = 1;
				currentData = pageModel.getCurrentList(currentPage);
				initHmachines(getIAID(), true, currentData);
				handerByres();
				sv.scrollTo(0, 0);
				showLoading(false);
				break;
			case 3:
				handerByres();
				break;	
			case 4://分页滑动加载
				// The page comes from arg1, the number counted when the message was sent.
				currentData = pageModel.getCurrentList(msg.arg1);
				initHmachines(getIAID(),false, currentData);
				showLoading(false);
				break;
			case 100://不可切换数据
				currentPage = 1;
				// allData is passed instead of a page, so every device is built in one pass.
				initHmachines(getIAID(),true,allData);
				sv.scrollTo(0, 0);
				showLoading(false);
				break;
			default:
				break;
			}
		};
	};

}
