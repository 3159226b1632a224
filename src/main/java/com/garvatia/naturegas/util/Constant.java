/*
 * Holds process-wide mutable static state: login user, family, server address, cloud session,
 * device lists and command strings. All string fields start empty except the status interval, the
 * product key and the three command strings. The lists start empty and are shared by reference, so
 * a change made anywhere is seen everywhere.
 */
package com.garvatia.naturegas.util;

import com.garvatia.naturegas.bean.MachineUser;
import com.garvatia.naturegas.bean.Machines;
import com.garvatia.naturegas.bean.Users;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 燃气卫士全局数据：登录用户、家庭、设备列表和机智云会话。
 */
public class Constant {

	/** 服务器上的用户ID，登录后赋值 */
	public static String iUID = "";
	/** 当前家庭ID */
	public static String iHID = "";
	/** 是否为主用户，"1"为主用户 */
	public static String iMaster = "";
	/**
	 * Start empty, like the other account fields.
	 */
	public static String USER_NAME = "";
	public static String USER_PWD = "";
	/** 用户头像地址 */
	public static String USER_SPIC = "";

	/** 长连接服务器地址和端口 */
	public static String iIP = "";
	/**
	 * Kept as a String like the address; callers must parse it to use it as a number.
	 */
	public static String iPORT = "";
	/** 长连接状态查询间隔（毫秒） */
	public static String SERVICE_SET_TIME = "5000";

	/** 机智云用户 */
	public static String GIZ_UID = "";
	/**
	 * Starts empty alongside GIZ_UID.
	 */
	public static String GIZ_TOKEN = "";
	/** 燃气报警器在机智云上的产品标识 */
	public static String GIZ_PRODUCT_KEY = "naturegas";
	/** 机智云上绑定的设备 */
	public static List<XPGWifiDevice> GIZ_DEVICE_LIST = new ArrayList<XPGWifiDevice>();

	/** 用户的设备 */
	public static List<Machines> homeMachinesList = new ArrayList<Machines>();
	/** 家庭成员 */
	public static List<Users> homeUsersList = new ArrayList<Users>();
	/** 成员的设备权限 */
	public static List<MachineUser> machineUserList = new ArrayList<MachineUser>();

	/** 设备指令（user_data）：查询状态、机械手开、机械手关 */
	public static String searchStatus = "CMD_STATUS";
	/**
	 * Sent as plain strings, like searchStatus.
	 */
	public static String deviceStart = "CMD_OPEN";
	public static String deviceStop = "CMD_CLOSE";
}
