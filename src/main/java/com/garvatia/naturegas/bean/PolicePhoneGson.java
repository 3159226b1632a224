/*
 * Pairs a success flag T, false by default, and an error text errStr with a list of PolicePhone
 * records; the list stays null until setPolicePhone is called.
 */
package com.garvatia.naturegas.bean;

import java.util.List;

public class PolicePhoneGson {
    private boolean T;
    private String errStr;
    private List<PolicePhone> PolicePhone;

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

    public List<PolicePhone> getPolicePhone() {
        return PolicePhone;
    }

    public void setPolicePhone(List<PolicePhone> policePhone) {
        PolicePhone = policePhone;
    }
}
