/*
 * Shows the appliances from Declare.getAppliances_map() as rows in a scrollable TableLayout, eight
 * per page through PageModel, and turns taps and slides on each row into control commands sent
 * through getWayAccess. notifyChange and resumePager rebuild the data and post a delayed message
 * to handler. The handler builds rows with initHmachines, and a second delayed runnable then
 * applies device statuses to them. Each built row is stored in map under its sHCode, so both the
 * status sweep in handerByres and EventBus status events can find it and hand it to
 * HmaStatusHelper. Lifting a finger at the bottom of the scroll view appends the next page.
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
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.event.EventHmacStu;
import com.rentelix.garvatia.ui.fragment.infrared.InfraredActivity;
import com.rentelix.garvatia.utils.PageModel;
import com.rentelix.garvatia.view.drag.DragControllerView;
import com.rentelix.garvatia.view.drag.SocketControllerView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.hmachineType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppliancesFragment extends BaseFragment {

	private static final String TAG = "AppliancesFragment";
	/**
	 * Root view from initView; notifyChange checks it for null so it never touches widgets before
	 * they are inflated.
	 */
	private View view;
	private ScrollView sv;
	private TableLayout mTl;
	/**
	 * Built rows keyed by sHCode in insertion order; put replaces a row with the same code, and
	 * nothing here removes entries, so rows from earlier builds stay reachable until replaced.
	 */
	private Map<String, View> map;
	private HmaStatusHelper statusHelper;
	/**
	 * Null until notifyChange or resumePager runs; the touch listener and handler messages 1, 2
	 * and 4 dereference it, so one of those must come first.
	 */
	private PageModel pageModel = null;
	/**
	 * Every appliance from the shared map; message 100 renders this whole list without paging.
	 */
	private List<hmachineType> allData = new ArrayList<hmachineType>();
	/**
	 * Only the page most recently handed to initHmachines.
	 */
	private List<hmachineType> currentData = new ArrayList<hmachineType>();
	/**
	 * One-based page counter, reset to 1 on every full rebuild and advanced by the
	 * bottom-of-scroll listener.
	 */
	private int currentPage=1;
	public AppliancesFragment() {
		super();
		Log.i(TAG, "IAID:"+getIAID());
	}
	
	/**
	 * Loads the next page when the user lifts a finger while the scroll view sits exactly at its
	 * bottom edge.
	 */
	private class SviewTouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {   
			case MotionEvent.ACTION_UP:   
				int scrollY = v.getScrollY();   
				int height = v.getHeight();  
				// The single child's measured height is the full content height. Example: scrollY
				// 600 plus a visible height of 800 equals a content height of 1400, which counts
				// as the bottom; any other sum, even one pixel short, does not.
				int scrollViewMeasuredHeight = sv.getChildAt(0).getMeasuredHeight();   
				
				// scrolled to the bottom: load the next page
				if(scrollY+height == scrollViewMeasuredHeight){
					// The counter advances before the range check, so it keeps growing past
					// totalPages on later bottom touches; only the comparison gates loading.
					currentPage++;
					if(currentPage<=pageModel.totalPages){
						showLoading(true);
						// The page number travels in arg1, so the handler loads this page even if
						// currentPage changes before delivery. The status refresh is posted 100 ms
						// later so that it runs after the new rows exist.
						handler.sendMessageDelayed(handler.obtainMessage(4, currentPage, 0), 500);
						handler.postDelayed(handerHam_runnabel,600);
					}
				}
				break;   
			} 
			// Returning false leaves the event to the ScrollView itself, so normal scrolling and
			// flinging still work.
			return false;
		}
		
	}

	@Override
	public View initView(LayoutInflater inflater) {
		// Inflated with a null parent; the base class decides where the view is attached.
		view = inflater.inflate(R.layout.fragment_lights, null);
		map = new LinkedHashMap<String, View>();
		// One helper shared by every row for applying status strings to its controls.
		statusHelper = new HmaStatusHelper(ct);
		bindViews();
		return view;
	}

	private void bindViews() {
		sv = (ScrollView)view.findViewById(R.id.sv);
		mTl = (TableLayout)view.findViewById(R.id.tl);
	}
	
	/**
	 * Attaches the same bottom-of-list listener that resumePager installs on a tab switch.
	 */
	private void setListener() {
		sv.setOnTouchListener(new SviewTouchListenerImpl());
	}

	@Override
	public void initData(Bundle savedInstanceState) {}

	/**
	 * Rebuilds from the current appliance map and shows page one with statuses applied in the same
	 * message (code 2), which avoids the separate status runnable used by resumePager.
	 */
	@Override
	public void notifyChange() {
		if(view !=null){
			allData = getAllData(Declare.getAppliances_map());
			// Eight appliances per page.
			pageModel = new PageModel(allData, 8);
			showLoading(true);
			handler.sendEmptyMessageDelayed(2, 500);
		}
	}

	@Override
	public void onStart() {
		// Registering before super.onStart means onEvent deliveries are possible only between
		// onStart and onStop.
		EventBus.getDefault().register(this);
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	public void resumePager(boolean isSwitchTab) {
		allData = getAllData(Declare.getAppliances_map());
		pageModel = new PageModel(allData, 8);
		showLoading(true);
		if(isSwitchTab){
			sv.setOnTouchListener(new SviewTouchListenerImpl());
			handler.sendEmptyMessageDelayed(1, 500);
		}else{
			sv.setOnTouchListener(null);
			handler.sendEmptyMessageDelayed(100, 500);
		}
		handler.postDelayed(handerHam_runnabel,600);
	}

	@Override
	public void pausePager() {    
		
	}

	/**
	 * Pushes the latest stored status of every known appliance onto its row. Appliances whose page
	 * has not been loaded yet have no entry in map and are skipped.
	 */
	private void handerByres() {
    	Map<String, hmachineType> hmap = Declare.getAppliances_map();
    	for(Map.Entry<String, hmachineType> entry : hmap.entrySet()){
    		String mac = entry.getKey();

    		// Statuses live in a separate map keyed by the same mac as the appliance map and are
    		// read here as String.
    		String status = (String) Declare.getHmachineType_map().get(mac);
			View view = map.get(mac);
			if(view!=null){
				statusHelper.handerHmByNotice(view, mac, status);
			}
    	}
	}

	/**
	 * Applies one pushed status change, but only if the mac belongs to a known appliance and its
	 * row has been built. Keys are unique, so at most one entry matches; the event must carry a
	 * non-null mac because equals is called on it.
	 */
	public void onEvent(EventHmacStu hmacStu) {
		String mac = hmacStu.getMac();
		String status = hmacStu.getStatus();
		
		Map<String, hmachineType> hmap = Declare.getAppliances_map();
		for(Map.Entry<String, hmachineType> entry : hmap.entrySet()){
			if(mac.equals(entry.getKey())){
				View view = map.get(mac);
				if(view!=null){
					statusHelper.handerHmByNotice(view, mac, status);
				}
			}
		}
			
	}
	
	/**
	 * Opens InfraredActivity for one appliance, passing its type id, code and name as extras.
	 * ConstantValue.flag2 is cleared before the activity starts.
	 */
	protected void switchLayout(String getiMTID, String sHcode, String sMName) {
		Intent intent = new Intent(ct.getApplicationContext(), InfraredActivity.class);
		intent.putExtra("iMTID", getiMTID);
		intent.putExtra("sHcode", sHcode);
		intent.putExtra("sMName", sMName);
		
		ConstantValue.flag2 =false;
		ct.startActivity(intent);
	}

	/**
	 * Appends one row per appliance in currentData whose area id matches iaid, or every appliance
	 * when iaid is "-1"; an empty iaid builds nothing. isSwitchTab true clears the table first,
	 * while false appends, which is how later pages accumulate under earlier ones.
	 */
	private void initHmachines(String iaid,boolean isSwitchTab,List<hmachineType> currentData) {
		if(TextUtils.isEmpty(iaid)){
			return;
		}
		
		if(isSwitchTab)mTl.removeAllViews();
	
		for(int i=0;i<currentData.size();i++){

			final hmachineType currentHmachine = currentData.get(i);
			System.out.println("iaid:"+iaid);
			System.out.println("currentHmachine.getiAID():"+currentHmachine.getiAID());
			if("-1".equals(iaid)||iaid.equals(currentHmachine.getiAID())){

				// Placeholder used when no branch below matches a type; it is still mapped and
				// added as an empty row.
				View view = new View(ct);
				
				// These three type codes share one three-button layout and differ only in icon.
				if("0017".equals(currentHmachine.getsHType())||"0018".equals(currentHmachine.getsHType())||"0019".equals(currentHmachine.getsHType())){//窗户窗帘
	    		
	    			
	    			view = inflater.inflate(R.layout.windows, null);
	    			SocketControllerView stage = (SocketControllerView) view.findViewById(R.id.slide);
	    			// The SocketControllerView is expected to hold three CheckBox children in this
	    			// order.
	    			final CheckBox button1 = (CheckBox)stage.getChildAt(0);
					final CheckBox button2 = (CheckBox)stage.getChildAt(1);
					final CheckBox button3 = (CheckBox)stage.getChildAt(2);
	    			if("0017".equals(currentHmachine.getsHType())){//窗帘
	    				// On and off icons are the same drawable, so the icon does not change with
	    				// state.
	    				stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_curtain_on));
						stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_curtain_on));
	    			}else if("0018".equals(currentHmachine.getsHType())){//窗户
	    				stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_windows_on));
						stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_windows_on));
	    			}else if("0019".equals(currentHmachine.getsHType())){
	    				stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.btn_hdh));
						stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.btn_hdh));
	    			}
	    			
					final TextView textView = (TextView)view.findViewById(R.id.textview);
					textView.setText(currentHmachine.getsMName());
						
					// Speaks the row name with the action label, sends the same label with this
					// appliance's sHCode as a control command, then plays the key tone.
					button1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(Utils.isNetworkAvailable(ct)){
								App.getApp().getTtsHelper().spker(textView.getText().toString()+"开");
								getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), "开"));
								App.getApp().getKeyToneHelper().playKeyTone();
							}else{
								// The CheckBox has already toggled by the time onClick runs, so
								// flipping it again restores the state shown before the failed
								// tap.
								button1.setChecked(!button1.isChecked());//使之回到之前状态
								JlkjToast.showToast(ct, "网络异常,操作无效");
							}
						}
					});
					
					button2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(Utils.isNetworkAvailable(ct)){
								App.getApp().getTtsHelper().spker(textView.getText().toString()+"暂停");
								getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), "暂停"));
								App.getApp().getKeyToneHelper().playKeyTone();
							}else{
								button2.setChecked(!button2.isChecked());//使之回到之前状态
								JlkjToast.showToast(ct, "网络异常,操作无效");
							}
						}
					});
					
					button3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(Utils.isNetworkAvailable(ct)){
								App.getApp().getTtsHelper().spker(textView.getText().toString()+"关");
								getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), "关"));
								App.getApp().getKeyToneHelper().playKeyTone();
							}else{
								button3.setChecked(!button3.isChecked());//使之回到之前状态
								JlkjToast.showToast(ct, "网络异常,操作无效");
							}
						
						}
					});
					
	    				// Stores each checkbox on the row under its own id, so any code holding
	    				// only the row view can reach the buttons.
	    				view.setTag(R.id.button1, button1);
	    				view.setTag(R.id.button2, button2);
	    				view.setTag(R.id.button3, button3);
	    			
				}else{
					
		    			if("0014".equals(currentHmachine.getsHType())||"0011".equals(currentHmachine.getsHType())){//插座，灯泡
		    				
		    				// One slider row serves both type codes; 0011 keeps the layout's
		    				// default icons.
		    				view = inflater.inflate(R.layout.lights_item, null);
		    				final DragControllerView drag = (DragControllerView)view.findViewById(R.id.slide);
		    				final TextView textView = (TextView)view.findViewById(R.id.textview);
		    				textView.setText(currentHmachine.getsMName());
		    				if("0014".equals(currentHmachine.getsHType())){
		    					
		    					drag.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_socket_on));
		    					drag.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_socket_off));
		    				}else if("0011".equals(currentHmachine.getsHType())){// keeps the default icons
		    					
		    				}
		    				
		    				drag.setOnSildingListener(new DragControllerView.OnSildingListener() {
								
								@Override
								public void onSliding(int progress) {
									
								}
								
								// Only the end positions act: 100 sends the first command and 0
								// sends the second, while any other release value does nothing.
								// With no network only a toast is shown, and the slider keeps its
								// new position.
								@Override
								public void onSlided(int progress) {
									if(Utils.isNetworkAvailable(ct)){
										System.out.println("progress"+progress);
										if(progress==100){
											App.getApp().getTtsHelper().spker(textView.getText().toString()+"开");
											getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), "开"));
											// The hint text switches to the opposite direction
											// once a command has been sent.
											drag.setmExampleString("<滑动关闭"+currentHmachine.getsMName());
										}else if(progress==0){
											App.getApp().getTtsHelper().spker(textView.getText().toString()+"关");
											getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), "关"));
											drag.setmExampleString("滑动开启"+currentHmachine.getsMName()+">");
										}
									}else{
										JlkjToast.showToast(ct, "网络异常,操作无效");
									}
								}
							});
		    				
		    				// The untagged slot holds the slider, and the text view is also stored
		    				// under its own id.
		    				view.setTag(drag);
		    				view.setTag(R.id.textview, textView);
		    				
		    			}else if("0015".equals(currentHmachine.getsHType())){//两孔插座
		    				
		    				view = inflater.inflate(R.layout.doubleopen, null);
		    				final SocketControllerView doubleOpen = (SocketControllerView)view.findViewById(R.id.slide);
		    				// Checked and unchecked captions come from string arrays, one entry
		    				// per button.
		    				doubleOpen.setButton_checked_text(ct.getResources().getStringArray(R.array.button_check_text));
		    				doubleOpen.setButton_unchecked_text(ct.getResources().getStringArray(R.array.button_uncheck_text));
		    				final CheckBox button1 = (CheckBox)doubleOpen.getChildAt(0);
		    				final CheckBox button2 = (CheckBox)doubleOpen.getChildAt(1);
		    				final TextView textView = (TextView)view.findViewById(R.id.textview);
		    				textView.setText(currentHmachine.getsMName());
		    				
		    				/**
		    				 * 一键全开   全关
		    				 */
		    				doubleOpen.setLongPressRunnable(new Runnable() {
		    					@Override
		    					public void run() {
		    						if(doubleOpen.isLongPressable()){
		    							Log.i(TAG, "setLongPressRunnable");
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
		    						if(Utils.isNetworkAvailable(ct)){
		    							
		    							// isChecked already reflects the new state here, so the
		    							// spoken and sent labels describe the state the user just
		    							// chose.
		    							if(button1.isChecked()){
		    	    						App.getApp().getTtsHelper().spker(textView.getText().toString()+"一孔开");
		    							}else{
		    								App.getApp().getTtsHelper().spker(textView.getText().toString()+"一孔关");
		    							}
		    							getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), button1.isChecked() ? "插座1开" : "插座1关"));
		    							App.getApp().getKeyToneHelper().playKeyTone();
		    						}else{
		    							button1.setChecked(!button1.isChecked());//使之回到之前状态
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
		    							button2.setChecked(!button2.isChecked());//使之回到之前状态
		    							JlkjToast.showToast(ct, "网络异常,操作无效");
		    						}
		    						
		    					}
		    				});
		    				
		    				view.setTag(R.id.button1, button1);
		    				view.setTag(R.id.button2, button2);
		    				// The two-outlet row also stores its SocketControllerView under
		    				// R.id.slide, next to both buttons.
		    				view.setTag(R.id.slide, doubleOpen);
		    			}else if("0016".equals(currentHmachine.getsHType())){//三孔插座
		    				
		    				
		    				view = inflater.inflate(R.layout.threeopen, null);
		    				final SocketControllerView threeopen = (SocketControllerView)view.findViewById(R.id.slide);
		    				threeopen.setButton_checked_text(ct.getResources().getStringArray(R.array.button_check_text));
		    				threeopen.setButton_unchecked_text(ct.getResources().getStringArray(R.array.button_uncheck_text));
		    				final CheckBox button1 = (CheckBox)threeopen.getChildAt(0);
		    				final CheckBox button2 = (CheckBox)threeopen.getChildAt(1);
		    				final CheckBox button3 = (CheckBox)threeopen.getChildAt(2);
		    				final TextView textView = (TextView)view.findViewById(R.id.textview);
		    				textView.setText(currentHmachine.getsMName());
		    				
		    				//一键全开   全关
		    				threeopen.setLongPressRunnable(new Runnable() {
		    					@Override
		    					public void run() {
		    						if(threeopen.isLongPressable()){
		    							Log.i(TAG, "setLongPressRunnable");
		    							if(Utils.isNetworkAvailable(ct)){
		    								App.getApp().getKeyToneHelper().playKeyTone();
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
		    							button1.setChecked(!button1.isChecked());//使之回到之前状态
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
		    							button2.setChecked(!button2.isChecked());//使之回到之前状态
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
		    							// Each outlet sends its own numbered label, so the outlets
		    							// switch independently of each other.
		    							getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_sd, currentHmachine.getsHCode(), button3.isChecked() ? "插座3开" : "插座3关"));
		    							App.getApp().getKeyToneHelper().playKeyTone();
		    						}else{
		    							button3.setChecked(!button3.isChecked());//使之回到之前状态
		    							JlkjToast.showToast(ct, "网络异常,操作无效");
		    						}
		    					}
		    				});
		    				
		    				
		    				view.setTag(R.id.button1, button1);
		    				view.setTag(R.id.button2, button2);
		    				view.setTag(R.id.button3, button3);
		    				// Tags match the two-outlet row, plus a third button.
		    				view.setTag(R.id.slide, threeopen);
		    			}else if("0001".equals(currentHmachine.getsHType())||"0006".equals(currentHmachine.getsHType())){// keeps the empty placeholder view
		    				
		    			}else if("1".equals(currentHmachine.getiMTID())||"4".equals(currentHmachine.getiMTID())
		    					||"29".equals(currentHmachine.getiMTID())||"30".equals(currentHmachine.getiMTID())
		    					||"31".equals(currentHmachine.getiMTID())||"32".equals(currentHmachine.getiMTID())
		    					||"35".equals(currentHmachine.getiMTID())||"36".equals(currentHmachine.getiMTID())
		    					||"37".equals(currentHmachine.getiMTID())||"38".equals(currentHmachine.getiMTID())
		    					||"39".equals(currentHmachine.getiMTID())||"40".equals(currentHmachine.getiMTID())){
		    				
		    				view = inflater.inflate(R.layout.uncontrolledsecurity, null);
		    				
		    				DragControllerView stage = (DragControllerView)view.findViewById(R.id.slide);
		    				
		    				// parseInt cannot fail here, because the condition above admits only
		    				// these exact numeric strings; the default case just keeps the
		    				// layout's icons.
		    				switch(Integer.parseInt(currentHmachine.getiMTID())){
							case 1://电视机
		    					stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_tv_on));
		    					stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_tv_on));
		    					
								break;
							case 4://空调
								stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_aircon_cool_on));
		    					stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_aircon_cool_on));
								break;
							case 29://风扇
								stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_fan_on));
		    					stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_fan_on));
								break;
							case 30://饮水机
								stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_water_on));
		    					stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_water_on));
								break;
							case 31://扬声器
								stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_pa_on));
		    					stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_pa_on));
								break;
							case 32://cd
								stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_cd_on));
		    					stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_cd_on));
								break;
							case 35://冰箱
								stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_refrigerator_on));
			    				stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_refrigerator_on));
								break;
							case 36://洗衣机
								stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_washing_on));
		    					stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_washing_on));
								break;
							case 37:
								// 37 reuses the same icon as 32.
								stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_cd_on));
		    					stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_cd_on));
								break;
							case 38://机顶盒
								stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_tvbox_on));
		    					stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_tvbox_on));
								break;
							case 39://机顶盒
								stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_tvbox_on));
		    					stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_tvbox_on));
								break;
							
							case 40://摄像头
								stage.setmButton_icon_on(ct.getResources().getDrawable(R.drawable.icon_camera_on));
		    					stage.setmButton_icon_off(ct.getResources().getDrawable(R.drawable.icon_camera_on));
								break;
							    
							
							default:
								break;
						}
		    					// The slider sits in the untagged slot, as in the single-slider
		    					// rows.
		    					view.setTag(stage);
		    					TextView textView = (TextView)view.findViewById(R.id.textview);
		    					textView.setText(currentHmachine.getsMName());
		    					textView.setCompoundDrawablePadding(10);
		    					// Adds a detail indicator on the right of the name, 10 px from the
		    					// text.
		    					textView.setCompoundDrawablesWithIntrinsicBounds(null, null,ct.getResources().getDrawable(R.drawable.icon_detail), null);
		    					// A tap anywhere on the row opens InfraredActivity for this
		    					// appliance through switchLayout.
		    					view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//调用switchLayout()切换界面
										System.out.println("MainActivity.jlPlayer.closePlayer()");
										
										switchLayout(currentHmachine.getiMTID(), currentHmachine.getsHCode(), currentHmachine.getsMName());
									}
								});
		    				}
					
					
					
					
				}
				// Registering by sHCode is what lets status updates find the row; a later row with
				// the same code replaces the earlier entry, but both stay in the table.
				map.put(currentHmachine.getsHCode(),view);
				mTl.addView(view);
			}
		}
	}
	
	/**
	 * Message codes: 1 resets to page one after a tab switch, 2 does the same and then refreshes
	 * statuses, 3 refreshes statuses only, 4 appends the page in arg1, and 100 renders
	 * every appliance with no paging.
	 */
	Handler handler = new Handler(){
		// Runs on the Looper of the thread that constructed the fragment, so every rebuild and
		// status pass here is serialized with the posted runnable.
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				currentPage=1;
				currentData.clear();
				// Page one comes from the PageModel built by the most recent notifyChange or
				// resumePager.
				currentData = pageModel.getCurrentList(currentPage);
				initHmachines(getIAID(), true,currentData);
				// After a full rebuild the list starts at the top again.
				sv.scrollTo(0, 0);
				showLoading(false);
				break;
			case 2:
				currentPage=1;
				// Differs from case 1 only in applying statuses at once instead of relying on the
				// delayed runnable.
				currentData = pageModel.getCurrentList(currentPage);
				initHmachines(getIAID(), true,currentData);
				handerByres();
				sv.scrollTo(0, 0);
				showLoading(false);
				break;
			case 3:
				handerByres();
				break;
			case 4:
				// Loads the page carried in arg1 and appends it without clearing; the loading
				// indicator is hidden once it is drawn.
				currentData = pageModel.getCurrentList(msg.arg1);
				initHmachines(getIAID(), false,currentData);
				showLoading(false);
				break;
			case 100:
				currentPage=1;
				// Renders allData in one pass, and the page counter is reset so paging starts from
				// one if it is enabled again.
				initHmachines(getIAID(),true, allData);
				sv.scrollTo(0, 0);
				showLoading(false);
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Status refresh posted at 600 ms, 100 ms after the 500 ms row-building message, so the rows
	 * it updates already exist.
	 */
	Runnable handerHam_runnabel = new Runnable() {
		
		@Override
		public void run() {
			handerByres();
		}
	};	
}
