/*
 * One entry of a device-state reply, pairing a device's mac with its state string val.
 */
package com.rentelix.net.receiveJson;

/**
 * 一个设备的状态
 */
public class gdateType3 {
	private String mac;
	private String val;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
