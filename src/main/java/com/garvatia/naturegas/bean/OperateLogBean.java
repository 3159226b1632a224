/*
 * Wrapper pairing a boolean T and an errStr with a list of OperationLog records.
 */
package com.garvatia.naturegas.bean;

import java.util.List;

public class OperateLogBean {
	private boolean T;
	private String errStr;
	/**
	 * This field shares its element type's name, which Java allows.
	 */
	private List<OperationLog> OperationLog;

	public boolean isT() {
		return T;
	}

	public void setT(boolean t) {
		T = t;
	}

	public String getErrStr() {
		return errStr;
	}

	public void setErrStr(String errStr) {
		this.errStr = errStr;
	}

	public List<OperationLog> getOperationLog() {
		return OperationLog;
	}

	public void setOperationLog(List<OperationLog> operationLog) {
		OperationLog = operationLog;
	}

}
