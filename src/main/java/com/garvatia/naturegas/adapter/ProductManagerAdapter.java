/*
 * Fills the "my products" side-menu list with one row per Machines entry, showing its name, its
 * serial number and an online/offline label. The status comes from matching the machine's sSN
 * against the did of devices in the shared Constant.GIZ_DEVICE_LIST. A machine with no matching
 * device is shown as offline, in the same color as one whose device reports offline.
 */
package com.garvatia.naturegas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.garvatia.naturegas.bean.Machines;
import com.garvatia.naturegas.util.Constant;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.util.List;

/**
 * 左侧菜单，我的产品adapter
 */
public class ProductManagerAdapter extends BaseAdapter {
	private Context context;
	private List<Machines> list;

	public ProductManagerAdapter(Context context, List<Machines> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates the layout and caches the three TextViews only for a fresh view. Recycled rows
		// reuse the holder kept in the tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.nature_gas_leftside_product_manager_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_Name = (TextView) convertView
					.findViewById(R.id.product_manager_item_name);
			viewHolder.tv_Status = (TextView) convertView
					.findViewById(R.id.product_manager_item_status);
			viewHolder.tv_Did = (TextView) convertView
					.findViewById(R.id.product_manager_item_did);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Machines bean = list.get(position);
		viewHolder.tv_Name.setText(bean.getsMName());
		viewHolder.tv_Did.setText("设备号:" + bean.getsSN());
		// The machine's serial number is used as the device did here. A row reads online only if a
		// device with exactly that did is in the list and reports online.
		XPGWifiDevice device = getDevice(bean.getsSN(),
				Constant.GIZ_DEVICE_LIST);
		// Every branch below sets both the text and the color, so a recycled row never keeps the
		// previous row's status.
		if (device != null) {
			System.out.println("not null");
			if (isOnline(device)) {
				viewHolder.tv_Status.setText("在线");
				viewHolder.tv_Status.setTextColor(context.getResources()
						.getColor(R.color.gas_new_product_online));
			} else {
				viewHolder.tv_Status.setText("离线");
				viewHolder
						.tv_Status
						.setTextColor(context
								.getResources()
								.getColor(
										R.color.nature_gas_slide_menu_product_manager_item_status));
			}
		} else {
			System.out.println("null");
			viewHolder.tv_Status.setText("离线");
			viewHolder
					.tv_Status
					.setTextColor(context
							.getResources()
							.getColor(
									R.color.nature_gas_slide_menu_product_manager_item_status));
		}

		return convertView;
	}

	/**
	 * 已绑定设备列表中  获取设备在线状态信息
	 * @param deviceID 设备did
	 * @param boundDevicesList 已绑定设备列表
	 */

	private XPGWifiDevice getDevice(String deviceID,
			List<XPGWifiDevice> boundDevicesList) {
		// Linear search that stops at the first device whose did equals deviceID, so deviceID must
		// be non-null. Returns null when nothing matches, including when the list is empty.
		XPGWifiDevice device = null;
		for (int i = 0; i < boundDevicesList.size(); i++) {
			if (deviceID.equals(boundDevicesList.get(i).getDid())) {
				device = boundDevicesList.get(i);
				System.out.println("did:" + device.getDid() + "----isOnline:"
						+ device.isOnline());
				break;
			}
		}
		return device;

	}

	private boolean isOnline(XPGWifiDevice device) {
		// Returns device.isOnline() unchanged.
		return device.isOnline() ? true : false;
	}

	/**
	 * Holder for the name, status and did TextViews, kept in the row view's tag.
	 */
	private class ViewHolder {
		public TextView tv_Name, tv_Status, tv_Did;
	}
}
