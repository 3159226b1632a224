/*
 * Holds one alarm log entry as strings: iJLID, date, event text, server code and name, alarm and
 * component types, component number and login account. All of them are copied in and out
 * unchanged.
 */
package com.rentelix.net.webJson;

//报警查优
public class webType4 {
	/**
	 * Every field is a plain String with no default, so an entry built from partial data simply
	 * leaves its missing fields null.
	 */
	private String iJLID;
	/**
	 * The date stays a string, so ordering or filtering alarms by time means parsing it first;
	 * this class does no parsing.
	 */
	private String dDate;
	private String sEvent;// 报警内容
	private String sHCode;// 唯一标识码 用于定位给哪台服务器发送请求 用户信遣机服务器注册号或cxServer
							// 域名
	private String sHName;// 服务器名('用户名+用户信遣机服务器名称'
							// 或'用户名+cxServer域名')
	private String sLType;// 报警类型：
	private String sName;// 发生报警组件号
	private String sOType;// 报警发生组件类型
	private String sSn;// 网关/转代池服务器登录账
	public String getiJLID() {
		return iJLID;
	}
	public void setiJLID(String iJLID) {
		this.iJLID = iJLID;
	}
	public String getdDate() {
		return dDate;
	}
	public void setdDate(String dDate) {
		this.dDate = dDate;
	}
	public String getsEvent() {
		return sEvent;
	}
	public void setsEvent(String sEvent) {
		this.sEvent = sEvent;
	}
	public String getsHCode() {
		return sHCode;
	}
	public void setsHCode(String sHCode) {
		this.sHCode = sHCode;
	}
	public String getsHName() {
		return sHName;
	}
	public void setsHName(String sHName) {
		this.sHName = sHName;
	}
	public String getsLType() {
		return sLType;
	}
	public void setsLType(String sLType) {
		this.sLType = sLType;
	}
	public String getsName() {
		return sName;
	}
	public void setsName(String sName) {
		this.sName = sName;
	}
	public String getsOType() {
		return sOType;
	}
	public void setsOType(String sOType) {
		this.sOType = sOType;
	}
	public String getsSn() {
		return sSn;
	}
	public void setsSn(String sSn) {
		this.sSn = sSn;
	}
}
