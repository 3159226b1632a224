/*
 * Reply to an emergency-phone code request, carrying only its type field.
 */
package com.rentelix.net.webJson;

/**
 * 紧急电话验证码的返回
 */
public class SosAuthCodeBean {
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
