/*
 * One table in a table-initialisation reply. name is read as an int table number, and val holds
 * that table's values as strings.
 */
package com.rentelix.net.receiveJson;

/**
 * 初始化表格返回的一个表，name为表号
 */
public class gdateType2 {
	private int name;
	private String[] val;

	public int getName() {
		return name;
	}

	public void setName(int name) {
		this.name = name;
	}

	public String[] getVal() {
		return val;
	}

	public void setVal(String[] val) {
		this.val = val;
	}
}
