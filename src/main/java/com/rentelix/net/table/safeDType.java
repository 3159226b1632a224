/*
 * Holds one security action parameter row as plain strings, with a getter and setter for each
 * column and no checks on any value. Id and time columns are kept as text, so callers convert them
 * themselves.
 */
package com.rentelix.net.table;

/**
 * 安防动作参数
 */
public class safeDType {
	private String iSDID;
	private String iSHID;
	private String sHCode;
	private String sCtron;
	private String sCtroff;
	private String iTime;
	/**
	 * Both extension columns start as a fixed non-null text, so a row that never sets them still
	 * carries a value rather than null.
	 */
	private String ext1="无";
	private String ext2="无";
	public String getiSDID() {
		return iSDID;
	}
	public void setiSDID(String iSDID) {
		this.iSDID = iSDID;
	}
	public String getiSHID() {
		return iSHID;
	}
	public void setiSHID(String iSHID) {
		this.iSHID = iSHID;
	}
	public String getsHCode() {
		return sHCode;
	}
	public void setsHCode(String sHCode) {
		this.sHCode = sHCode;
	}
	public String getsCtron() {
		return sCtron;
	}
	public void setsCtron(String sCtron) {
		this.sCtron = sCtron;
	}
	public String getsCtroff() {
		return sCtroff;
	}
	public void setsCtroff(String sCtroff) {
		this.sCtroff = sCtroff;
	}
	public String getiTime() {
		return iTime;
	}
	public void setiTime(String iTime) {
		this.iTime = iTime;
	}
	public String getExt1() {
		return ext1;
	}
	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}
	public String getExt2() {
		return ext2;
	}
	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}
	
}
