/*
 * Holds one device table row: type and subtype codes, the area, learn and control flags, the
 * device command code, brand and model, fault code, display name, and the owning project. Every
 * value is stored as a string, so codes such as iSubType must be compared with "1", not 1. ext1
 * and ext2 start as "无", and every other field starts as null.
 */
package com.rentelix.net.table;

/**
 * Desc: 设备表格数据
 */
public class hmachineType {
    private String iMTID;//小设备类型ID
    /**
     * Takes "1", "2" or "3" as listed, the same coding machinetypeType uses for its own iSubType.
     */
    private String iSubType;//小设备型号，1代表通用小设备，2代表家安云设备，3代表Zigbee网关设备
    private String iAID;//场所
    /**
     * "1" means not a learning device; machinetypeType describes its own iLearn field differently,
     * with blank for ordinary devices.
     */
    private String iLearn;//是否是学习类型的设备，1代表不是
    private String iControl; //控制类型
    private String sHCode; //设备指令代码
    /**
     * For example, a button that uses two Arduino ports is bound twice, so its count is 2.
     */
    private String iNO;//该设备种类绑定的是次数，比如按钮要用两个arduino口，需要绑定两次
    private String sBrand;//品牌
    private String sModel;//型号
    private String sHType; //Arduino设备类型
    private String sFCode;//故障码，故障源
    /**
     * No comment or default is given for sDID; it is only stored and returned.
     */
    private String sDID;
    private String sMName;  //电器设备名称，设备别名
    private String sdFID;        //设备所属项目ID
    /**
     * Both extension fields start as "无", so they are non-null unless set to null.
     */
    private String ext1 = "无";
    private String ext2 = "无";

    public String getsHCode() {
        return sHCode;
    }

    public void setsHCode(String sHCode) {
        this.sHCode = sHCode;
    }

    public String getsMName() {
        return sMName;
    }

    public void setsMName(String sMName) {
        this.sMName = sMName;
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

    public String getiAID() {
        return iAID;
    }

    public void setiAID(String iAID) {
        this.iAID = iAID;
    }

    public String getiControl() {
        return iControl;
    }

    public void setiControl(String iControl) {
        this.iControl = iControl;
    }

    public String getiMTID() {
        return iMTID;
    }

    public void setiMTID(String iMTID) {
        this.iMTID = iMTID;
    }

    public String getiLearn() {
        return iLearn;
    }

    public void setiLearn(String iLearn) {
        this.iLearn = iLearn;
    }

    public String getiNO() {
        return iNO;
    }

    public void setiNO(String iNO) {
        this.iNO = iNO;
    }

    public String getsBrand() {
        return sBrand;
    }

    public void setsBrand(String sBrand) {
        this.sBrand = sBrand;
    }

    public String getsModel() {
        return sModel;
    }

    public void setsModel(String sModel) {
        this.sModel = sModel;
    }

    public String getsFCode() {
        return sFCode;
    }

    public void setsFCode(String sFCode) {
        this.sFCode = sFCode;
    }

    public String getsDID() {
        return sDID;
    }

    public void setsDID(String sDID) {
        this.sDID = sDID;
    }

    public String getSdFID() {
        return sdFID;
    }

    public void setSdFID(String sdFID) {
        this.sdFID = sdFID;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }
}
