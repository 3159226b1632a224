/*
 * Plain data holder of six String fields, including sIP and iPort, each with a bare getter and
 * setter.
 */
package com.garvatia.naturegas.bean;

/*
	for 操作
	长连接服务配置
	string 
	iRID
	string 
	        sIP
	string 
	iPort
	string 
	sTemp1
	string 
	sTemp2
	string 
	sTemp3
  *
}
	
	
		
*/
public class LongService {
	private String iRID;
	private String sIP;
	/**
	 * The port is a String, so any numeric use needs Integer.parseInt or similar by the caller.
	 * That call throws NumberFormatException on non-digit text.
	 */
	private String iPort;
	private String sTemp1;
	private String sTemp2;
	private String sTemp3;

	public String getiRID() {
		return iRID;
	}

	public void setiRID(String iRID) {
		this.iRID = iRID;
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
