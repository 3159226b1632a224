/*
 * Lists the user's Machines in the right-hand menu by getsMName. The list is held by reference.
 */
package com.garvatia.naturegas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.garvatia.naturegas.bean.Machines;

import java.util.List;

/**
 * 主界面右侧菜单：用户的设备列表
 */
public class MainRightMenuAdapter extends BaseAdapter {
	private Context context;
	private List<Machines> list;

	public MainRightMenuAdapter(Context context, List<Machines> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 只替换列表，刷新需调用notifyDataSetChanged
	 */
	public void setList(List<Machines> list) {
		// Replaces the reference only; rows keep showing old data until notifyDataSetChanged is
		// called.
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.nature_gas_rightside_machine_item, null);
		}
		// Recycled rows are overwritten here, so every row shows its own machine name.
		TextView tv_name = (TextView) convertView.findViewById(R.id.right_menu_machine_itemtv_name);
		tv_name.setText(list.get(position).getsMName());
		return convertView;
	}
}
