package com.rentelix.garvatia.view.wheels;

/**
 * 相关接口.
 */
public interface WheelAdapter {
	/**
	 * 获取条目数.
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * 根据索引获取条目item.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);

	/**
	 * 获取最长条目的长度：可用于最佳加宽长度.
	 * 
	 * @return the maximum length of item texts or -1 to ignore
	 */
	int getMaximumLength();
}
