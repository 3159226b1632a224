/*
 * Shows each family member's name and phone from Users in a list row. getList returns the same
 * list the adapter reads. Edits made through it appear once the adapter is notified.
 */
package com.garvatia.naturegas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.garvatia.naturegas.bean.Users;

import java.util.List;

/**
 * 成员管理：成员名称和电话
 */
public class MemberManagerAdapter extends BaseAdapter {
	private Context context;
	private List<Users> list;

	public MemberManagerAdapter(Context context, List<Users> list) {
		this.context = context;
		this.list = list;
	}

	public List<Users> getList() {
		// Returns the live list rather than a copy.
		return list;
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
			convertView = View.inflate(context, R.layout.nature_gas_leftside_member_manager_item, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.member_manager_item_name);
		TextView tv_phone = (TextView) convertView.findViewById(R.id.member_manager_item_phone);
		// Both fields are set on every call, so a recycled row never shows the previous member's
		// data.
		Users user = list.get(position);
		tv_name.setText(user.getsName());
		tv_phone.setText(user.getsPhone());
		return convertView;
	}
}
