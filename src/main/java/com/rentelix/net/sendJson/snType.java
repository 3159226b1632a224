/*
 * Describes one gateway by its sn, ip and port, with type holding its login state. port is an int
 * here but a String in SendJson and WebJson, so moving a value between these classes needs a
 * conversion.
 */
package com.rentelix.net.sendJson;

/**
 * 网关：sn、地址和端口，type为1表示已登录
 */
public class snType {
	private String sn;
	private String ip;
	private int port;
	private int type;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
