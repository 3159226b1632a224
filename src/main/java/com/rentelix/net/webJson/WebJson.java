/*
 * Common reply from the cloud service. Each reply fills only the fields it uses, so any others
 * stay null after Gson reads it. ret is a String, unlike the Boolean ret in GetJson2 and GetJson8,
 * so success is tested by comparing text rather than by a Boolean check.
 */
package com.rentelix.net.webJson;

/**
 * 云服务返回的通用字段，ret为"true"表示成功
 */
public class WebJson {
	private int act;
	private String ret;
	private String type;
	private String token;
	private String data;
	private String remark;
	private String ip;
	/**
	 * Kept as a String here, so numeric use needs parsing.
	 */
	private String port;
	private String homename;
	private String authflg;
	private String authtel;
	private String fname;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getRemark() {
		return remark;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getHomename() {
		return homename;
	}

	public String getAuthflg() {
		return authflg;
	}

	public String getAuthtel() {
		return authtel;
	}

	public String getFname() {
		return fname;
	}
}
