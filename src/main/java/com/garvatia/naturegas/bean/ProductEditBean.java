/*
 * Holds one product entry with its name, iuid and iMaster strings plus a checked flag that starts
 * false.
 */
package com.garvatia.naturegas.bean;

public class ProductEditBean {
    private String iMaster;
    private String name;
    private String iuid;
    /**
     * The field is named isChecked but its accessors are isChecked() and setChecked(), so the bean
     * property name is checked.
     */
    private boolean isChecked;

    public String getiMaster() {
        return iMaster;
    }

    public void setiMaster(String iMaster) {
        this.iMaster = iMaster;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIuid() {
        return iuid;
    }

    public void setIuid(String iuid) {
        this.iuid = iuid;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
