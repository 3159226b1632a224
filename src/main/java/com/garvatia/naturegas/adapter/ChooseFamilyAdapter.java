/*
 * Shows each Homes entry's getsHName in a list row. The adapter keeps the caller's list by
 * reference, so changes to that list show up only after the adapter is notified.
 */
package com.garvatia.naturegas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.garvatia.naturegas.bean.Homes;

import java.util.List;

/**
 * 登录时选择家庭
 */
public class ChooseFamilyAdapter extends BaseAdapter {
	private Context context;
	private List<Homes> list;

	public ChooseFamilyAdapter(Context context, List<Homes> list) {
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when there is no recycled one; the text is set on every call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.nature_gas_login_choose_family_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_choose_family);
		tv.setText(list.get(position).getsHName());
		return convertView;
	}
}
