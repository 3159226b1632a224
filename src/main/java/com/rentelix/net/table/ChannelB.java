/*
 * Holds one channel-binding row as four string IDs. Nothing here checks that iCBID is a positive
 * integer, so the value is stored as given and any check has to happen before it is set.
 */
package com.rentelix.net.table;

public class ChannelB {
	private String iCBID;//通道绑定ID 必须为正整数
	private String iNVRID;//NVR(硬盘录像机)ID
	private String iCID;
	/**
	 * Kept as a string, so a channel number has to be parsed before any arithmetic.
	 */
	private String iChannelID;//通道号
	public String getiCBID() {
		return iCBID;
	}
	public void setiCBID(String iCBID) {
		this.iCBID = iCBID;
	}
	public String getiNVRID() {
		return iNVRID;
	}
	public void setiNVRID(String iNVRID) {
		this.iNVRID = iNVRID;
	}
	public String getiCID() {
		return iCID;
	}
	public void setiCID(String iCID) {
		this.iCID = iCID;
	}
	public String getiChannelID() {
		return iChannelID;
	}
	public void setiChannelID(String iChannelID) {
		this.iChannelID = iChannelID;
	}
}
