/*
 * Wrapper pairing a boolean T and an errStr with a list of MachineService entries. All three stay
 * false or null until their setters run.
 */
package com.garvatia.naturegas.bean;

import java.util.List;

public class MachineServiceBean {
	private boolean T;
	private String errStr;
	/**
	 * Named like its element type, which is allowed because Java separates type and field names.
	 */
	private List<MachineService> MachineService;

	public String getErrStr() {
		return errStr;
	}

	public void setErrStr(String errStr) {
		this.errStr = errStr;
	}

	public boolean isT() {
		return T;
	}

	public void setT(boolean t) {
		T = t;
	}

	public List<MachineService> getMachineService() {
		return MachineService;
	}

	public void setMachineService(List<MachineService> machineService) {
		MachineService = machineService;
	}

}
