/*
 * Plain data holder of eight String fields, each with a plain getter and setter. GetUserHomes
 * carries a list of them.
 */
package com.garvatia.naturegas.bean;

public class Homes {
	/**
	 * Has the same field name as in HomeUser, and both are Strings, so matching the two means
	 * comparing by content with equals rather than ==.
	 */
	private String iHID;
	private String sHName;
	private String sHAddress;
	/**
	 * Times are kept as raw Strings with no parsing or format checks.
	 */
	private String sCTime;
	private String sUTime;
	private String sTemp1;
	private String sTemp2;
	private String sTemp3;

	public String getiHID() {
		return iHID;
	}

	public void setiHID(String iHID) {
		this.iHID = iHID;
	}

	public String getsHName() {
		return sHName;
	}

	public void setsHName(String sHName) {
		this.sHName = sHName;
	}

	public String getsHAddress() {
		return sHAddress;
	}

	public void setsHAddress(String sHAddress) {
		this.sHAddress = sHAddress;
	}

	public String getsCTime() {
		return sCTime;
	}

	public void setsCTime(String sCTime) {
		this.sCTime = sCTime;
	}

	public String getsUTime() {
		return sUTime;
	}

	public void setsUTime(String sUTime) {
		this.sUTime = sUTime;
	}

	public String getsTemp1() {
		return sTemp1;
	}

	public void setsTemp1(String sTemp1) {
		this.sTemp1 = sTemp1;
	}

	public String getsTemp2() {
		return sTemp2;
	}

	public void setsTemp2(String sTemp2) {
		this.sTemp2 = sTemp2;
	}

	public String getsTemp3() {
		return sTemp3;
	}

	public void setsTemp3(String sTemp3) {
		this.sTemp3 = sTemp3;
	}

}
