/*
 * Holds one scene-machine table row as six strings. Unlike areaType, neither exit field has a
 * default, so both stay null until set.
 */
package com.rentelix.net.table;

/**
 * Desc:表格数据
 */

public class SceneMachine {
    private String iSMID;
    private String iHSDID;
    private String sHCode;
    /**
     * A string here, while Spdt keeps iHole as an int, so converting between the two needs
     * parsing.
     */
    private String iHole;
    /**
     * exit1 and exit2 are only stored and returned; nothing in this class reads them.
     */
    private String exit1;
    private String exit2;

    public String getiSMID() {
        return iSMID;
    }

    public void setiSMID(String iSMID) {
        this.iSMID = iSMID;
    }

    public String getsHCode() {
        return sHCode;
    }

    public void setsHCode(String sHCode) {
        this.sHCode = sHCode;
    }

    public String getiHole() {
        return iHole;
    }

    public void setiHole(String iHole) {
        this.iHole = iHole;
    }

    public String getiHSDID() {
        return iHSDID;
    }

    public void setiHSDID(String iHSDID) {
        this.iHSDID = iHSDID;
    }

    public String getExit1() {
        return exit1;
    }

    public void setExit1(String exit1) {
        this.exit1 = exit1;
    }

    public String getExit2() {
        return exit2;
    }

    public void setExit2(String exit2) {
        this.exit2 = exit2;
    }
}
