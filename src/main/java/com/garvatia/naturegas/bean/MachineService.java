/*
 * Plain data holder of nine String fields, including an sSN and an sIP/iPort pair, with bare
 * getters and setters. MachineServiceBean holds a list of them.
 */
package com.garvatia.naturegas.bean;

public class MachineService {
	private String iRID;
	/**
	 * A String like the sSN fields the adapters match with equals, so it compares by content.
	 */
	private String sSN;
	private String sIP;
	/**
	 * The port is held as a String, so numeric use needs parsing by the caller.
	 */
	private String iPort;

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

	public String getsIP() {
		return sIP;
	}

	public void setsIP(String sIP) {
		this.sIP = sIP;
	}

	public String getiPort() {
		return iPort;
	}

	public void setiPort(String iPort) {
		this.iPort = iPort;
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
