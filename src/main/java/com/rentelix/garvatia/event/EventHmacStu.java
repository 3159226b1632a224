/*
 * Immutable mac and status strings, fixed at construction and stored exactly as given, null
 * included.
 */
package com.rentelix.garvatia.event;

/**
 * 设备状态变化
 */
public class EventHmacStu {
	private String mac;
	private String status;

	public EventHmacStu(String mac, String status) {
		this.mac = mac;
		this.status = status;
	}

	public String getMac() {
		return mac;
	}

	public String getStatus() {
		return status;
	}
}
