/*
 * Holds one area row, an iAID and a name, plus an ext1 that starts at a placeholder.
 */
package com.rentelix.net.table;

/**
 * Desc: 表格数据
 * 此模板为所有表格的模板，新创建表如果无法识别，将此表粘贴修改即可
 */

public class areaType {
    private String iAID;
    private String sName;
    /**
     * Starts as "无", so ext1 is null only if the caller sets it to null.
     */
    private String ext1 = "无";

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getiAID() {
        return iAID;
    }

    public void setiAID(String iAID) {
        this.iAID = iAID;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }
}
