/*
 * Plain data holder of seven String fields for one operation record. CallPoliceLogAdapter shows
 * sCTime as the row time, names the device via sSN and appends sOperatingContent after the name.
 */
package com.garvatia.naturegas.bean;

/*
	for操作
	string 
iRID
string 
sSN
string 
sOperatingContent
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
public class OperationLog {
	private String iRID;
	/**
	 * Must be non-null when the adapter looks up the device name, since equals is called on it. An
	 * unmatched value gives an empty name.
	 */
	private String sSN;
	/**
	 * Appended to the row text exactly as stored.
	 */
	private String sOperatingContent;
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

	public String getsSN() {
		return sSN;
	}

	public void setsSN(String sSN) {
		this.sSN = sSN;
	}

	public String getsOperatingContent() {
		return sOperatingContent;
	}

	public void setsOperatingContent(String sOperatingContent) {
		this.sOperatingContent = sOperatingContent;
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
