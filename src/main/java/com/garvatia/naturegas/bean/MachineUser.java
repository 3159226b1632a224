/*
 * Plain data holder of nine String fields, each with a bare getter and setter and no validation.
 */
package com.garvatia.naturegas.bean;

/*for操作
string 
iRID
string 
sSN
string 
iUID
string 
iUType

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

*/
public class MachineUser {
	private String iRID;
	/**
	 * A String, like the serial numbers the adapters compare by content, so it should be compared
	 * with equals.
	 */
	private String sSN;
	private String iUID;
	/**
	 * Held as a String despite the "i" prefix, so any numeric check needs parsing first.
	 */
	private String iUType;

	/**
	 * Creation and update times stay unparsed Strings.
	 */
	private String sCTime;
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

	public String getsSN() {
		return sSN;
	}

	public void setsSN(String sSN) {
		this.sSN = sSN;
	}

	public String getiUID() {
		return iUID;
	}

	public void setiUID(String iUID) {
		this.iUID = iUID;
	}

	public String getiUType() {
		return iUType;
	}

	public void setiUType(String iUType) {
		this.iUType = iUType;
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
