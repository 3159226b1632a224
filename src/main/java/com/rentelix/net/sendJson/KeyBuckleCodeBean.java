/*
 * Key-fob command sent to the gateway: the act code and the mac of the target fob.
 */
package com.rentelix.net.sendJson;

/**
 * 钥匙扣控制命令
 */
public class KeyBuckleCodeBean {
	private int act;
	private String mac;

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
}
