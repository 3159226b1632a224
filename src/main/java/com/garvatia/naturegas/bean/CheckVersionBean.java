/*
 * Wrapper pairing a boolean T and an errStr with a list of PhoneVersion entries.
 */
package com.garvatia.naturegas.bean;

import java.util.List;

public class CheckVersionBean {

	private boolean T;
	private String errStr;
	/**
	 * Stays null until setLatestPhoneVersion is called, so readers must allow for a null list.
	 */
	private List<PhoneVersion> latestPhoneVersion;

	public boolean isT() {
		return T;
	}

	public void setT(boolean t) {
		T = t;
	}

	public String getErrStr() {
		return errStr;
	}

	public void setErrStr(String errStr) {
		this.errStr = errStr;
	}

	public List<PhoneVersion> getLatestPhoneVersion() {
		return latestPhoneVersion;
	}

	public void setLatestPhoneVersion(List<PhoneVersion> latestPhoneVersion) {
		this.latestPhoneVersion = latestPhoneVersion;
	}

}
