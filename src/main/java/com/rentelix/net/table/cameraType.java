/*
 * Holds one camera table row: identity (iCID, brand, name, area iAID), connection details (IP,
 * RTSP and SDK ports, user, password), channel and stream settings, and PTZ values. Every value,
 * ports and counts included, is kept as a string, so numeric use needs parsing first. ext1 starts
 * as "无" and is the only field with a default.
 */
package com.rentelix.net.table;

/**
 * Desc:表格数据
 * 摄像头表格模板
 */

public class cameraType {
    private String iCID;
    private String sCBrand;//品牌 是否与SDK匹配
    /**
     * Same key name as areaType's ID; hmachineType documents its own iAID as the location.
     */
    private String iAID;
    private String sCName;//摄像头名称
    private String sIP;//摄像头的IP地址
    private String iPTZP;//复位预置点
    /**
     * Both port fields are strings, for example "554"; convert with Integer.parseInt before
     * opening a socket.
     */
    private String iRTSPP;    //RTSP所使用的端口
    private String iSP;//SDK所使用的端口
    private String sUser;//用户
    private String sPwd;//密码
    private String iCameraT;
    private String iChannelN;
    private String sMStream;
    private String sSStream;
    private String sTStream;
    private String iPTZ;
    /**
     * Starts as "无" and is the only field toString leaves out.
     */
    private String ext1 = "无";

    public String getiCID() {
        return iCID;
    }

    public void setiCID(String iCID) {
        this.iCID = iCID;
    }

    public String getsCBrand() {
        return sCBrand;
    }

    public void setsCBrand(String sCBrand) {
        this.sCBrand = sCBrand;
    }

    public String getsCName() {
        return sCName;
    }

    public void setsCName(String sCName) {
        this.sCName = sCName;
    }

    public String getsIP() {
        return sIP;
    }

    public void setsIP(String sIP) {
        this.sIP = sIP;
    }

    public String getiPTZP() {
        return iPTZP;
    }

    public void setiPTZP(String iPTZP) {
        this.iPTZP = iPTZP;
    }

    public String getiRTSPP() {
        return iRTSPP;
    }

    public void setiRTSPP(String iRTSPP) {
        this.iRTSPP = iRTSPP;
    }

    public String getiSP() {
        return iSP;
    }

    public void setiSP(String iSP) {
        this.iSP = iSP;
    }

    public String getsUser() {
        return sUser;
    }

    public void setsUser(String sUser) {
        this.sUser = sUser;
    }

    public String getsPwd() {
        return sPwd;
    }

    public void setsPwd(String sPwd) {
        this.sPwd = sPwd;
    }

    public String getiAID() {
        return iAID;
    }

    public void setiAID(String iAID) {
        this.iAID = iAID;
    }

    public String getiCameraT() {
        return iCameraT;
    }

    public void setiCameraT(String iCameraT) {
        this.iCameraT = iCameraT;
    }

    public String getiChannelN() {
        return iChannelN;
    }

    public void setiChannelN(String iChannelN) {
        this.iChannelN = iChannelN;
    }

    public String getsMStream() {
        return sMStream;
    }

    public void setsMStream(String sMStream) {
        this.sMStream = sMStream;
    }

    public String getsSStream() {
        return sSStream;
    }

    public void setsSStream(String sSStream) {
        this.sSStream = sSStream;
    }

    public String getsTStream() {
        return sTStream;
    }

    public void setsTStream(String sTStream) {
        this.sTStream = sTStream;
    }

    public String getiPTZ() {
        return iPTZ;
    }

    public void setiPTZ(String iPTZ) {
        this.iPTZ = iPTZ;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    @Override
    public String toString() {
        // Joins label and value pairs with no separators, so iCID "1" and sCBrand "X" begin the
        // output as "iCID:1sCBrand:X". The labels for iCameraT and iChannelN have no colon, so
        // their values follow directly, as in "iCameraT2". A null field prints as "null".
        return "iCID:" + iCID + "sCBrand:" + sCBrand +
                "sCName:" + sCName + "sIp:" + sIP + "iPTZP:" + iPTZP + "iRTSP:" + iRTSPP +
                "iSP:" + iSP + "sUser:" + sUser + "sPwd:" + sPwd + "iAID:" + iAID + "iCameraT" + iCameraT +
                "iChannelN" + iChannelN + "sMStream:" + sMStream + "sSStream:" + sSStream + "sTStream:" + sTStream +
                "iPTZ:" + iPTZ;
    }
}
