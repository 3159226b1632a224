/*
 * Feeds the side menu a fixed array of seven labels, one text row per label. The row position
 * serves as the index into MENUS and as the item id.
 */
package com.rentelix.garvatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;

/**
 * 侧滑菜单：顺序与 MainActivity 中的位置对应
 */
public class MenuAdapter extends BaseAdapter {

	/**
	 * Each label's index is both its row position and its item id, so inserting or removing an
	 * entry shifts every later index by one.
	 */
	private static final String[] MENUS = { "主界面", "视频", "告警", "日志", "系统配置", "系统管理", "关于手机" };

	private Context context;

	public MenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return MENUS.length;
	}

	@Override
	public Object getItem(int position) {
		return MENUS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused and only its tv text is reset.
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		tv.setText(MENUS[position]);
		return convertView;
	}
}
