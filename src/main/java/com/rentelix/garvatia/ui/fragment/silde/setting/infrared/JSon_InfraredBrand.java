/*
 * Plain data holder for the infrared brand list reply, carrying a success flag, a type code and
 * the brand list; each accessor stores or returns its field unchanged, with no checks.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting.infrared;

import java.util.List;

/**
 * 红外品牌列表的返回：type 为 "0" 时 data 有数据
 */
public class JSon_InfraredBrand {
	private boolean ret;
	private String type;
	private List<InfraredBrand> data;

	public boolean isRet() {
		return ret;
	}

	public void setRet(boolean ret) {
		this.ret = ret;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<InfraredBrand> getData() {
		return data;
	}

	public void setData(List<InfraredBrand> data) {
		this.data = data;
	}
}
