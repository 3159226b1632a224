/*
 * Builds one list row per appliance and hides any appliance outside the selected area. The layout
 * and controls of each row are chosen by the appliance's type code, or for infrared devices by its
 * machine-type id. The row's controls give feedback through the app's speech and key-tone helpers.
 * Infrared rows open a remote-control screen when tapped. Each built row is stored in map under
 * the appliance code and then handed to statusHelper along with the status string that Declare
 * holds for that code. setDataList only swaps the list, so callers need notifyDataSetChanged for
 * the list to redraw.
 */
package com.rentelix.garvatia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.App;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.ui.fragment.HmaStatusHelper;
import com.rentelix.garvatia.ui.fragment.infrared.InfraredActivity;
import com.rentelix.garvatia.view.RadioButton;
import com.rentelix.garvatia.view.drag.DragControllerView;
import com.rentelix.garvatia.view.drag.SocketControllerView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.communication.GetWayAccess;
import com.rentelix.net.sendJson.SendFunction;
import com.rentelix.net.table.hmachineType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppliancesFragmentAdapter extends BaseAdapter {

	/**
	 * Maps each appliance code to the last row built for it. The map is returned live by getMap.
	 * Because it is a LinkedHashMap, building a row again for the same code replaces the view but
	 * keeps the code's first insertion position.
	 */
	private Map<String,View> map = new LinkedHashMap<>();
	private Context mContext;
	private LayoutInflater mInflater;
	private SendFunction sendFunction;
	private GetWayAccess getWayAccess;
	private List<hmachineType> dataList;
	/**
	 * Area filter that getView checks. The value "-1" shows every appliance, and any other
	 * non-empty value shows only appliances whose getiAID matches it.
	 */
	private String iaid;
	private HmaStatusHelper statusHelper;
	
	public void setDataList(List<hmachineType> dataList) {
		this.dataList = dataList;
	}
	
	public AppliancesFragmentAdapter(Context mContext,
			LayoutInflater mInflater, String iaid,SendFunction send,GetWayAccess getway,
			List<hmachineType> dataList,HmaStatusHelper statusHelper) {
		super();
		this.mContext = mContext;
		this.mInflater = mInflater;
		this.iaid = iaid;
		this.sendFunction = send;
		this.getWayAccess = getway;
		this.dataList = dataList;
		this.statusHelper =statusHelper;
	}
	
	public Map<String, View> getMap() {
		return map;
	}

	/**
	 * Opens InfraredActivity for one appliance and passes its machine-type id, code and name as
	 * string extras. ConstantValue.flag2 is cleared before the activity starts. mContext must be
	 * able to start activities: from a non-Activity context Android requires
	 * FLAG_ACTIVITY_NEW_TASK, which is not set here.
	 */
	private void switchLayout(String getiMTID,String sHcode,String sMName) {
		Intent intent = new Intent(mContext, InfraredActivity.class);
		intent.putExtra("iMTID", getiMTID);
		intent.putExtra("sHcode", sHcode);
		intent.putExtra("sMName", sMName);
		ConstantValue.flag2=false;
		mContext.startActivity(intent);
	}


	@Override
	public int getCount() {
		// Counts every appliance, including those the area filter blanks out, so hidden appliances
		// still take a position and get an empty View.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are built only when iaid is set. With an empty or null iaid, getView returns an
		// empty view.
		if (!TextUtils.isEmpty(iaid)) {
			// Each call inflates a fresh layout below and never reuses convertView's old contents,
			// so the row's listeners and tags always belong to this appliance.
			final hmachineType currentHmachine = dataList.get(position);
			System.out.println("iaid:" + iaid);
			System.out.println("currentHmachine.getiAID():" + currentHmachine.getiAID());
			// For example, with iaid "3" an appliance whose getiAID is "5" falls to the empty-view
			// return further down and is never registered in map.
			if ("-1".equals(iaid) || iaid.equals(currentHmachine.getiAID())) {
				// Types 0017, 0018 and 0019 share the windows layout, where three radio buttons
				// stand for the on, pause and off positions.
				if ("0017".equals(currentHmachine.getsHType())
						|| "0018".equals(currentHmachine.getsHType())
						|| "0019".equals(currentHmachine.getsHType())) {
					convertView = mInflater.inflate(R.layout.windows, null);
					final SocketControllerView stage = (SocketControllerView) convertView
							.findViewById(R.id.slide);
					final RadioButton button1 = (RadioButton) convertView
							.findViewById(R.id.button1);
					final RadioButton button2 = (RadioButton) convertView
							.findViewById(R.id.button2);
					final RadioButton button3 = (RadioButton) convertView
							.findViewById(R.id.button3);
					if ("0017".equals(currentHmachine.getsHType())) {
						stage.setmButton_icon_on(mContext.getResources()
								.getDrawable(R.drawable.icon_curtain_on));
						stage.setmButton_icon_off(mContext.getResources()
								.getDrawable(R.drawable.icon_curtain_on));
					} else if ("0018".equals(currentHmachine.getsHType())) {
						stage.setmButton_icon_on(mContext.getResources()
								.getDrawable(R.drawable.icon_windows_on));
						stage.setmButton_icon_off(mContext.getResources()
								.getDrawable(R.drawable.icon_windows_off));
					} else if ("0019".equals(currentHmachine.getsHType())) {
						stage.setmButton_icon_on(mContext.getResources()
								.getDrawable(R.drawable.btn_hdh));
						stage.setmButton_icon_off(mContext.getResources()
								.getDrawable(R.drawable.btn_hdh));
					}
					final TextView textView = (TextView) convertView
							.findViewById(R.id.textview);
					textView.setText(currentHmachine.getsMName());

					// Makes button1 the only checked button, as a radio group would, then speaks
					// the name with the "开" suffix and plays the key tone. The checks are only set
					// here; no command is sent from this listener.
					button1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (!button1.isChecked()) {
								button1.setChecked(true);
								
							}
							if (button2.isChecked()) {
								button2.setChecked(false);
								
							}
							if (button3.isChecked()) {
								button3.setChecked(false);
								
							}
							App.getApp().getTtsHelper().spker(
									textView.getText().toString() + "开");
							App.getApp().getKeyToneHelper().playKeyTone();
						}
					});

					// Same exclusive selection for button2, spoken with the "暂停" suffix.
					button2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (button1.isChecked()) {
								button1.setChecked(false);
								
							}
							if (!button2.isChecked()) {
								button2.setChecked(true);
								
							}
							if (button3.isChecked()) {
								button3.setChecked(false);
								
							}
							App.getApp().getTtsHelper().spker(
									textView.getText().toString() + "暂停");
							App.getApp().getKeyToneHelper().playKeyTone();
						}
					});

					// Clears button1 and button2 first. Because button2 has just been cleared, the
					// following check always passes, so button3 always ends checked before the "关"
					// announcement.
					button3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (button1.isChecked()) {
								button1.setChecked(false);
								
							}
							if (button2.isChecked()) {
								button2.setChecked(false);
								
							}
							if (!button2.isChecked()) {
								button3.setChecked(true);
								
							}
							App.getApp().getTtsHelper().spker(
									textView.getText().toString() + "关");
							App.getApp().getKeyToneHelper().playKeyTone();
						}
					});

					// Stores the buttons on the row under their own view ids, so code that holds
					// only the row view can reach them without calling findViewById.
					convertView.setTag(R.id.button1, button1);
					convertView.setTag(R.id.button2, button2);
					convertView.setTag(R.id.button3, button3);
				} else if ("0014".equals(currentHmachine.getsHType())
						|| "0011".equals(currentHmachine.getsHType())) {

					// Types 0014 and 0011 use the slider layout. Only 0014 sets icons here, so
					// 0011 keeps whatever icons the layout defines.
					convertView = mInflater.inflate(R.layout.lights_item, null);
					DragControllerView drag = (DragControllerView) convertView
							.findViewById(R.id.slide);
					final TextView textView = (TextView) convertView
							.findViewById(R.id.textview);
					textView.setText(currentHmachine.getsMName());
					if("0014".equals(currentHmachine.getsHType())){
						drag.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_socket_on));
						drag.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_socket_off));
					}else if("0011".equals(currentHmachine.getsHType())){
						
					}
					
					// Only the end of a slide matters: onSlided speaks at exactly 100 (on) or 0
					// (off), and any value in between, such as 50, produces no speech.
					drag.setOnSildingListener(new DragControllerView.OnSildingListener() {
						
						@Override
						public void onSliding(int progress) {
							
							
						}
						
						@Override
						public void onSlided(int progress) {
							System.out.println("progress" + progress);
							if (progress == 100) {
								App.getApp().getTtsHelper().spker(textView.getText().toString() + "开");
							} else if (progress == 0) {
								App.getApp().getTtsHelper().spker(textView.getText().toString() + "关");
							}
						}
					});

					// Unlike the other layouts, the slider is stored under the default tag and not
					// under a view id.
					convertView.setTag(drag);
				} else if ("0015".equals(currentHmachine.getsHType())) {
					// Type 0015 is a two-outlet socket. The button strip is made visible, and each
					// button toggles one outlet.
					convertView = mInflater.inflate(R.layout.doubleopen, null);
					final SocketControllerView doubleOpen = (SocketControllerView) convertView
							.findViewById(R.id.slide);
					final RadioButton button1 = (RadioButton) convertView
							.findViewById(R.id.button1);
					final RadioButton button2 = (RadioButton) convertView
							.findViewById(R.id.button2);
					button1.setIsNeedEnable(true);
					button2.setIsNeedEnable(true);

					final TextView textview = (TextView) convertView
							.findViewById(R.id.textview);
					textview.setText(currentHmachine.getsMName());
					LinearLayout rl_buttons = (LinearLayout) convertView
							.findViewById(R.id.rl_buttons);
					rl_buttons.setVisibility(View.VISIBLE);

					// A long press is announced only when the slider reports isLongPressable. The
					// phrase depends on the current checks: with both checked it says "全关", with
					// any other mix "全开". The runnable speaks but changes no checks.
					doubleOpen.setLongPressRunnable(new Runnable() {
						@Override
						public void run() {
							if (doubleOpen.isLongPressable()) {
								App.getApp().getKeyToneHelper().playKeyTone();
								if (button1.isChecked()
										&& button2.isChecked()) {
									App.getApp()
											.getTtsHelper()
											.spker(textview.getText().toString() + "全关");
								} else {
									App.getApp()
											.getTtsHelper()
											.spker(textview.getText().toString() + "全开");
								}
							}
						}
					});

					// The announcement is chosen from the state before the toggle. For example, an
					// unchecked button1 speaks "一孔开" and then becomes checked, and a second tap
					// speaks "一孔关" and clears it.
					button1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (!button1.isChecked()) {
								
								App.getApp().getTtsHelper().spker(textview.getText().toString() + "一孔开");
							} else {

								App.getApp().getTtsHelper().spker(textview.getText().toString() + "一孔关");
							}
							button1.setChecked(!button1.isChecked());
							App.getApp().getKeyToneHelper().playKeyTone();
						}
					});

					// Same toggle-and-announce pattern for the second outlet.
					button2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (!button2.isChecked()) {
								
								App.getApp().getTtsHelper().spker(textview.getText().toString() + "二孔开");
							} else {

								App.getApp().getTtsHelper().spker(textview.getText().toString() + "二孔关");
							}
							button2.setChecked(!button2.isChecked());
							App.getApp().getKeyToneHelper().playKeyTone();
						}
					});

					convertView.setTag(R.id.button1, button1);
					convertView.setTag(R.id.button2, button2);
					// Both buttons and the slider are tagged by view id, so the row's state can be
					// read back from the view alone.
					convertView.setTag(R.id.slide, doubleOpen);
				} else if ("0016".equals(currentHmachine.getsHType())) {
					// Type 0016 is the three-outlet version of the 0015 row. Its long press says
					// "全关" only when all three buttons are checked.
					convertView = mInflater.inflate(R.layout.threeopen, null);
					final SocketControllerView threeopen = (SocketControllerView) convertView
							.findViewById(R.id.slide);
					final RadioButton button1 = (RadioButton) convertView
							.findViewById(R.id.button1);
					final RadioButton button2 = (RadioButton) convertView
							.findViewById(R.id.button2);
					final RadioButton button3 = (RadioButton) convertView
							.findViewById(R.id.button3);
					button1.setIsNeedEnable(true);
					button2.setIsNeedEnable(true);
					button3.setIsNeedEnable(true);

					final TextView textView = (TextView) convertView
							.findViewById(R.id.textview);
					textView.setText(currentHmachine.getsMName());

					LinearLayout rl_buttons = (LinearLayout) convertView
							.findViewById(R.id.rl_buttons);
					rl_buttons.setVisibility(View.VISIBLE);
					threeopen.setLongPressRunnable(new Runnable() {
						@Override
						public void run() {
							if (threeopen.isLongPressable()) {

								App.getApp().getKeyToneHelper().playKeyTone();
								if (button1.isChecked()
										&& button2.isChecked()
										&& button3.isChecked()) {
									App.getApp()
											.getTtsHelper()
											.spker(textView.getText().toString() + "全关");
								} else {
									App.getApp()
											.getTtsHelper()
											.spker(textView.getText().toString() + "全开");
								}
							}
						}
					});
					// Each outlet button speaks from its pre-toggle state and then flips its own
					// check, independent of the other two.
					button1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (!button1.isChecked()) {
								
								App.getApp().getTtsHelper().spker(textView.getText().toString() + "一孔开");
							} else {

								App.getApp().getTtsHelper().spker(textView.getText().toString() + "一孔关");
							}
							button1.setChecked(!button1.isChecked());
							App.getApp().getKeyToneHelper().playKeyTone();
						}
					});

					button2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (!button2.isChecked()) {
								
								App.getApp().getTtsHelper().spker(textView.getText().toString() + "二孔开");
							} else {

								App.getApp().getTtsHelper().spker(textView.getText().toString() + "二孔关");
							}
							button2.setChecked(!button2.isChecked());
							App.getApp().getKeyToneHelper().playKeyTone();
						}
					});

					button3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (!button3.isChecked()) {
								
								App.getApp().getTtsHelper().spker(textView.getText().toString() + "三孔开");
							} else {

								App.getApp().getTtsHelper().spker(textView.getText().toString() + "三孔关");
							}
							button3.setChecked(!button3.isChecked());
							App.getApp().getKeyToneHelper().playKeyTone();
						}
					});

					convertView.setTag(R.id.button1, button1);
					convertView.setTag(R.id.button2, button2);
					convertView.setTag(R.id.button3, button3);
					convertView.setTag(R.id.slide, threeopen);
				}else if (!"0001".equals(currentHmachine.getsHType()) &&
						!"0006".equals(currentHmachine.getsHType()) &&
						("1".equals(currentHmachine.getiMTID())|| "4".equals(currentHmachine.getiMTID())
			|| "29".equals(currentHmachine.getiMTID())
			|| "30".equals(currentHmachine.getiMTID())
			|| "31".equals(currentHmachine.getiMTID())
			|| "32".equals(currentHmachine.getiMTID())
			|| "35".equals(currentHmachine.getiMTID())
			|| "36".equals(currentHmachine.getiMTID())
			|| "37".equals(currentHmachine.getiMTID())
			|| "38".equals(currentHmachine.getiMTID())
			|| "39".equals(currentHmachine.getiMTID())
			|| "40".equals(currentHmachine.getiMTID()))) {
					
					// Infrared-controlled appliance: tapping the row opens its remote screen
					convertView = mInflater.inflate(R.layout.uncontrolledsecurity,
							null);
					DragControllerView stage = (DragControllerView) convertView
							.findViewById(R.id.slide);
					// parseInt cannot fail here, because the guard above admits only the listed
					// numeric strings. For example, "29" becomes 29 and selects the fan icons.
					switch (Integer.parseInt(currentHmachine.getiMTID())) {
					case 1:// 电视
						stage.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_tv_on));
						stage.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_tv_on));
					break;
					case 4://空调
						stage.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_aircon_cool_on));
						stage.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_aircon_cool_on));
						break;
					case 29:// 风扇
						stage.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_fan_on));
						stage.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_fan_on));
						break;
					case 30:// 加湿器
						stage.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_water_on));
						stage.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_water_on));
						break;
					case 31:// 功放
						stage.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_pa_on));
						stage.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_pa_on));
						break;
					case 32:// CD机
						stage.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_cd_on));
						stage.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_cd_on));
						break;
					case 35:// 冰箱
						stage.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_refrigerator_on));
						stage.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_refrigerator_on));
						break;
					case 36:// 洗衣机
						stage.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_washing_on));
						stage.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_washing_on));
						break;
					case 37:// DVD机
						stage.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_cd_on));
						stage.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_cd_on));
						break;
					case 38:// 机顶盒
						stage.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_tvbox_on));
						stage.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_tvbox_on));
						break;
					case 39:// 机顶盒
						stage.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_tvbox_on));
						stage.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_tvbox_on));
						break;
					case 40:// 摄像头
						stage.setmButton_icon_on(mContext.getResources().getDrawable(R.drawable.icon_camera_on));
						stage.setmButton_icon_off(mContext.getResources().getDrawable(R.drawable.icon_camera_on));
						break;
					default:
						break;
					}
					// The slider is stored under the default tag, as in the 0014/0011 row.
					convertView.setTag(stage);
					TextView textView = (TextView) convertView.findViewById(R.id.textview);
					textView.setText(currentHmachine.getsMName());
					// Draws the detail arrow at the right end of the name with 10 px of padding,
					// marking the row as tappable.
					textView.setCompoundDrawablePadding(10);
					textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
							mContext.getResources().getDrawable(R.drawable.icon_detail), null);
					
					// The whole row is the tap target and opens the remote screen for this
					// appliance's id, code and name.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switchLayout(currentHmachine.getiMTID(), currentHmachine.getsHCode(), currentHmachine.getsMName());
						}
					});
				} else {
					// Any other type, including 0001 and 0006 with an infrared id, gets a blank
					// View that is never added to map or passed to statusHelper.
					return new View(mContext);
				}

				// Registration happens for every built row, and the latest build wins for its
				// code.
				map.put(currentHmachine.getsHCode(), convertView);

				// Looks up the stored status string for this code in Declare's shared map so the
				// new row shows current state as soon as it is built.
				String sHcode = currentHmachine.getsHCode();
				String str12Data = (String) Declare.getHmachineType_map().get(sHcode);
                statusHelper.handerHmByNotice(convertView,sHcode,str12Data);
			} else {
				return new View(mContext);
			}
		} else {
			return new View(mContext);
		}

		// Returns the newly inflated row, which is also the view now stored in map for this code.
		return convertView;
	}

}
