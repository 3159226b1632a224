/*
 * Holds app-wide settings and shared mutable state: input validation patterns, broadcast keys,
 * service endpoints and status flags. Static fields are set once at class load and then read or
 * overwritten directly by callers. The per-instance URL fields are built from `host` and
 * `webservice_test` when `getInstance` first creates the singleton, so later changes to either
 * static field do not rebuild them.
 */
package com.rentelix.garvatia;

import com.garvatia.wansview.camera.WSWYP2pCamera;
import com.rentelix.garvatia.base.BaseFragment;

public class ConstantValue {
	private static volatile ConstantValue single=null;
	/**
	 * Locks on the class object on every call, creates the instance only on the first call and
	 * returns that same object afterwards.
	 */
	public static ConstantValue getInstance() {   
        synchronized (ConstantValue.class) {  
            if (single == null) {    
                single = new ConstantValue();
            }  
        }  
        return single;
    	}  
	/**
	 * Private, so the only instance is the one `getInstance` creates.
	 */
	private ConstantValue(){}
	
	/**
	 * Static and shared process-wide; it is null until some caller assigns it.
	 */
	public static BaseFragment currentFragment;
	
	
	/**
	 * Accepts six to sixteen ASCII letters or digits, e.g. "abc123" matches, while "abc12" (five
	 * characters) does not.
	 */
	public static final String regularExpression = "^[0-9A-Za-z]{6,16}$"; //家园密码
	/**
	 * One or more ASCII letters, digits or CJK ideographs in the range U+4E00 to U+9FA5; spaces
	 * and punctuation fail.
	 */
	public static final String regularExpression2 = "^[a-zA-Z0-9\u4E00-\u9FA5]+$";//房间，用户
	/**
	 * Uppercase hex digits only: "0A1F" matches, "0a1f" does not.
	 */
	public static final String regularExpression3 = "^[A-F0-9]+$";//Sn
	public static final String regularExpression4 = "^[\u4E00-\u9FA5]+$";//用户
	/**
	 * The anchors wrap a single character class, so only a one-character string can match, not a
	 * longer string that contains such a character.
	 */
	public static final String regularExpression5 = "^[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]$";  //非法字符
	public static final String regularExpression6 = "[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}";//ip地址
	
	
	public static String sBroadCastflag ="jlkj";
	public static String sBroadCastdate = "jlkjdate";
	public static String sflag = "dateflag";
	public static String infraredIp = "http://"+"phone.provider.example:8080"+"/jl_phonecall";
	/**
	 * Built from `infraredIp` at class initialisation, so reassigning `infraredIp` later does not
	 * change this value.
	 */
	public static String getInfraredType = infraredIp+"/GetInfraredType"; 
	public static String getInfraredBrand4Type = infraredIp+"/GetInfraredBrand4Type";
	public static String host ="smarthome.provider.example";
	public static String  webservice_test = "jl_webtest";
	public static String  upFile_test = "jl_uploadfileTest";
	/**
	 * Plain static fields that any code can read and write; these start values hold until some
	 * caller changes them.
	 */
	public static boolean  isTCPStarted = false;
	public static String  TokenCheckFlag = "";
	public static String  LoginUser = "";
	public static boolean isInnerOrOuter = false;
	public static boolean isGetHead = false;
	public static boolean isCheckedTokenSccess = false;
	public static boolean isLogined = false;
	public static boolean videoLoadding = true;
	public static boolean flag = true;
	public static boolean flag2 = true;
	public static boolean flag3 = true;
	
	public static String urlPathTest = "rtmp://192.168.140.18:1936/liveout/test_11";
	public static String urlPathTest1 = "rtmp://192.168.140.18:1936/liveout/test_12";
	
	
	public static boolean isFormal = false;
	public static boolean isSingleSn = true;
	
	//p2p camera
	public static WSWYP2pCamera wswyp2pCamera = null;
	
	public static String[] users;
	public String webIP ="http://"+ConstantValue.host+":8080/"+ConstantValue.webservice_test;
	/**
	 * Most endpoints end in "?" so callers can append query parameters directly.
	 */
	public String checkNameUrl = webIP+"/Login?";
	public String checkSNUrl = webIP+"/CheckToken?";
	public String getIpAndPortUrl = webIP+"/Getserver?";
	public String checkTel = webIP+"/GetTelCode?";
	public String GetResetTelCode = webIP+"/GetResetTelCode?";
	public String regUserUrl = webIP+"/RegUser?";
	public String resetPwdUrl = webIP+"/ResetPWD?";
	public String changUserPassUrl = webIP+"/ModifyUserPWD?";
	public String checkUser = webIP+"/GetUserAuth?";
	public String getHomeName = webIP+"/GetHomeName?";
	public String setHomeName = webIP+"/SetHomeName?";
	public String getUsersUrl = webIP +"/GetUserList?";
	public String deleteUserUrl = webIP+"/DeleteUser?";
	public String userGetSafeUrl = webIP+"/GetSafeSet?";
	public String userPostSafeUrl = webIP+"/SetSafeSet?";
	public String userPostTelUrl = webIP+"/GetSafeCode?";
	public String userPostCheckTelUrl = webIP+"/CheckSafeCode?";
	
	/**
	 * Unlike most entries, this one and `updateVersion` have no trailing "?".
	 */
	public String getCameraTUrl = webIP+"/GetCameraType";
	public String getLogsUrl = webIP+"/GetMoblieLogs?";
	public String getResourceList = webIP+"/GetResourceList?";
	public String getGWUpdateFile = webIP+"/GetGWUpdateFile?";
	
	public String checkPhoneVersion = webIP+"/checkPhoneVersion?";
	public String updateVersion=webIP+"/download2";
	public String getSosPhone=webIP+"/getSOSPhone?";
	public String getSOSCheckCode=webIP+"/GetSOSCheckCode?";
	public String setSOSPhone=webIP+"/setSOSPhone?";
	public String deleteSOSPhone=webIP+"/deleteSOSPhone?";
	
}
