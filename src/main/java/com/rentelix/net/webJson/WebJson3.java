/*
 * Reply with security phones and emails. act, ret and type follow WebJson, and the data array is
 * read into webType2 entries, one per element. data stays null when the key is absent.
 */
package com.rentelix.net.webJson;

import java.util.List;

/**
 * 安防电话和邮箱的返回
 */
public class WebJson3 {
	private int act;
	private String ret;
	private String type;
	private List<webType2> data;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<webType2> getData() {
		return data;
	}

	public void setData(List<webType2> data) {
		this.data = data;
	}
}
