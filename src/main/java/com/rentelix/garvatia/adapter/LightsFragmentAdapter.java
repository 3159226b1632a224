/*
 * Turns a list of home devices into list rows, picking a layout and controls from each device's
 * sHType code and blanking devices whose iAID does not match the adapter's iaid. Single switches
 * get a slider that speaks the device name plus an on or off word through the app's text-to-speech
 * helper. Two- and three-outlet devices get a long-press slider and one toggle button per outlet,
 * each speaking its change and playing a key tone. A device whose sHCode appears in the shared
 * Spdt map shows a marker and opens SpdtActivity on double click. Each built row is stored in map
 * under its sHCode and then passed to the HmaStatusHelper with that device's status from Declare,
 * so the row starts out matching the known device state.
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
import com.rentelix.garvatia.interf.OnDoubleClickListener;
import com.rentelix.garvatia.ui.SpdtActivity;
import com.rentelix.garvatia.ui.fragment.HmaStatusHelper;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.RadioButton;
import com.rentelix.garvatia.view.drag.DragControllerView;
import com.rentelix.garvatia.view.drag.SocketControllerView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.communication.GetWayAccess;
import com.rentelix.net.sendJson.SendFunction;
import com.rentelix.net.table.Spdt;
import com.rentelix.net.table.hmachineType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LightsFragmentAdapter extends BaseAdapter {

	/**
	 * Every device in this list gets a position, including ones that getView blanks out by iaid.
	 */
	private List<hmachineType> machineList;
	private Context mContext;
	private GetWayAccess getWayAccess;
	private String iaid;
	private SendFunction sendFunction;

	/**
	 * View type ids returned by getItemViewType; ListView expects each id to lie between 0 and
	 * getViewTypeCount() - 1, so TYPE_COUNT must grow with any new type.
	 */
	private static final int TYPE_SINGAL = 0;
	private static final int TYPE_DOUBLE = 1;
	private static final int TYPE_THREE = 2;
	private static final int TYPE_COUNT = 3;
	private LayoutInflater mInflater;
	/**
	 * Built rows keyed by device sHCode, in insertion order; getMap hands out this live map
	 * itself, and a rebuilt row replaces the earlier entry for the same code.
	 */
	private  Map<String, View> map = new LinkedHashMap<String, View>();
	private HmaStatusHelper statusHelper;

	/**
	 * Only stores references; no row is built until getView runs, and iaid then decides which
	 * devices get real rows.
	 */
	public LightsFragmentAdapter(Context mContext, String iaid,
			List<hmachineType> machineList, SendFunction sendFunction,
			GetWayAccess getWayAccess, LayoutInflater mInflater, HmaStatusHelper statusHelper) {
		this.mContext = mContext;
		this.iaid = iaid;
		this.machineList = machineList;
		this.sendFunction = sendFunction;
		this.getWayAccess = getWayAccess;
		this.mInflater = mInflater;
		this.statusHelper  = statusHelper;
	}
	
	public Map<String, View> getMap() {
		return map;
	}

	public List<hmachineType> getMachineList() {
		return machineList;
	}

	/**
	 * Swaps the list reference only; it does not call notifyDataSetChanged, and map keeps rows
	 * built from the old list until their codes are rebuilt.
	 */
	public void setMachineList(List<hmachineType> machineList) {
		this.machineList = machineList;
	}

	@Override
	public int getCount() {
		return machineList.size();
	}

	@Override
	public Object getItem(int position) {
		return machineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// 0004 and 0014 share TYPE_SINGAL, 0015 is TYPE_DOUBLE and 0016 is TYPE_THREE; any other
		// code also falls back to TYPE_SINGAL.
		hmachineType currentHmachine = machineList.get(position);
		String type = currentHmachine.getsHType();
		int result = TYPE_SINGAL;
		if ("0004".equals(type) || "0014".equals(type)) {
			result = TYPE_SINGAL;
		} else if ("0015".equals(type)) {
			result = TYPE_DOUBLE;
		} else if ("0016".equals(type)) {
			result = TYPE_THREE;
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null or empty iaid makes every row an empty view.
		if (TextUtils.isEmpty(iaid)) {
			return new View(mContext);
		}
		// Position indexes the whole machineList, so a filtered-out device still takes up a row,
		// just an empty one.
		final hmachineType currentHmachine = machineList.get(position);
		// An iaid of "-1" shows all devices. Otherwise, a device with another iAID gets
		// an empty placeholder view with no content.
		if (!"-1".equals(iaid) && !iaid.equals(currentHmachine.getiAID())) {
			return new View(mContext);
		}
		// Each matching branch inflates a new view on every call, so convertView is never reused.
		// An unmatched sHType gets an empty view that is not stored in map.
		if ("0004".equals(currentHmachine.getsHType())) {
			convertView = mInflater
					.inflate(R.layout.lights_item, null);

			// Dimmable single-switch row: this is the only branch that makes the level text
			// visible.
			final DragControllerView drag = ((DragControllerView) convertView
					.findViewById(R.id.slide));
			drag.setCanChecked(false);
			final TextView textView = (TextView) convertView
					.findViewById(R.id.textview);
			final TextView tv_level = (TextView) convertView
					.findViewById(R.id.level);
			tv_level.setVisibility(View.VISIBLE);
			textView.setText(currentHmachine.getsMName());
			drag.setOnSildingListener(new DragControllerView.OnSildingListener() {

				@Override
				public void onSliding(int progress) {

				}

				@Override
				public void onSlided(int progress) {
					System.out.println("progress" + progress);
					// Scales slider progress to a level from 0 to 15 and truncates it; progress 50
					// gives 7.5 and so level 7, progress 100 gives 15, and any progress below 7
					// gives 0.
					int level = (int) (progress / 100F * 15);
					tv_level.setText(level + "级");
					// A level of 0 is announced as off and also snaps the slider back to 0, so a
					// short drag that rounds down leaves the control fully off.
					if (level == 0) {
						App.getApp().getTtsHelper()
								.spker(textView.getText().toString() + "关");
						drag.setProgress(0);
					} else {
						App.getApp()
								.getTtsHelper()
								.spker(textView.getText().toString() + "开"
										+ level + "级");
					}
				}
			});
			// The slider goes in the default tag and the level text under R.id.level, so code
			// holding only the row view can reach both through getTag.
			convertView.setTag(drag);
			convertView.setTag(R.id.level, tv_level);
		} else if ("0014".equals(currentHmachine.getsHType())) {
			convertView = mInflater
					.inflate(R.layout.lights_item, null);
			final DragControllerView drag = ((DragControllerView) convertView
					.findViewById(R.id.slide));
			final TextView textView = (TextView) convertView
					.findViewById(R.id.textview);
			textView.setText(currentHmachine.getsMName());
			// Scans the shared Spdt map; a device matches when its sHCode equals either the
			// entry's sHCode or its sBHCodec, and break stops at the first match so only one
			// double-click listener is registered.
			for (Map.Entry<String, Spdt> entrySpdt : Declare.getSpdtMap().entrySet()) {
				Spdt spdt = entrySpdt.getValue();
				if (currentHmachine.getsHCode().equals(spdt.getsHCode())
						|| currentHmachine.getsHCode().equals(
								spdt.getsBHCodec())) {
					TextView textViewSpdt = (TextView) convertView
							.findViewById(R.id.spdt);
					textViewSpdt.setVisibility(View.VISIBLE);
					Utils.registerDoubleClickListener(convertView,
							new OnDoubleClickListener() {
								
								@Override
								public void OnSingleClick(View v) {
								}
								
								@Override
								public void OnDoubleClick(View v) {
									// Opens SpdtActivity for this device, passing its name as
									// "title" and its sHCode as "shcode".
									Intent intent = new Intent(mContext,
											SpdtActivity.class);
									intent.putExtra("title",
											currentHmachine.getsMName());
									intent.putExtra("shcode",
											currentHmachine.getsHCode());
									mContext.startActivity(intent);
								}
							});
					break;
				}
			}
			// Replaces the slider's icons with socket drawables, so these rows reuse the light
			// layout but look like sockets.
			drag.setmButton_icon_on(mContext
					.getResources().getDrawable(
							R.drawable.icon_socket_on));
			drag.setmButton_icon_off(mContext
					.getResources().getDrawable(
							R.drawable.icon_socket_off));
			drag.setOnSildingListener(new DragControllerView.OnSildingListener() {

				@Override
				public void onSliding(int progress) {
				}

				@Override
				public void onSlided(int progress) {
					System.out.println("progress" + progress);
					// Speaks only at the two ends: 100 announces on, 0 announces off, and any
					// value in between says nothing.
					if (progress == 100) {
						App.getApp().getTtsHelper()
								.spker(textView.getText().toString() + "开");

					} else if (progress == 0) {
						App.getApp()
								.getTtsHelper()
								.spker(textView.getText().toString() + "关");
					}
				}
			});
			convertView.setTag(drag);
		} else if ("0015".equals(currentHmachine.getsHType())) {
			// Two-outlet row: a SocketControllerView slider whose long press announces the whole
			// device, plus one RadioButton for each outlet.
			convertView = mInflater
					.inflate(R.layout.doubleopen, null);
			final SocketControllerView doubleOpen = ((SocketControllerView) convertView
					.findViewById(R.id.slide));
			final RadioButton button1 = (RadioButton) convertView
					.findViewById(R.id.button1);
			final RadioButton button2 = (RadioButton) convertView
					.findViewById(R.id.button2);
			button1.setIsNeedEnable(true);
			button2.setIsNeedEnable(true);

			final TextView textView = (TextView) convertView
					.findViewById(R.id.textview);
			textView.setText(currentHmachine.getsMName());
			for (Map.Entry<String, Spdt> entrySpdt : Declare.getSpdtMap().entrySet()) {

				Spdt spdt = entrySpdt.getValue();
				if (currentHmachine.getsHCode().equals(spdt.getsHCode())
						|| currentHmachine.getsHCode().equals(
								spdt.getsBHCodec())) {
					TextView textViewSpdt = (TextView) convertView
							.findViewById(R.id.spdt);
					textViewSpdt.setVisibility(View.VISIBLE);
					Utils.registerDoubleClickListener(convertView,
							new OnDoubleClickListener() {
								
								@Override
								public void OnSingleClick(View v) {
								}
								
								@Override
								public void OnDoubleClick(View v) {
									Intent intent = new Intent(mContext,
											SpdtActivity.class);
									intent.putExtra("title",
											currentHmachine.getsMName());
									intent.putExtra("shcode",
											currentHmachine.getsHCode());
									mContext.startActivity(intent);
								}
							});
					break;
				}
			}
			final LinearLayout rl_buttons = (LinearLayout) convertView
					.findViewById(R.id.rl_buttons);
			rl_buttons.setVisibility(View.VISIBLE);
			doubleOpen.setLongPressRunnable(new Runnable() {

				@Override
				public void run() {
					// Runs only when the slider reports it is long-pressable; it announces all-off
					// when both outlets are checked and all-on otherwise, so a single unchecked
					// outlet is enough to make the long press announce all-on.
					if (doubleOpen.isLongPressable()) {
						App.getApp().getKeyToneHelper().playKeyTone();
						if (button1.isChecked() && button2.isChecked()) {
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

			button1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The word is chosen from the state before the toggle: an unchecked outlet
					// announces on, and setChecked then flips it.
					if (!button1.isChecked()) {
						App.getApp()
								.getTtsHelper()
								.spker(textView.getText().toString() + "一孔开");
					} else {
						App.getApp()
								.getTtsHelper()
								.spker(textView.getText().toString() + "一孔关");
					}
					button1.setChecked(!button1.isChecked());
					App.getApp().getKeyToneHelper().playKeyTone();
				}
			});
			button2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!button2.isChecked()) {
						App.getApp()
								.getTtsHelper()
								.spker(textView.getText().toString() + "二孔开");
					} else {
						App.getApp()
								.getTtsHelper()
								.spker(textView.getText().toString() + "二孔关");
					}
					button2.setChecked(!button2.isChecked());
					App.getApp().getKeyToneHelper().playKeyTone();
				}
			});
			// Each control is tagged under its own view id, unlike the single-switch rows that use
			// the default tag, so code reading these rows must fetch them by id.
			convertView.setTag(R.id.button1, button1);
			convertView.setTag(R.id.button2, button2);
			convertView.setTag(R.id.slide, doubleOpen);
		} else if ("0016".equals(currentHmachine.getsHType())) {
			// Three-outlet row, built the same way as the two-outlet row with a third button
			// added.
			convertView = mInflater
					.inflate(R.layout.threeopen, null);
			final SocketControllerView threeopen = ((SocketControllerView) convertView
					.findViewById(R.id.slide));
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
			for (Map.Entry<String, Spdt> entrySpdt : Declare.getSpdtMap().entrySet()) {

				Spdt spdt = entrySpdt.getValue();
				if (currentHmachine.getsHCode().equals(spdt.getsHCode())
						|| currentHmachine.getsHCode().equals(
								spdt.getsBHCodec())) {
					TextView textViewSpdt = (TextView) convertView
							.findViewById(R.id.spdt);
					textViewSpdt.setVisibility(View.VISIBLE);
					Utils.registerDoubleClickListener(convertView,
							new OnDoubleClickListener() {
								
								@Override
								public void OnSingleClick(View v) {
								}
								
								@Override
								public void OnDoubleClick(View v) {
									Intent intent = new Intent(mContext,
											SpdtActivity.class);
									intent.putExtra("title",
											currentHmachine.getsMName());
									intent.putExtra("shcode",
											currentHmachine.getsHCode());
									mContext.startActivity(intent);
								}
							});
					break;
				}
			}
			final LinearLayout rl_buttons = (LinearLayout) convertView
					.findViewById(R.id.rl_buttons);
			rl_buttons.setVisibility(View.VISIBLE);
			threeopen.setLongPressRunnable(new Runnable() {

				@Override
				public void run() {
					if (threeopen.isLongPressable()) {
						App.getApp().getKeyToneHelper().playKeyTone();
						// All three outlets must be checked for the long press to announce
						// all-off.
						if (button1.isChecked() && button2.isChecked()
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

			// Same toggle-and-announce pattern as the two-outlet row, shown here for outlet one.
			button1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!button1.isChecked()) {
						App.getApp()
								.getTtsHelper()
								.spker(textView.getText().toString() + "一孔开");
					} else {
						App.getApp()
								.getTtsHelper()
								.spker(textView.getText().toString() + "一孔关");
					}
					button1.setChecked(!button1.isChecked());
					App.getApp().getKeyToneHelper().playKeyTone();
				}
			});
			button2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!button2.isChecked()) {
						App.getApp()
								.getTtsHelper()
								.spker(textView.getText().toString() + "二孔开");
					} else {
						App.getApp()
								.getTtsHelper()
								.spker(textView.getText().toString() + "二孔关");
					}
					button2.setChecked(!button2.isChecked());
					App.getApp().getKeyToneHelper().playKeyTone();
				}
			});
			// Third outlet, with the same rule: the word is picked from the state before the flip.
			button3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!button3.isChecked()) {
						App.getApp()
								.getTtsHelper()
								.spker(textView.getText().toString() + "三孔开");
					} else {
						App.getApp()
								.getTtsHelper()
								.spker(textView.getText().toString() + "三孔关");
					}
					button3.setChecked(!button3.isChecked());
					App.getApp().getKeyToneHelper().playKeyTone();
				}
			});
			convertView.setTag(R.id.button1, button1);
			convertView.setTag(R.id.button2, button2);
			convertView.setTag(R.id.button3, button3);
			convertView.setTag(R.id.slide, threeopen);
		} else {
			return new View(mContext);
		}
		// The row is registered before status is applied, so map holds the most recently built row
		// for each device code.
		map.put(currentHmachine.getsHCode(), convertView);
		String mac = currentHmachine.getsHCode();
		// The device's current status is looked up by sHCode in Declare's shared map and handed to
		// the helper along with the freshly built row.
		String status = Declare.getHmachineType_map().get(mac);
		statusHelper.handerHmByNotice(convertView, mac, status);
		return convertView;
	}
}
