/*
 * Shows the areas holding devices not yet linked to the security entry whose id arrives as the
 * "ishid" argument, and lists those devices under each area with a checkbox. The area adapter
 * rebuilds its list from the shared Declare lists each time getCount runs, and each area row gets
 * its own device adapter filtered by that area's id. Both adapters call checkHmachinesInSafeD to
 * hide devices already linked. Ticked checkboxes collect in checkedHmachineTypes, and the finish
 * button turns them into SafeD rows whose ids follow the current maximum.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.tableName;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.areaType;
import com.rentelix.net.table.cameraType;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.safeDType;

import java.util.ArrayList;
import java.util.List;

public class SecurityAddDeviceFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private TextView tv_cancel, tv_finish;
	private ListView area_list;
	private Bundle bundle;
	private MyAreaAdapter areaAdapter;// 区域列表适配器
	/**
	 * Devices ticked in any area's list; rows add or remove entries here, and the finish button
	 * reads it both to count cameras and to build the links.
	 */
	private List<hmachineType> checkedHmachineTypes = new ArrayList<hmachineType>();

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.security_adddevice, null);
		// Must be read before any adapter runs, since checkHmachinesInSafeD reads its "ishid"
		// value.
		bundle = getArguments();
		bindViews();
		return view;
	}

	private void bindViews() {
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		tv_cancel.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		area_list = (ListView) view.findViewById(R.id.area_list);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mListener.onCloseMenu();// 隐藏左侧菜单
		areaAdapter = new MyAreaAdapter();
		area_list.setAdapter(areaAdapter);
		Utils.setListViewHeight(area_list);
		areaAdapter.notifyDataSetChanged();

	}

	class MyAreaAdapter extends BaseAdapter {

		/**
		 * Filled by getCount, not by the constructor, so getItem and getView only see the areas
		 * found by the latest getCount call.
		 */
		private List<areaType> areaTypes = new ArrayList<areaType>();

		@Override
		public int getCount() {
			// An area counts once if it has a device that is not learned ("1"), not of sub type
			// "3" and not already linked, or if any camera sits in it. Code length and type id are
			// not checked here. Example: an area with two usable devices and one camera is added
			// on the first device, and the breaks on later matches keep it at one.
			int countAreas = 0;
			areaTypes.clear();
			for (int j = 0; j < Declare.getAreasList().size(); j++) {
				for (hmachineType machine : Declare.getHmachinesList()) {
					if (machine.getiAID().equals(Declare.getAreasList().get(j).getiAID()) && !"1".equals(machine.getiLearn()) && !"3".equals(machine.getiSubType())) {
						if (checkHmachinesInSafeD(machine)) {
							// A linked device is skipped, but a later device in the same area can
							// still add the area.
							continue;
						}
						if (areaTypes.contains(Declare.getAreasList().get(j))) {
							// The area is already listed, so the remaining devices need no check.
							break;
						}
						++countAreas;
						areaTypes.add(Declare.getAreasList().get(j));
					}
				}
				for (cameraType camera : Declare.getCameraList()) {
					if (camera.getiAID().equals(Declare.getAreasList().get(j).getiAID())) {
						// Reached when a device or an earlier camera already added this area.
						if (areaTypes.contains(Declare.getAreasList().get(j))) {
							break;
						}
						++countAreas;
						areaTypes.add(Declare.getAreasList().get(j));
					}
				}
			}
			return countAreas;
		}

		@Override
		public areaType getItem(int position) {
			return areaTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ct, R.layout.security_adddevice_area, null);
				holder.areaName = (TextView) convertView.findViewById(R.id.tv_security_areaname);
				holder.deviceList = (ListView) convertView.findViewById(R.id.device_list);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.areaName.setText(areaTypes.get(position).getsName());
			// A new device adapter is made on every bind, keyed by the area id, so each nested
			// list recomputes its devices each time.
			MyDeviceAdapter deviceAdapter = new MyDeviceAdapter(areaTypes.get(position).getiAID());
			holder.deviceList.setAdapter(deviceAdapter);
			Utils.setListViewHeight(holder.deviceList);
			return convertView;
		}

	}

	class MyDeviceAdapter extends BaseAdapter {

		private String iAID;

		private List<hmachineType> hmachineTypes;

		public MyDeviceAdapter(String iAID) {
			this.iAID = iAID;
		}

		@Override
		public int getCount() {
			int countDevices = 0;
			// Rebuilt on each count, so getView positions refer to the list from the latest
			// getCount.
			hmachineTypes = new ArrayList<hmachineType>();
			hmachineTypes.clear();
			for (int i = 0; i < Declare.getHmachinesList().size(); i++) {
				if ("1".equals(Declare.getHmachinesList().get(i).getiLearn()) || "3".equals(Declare.getHmachinesList().get(i).getiSubType())) {
					continue;
				}
				// Only devices in this area whose code is exactly 16 characters are listed; type
				// ids 22, 19 and 42 and already linked devices are left out.
				if (iAID.equals(Declare.getHmachinesList().get(i).getiAID()) && Declare.getHmachinesList().get(i).getsHCode().length() == 16) {
					String iMTID = Declare.getHmachinesList().get(i).getiMTID();
					if (iMTID.equals("22") || iMTID.equals("19") || iMTID.equals("42")) {
						continue;
					}
					if (checkHmachinesInSafeD(Declare.getHmachinesList().get(i))) {
						continue;
					}
					hmachineTypes.add(Declare.getHmachinesList().get(i));
					++countDevices;
				}
			}
			for (int i = 0; i < Declare.getCameraList().size(); i++) {
				if (iAID.equals(Declare.getCameraList().get(i).getiAID())) {
					// Each camera is wrapped in a new hmachineType with its iCID as the code and
					// type id "9", so the link check, CheckCamera and the finish switch treat it
					// as a camera.
					hmachineType machine = new hmachineType();
					machine.setsMName(Declare.getCameraList().get(i).getsCName());
					machine.setsHCode(Declare.getCameraList().get(i).getiCID());
					machine.setiMTID("9");
					if (checkHmachinesInSafeD(machine)) {
						continue;
					}
					hmachineTypes.add(machine);
					++countDevices;
				}
			}
			return countDevices;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not a device; rows read hmachineTypes directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ct, R.layout.security_adddevice_device, null);
				holder.deviceName = (TextView) convertView.findViewById(R.id.devicename);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
				holder.devicestatus = (TextView) convertView.findViewById(R.id.devicestatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.deviceName.setText(hmachineTypes.get(position).getsMName());
			holder.devicestatus.setVisibility(View.GONE);
			// Clicking anywhere on the row flips the checkbox, which in turn fires the listener
			// below.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder.checkBox.setChecked(!holder.checkBox.isChecked());
				}
			});
			// Set again on each bind so the listener uses this bind's position; ticking adds the
			// device to the shared list, and unticking removes it only if present.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						checkedHmachineTypes.add(hmachineTypes.get(position));
					} else {
						if (checkedHmachineTypes.contains(hmachineTypes.get(position))) {
							checkedHmachineTypes.remove(hmachineTypes.get(position));
						}
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * One holder type serves both row layouts: area rows fill areaName and deviceList, and device
	 * rows fill the other three.
	 */
	static class ViewHolder {
		TextView areaName;
		ListView deviceList;
		CheckBox checkBox;
		TextView deviceName, devicestatus;
	}

	/**
	 * 判断HmachineType是不是在已经安防关联中出现了
	 */
	private boolean checkHmachinesInSafeD(hmachineType machine) {
		boolean hasSafeD = false;
		// A device counts as linked only if a SafeD row has the same code and belongs to this
		// fragment's ishid; an empty list gives false.
		if (Declare.getSafeDList().size() > 0) {
			for (safeDType safeD : Declare.getSafeDList()) {
				if (safeD.getsHCode().equals(machine.getsHCode()) && safeD.getiSHID().equals(bundle.getString("ishid"))) {
					hasSafeD = true;
					break;
				}
			}
		}
		return hasSafeD;
	}

	/**
	 * 获取当前最大的SafeDID
	 */
	private int getSafeDMaxID() {
		// Parses every iSDID as an int and keeps the largest, so ids 3, 7 and 5 give 7. An empty
		// list gives 0, so the first new link gets id 1, and a non-numeric iSDID makes parseInt
		// throw.
		int MaxID = 0;
		for (int i = 0; i < Declare.getSafeDList().size(); i++) {
			int ID = Integer.parseInt(Declare.getSafeDList().get(i).getiSDID());
			if (MaxID <= ID) {
				MaxID = ID;
			}
		}
		return MaxID;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				popBackStack();
				break;
			case R.id.tv_finish:
				Log.i("tagzhang", "checkedHmachineTypes.size():" + checkedHmachineTypes.size());
				// Nothing picked: warn and stay on the page.
				if (checkedHmachineTypes.size() == 0) {
					JlkjToast.showToast(ct, "您还未选择安防关联设备", 1);
				} else {
					if (CheckCamera()) {
						JlkjToast.showToast(ct, "安防关联的摄像头不能超过3个", 1);
					} else {
						safeDType safeDType;
						// One comma-joined row string per picked device, all sent together in a
						// single update.
						String[] val = new String[checkedHmachineTypes.size()];
						int maxID = getSafeDMaxID();
						for (int i = 0; i < checkedHmachineTypes.size(); i++) {
							safeDType = new safeDType();
							// The max id is read once before the loop, so the new ids follow on
							// without gaps.
							safeDType.setiSDID(String.valueOf(maxID + i + 1));
							safeDType.setiSHID(bundle.getString("ishid"));
							safeDType.setsHCode(checkedHmachineTypes.get(i).getsHCode());
							// The on, off and time strings depend on the type id; types 16 and 17
							// get three and two $-separated entries. Any other id leaves these
							// fields as the safeDType defaults, and a non-numeric id makes
							// parseInt throw.
							switch (Integer.parseInt(checkedHmachineTypes.get(i).getiMTID())) {
								case 5:
									safeDType.setsCtron("1#15");
									safeDType.setsCtroff("2");
									safeDType.setiTime("30");
									break;
								// Type id 9 is the one MyDeviceAdapter gives to cameras.
								case 9:
									safeDType.setsCtron("30");
									safeDType.setsCtroff("3");
									safeDType.setiTime("0");
									break;
								case 10:
								case 18:
								case 33:
								case 34:
								case 41:
									safeDType.setsCtron("1");
									safeDType.setsCtroff("2");
									safeDType.setiTime("30");
									break;
								case 16:
									safeDType.setsCtron("1#1$1#2$1#3");
									safeDType.setsCtroff("2#1$2#2$2#3");
									safeDType.setiTime("30$30$30");
									break;
								case 17:
									safeDType.setsCtron("1#1$1#2");
									safeDType.setsCtroff("2#1$2#2");
									safeDType.setiTime("30$30");
									break;
							}
							// Fields in order: id, ishid, code, on, off, time, ext1, ext2. For
							// example, with a max id of 7 the first row starts with "8,".
							val[i] = safeDType.getiSDID() + "," + safeDType.getiSHID() + "," + safeDType.getsHCode() + "," + safeDType.getsCtron() + "," + safeDType.getsCtroff() + "," + safeDType.getiTime() + ","
									+ safeDType.getExt1() + "," + safeDType.getExt2();
							// New links are appended to the shared in-memory list that
							// checkHmachinesInSafeD reads, and sent to the gateway below.
							Declare.getSafeDList().add(safeDType);
						}
						// All rows go out as one add to the SafeD table, then the page closes.
						getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SafeD, val));
						popBackStack();
					}
				}
				break;
		}
	}

	private boolean CheckCamera() {
		boolean bl = false;
		int count = 0;
		// Counts picked items with type id "9", the id cameras carry; a result of true means four
		// or more, which blocks saving.
		for (int i = 0; i < checkedHmachineTypes.size(); i++) {
			if ("9".equals(checkedHmachineTypes.get(i).getiMTID())) {
				count++;
			}
		}
		if (count > 3) {
			bl = true;
		}
		return bl;
	}

	/**
	 * Used by both cancel and a successful finish; it pops this fragment and clears
	 * ConstantValue.currentFragment.
	 */
	private void popBackStack() {
		getFragmentManager().popBackStack();
		ConstantValue.currentFragment = null;
	}
}
