package com.rentelix.garvatia.view.wheels;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮adapter
 */
public interface WheelViewAdapter {

	/**
	 * 获取条目数目.
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * 获取条目view，可在此改变item样式. 没有item，返回null.
	 * 当条目完全，回收利用的view.
	 * 
	 * @param index
	 *            指定某条目
	 * @param convertView
	 *            回收利用的view
	 * @param parent
	 *            布局
	 * @return wheel item
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 获取空的条目的view.
	 * 
	 * @param convertView
	 *            回收利用的view
	 * @param parent
	 * @return the wheel empty item view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册一个A dataset observer on the adapter
	 * 
	 * @param observer
	 *            {@link DataSetObserver}
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 卸载 dataset observer on the adapter
	 * 
	 * @param observer
	 *            {@link DataSetObserver}
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
