/*
 * Reply carrying a key fob's emergency phone number in phoneNum, along with the reply's type.
 */
package com.rentelix.net.webJson;

/**
 * 钥匙扣紧急电话的返回
 */
public class SosPhoneNumBean {
	private String type;
	private String phoneNum;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

}
