/*
 * One home user from the user-list reply. Gson matches JSON keys to these field names exactly as
 * written, prefixes included, so renaming a field changes which key fills it. iType is held as a
 * String, not a number.
 */
package com.rentelix.net.webJson;

/**
 * 家庭用户
 */
public class webType {
	private String sName;
	private String sPhone;
	private String sAvatar;
	private String iType;

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getsPhone() {
		return sPhone;
	}

	public void setsPhone(String sPhone) {
		this.sPhone = sPhone;
	}

	public String getsAvatar() {
		return sAvatar;
	}

	public void setsAvatar(String sAvatar) {
		this.sAvatar = sAvatar;
	}

	public String getiType() {
		return iType;
	}

}
