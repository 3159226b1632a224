package com.rentelix.garvatia.view.wheels;

import android.content.Context;

/**
 * 以字符串数组为条目的滚轮adapter。
 */
public class ArrayWheelAdapter extends AbstractWheelTextAdapter {

	private String[] items;

	public ArrayWheelAdapter(Context context, String[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			return items[index];
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
