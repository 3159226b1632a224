/*
 * Holds one ServiceSet record as five String fields, iRID, iTime and three sTemp values, with
 * plain get/set pairs and no checks.
 */
package com.garvatia.naturegas.bean;

public class ServiceSet {
    private String iRID;
    /**
     * iTime is stored as text exactly as set; nothing here parses or bounds it.
     */
    private String iTime;
    private String sTemp1;
    private String sTemp2;
    private String sTemp3;

    public String getsTemp1() {
        return sTemp1;
    }

    public void setsTemp1(String sTemp1) {
        this.sTemp1 = sTemp1;
    }

    public String getsTemp2() {
        return sTemp2;
    }

    public void setsTemp2(String sTemp2) {
        this.sTemp2 = sTemp2;
    }

    public String getsTemp3() {
        return sTemp3;
    }

    public void setsTemp3(String sTemp3) {
        this.sTemp3 = sTemp3;
    }

    public String getiRID() {
        return iRID;
    }

    public void setiRID(String iRID) {
        this.iRID = iRID;
    }

    public String getiTime() {
        return iTime;
    }

    public void setiTime(String iTime) {
        this.iTime = iTime;
    }
}
