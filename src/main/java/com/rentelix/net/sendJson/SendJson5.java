/*
 * Gateway time setting command. It has the same act-and-data shape as the GetJson8 reply, with the
 * time as a string.
 */
package com.rentelix.net.sendJson;

/**
 * 设置网关时间
 */
public class SendJson5 {
	private int act;
	private String data;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
