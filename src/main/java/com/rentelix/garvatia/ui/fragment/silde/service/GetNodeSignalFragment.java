/*
 * Shows every node whose sHCode is 16 characters long, grouped by area, with a colored square for
 * the node's signal level, and lets the user delete a node by swiping. initData builds areaTypes
 * and map_hmMap from Declare's area and machine lists, attaches MyAreaAdapter, clears
 * Declare.getNodeSignal() and sends a System_signals request through getWayAccess. When a
 * broadcast flagged actSystem_signals arrives, the outer list is redrawn, and each device row
 * reads its level back through getTypeByMac. Each area row holds a nested SwipeMenuListView backed
 * by a MyDeviceAdapter that filters the same machine list by area id. Row positions in map_hmMap
 * and in the device adapters therefore line up only while both read Declare.getHmachinesList() in
 * the same order.
 */
package com.rentelix.garvatia.ui.fragment.silde.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.receiveJson.GetFunctin;
import com.rentelix.net.table.NodeSignal;
import com.rentelix.net.table.areaType;
import com.rentelix.net.table.hmachineType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 节点查看
 *
 */
public class GetNodeSignalFragment extends BaseFragment {

	private View view;
	private MyAreaAdapter areaAdapter;
	private ListView area_list;
	/**
	 * Areas shown, in Declare.getAreasList() order, keeping only areas that own at least one
	 * 16-character node, plus at most one trailing pseudo-area with id "0"; setData rebuilds it.
	 */
	private List<areaType> areaTypes = new ArrayList<areaType>();
	/**
	 * Maps each shown area to its 16-character nodes in machine-list order; the delete handler
	 * indexes this list with the swiped row's position.
	 */
	private Map<areaType, ArrayList<hmachineType>> map_hmMap = new HashMap<areaType, ArrayList<hmachineType>>();
	/**
	 * Read only by ExpandableListViewaAdapter.
	 */
	private List<ArrayList<hmachineType>> childArray = new ArrayList<>();
	/** 无信号图：未回复、0、1、2、3级信号各用一种颜色块 */
	private static final int[] SIGNAL_COLORS = { Color.LTGRAY, Color.RED, 0xFFFF9800, 0xFFCDDC39, 0xFF43A047 };

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.nodesignal, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("节点查看");
		ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popBackStack();
			}
		});
		area_list = (ListView) view.findViewById(R.id.area_list);
		// 网关回复节点信号后刷新
		receiveBroadCast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Other broadcast types are ignored, and a missing sflag extra reads as 0. The
				// redraw makes every device row call getTypeByMac again against
				// Declare.getNodeSignal().
				if (intent.getIntExtra(ConstantValue.sflag, 0) == actType.actSystem_signals) {
					// Uses areaAdapter, which is only assigned in initData.
					areaAdapter.notifyDataSetChanged();
				}
			}
		};
		initBroadCast();
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		// setData runs before the adapter is attached, so the first getCount already sees the
		// areas.
		setData();

		areaAdapter = new MyAreaAdapter();
		area_list.setAdapter(areaAdapter);
		Utils.setListViewHeight(area_list);
		areaAdapter.notifyDataSetChanged();
		// Clearing before the request means every node shows level -1 (SIGNAL_COLORS index 0)
		// until the reply broadcast redraws the list, and levels left over from an earlier visit
		// are not shown.
		Declare.getNodeSignal().clear();
		getWayAccess.sendJson(sendFunction.System_signals());
	}

	/**
	 * 构造显示的数据
	 */
	private void setData() {
		areaTypes.clear();
		// An area is kept only if at least one machine with a 16-character sHCode points to it,
		// and the inner break adds it at most once. Example: with areas A and B where only B owns
		// such a machine, areaTypes becomes [B].
		for (int i = 0; i < Declare.getAreasList().size(); i++) {
			for (hmachineType hmachine : Declare.getHmachinesList()) {
				if (hmachine.getiAID().equals(
						Declare.getAreasList().get(i).getiAID())
						&& hmachine.getsHCode().length() == 16) {
					areaTypes.add(Declare.getAreasList().get(i));
					break;
				}
			}
		}
        //添加未分配的区域对象
		for (hmachineType hmachine : Declare.getHmachinesList()) {
			// Machines with area id "0" get one synthetic area named 未分配. It is appended last, and
			// only when at least one such machine exists.
			if (hmachine.getiAID().equals("0")
					&& hmachine.getsHCode().length() == 16) {
				areaType are = new areaType();
				are.setiAID("0");
				are.setsName("未分配");
				areaTypes.add(are);
				break;
			}
		}

		//构造添加 <区域对象，节点对象list>
		for (int j = 0; j < areaTypes.size(); j++) {
			// Each shown area gets a fresh list, filtered by the same 16-character rule and kept
			// in machine-list order, which matches what MyDeviceAdapter.getCount builds for that
			// area.
			ArrayList<hmachineType> hmachineTypes = new ArrayList<>();
			for (int i = 0; i < Declare.getHmachinesList().size(); i++) {
				if (Declare.getHmachinesList().get(i).getsHCode().length() == 16
						&& areaTypes.get(j).getiAID()
								.equals(Declare.getHmachinesList().get(i)
										.getiAID())) {
					hmachineTypes.add(Declare.getHmachinesList().get(i));
				}
			}
			map_hmMap.put(areaTypes.get(j), hmachineTypes);
		}

	}

	/**
	 *
	 * @param sHCode
	 *            设备mac
	 * @return 设备信号的等级
	 */
	public int getTypeByMac(String sHCode) {
		// -1 is returned when no entry has this MAC or when the matching entry's sig is empty;
		// otherwise the result is a level from 0 to 3.
		int type = -1;
		for (int i = 0; i < Declare.getNodeSignal().size(); i++) {
			if (Declare.getNodeSignal().get(i).getMac().equals(sHCode)) {
				Log.i("tagzhang", "Declare.getNodeSignal().get(i).getStatus():"
						+ Declare.getNodeSignal().get(i).getSig());
				if (!TextUtils.isEmpty((Declare.getNodeSignal().get(i).getSig()))) {
					// Thresholds: values up to 0 give 0, 1–119 give 1, 120–179 give 2, and 180 or
					// more give 3. For example, "150" yields 2 and "-5" yields 0.
					int value = Integer.parseInt(Declare.getNodeSignal().get(i).getSig());
					if (value <= 0) {
						type = 0;
					} else if (value <= 119) {
						type = 1;
					} else if (value <= 179) {
						type = 2;
					} else {
						type = 3;
					}
				}
				// Only the first entry with a matching MAC counts. The method returns here even
				// when that entry's sig was empty, which leaves -1.
				return type;
			}
		}
		return type;
	}

	private void popBackStack() {
		// Along with the pop, the global ConstantValue.currentFragment is reset to null.
		getFragmentManager().popBackStack();
		ConstantValue.currentFragment = null;
	}

	/**
	 * 区域适配器
	 */
	class MyAreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per entry of areaTypes; each row nests its own device list.
			return areaTypes.size();
		}

		@Override
		public areaType getItem(int position) {
			return areaTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ct,
						R.layout.security_adddevice_area, null);
				holder.areaName = (TextView) convertView
						.findViewById(R.id.tv_security_areaname);
				holder.deviceList = (SwipeMenuListView) convertView
						.findViewById(R.id.device_list);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.areaName.setText(areaTypes.get(position).getsName());
            //每一个区域对象添加一个设备适配器
			final MyDeviceAdapter deviceAdapter = new MyDeviceAdapter(
					areaTypes.get(position).getiAID());

			// The swipe menu holds a single 删除 item, which is why the click listener never reads
			// its index argument.
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// create "delete" item
					@SuppressWarnings("deprecation")
					SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
							.getApplicationContext());
					// set item width
					deleteItem.setWidth(Utils.dp2px(ct, 90));
					// set item title
					deleteItem.setTitle("删除");
					// set item title fontsize
					deleteItem.setTitleSize(18);
					// set item title font color
					deleteItem.setTitleColor(Color.WHITE);
					// set background
					deleteItem.setBackground(R.color.light_red);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			};
			// set creator
			holder.deviceList.setMenuCreator(creator);
			holder.deviceList.setAdapter(deviceAdapter);
			Utils.setListViewHeight(holder.deviceList);

			holder.deviceList
					.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(final int itemPosition,
								SwipeMenu menu, int index) {
							// Deletion happens only through the positive button; 保留 just dismisses
							// the dialog.
							CustomDialog.Builder builder = new CustomDialog.Builder(ct);
							builder.setMessage("警告\n请慎重操作!删除后与此节点相关的功能全部会丢失");
							builder.setPositiveButton("删除",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {


											// position (the area row) and itemPosition (the swiped
											// device) index map_hmMap. This picks the device the
											// user swiped only because map_hmMap and
											// MyDeviceAdapter filter Declare.getHmachinesList()
											// the same way and in the same order.
											String shcode = map_hmMap.get(areaTypes.get(position)).get(itemPosition).getsHCode();
											// The machine is passed to GetFunctin.deleteDevice,
											// and a Delete_Sd request for the saved sHCode is sent
											// through getWayAccess.
											GetFunctin.deleteDevice(map_hmMap.get(areaTypes.get(position)).get(itemPosition));
											getWayAccess.sendJson(sendFunction.Delete_Sd(shcode));

                                            //根据Mac删除节点集合单对象
                                            for(int i = Declare.getHmachinesList().size() -1;i>=0;i--){
                                                // The loop walks backwards, so removing index i does
                                                // not shift entries still to be checked. Every
                                                // machine with this sHCode is removed, not just the
                                                // first one.
                                                if(Declare.getHmachinesList().get(i).getsHCode().equals(shcode)){
                                                    Declare.getHmachinesList().remove(i);
                                                }
                                            }
											// Dismiss, then rebuild. setData drops any area whose
											// last node was just deleted, and the notify redraws
											// every area row with a new device adapter.
											dialog.dismiss();
											//重新绑定适配器的数据
                                            setData();
                                            areaAdapter.notifyDataSetChanged();
										}
									});
							builder.setNegativeButton("保留",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							CustomDialog dialogDelete = builder.create();
							dialogDelete.show();
							// false : close the menu; true : not close the menu
							return false;
						}
					});
			return convertView;
		}
	}

	/**
	 * 设备适配器
	 */
	class MyDeviceAdapter extends BaseAdapter {

		/**
		 * Refilled on every getCount call. getView reads it by position, so it depends on getCount
		 * having run first for the current data.
		 */
		private List<hmachineType> hmachineTypes;
		private String iAID;

		public MyDeviceAdapter(String iAID) {

			// Area id this adapter filters machines by.
			this.iAID = iAID;
		}

		@Override
		public int getCount() {
			// Counts machines that have a 16-character sHCode and belong to this area, rebuilding
			// hmachineTypes as it goes. For example, three such machines give 3.
			int count = 0;
			hmachineTypes = new ArrayList<hmachineType>();
			hmachineTypes.clear();
			for (int i = 0; i < Declare.getHmachinesList().size(); i++) {
				if (Declare.getHmachinesList().get(i).getsHCode().length() == 16
						&& iAID.equals(Declare.getHmachinesList().get(i)
                                .getiAID())) {
					hmachineTypes.add(Declare.getHmachinesList().get(i));
					count++;
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the machine.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ct,
						R.layout.security_adddevice_device, null);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.devicename);
				holder.tv_mac = (TextView) convertView.findViewById(R.id.tv_mac);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_select);

				holder.devicestatus = (TextView) convertView
						.findViewById(R.id.devicestatus);
				holder.imgsignal = (ImageView) convertView
						.findViewById(R.id.imgsignal);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.deviceName.setText(hmachineTypes.get(position).getsMName());
			// The row layout is shared, so the checkbox and status are hidden while the MAC and
			// signal square are shown.
			holder.checkBox.setVisibility(View.GONE);
			holder.devicestatus.setVisibility(View.GONE);
			holder.tv_mac.setVisibility(View.VISIBLE);
			holder.imgsignal.setVisibility(View.VISIBLE);
			holder.tv_mac.setText(hmachineTypes.get(position).getsHCode());

			int signal = getTypeByMac(hmachineTypes.get(position).getsHCode());
			switch (signal) {
			default:
				// getTypeByMac returns -1 to 3, so adding one maps it onto SIGNAL_COLORS indices 0
				// to 4. For example, level 2 uses index 3.
				holder.imgsignal.setImageDrawable(new ColorDrawable(SIGNAL_COLORS[signal + 1]));
				break;
			}

			return convertView;
		}

	}

	/**
	 * Shared by all row types: area rows fill areaName and deviceList, and device rows fill the
	 * other fields.
	 */
	class ViewHolder {
		TextView areaName;
		TextView deviceName;
		TextView devicestatus;
		TextView tv_mac;
		CheckBox checkBox;
		ImageView imgsignal;
		SwipeMenuListView deviceList;
	}

	/**
	 * 不显示
	 * 
	 */
	class ExpandableListViewaAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// Groups follow areaTypes, while children come from childArray by group index.
			return areaTypes.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childArray.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return areaTypes.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String groupName = areaTypes.get(groupPosition).getsName();
			return getGenericView(groupName);

		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ct,
						R.layout.security_adddevice_device, null);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.devicename);
				holder.tv_mac = (TextView) convertView.findViewById(R.id.tv_mac);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_select);

				holder.devicestatus = (TextView) convertView
						.findViewById(R.id.devicestatus);
				holder.imgsignal = (ImageView) convertView
						.findViewById(R.id.imgsignal);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.deviceName.setText(childArray.get(groupPosition)
					.get(childPosition).getsMName());
			holder.checkBox.setVisibility(View.GONE);
			holder.devicestatus.setVisibility(View.GONE);
			holder.tv_mac.setVisibility(View.VISIBLE);
			holder.imgsignal.setVisibility(View.VISIBLE);
			holder.tv_mac.setText(childArray.get(groupPosition)
					.get(childPosition).getsHCode());

			switch (getTypeByMac(childArray.get(groupPosition)
					.get(childPosition).getsHCode())) {
			default:
				break;
			}

			return convertView;
		}

		/**
		 * Builds a new TextView on every call instead of reusing convertView. The padding values
		 * are pixels, and the size of 20 passed to setTextSize is in sp.
		 */
		private TextView getGenericView(String name) {

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(ct);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tv.setTextSize(20);
			tv.setTextColor(ct.getResources().getColor(R.color.black));
			tv.setPadding(40, 20, 0, 20);
			tv.setText(name);
			return tv;
		}

	}
}
