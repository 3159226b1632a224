/*
 * Builds list rows for the devices in one area, or in every area when the area id is "-1"; rows
 * outside the area are blank Views. Light, body-infrared and magnetometer devices get a
 * controllable row whose slider speaks arm or disarm. Other device types get a display-only row.
 * Each built row is stored in a map by device code so callers can reach it through getMap. Device
 * status and alarm status are read from Declare maps and applied through the shared
 * HmaStatusHelper. Double-clicking a row opens SenceItemActivity when the device has a security
 * association.
 */
package com.rentelix.garvatia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.App;
import com.renririo.DeviceUtil;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.interf.OnDoubleClickListener;
import com.rentelix.garvatia.ui.fragment.HmaStatusHelper;
import com.rentelix.garvatia.ui.fragment.senec.SenceItemActivity;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.drag.DragControllerView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.communication.GetWayAccess;
import com.rentelix.net.sendJson.SendFunction;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.safeHType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SecurityFragmentAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * An empty or null value makes every row a blank View; "-1" matches all areas; any other value
	 * must equal the device's iAID.
	 */
	private String iaid;
	private List<hmachineType> machineList;
	private HmaStatusHelper statusHelper;
	/**
	 * map里面都是设备sHCode和view的对应
	 */
	private Map<String, View> map = new LinkedHashMap<String, View>();
	private SendFunction sendFunction;
	private GetWayAccess getWayAccess;

	/**
	 * Returns the live map, not a copy; a later getView for the same device code replaces the
	 * stored View.
	 */
	public Map<String, View> getMap() {
		return map;
	}

	public void setMachineList(List<hmachineType> machineList) {
		this.machineList = machineList;
	}

	public SecurityFragmentAdapter(Context mContext, String iaid,
			List<hmachineType> machineList, SendFunction sendFunction,
			GetWayAccess getWayAccess, LayoutInflater mInflater,
			HmaStatusHelper statusHelper) {
		this.mContext = mContext;
		this.iaid = iaid;
		this.machineList = machineList;
		this.sendFunction = sendFunction;
		this.getWayAccess = getWayAccess;
		this.mInflater = mInflater;
		this.statusHelper = statusHelper;
	}

	/**
	 * Linear search of the shared security list; true on the first entry whose code equals sHcode,
	 * which must be non-null.
	 */
	private boolean checkInSafeH(String sHcode) {
		boolean result = false;
		int i = 0;
		while (i < Declare.getSafeHList().size()) {
			if (sHcode.equals(Declare.getSafeHList().get(i).getsHCode())) {
				result = true;
				break;
			}
			i++;
		}
		return result;
	}

	/**
	 * Returns the iSHID of the first entry with this code, or null when none matches.
	 */
	private String getSafeHIDByMac(String shcode) {
		String safeHId = null;
		for (int i = 0; i < Declare.getSafeHList().size(); i++) {
			if (shcode.equals(Declare.getSafeHList().get(i).getsHCode())) {
				safeHId = Declare.getSafeHList().get(i).getiSHID();
				break;
			}
		}
		return safeHId;
	}

	// 被控制的设备类型
	private boolean check_ControlType(hmachineType type) {
		// True only for the magnetometer, illumination and body infrared types; the gas and smoke
		// branches, like every other type, leave it false.
		boolean result = false;
		String magnetometer = DeviceUtil.MAGNETOMETER_INDUCTOR; // 磁力传感器
		String light = DeviceUtil.ILLUMINATION_INDUCTOR; // 光
		String human = DeviceUtil.BODY_INFRARED_INDUCTOR; // 人
		String gas = DeviceUtil.COMBUSTIBLE_GAS_INDUCTOR; // 燃气
		String smoke = DeviceUtil.SMOKE_INDUCTOR; // 烟雾

		// 有被控设备的，控制功能
		// 不用控制的，只要显示,没有控制功能
		if (magnetometer.equals(type.getsHType())
				|| light.equals(type.getsHType())
				|| human.equals(type.getsHType())) {
			result = true;
		} else if (gas.equals(type.getsHType())) {
		} else if (smoke.equals(type.getsHType())) {
		}
		return result;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returned unchanged when iaid is empty; convertView is never reused.
		View view = new View(mContext);
		if (!TextUtils.isEmpty(iaid)) {
			final hmachineType currentHmachine = machineList.get(position);
			boolean isControl = check_ControlType(currentHmachine);

			// Rows outside the selected area are not built and show as an empty view.
			if ("-1".equals(iaid) || iaid.equals(currentHmachine.getiAID())) {
				if (isControl) {
					view = mInflater.inflate(R.layout.lights_item, null);
				} else {
					view = mInflater
							.inflate(R.layout.uncontrolledsecurity, null);
				}
				final String mac = currentHmachine.getsHCode();

				final TextView textView = (TextView) view.findViewById(R.id.textview);
				textView.setText(currentHmachine.getsMName());
				textView.setCompoundDrawablePadding(10);
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						mContext.getResources().getDrawable(R.drawable.icon_detail),
						null);

				if (isControl) {
					final DragControllerView drag = (DragControllerView) view
							.findViewById(R.id.slide);
					drag.setmButton_icon_on(mContext.getResources()
							.getDrawable(R.drawable.icon_security_on));
					drag.setmButton_icon_off(mContext.getResources()
							.getDrawable(R.drawable.icon_security_off));
					drag.setOnSildingListener(new DragControllerView.OnSildingListener() {

						@Override
						public void onSliding(int sliding) {
							// Unlike onSlided, every position other than 100 resets the colour to
							// white.
							if (sliding == 100) {
								drag.setmExampleColor(mContext.getResources()
										.getColor(R.color.text_red));
							} else {
								drag.setmExampleColor(mContext.getResources()
										.getColor(R.color.white));
							}
						}

						@Override
						public void onSlided(int sliding) {
							// Without a security association only a toast appears and nothing is
							// spoken; this listener does not move the slider back.
							if (checkInSafeH(mac) == false) {
								JlkjToast.showToast(mContext, "未设置安防关联不可设防", 0);
							} else {
								if (sliding == 100) {
									App.getApp()
											.getTtsHelper()
											.spker(textView.getText().toString()+"设防");
								} else if (sliding == 0) {
									App.getApp()
											.getTtsHelper()
											.spker(textView.getText().toString()+"撤防");

								}
							}
						}
					});
					/**
					 * 防止报错，tag中加入该视图
					 */
					view.setTag(drag);
				} else {
					final DragControllerView drag = (DragControllerView) view
							.findViewById(R.id.slide);
					drag.setmButton_icon_on(mContext.getResources()
							.getDrawable(R.drawable.icon_gas_on));
					drag.setmButton_icon_off(mContext.getResources()
							.getDrawable(R.drawable.icon_gas_off));
					/**
					 * 防止报错，tag中加入该视图
					 */
					view.setTag(drag);

				}
				// A null id removes the detail icon and registers no double-click handler.
				final String shid = getSafeHIDByMac(currentHmachine.getsHCode());
				if (shid == null) {
					textView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
				} else {
					Utils.registerDoubleClickListener(view, new OnDoubleClickListener() {
						// A single click is deliberately a no-op; only a double click opens the
						// detail screen.
						@Override
						public void OnSingleClick(View v) {

						}

						@Override
						public void OnDoubleClick(View v) {
							Intent in = new Intent(
									mContext.getApplicationContext(), SenceItemActivity.class);
							// Device rows send type 2 and pass their security id under "id", not
							// "ihsid".
							in.putExtra("type", 2);
							in.putExtra("name", currentHmachine.getsMName());
							in.putExtra("id", shid);
							ConstantValue.flag2 = false;
							mContext.startActivity(in);
						}
					});
				}

				// The row is stored in the map before the status handlers run, so it is findable
				// even if the handlers fail.
				map.put(currentHmachine.getsHCode(), view);
				// Device status is applied first and alarm status second, so the alarm handler
				// acts on the row after the device status is set.
				handerByres(currentHmachine, view, statusHelper);
				handerForSafe(currentHmachine, view, statusHelper);
			} else {
				view = new View(mContext);
			}
		}
		return view;
	}

	/**
	 * 处理应答
	 */
	private void handerByres(hmachineType currentHmachine, View view,
							 HmaStatusHelper mStatusHelper) {
		String mac = currentHmachine.getsHCode();

		// The status may be null when the device has no entry; it is passed on as is.
		String status = (String) Declare.getHmachineType_map().get(mac);
		mStatusHelper.handerHmByNotice(view, mac, status);
	}

	/**
	 * 处理安防响应状态（报警）
	 */
	private void handerForSafe(hmachineType currentHmachine, View view,
							   HmaStatusHelper mStatusHelper) {
		String mac = currentHmachine.getsHCode();

		// The alarm status is keyed by the same device code, and null is passed through when
		// absent.
		String status = (String) Declare.getSafeH_map().get(mac);
		mStatusHelper.handerSafe(view, currentHmachine, status);

	}
}
