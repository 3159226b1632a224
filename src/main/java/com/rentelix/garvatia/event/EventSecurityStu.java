/*
 * Carries a mac and its status as two immutable strings, set once by the constructor and read
 * through getters.
 */
package com.rentelix.garvatia.event;

/**
 * 安防布撤防状态变化
 */
public class EventSecurityStu {
	private String mac;
	private String status;

	public EventSecurityStu(String mac, String status) {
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
