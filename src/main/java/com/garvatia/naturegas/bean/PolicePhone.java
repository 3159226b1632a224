/*
 * Holds one phone record as eight String fields with plain get/set pairs; nothing is parsed,
 * validated or defaulted, so every field stays null until it is set. PolicePhoneGson carries a
 * list of these records.
 */
package com.garvatia.naturegas.bean;

public class PolicePhone {
    /**
     * iRID and iHID are kept as text, not numbers, so any value passes through unchanged and
     * comparisons must use equals rather than ==.
     */
    private String iRID;
    private String iHID;
    private String sPhone;
    /**
     * Both times are stored as raw text; their format is whatever the setter receives.
     */
    private String sCTime;
    private String sUTime;
    private String sTemp1;
    private String sTemp2;
    private String sTemp3;

    public String getiRID() {
        return iRID;
    }

    public void setiRID(String iRID) {
        this.iRID = iRID;
    }

    public String getiHID() {
        return iHID;
    }

    public void setiHID(String iHID) {
        this.iHID = iHID;
    }

    public String getsPhone() {
        return sPhone;
    }

    public void setsPhone(String sPhone) {
        this.sPhone = sPhone;
    }

    public String getsCTime() {
        return sCTime;
    }

    public void setsCTime(String sCTime) {
        this.sCTime = sCTime;
    }

    public String getsUTime() {
        return sUTime;
    }

    public void setsUTime(String sUTime) {
        this.sUTime = sUTime;
    }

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
}
