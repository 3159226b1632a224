/*
 * Wrapper for a response holding a boolean T, an errStr message and a list of alarm records.
 */
package com.garvatia.naturegas.bean;

import java.util.List;

public class CallPoliceLogBean {
	private boolean T;
	private String errStr;
	/**
	 * Java keeps field names and type names apart, so this field may share the CallPolice type's
	 * name.
	 */
	private List<CallPolice> CallPolice;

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

	public List<CallPolice> getCallPolice() {
		return CallPolice;
	}

	public void setCallPolice(List<CallPolice> callPolice) {
		CallPolice = callPolice;
	}

}
