/*
 * Holds one user record as eleven String fields with plain get/set pairs; every value is stored
 * and returned exactly as given, with no trimming, validation or transformation, and each stays
 * null until set. UserLogin carries a list of these records.
 */
package com.garvatia.naturegas.bean;

public class Users {
    private String iUID;
    private String sPhone;
    /**
     * sPass is held and returned as the given text; nothing in this class alters or masks it, so
     * whatever reads a Users object sees the same value.
     */
    private String sPass;
    private String sName;
    private String sPhoto;
    private String sCode;
    /**
     * sCTime and sUTime are plain strings whose format is set by whoever fills them in.
     */
    private String sCTime;
    private String sUTime;
    private String sTemp1;
    private String sTemp2;
    private String sTemp3;

    public String getiUID() {
        return iUID;
    }

    public void setiUID(String iUID) {
        this.iUID = iUID;
    }

    public String getsPhone() {
        return sPhone;
    }

    public void setsPhone(String sPhone) {
        this.sPhone = sPhone;
    }

    public String getsPass() {
        return sPass;
    }

    public void setsPass(String sPass) {
        this.sPass = sPass;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String getsPhoto() {
        return sPhoto;
    }

    public void setsPhoto(String sPhoto) {
        this.sPhoto = sPhoto;
    }

    public String getsCode() {
        return sCode;
    }

    public void setsCode(String sCode) {
        this.sCode = sCode;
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
