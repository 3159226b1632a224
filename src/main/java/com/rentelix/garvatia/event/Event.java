/*
 * Immutable pair of an index and a request code, set once in the constructor and read back through
 * two getters.
 */
package com.rentelix.garvatia.event;

/**
 * 控制页发给首页的命令：index 为摄像头位置或负数命令
 */
public class Event {
	private int index;
	private int requestCode;

	public Event(int index, int requestCode) {
		this.index = index;
		this.requestCode = requestCode;
	}

	public int getIndex() {
		return index;
	}

	public int getRequestCode() {
		return requestCode;
	}
}
