/*
 * Holds only a success flag T, false by default, and an error text errStr, null until set.
 */
package com.garvatia.naturegas.bean;

public class ResponsStatus {
    private String errStr;
    private boolean T;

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
}
