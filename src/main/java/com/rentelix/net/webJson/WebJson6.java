/*
 * Picture and recording list reply. act, ret and type follow WebJson, and the data array is read
 * into ResourceList entries, one per element. data stays null when the key is absent.
 */
package com.rentelix.net.webJson;

import java.util.List;

/**
 * 图片和录像列表的返回
 */
public class WebJson6 {
	private int act;
	private String ret;
	private String type;
	private List<ResourceList> data;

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

	public List<ResourceList> getData() {
		return data;
	}

	public void setData(List<ResourceList> data) {
		this.data = data;
	}
}
