/*
 * Holds one scene-mode action row as strings: it shares the iHSID column with sceneHType and
 * carries a code, start and close values, a time window and a sort order. Every accessor stores or
 * returns the value as given, with no parsing or range checks.
 */
package com.rentelix.net.table;

/**
 * 情景模式详细统计表
 */
public class sceneDType {
	private String iHSDID;//情景模式动作id
	private String iHSID;
	private String sHCode;
	private String iMTID;
	private String iInfrared;
	private String iStatus;
	private String sStart;
	private String sClose;
	/**
	 * Start and end times are plain strings, so their format is whatever the producer supplies;
	 * nothing here compares them or checks that the start comes before the end.
	 */
	private String dStartTime;
	private String dEndTime;
	/**
	 * Sort order and the three type flags default to "1", so a freshly built row already has them
	 * set even if the caller never touches them.
	 */
	private String iSort="1";
	private String sType1="1";
	private String sType2="1";
	private String sType3="1";
	public String getiHSDID() {
		return iHSDID;
	}
	public void setiHSDID(String iHSDID) {
		this.iHSDID = iHSDID;
	}
	public String getiHSID() {
		return iHSID;
	}
	public void setiHSID(String iHSID) {
		this.iHSID = iHSID;
	}
	public String getsHCode() {
		return sHCode;
	}
	public void setsHCode(String sHCode) {
		this.sHCode = sHCode;
	}
	public String getiMTID() {
		return iMTID;
	}
	public void setiMTID(String iMTID) {
		this.iMTID = iMTID;
	}
	public String getiInfrared() {
		return iInfrared;
	}
	public void setiInfrared(String iInfrared) {
		this.iInfrared = iInfrared;
	}
	public String getiStatus() {
		return iStatus;
	}
	public void setiStatus(String iStatus) {
		this.iStatus = iStatus;
	}
	public String getsStart() {
		return sStart;
	}
	public void setsStart(String sStart) {
		this.sStart = sStart;
	}
	public String getsClose() {
		return sClose;
	}
	public void setsClose(String sClose) {
		this.sClose = sClose;
	}
	public String getdStartTime() {
		return dStartTime;
	}
	public void setdStartTime(String dStartTime) {
		this.dStartTime = dStartTime;
	}
	public String getdEndTime() {
		return dEndTime;
	}
	public void setdEndTime(String dEndTime) {
		this.dEndTime = dEndTime;
	}
	public String getiSort() {
		return iSort;
	}
	public void setiSort(String iSort) {
		this.iSort = iSort;
	}
	public String getsType1() {
		return sType1;
	}
	public void setsType1(String sType1) {
		this.sType1 = sType1;
	}
	public String getsType2() {
		return sType2;
	}
	public void setsType2(String sType2) {
		this.sType2 = sType2;
	}
	public String getsType3() {
		return sType3;
	}
	public void setsType3(String sType3) {
		this.sType3 = sType3;
	}
	
}
