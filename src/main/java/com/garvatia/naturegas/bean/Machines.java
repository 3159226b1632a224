/*
 * Plain data holder of twelve String fields with getters and setters. ProductManagerAdapter lists
 * these entries, showing sMName and sSN, and uses sSN as the did to look up the device's online
 * state. CallPoliceLogAdapter's name lookup reads sSN and sMName from the entries of the shared
 * Constant.homeMachinesList.
 */
package com.garvatia.naturegas.bean;

/*for操作
string 
iRID
string 
sSN
string 
sMName
string 
iAssociated
string 
sGTime

string 
sPicture
string 
        iUID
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
public class Machines {
	private String iRID;
	/**
	 * Must be non-null for ProductManagerAdapter, which calls equals on it while searching the
	 * device list. A value that matches no did leaves the row shown as offline.
	 */
	private String sSN;
	/**
	 * Shown as the product row title. It is also the name the alarm and operation lookups return
	 * when this entry's sSN matches.
	 */
	private String sMName;
	/**
	 * A String, not a boolean or int, whatever the prefix suggests; no conversion happens here.
	 */
	private String iAssociated;
	private String sGTime;

	/**
	 * Kept as an opaque String; this class neither loads nor checks it.
	 */
	private String sPicture;
	private String iUID;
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

	public String getsMName() {
		return sMName;
	}

	public void setsMName(String sMName) {
		this.sMName = sMName;
	}

	public String getiAssociated() {
		return iAssociated;
	}

	public void setiAssociated(String iAssociated) {
		this.iAssociated = iAssociated;
	}

	public String getsGTime() {
		return sGTime;
	}

	public void setsGTime(String sGTime) {
		this.sGTime = sGTime;
	}

	public String getsPicture() {
		return sPicture;
	}

	public void setsPicture(String sPicture) {
		this.sPicture = sPicture;
	}

	public String getiUID() {
		return iUID;
	}

	public void setiUID(String iUID) {
		this.iUID = iUID;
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
