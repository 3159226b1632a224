/*
 * One table in an add, change or delete reply. It has the same shape as dateType1 on the sending
 * side: an int table and string values.
 */
package com.rentelix.net.receiveJson;

/**
 * 增加、修改或删除返回的一个表
 */
public class gdateType4 {
	private int table;
	private String[] val;

	public int getTable() {
		return table;
	}

	public void setTable(int table) {
		this.table = table;
	}

	public String[] getVal() {
		return val;
	}

	public void setVal(String[] val) {
		this.val = val;
	}
}
