/*
 * One table's set of values for a request, keyed by the int table number. It mirrors gdateType4 on
 * the reply side.
 */
package com.rentelix.net.sendJson;

/**
 * 单个表格的一组修改值
 */
public class dateType1 {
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
