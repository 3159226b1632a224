/*
 * Wraps a list of ServiceSet records with a flag T and an error text errStr; T defaults to false,
 * and the list and text stay null until set.
 */
package com.garvatia.naturegas.bean;

import java.util.List;

public class ServiceSetBean {
    private boolean T;
    private String errStr;
    private List<ServiceSet> ServiceSet;

    public List<ServiceSet> getServiceSet() {
        return ServiceSet;
    }

    public void setServiceSet(List<ServiceSet> serviceSet) {
        ServiceSet = serviceSet;
    }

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
}
