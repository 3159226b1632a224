/*
 * Pairs a node mac with its signal strength, which is stored as text such as "-70".
 */
package com.rentelix.net.table;

/**
 * mac:节点mac值，sig:节点信号强度负整数
 */
public class NodeSignal {
	private String mac;//节点mac值
	/**
	 * Parse this before comparing strengths, because string order does not match numeric order for
	 * negative values.
	 */
	private String sig;//节点信号强度负整数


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
