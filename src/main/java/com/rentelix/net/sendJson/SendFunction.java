/*
 * Builds the JSON request string for each gateway API call. Every method creates a new request
 * bean, stores an action code (either an actType constant or the act passed by the caller) and the
 * call's arguments, then serializes the bean with the shared Gson instance. Nothing is sent from
 * here; the caller transmits the returned string. The only state kept between calls is the Gson
 * object, so the builders can be used in any order. Under Gson's default settings, fields left
 * null are omitted from the output.
 */
package com.rentelix.net.sendJson;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 发送类
 * 对于需要发送的API中的Json创建
 */
public class SendFunction {
    /**
     * Default configuration: compact output, null fields skipped, and keys taken from the bean
     * field names.
     */
    Gson gson = new Gson();

    /**
     * 系统连接接口
     */
    //2.1 获取网关信息
    public String Getgwinfo() {
        // Only act is set here; every other field keeps the value SendJson starts with.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actGetgwinfo);
        return gson.toJson(sJson);
    }

    //2.2 获取token
    public String Get_token(String user, String pwd) {
        // user and pwd are copied into the request exactly as given, with no hashing or encoding
        // in this method.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actGet_token);
        sJson.setUser(user);
        sJson.setPwd(pwd);
        return gson.toJson(sJson);
    }

    //2.3.1检测token有效性并获取所有设备的初始状态(有网络的连接状态下)
    public String Check_tokenN(String token, String type, String network, String model, String sn) {
        // All five strings go into the bean unchanged; a null argument removes that key from the
        // JSON.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actCheck_token);
        sJson.setToken(token);
        sJson.setType(type);
        sJson.setNetwork(network);
        sJson.setModel(model);
        sJson.setSn(sn);
        return gson.toJson(sJson);
    }

    //2.3.2检测token有效性并获取所有设备的初始状态(无网络的连接状态下)
    public String Check_tokenW(String token, String type, String network, String model, String sn) {
        // Sets the same action constant and the same five fields as Check_tokenN, so the two
        // produce identical JSON for identical arguments.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actCheck_token);
        sJson.setToken(token);
        sJson.setType(type);
        sJson.setNetwork(network);
        sJson.setModel(model);
        sJson.setSn(sn);
        return gson.toJson(sJson);
    }

    //2.4 锁表
    public String Tablelock() {
        // Only the action code is set; Tableunlock below has the same shape and uses
        // actTableunlock.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actTablelock);
        return gson.toJson(sJson);
    }

    //2.5 解锁
    public String Tableunlock() {
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actTableunlock);
        return gson.toJson(sJson);
    }

    /**
     * 表格操作(读，写，插入，删除)
     */
    //3.1 批量初始化表格
    public String Init_table(int[] tables) {
        // The int array becomes a JSON number array, so {1, 3} is written as [1,3]; passing null
        // drops the key.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actInit_table);
        sJson.setTables(tables);
        return gson.toJson(sJson);
    }

    /**
     * 单个表增加或修改
     */
    public String Update_tableRow(int act,
                                  int Table,
                                  String[] val) {
        // Because act comes from the caller, one builder covers both adding and modifying a row.
        // The single dateType1 holding Table and val is wrapped in a one-element list, so data is
        // always written as an array with exactly one entry.
        SendJson2 sJson = new SendJson2();
        sJson.setAct(act);                  //设置ACT(增加或者修改)
        dateType1 dt2 = new dateType1();
        dt2.setTable(Table);                //录入修改表格
        dt2.setVal(val);                     //录入修改值
        List<dateType1> data = new ArrayList<>();
        data.add(dt2);
        sJson.setData(data);                //录入数据
        return gson.toJson(sJson);
    }

    /**
     * 电器控制
     */
    //4.1 电器控制接口
    public String Machine_Control(int act,
                                  String mac,
                                  String val) {
        // act is chosen by the caller; mac and val are written as given inside a SendJson3.
        SendJson3 sJson = new SendJson3();
        sJson.setAct(act);
        sJson.setMac(mac);
        sJson.setVal(val);
        return gson.toJson(sJson);
    }

    public String KeyBuckle_Control(int act,
                                    String mac) {
        // Same act-plus-mac shape as Machine_Control, but without val, and built on
        // KeyBuckleCodeBean.
        KeyBuckleCodeBean bean = new KeyBuckleCodeBean();
        bean.setAct(act);
        bean.setMac(mac);
        return gson.toJson(bean);
    }

    //4.2 批量查询电器当前状态
    public String Machine_Status(int act,
                                 String[] mac) {
        // Every mac in the array is queried in one request, and Gson writes the entries in their
        // array order.
        SendJson4 sJson = new SendJson4();
        sJson.setAct(act);
        sJson.setMac(mac);
        return gson.toJson(sJson);
    }

    /**
     * 红外设备操作
     */
    //进入红外学习状态
    public String Infrared_study_open(String mac) {
        // Each of the four infrared builders sets only its own action constant and the target mac.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actInfrared_study_open);
        sJson.setMac(mac);
        return gson.toJson(sJson);
    }

    //退出红外学习状态
    public String Infrared_study_close(String mac) {
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actInfrared_study_close);
        sJson.setMac(mac);
        return gson.toJson(sJson);
    }

    //加载控制码到电器状态码表
    public String Infrared_load(String mac) {
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actInfrared_load);
        sJson.setMac(mac);
        return gson.toJson(sJson);
    }

    //获取控制码
    public String Infrared_get_keys(String mac) {
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actInfrared_get_keys);
        sJson.setMac(mac);
        return gson.toJson(sJson);
    }

    //获取串口机网关信息
    public String System_getgwinfor() {
        // Only the action code is set, like Getgwinfo, but with actSystem_getgwinfor.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actSystem_getgwinfor);
        return gson.toJson(sJson);
    }

    //获取串口机日志信息
    public String System_getgwlog(String start_t, String end_t,
                                  String type, String crud) {
        // The time range, type and crud strings go through without any format check; null ones
        // drop out of the JSON.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actSystem_getgwlog);
        sJson.setStart_t(start_t);
        sJson.setEnd_t(end_t);
        sJson.setType(type);
        sJson.setCrud(crud);
        return gson.toJson(sJson);

    }

    public String System_control(int act) {
        // Generic builder for system commands that need nothing but the caller's act.
        SendJson sJson = new SendJson();
        sJson.setAct(act);
        return gson.toJson(sJson);

    }

    public String System_gateway_update(int act, String fname, String ip,
                                        String port) {
        // fname, ip and port are copied unchanged; the action code is left to the caller.
        SendJson sJson = new SendJson();
        sJson.setAct(act);
        sJson.setFname(fname);
        sJson.setIp(ip);
        sJson.setPort(port);
        return gson.toJson(sJson);

    }

    public String System_signals() {
        // Only the action code actSystem_signals is set.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actSystem_signals);
        return gson.toJson(sJson);
    }

    /**
     * 摄像头相关设置
     */
    //预设点
    public String Ptz(String type) {
        // type is the only argument, sent alongside actPtz.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actPtz);
        sJson.setType(type);
        return gson.toJson(sJson);
    }

    /**
     * 时间相关设置
     */
    //时间同步
    public String Set_time(String date) {
        // Uses SendJson5, whose data takes the date string itself instead of a list.
        SendJson5 sJson = new SendJson5();
        sJson.setAct(com.rentelix.net.action.actType.actSet_time);
        sJson.setData(date);
        return gson.toJson(sJson);
    }

    //读取时间
    public String Get_time() {
        // Get_time, PaPa and Get_online_users each send only their action constant.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actGet_time);
        return gson.toJson(sJson);
    }

    //握手
    public String PaPa() {
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actPaPa);
        return gson.toJson(sJson);
    }

    //获取当前有多少用户和gw
    public String Get_online_users() {
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actGet_online_users);
        return gson.toJson(sJson);
    }

    /**
     * 安防控制
     */

    public String Set_SafeH_Status(String mac, String val) {
        // mac and val are sent with actControl_security.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actControl_security);
        sJson.setMac(mac);
        sJson.setVal(val);
        return gson.toJson(sJson);
    }

    public String Add_Sd(String mac) {
        // Add_Sd and Delete_Sd build the same shape, mac plus action, and differ only in the
        // constant.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actAdd_sd);
        sJson.setMac(mac);
        return gson.toJson(sJson);
    }

    public String Delete_Sd(String mac) {
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actDelete_sd);
        sJson.setMac(mac);
        return gson.toJson(sJson);
    }

    public String Get_SafeH_Status(String[] mac) {
        // SendJson6 takes a mac array, so several security devices are queried in one request.
        SendJson6 sJson = new SendJson6();
        sJson.setAct(com.rentelix.net.action.actType.actStatus_security_notice);
        sJson.setMac(mac);
        return gson.toJson(sJson);
    }

    /**
     * 情景面板相关设置
     */
    //iHSID 设备ID，val 要发送的值
    public String Set_SenceH_Status(String iHSID, String val) {
        // The device ID iHSID goes into the mac field, so the receiver reads it under mac.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actControl_scene);
        sJson.setMac(iHSID);
        sJson.setVal(val);

        return gson.toJson(sJson);
    }

    //iHSID 设备ID，val 要发送的值
    public String Set_SenceH_Status_hand(String iHSID, String val) {
        // Same fields as Set_SenceH_Status, but with actControl_scene_hand.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actControl_scene_hand);
        sJson.setMac(iHSID);
        sJson.setVal(val);

        return gson.toJson(sJson);
    }


    //批量查询设备信息
    public String Get_SenceH_Status(String[] mac) {
        // Same array shape as Get_SafeH_Status, but with actStatus_scene_notice.
        SendJson6 sJson = new SendJson6();
        sJson.setAct(com.rentelix.net.action.actType.actStatus_scene_notice);
        sJson.setMac(mac);
        return gson.toJson(sJson);
    }

    //3.5 获取转发服务IP和端口
    public String Get_Transpond_IP(String cid) {
        // Sends cid with actGet_camera_proxy_addr.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.actGet_camera_proxy_addr);
        sJson.setCid(cid);
        return gson.toJson(sJson);
    }

    //3.7 获取hls转发服务IP和端口
    public String get_camera_rtmp_addr(String sn, String cid) {
        // Both sn and cid are set; either one may be null and is then omitted.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.get_camera_rtmp_addr);
        sJson.setSn(sn);
        sJson.setCid(cid);
        return gson.toJson(sJson);
    }

    public String get_camera_rtmp_heart() {
        // The heartbeat and the close request both carry only their action constant.
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.get_camera_rtmp_heart);
        return gson.toJson(sJson);
    }

    //3.8 关闭hls转发服务
    public String close_camera_rtmp() {
        SendJson sJson = new SendJson();
        sJson.setAct(com.rentelix.net.action.actType.close_camera_rtmp);
        return gson.toJson(sJson);
    }
}
