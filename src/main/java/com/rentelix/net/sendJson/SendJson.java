/*
 * Carries every field that a general gateway command might need, and each caller sets only the
 * fields its command uses. act is a primitive int, so Gson always writes it, as 0 if it was never
 * set. The String and int[] fields start out null instead.
 */
package com.rentelix.net.sendJson;

/**
 * 发送给网关的通用命令，只有设置过的字段会被Gson写出
 */
public class SendJson {
	private int act;
	private String user;
	private String pwd;
	private String token;
	private String type;
	private String network;
	private String model;
	private String sn;
	/**
	 * Written as a JSON array of numbers, one per requested table.
	 */
	private int[] tables;
	private String mac;
	private String val;
	/**
	 * start_t and end_t keep their underscores because Gson uses field names as JSON keys by
	 * default. Renaming any field here changes the key that is sent.
	 */
	private String start_t;
	private String end_t;
	private String crud;
	private String fname;
	private String ip;
	/**
	 * A String here, whereas snType holds port as an int.
	 */
	private String port;
	private String cid;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setTables(int[] tables) {
		this.tables = tables;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public void setStart_t(String start_t) {
		this.start_t = start_t;
	}

	public void setEnd_t(String end_t) {
		this.end_t = end_t;
	}

	public void setCrud(String crud) {
		this.crud = crud;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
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

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
}
