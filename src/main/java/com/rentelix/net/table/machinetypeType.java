/*
 * Holds one device-type template row. iControl, iSubType and iLearn are coded strings whose
 * meanings are listed beside each field, and sHType is a local page path that is blank for some
 * subtypes.
 */
package com.rentelix.net.table;

/**
 * Desc: 设备类型表格数据模板
 */

public class machinetypeType {
    private String iMTID; //设备类型ID
    private String sTName; //设备类型名称
    /**
     * Values are strings, so a curtain type stores "2", meaning a position count, while "3" means
     * 0.5-second on then 0.5-second off pulses.
     */
    private String iControl;//控制类型，1代表开或者关，2代表条数（如窗帘），3代表0.5秒开和0.5秒关(单品继电器)
    /**
     * Left blank when iSubType is "2" or "3", and also for learning types, so check for empty
     * before building a URL from it.
     */
    private String sHType;//本地url路径，比如/AppHome/Air_no_learn.html，家安云设备、Zigbee网关设备和学习类空白
    private String iSubType;//小设备型号，1代表通用小设备，2代表家安云设备，3代表Zigbee网关设备
    /**
     * Read by content: blank means an ordinary device, "!" means a serial-machine command, and any
     * other value means a learning device.
     */
    private String iLearn;//设备种类标签，空白代表是普通设备，!代表串口机命令，其他代表学习设备

    public String getiMTID() {
        return iMTID;
    }

    public void setiMTID(String iMTID) {
        this.iMTID = iMTID;
    }

    public String getsTName() {
        return sTName;
    }

    public void setsTName(String sTName) {
        this.sTName = sTName;
    }

    public String getiControl() {
        return iControl;
    }

    public void setiControl(String iControl) {
        this.iControl = iControl;
    }

    public String getsHType() {
        return sHType;
    }

    public void setsHType(String sHType) {
        this.sHType = sHType;
    }

    public String getiSubType() {
        return iSubType;
    }

    public void setiSubType(String iSubType) {
        this.iSubType = iSubType;
    }

    public String getiLearn() {
        return iLearn;
    }

    public void setiLearn(String iLearn) {
        this.iLearn = iLearn;
    }
}
