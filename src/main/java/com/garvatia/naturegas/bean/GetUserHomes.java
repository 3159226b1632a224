/*
 * Wrapper pairing a boolean T and an errStr with a list of Homes entries.
 */
package com.garvatia.naturegas.bean;

import java.util.List;

public class GetUserHomes {
	private boolean T;
	private String errStr;
	/**
	 * The field shares the Homes type name, which Java resolves separately.
	 */
	private List<Homes> Homes;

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

	public List<Homes> getHomes() {
		return Homes;
	}

	public void setHomes(List<Homes> homes) {
		Homes = homes;
	}

}
