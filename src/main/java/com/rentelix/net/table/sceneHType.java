/*
 * Holds one scene-mode row as strings and declares Parcelable. The cycle defaults to "0" and both
 * SMS flags default to "1" until they are set.
 */
package com.rentelix.net.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 情景模式表
 */
public class sceneHType implements Parcelable{
	private String iHSID;//情景模式id
	private String sHSName;//情景模式名称
	/**
	 * The timer and open flags have no default and stay null until set, unlike the cycle and SMS
	 * fields below them.
	 */
	private String iAutomatic;//定时启动  (启用、放弃)
	private String iOpen;//情景模式启动（关闭启动）
	private String sCycle = "0";//循环周期 (0 从不 、1 每天、2每周）
	private String sType1 = "1";//模式启动时 短信 -1发送，0不发送
	private String sType2 = "1";//告警后   短信 -1发送，0不发送	
	public String getiHSID() {
		return iHSID;
	}
	public void setiHSID(String iHSID) {
		this.iHSID = iHSID;
	}
	public String getsHSName() {
		return sHSName;
	}
	public void setsHSName(String sHSName) {
		this.sHSName = sHSName;
	}
	public String getiAutomatic() {
		return iAutomatic;
	}
	public void setiAutomatic(String iAutomatic) {
		this.iAutomatic = iAutomatic;
	}
	public String getiOpen() {
		return iOpen;
	}
	public void setiOpen(String iOpen) {
		this.iOpen = iOpen;
	}
	public String getsCycle() {
		return sCycle;
	}
	public void setsCycle(String sCycle) {
		this.sCycle = sCycle;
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
	/**
	 * Returns 0, so the object reports that its flattened form holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
