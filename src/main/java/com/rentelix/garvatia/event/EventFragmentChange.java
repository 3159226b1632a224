/*
 * Immutable pair of a page position and a request code, fixed at construction and exposed only
 * through getters.
 */
package com.rentelix.garvatia.event;

/**
 * 首页发给控制页的切换命令
 */
public class EventFragmentChange {
	private int position;
	private int requestCode;

	public EventFragmentChange(int position, int requestCode) {
		this.position = position;
		this.requestCode = requestCode;
	}

	public int getPosition() {
		return position;
	}

	public int getRequestCode() {
		return requestCode;
	}
}
