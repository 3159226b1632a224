/*
 * Plain data holder for one alarm record; every field is a String with a getter and setter.
 * CallPoliceLogAdapter shows sCTime as the row time and matches sSN against the home machine list
 * to name the device.
 */
package com.garvatia.naturegas.bean;

/*
for操作
string 
iRID
string 
sSN
string 
sAlarmValue
string 
sCTime

string 
sTemp1
string 
sTemp2
string 
sTemp3
*/
public class CallPolice {
	/**
	 * The "i" prefix does not make this numeric: it is stored and returned as a String.
	 */
	private String iRID;
	private String sSN;
	private String sAlarmValue;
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

	public String getsAlarmValue() {
		return sAlarmValue;
	}

	public void setsAlarmValue(String sAlarmValue) {
		this.sAlarmValue = sAlarmValue;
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
