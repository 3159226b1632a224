/*
 * Shows the day part of each yyyy-MM-dd string in the safety log's date bar. setList swaps in a
 * new list by reference and does not refresh the view by itself.
 */
package com.garvatia.naturegas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;

import java.util.List;

/**
 * 安全日志的日期栏：每项是yyyy-MM-dd，显示其中的日
 */
public class DateAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public DateAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<String> list) {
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
			convertView = View.inflate(context, R.layout.gas_date_item, null);
		}
		TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);
		// Splitting on "-" gives year, month and day, and index 2 is the day; a string with fewer
		// than two hyphens throws ArrayIndexOutOfBoundsException.
		tv_day.setText(list.get(position).split("-")[2]);
		return convertView;
	}
}
