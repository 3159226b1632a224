/*
 * Holds one exported camera entry as strings: iPTZ, a name and three stream fields. Each is set
 * and read as given, with no URL checks.
 */
package com.rentelix.net.webJson;

//导出云台参数集合
public class webType3 {
	/**
	 * All fields start null, and nothing here fills a missing stream from another one.
	 */
	private String iPTZ;
	private String sCName;
	private String sMStream;//主码流URL
	private String sSStream;//次码流URL
	private String sTStream;//auto
	
	public String getiPTZ() {
		return iPTZ;
	}
	public void setiPTZ(String iPTZ) {
		this.iPTZ = iPTZ;
	}
	public String getsCName() {
		return sCName;
	}
	public void setsCName(String sCName) {
		this.sCName = sCName;
	}
	public String getsMStream() {
		return sMStream;
	}
	public void setsMStream(String sMStream) {
		this.sMStream = sMStream;
	}
	public String getsSStream() {
		return sSStream;
	}
	public void setsSStream(String sSStream) {
		this.sSStream = sSStream;
	}
	public String getsTStream() {
		return sTStream;
	}
	public void setsTStream(String sTStream) {
		this.sTStream = sTStream;
	}
	
}
