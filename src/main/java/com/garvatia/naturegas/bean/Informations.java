/*
 * Plain data holder of seven String fields, each with an unchecked getter and setter.
 */
package com.garvatia.naturegas.bean;

/*
	for操作
	初始化操作
	string 
	iRID
	string 
	sPhone
	string 
	sContent
	string 
	    sCTime

	string 
	sTemp1
	string 
	sTemp2
	string 
	sTemp3
	  *
	}
*/
public class Informations {
	private String iRID;
	/**
	 * Kept as free text; nothing here checks the phone number's format.
	 */
	private String sPhone;
	private String sContent;
	/**
	 * The time is held as an unparsed String.
	 */
	private String sCTime;

	private String sTemp1;
	private String sTemp2;
	private String sTemp3;

	public String getiRID() {
		return iRID;
	}

	public void setiRID(String iRID) {
		this.iRID = iRID;
	}

	public String getsPhone() {
		return sPhone;
	}

	public void setsPhone(String sPhone) {
		this.sPhone = sPhone;
	}

	public String getsContent() {
		return sContent;
	}

	public void setsContent(String sContent) {
		this.sContent = sContent;
	}

	public String getsCTime() {
		return sCTime;
	}

	public void setsCTime(String sCTime) {
		this.sCTime = sCTime;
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
