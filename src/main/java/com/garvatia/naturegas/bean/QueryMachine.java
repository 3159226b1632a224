/*
 * Carries a result flag T, an error text errStr and a list of Machines entries; the list is null
 * until set, so callers must check it before iterating.
 */
package com.garvatia.naturegas.bean;

import java.util.List;

public class QueryMachine {
    private String errStr;
    private boolean T;
    private List<Machines> Machines;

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

    public List<Machines> getMachines() {
        return Machines;
    }

    public void setMachines(List<Machines> machines) {
        Machines = machines;
    }
}
