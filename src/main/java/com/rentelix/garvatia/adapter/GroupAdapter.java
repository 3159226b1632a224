/*
 * Backs an area pick list: each row is one areaType, showing the text from getsName in a single
 * TextView. Rows are inflated from one layout and reused on recycling. The item id is the row
 * position.
 */
package com.rentelix.garvatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.net.table.areaType;

import java.util.List;

/**
 * 区域选择列表
 */
public class GroupAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept as is; its size and contents are read live on every getCount and
	 * getView call.
	 */
	private List<areaType> list;

	public GroupAdapter(Context context, List<areaType> list) {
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
		// Only a new row is inflated; a recycled row keeps its views, and only the groupItem text
		// is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_custom_popwindow_group_item_view, null);
		}
		TextView groupItem = (TextView) convertView.findViewById(R.id.groupItem);
		groupItem.setText(list.get(position).getsName());
		return convertView;
	}
}
