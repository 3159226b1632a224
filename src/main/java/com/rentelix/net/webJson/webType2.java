/*
 * Holds sTel as the raw string from the reply; this class does no splitting on $.
 */
package com.rentelix.net.webJson;

/**
 * 安防电话（多个以$分隔）和邮箱
 */
public class webType2 {
	private String sTel;
	private String sEmail;

	public String getsTel() {
		return sTel;
	}

	public void setsTel(String sTel) {
		this.sTel = sTel;
	}

	public String getsEmail() {
		return sEmail;
	}

}
