/*
 * Carries one data entry of two strings, mac and sig, both null until set or filled from input.
 */
package com.rentelix.net.receiveJson;

/**
 * Data机房核心机数据对象
 */

public class gdateType5 {
	private String mac;
	private String sig;
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getSig() {
		return sig;
	}
	public void setSig(String sig) {
		this.sig = sig;
	}
}
