/*
 * Holds one security channel row as strings with plain accessors. The listen flag starts at "0"
 * and the extension column at a fixed non-null text.
 */
package com.rentelix.net.table;

/**
 * 安防通道参数
 */
public class safeHType {
	private String iSHID;//安防通道id
	private String sHCode;
	private String sType;//类型
	private String iDisarm;//布防状态
	private String iListen="0";//后台使用
	private String ext1="无";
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
	public String getsType() {
		return sType;
	}
	public void setsType(String sType) {
		this.sType = sType;
	}
	public String getiDisarm() {
		return iDisarm;
	}
	public void setiDisarm(String iDisarm) {
		this.iDisarm = iDisarm;
	}
	public String getiListen() {
		return iListen;
	}
	public void setiListen(String iListen) {
		this.iListen = iListen;
	}
	public String getExt1() {
		return ext1;
	}
	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}
	/**
	 * Joins id, code, type, arming state and listen flag with commas and leaves out ext1. An unset
	 * field prints as "null", so a row with only the code set gives "null,A1,null,null,0".
	 */
	@Override
	public String toString() {
		return iSHID+","+sHCode+","+sType+","+iDisarm+","+iListen;
	}
}
