/*
 * Carries a result flag T, an error text errStr and a list of MachineUser entries, null until set.
 */
package com.garvatia.naturegas.bean;

import java.util.List;

public class QueryMachineUser {
    private String errStr;
    private boolean T;
    /**
     * The accessors are named getMachineUsers and setMachineUsers while the field is MachineUser,
     * so the property name differs from the field name.
     */
    private List<MachineUser> MachineUser;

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

    public List<MachineUser> getMachineUsers() {
        return MachineUser;
    }

    public void setMachineUsers(List<MachineUser> machineUsers) {
        MachineUser = machineUsers;
    }
}
