/*
 * Immutable mac plus a type string; type is a String so it can carry a code followed by a name.
 */
package com.rentelix.garvatia.event;

/**
 * 设备增加(1)、改名(2+名称)或删除(3)
 */
public class EventUpdate {
	private String mac;
	private String type;

	public EventUpdate(String mac, String type) {
		this.mac = mac;
		this.type = type;
	}

	public String getMac() {
		return mac;
	}

	public String getType() {
		return type;
	}
}
