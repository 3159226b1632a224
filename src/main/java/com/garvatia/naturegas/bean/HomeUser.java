/*
 * Plain data holder of nine String fields, each exposed through a matching getter and setter with
 * no validation or conversion.
 */
package com.garvatia.naturegas.bean;

/*for操作
string 
iRID
string 
iUID
string 
iHID
string 
iDefault
string 
sCTime

string 
sUTime
string 
sTemp1
string 
sTemp2
string 
sTemp3
  
}*/
public class HomeUser {
	private String iRID;
	private String iUID;
	private String iHID;
	/**
	 * Held as a String despite the "i" prefix, so any comparison against a number needs conversion
	 * by the caller first.
	 */
	private String iDefault;
	private String sCTime;

	/**
	 * Creation and update times are raw Strings; no date parsing or format check happens in this
	 * class.
	 */
	private String sUTime;
	private String sTemp1;
	private String sTemp2;
	private String sTemp3;

	public String getiRID() {
		return iRID;
	}

	public void setiRID(String iRID) {
		this.iRID = iRID;
	}

	public String getiUID() {
		return iUID;
	}

	public void setiUID(String iUID) {
		this.iUID = iUID;
	}

	public String getiHID() {
		return iHID;
	}

	public void setiHID(String iHID) {
		this.iHID = iHID;
	}

	public String getiDefault() {
		return iDefault;
	}

	public void setiDefault(String iDefault) {
		this.iDefault = iDefault;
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
