/*
 * Gathers integer codes for server request and reply types as static fields, with no methods. The
 * two check codes use 0x20 and 0x21, and every other code falls between 0x1021 and 0x103C.
 */
package com.rentelix.net.webJson;

/**
 * 云台请求服务器参数
 */
public class webActionType {
	public static int actbackcheck = 0x20;//合法性验证返回值 
	public static int actbackchecktoken = 0x21;
	public static int actbackdns = 0x1021;//查询DNS返回值
	public static int actbackchecktel = 0x1026;//获取验证码
	public static int actbackreguser = 0x1027;//注册用户
	public static int actbackposttel = 0x1026;//提交手机
	public static int actbackchangepass = 0x1028;//修改密码 
	public static int actbackdeluser = 0x1029;//删除用户 
	public static int actbackuserpower = 0x102A;//修改用户权限
	public static int actbackgetusers = 0x102B;//查询用户 
	/**
	 * The alarm-list code 0x1034 sits out of sequence between 0x102B and 0x102D, so codes cannot
	 * be assumed to follow field order.
	 */
	public static int actbackgetlogs = 0x1034;//查询报警列表
	public static int actbackchanguserpass = 0x102D;//修改子用户密码
	public static int actbackuserpostsafe = 0x102E;//设置报警接收用户
	public static int actbackusergetsafe = 0x102F;//查询报警接收用户
	public static int actbackuserposttel = 0x1030;//用户端获取手机验证码
	public static int actbackuserpostchecktel = 0x1031;//用户端修改手机
	public static int actbackcamerat = 0x1033;//云台属性修改
	public static int actbackresourcelist = 0x1039;//云台属性查询
	public static int actbackgethomename = 0x103A;//获取云台名称
	public static int actbacksethomename = 0x103B;//设置云台名称 
	public static int actbackgatewayupdate = 0x103C;//服务器升级
}
