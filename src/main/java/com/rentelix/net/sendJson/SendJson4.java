/*
 * Batch appliance-state query. It sends one act code with an array of macs, which is written as a
 * JSON array, so a single request covers several appliances.
 */
package com.rentelix.net.sendJson;

/**
 * 批量查询电器状态
 */
public class SendJson4 {
	private int act;
	private String[] mac;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public String[] getMac() {
		return mac;
	}

	public void setMac(String[] mac) {
		this.mac = mac;
	}
}
