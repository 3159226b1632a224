/*
 * Supplies a fixed eight-row menu. Each position takes its label from names and its icon from
 * icons. Click handling that uses positions depends on this order.
 */
package com.garvatia.naturegas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;

/**
 * 主界面左侧菜单：我的产品、安全日志、预警信息接收、关于、意见反馈、成员管理、燃气充值、更多设置（顺序与点击位置一致）
 */
public class MainLeftMenuAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount uses names.length while getView also indexes icons, so both arrays must stay the
	 * same length and in the same order.
	 */
	private final String[] names = { "我的产品", "安全日志", "预警信息接收", "关于", "意见反馈", "成员管理", "燃气充值", "更多设置" };
	/**
	 * Each icon lines up with the name at the same index.
	 */
	private final int[] icons = { R.drawable.home_mo_pro, R.drawable.home_mo_log,
			R.drawable.home_mo_war, R.drawable.home_mo_about, R.drawable.home_mo_feedback,
			R.drawable.ico_more_member, R.drawable.ico_more_rechage, R.drawable.ico_more_site };

	public MainLeftMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.menu_item, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		iv.setImageResource(icons[position]);
		tv.setText(names[position]);
		return convertView;
	}
}
