/*
 * Holds the gateway time reply: the act code, the Boolean ret flag and the time as a plain string
 * in data. As a Boolean wrapper, ret stays null when Gson reads a reply that has no ret key.
 */
package com.rentelix.net.receiveJson;

/**
 * 网关时间的返回
 */
public class GetJson8 {
	private int act;
	private Boolean ret;
	private String data;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public Boolean getRet() {
		return ret;
	}

	public void setRet(Boolean ret) {
		this.ret = ret;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
