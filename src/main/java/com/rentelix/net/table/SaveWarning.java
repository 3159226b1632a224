/*
 * Holds one alarm record for display: the device name, the raw status text, the time, a numeric
 * type code kept as a string, and a read flag.
 */
package com.rentelix.net.table;

public class SaveWarning {
    private String deviceName; //设备名称

    /**
     * Holds the raw status string as received; warningType holds the matching code, for example
     * "fire" goes with "1".
     */
    private String stat; //"fire"/"security_notice"门磁/"5"/"notice_h"/"oil_detection"
    /**
     * Free text; no time format is enforced here.
     */
    private String time;
    /**
     * 1 "fire"
     * 2 "security_notice"
     * 3 "5"
     * 4 "notice_h"
     * 5 "oil_detection"
     */
    private String warningType;//报警类型

    /**
     * A primitive boolean that defaults to false, so a new warning counts as unread until
     * setWarningRead(true) is called.
     */
    private boolean warningRead;//设备状态是否为已读

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isWarningRead() {
        return warningRead;
    }

    public void setWarningRead(boolean warningRead) {
        this.warningRead = warningRead;
    }

    public String getWarningType() {
        return warningType;
    }

    public void setWarningType(String warningType) {
        this.warningType = warningType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
