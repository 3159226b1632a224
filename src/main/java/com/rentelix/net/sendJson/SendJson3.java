/*
 * Appliance control command: the act code, the target appliance's mac and the value val to apply.
 */
package com.rentelix.net.sendJson;

/**
 * 电器控制命令
 */
public class SendJson3 {
	private int act;
	private String mac;
	private String val;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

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
