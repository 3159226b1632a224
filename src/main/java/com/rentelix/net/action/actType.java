/*
 * Defines the integer action codes that tag messages, one public static field per action. Most
 * codes fit in one byte and share a high nibble with related actions, for example 0x40 to 0x45 for
 * the table codes.
 */
package com.rentelix.net.action;

/**
 * The fields are static but not final, so they are not compile-time constants. A switch cannot use
 * them as case labels, and any comparison reads whatever value the field holds at that moment.
 */
public class actType {
    public static int actGetgwinfo =  0x10;
    public static int actBackgwinfo =   0x11;
    public static int actGet_token =    0x20;
    public static int actCheck_token =  0x21;
    public static int actTablelock  = 0x30;
    public static int actTableunlock    =   0x31;
    public static int actInit_table  = 0x40;
    public static int actTable_add   = 0x41;
    public static int actTable_delete = 0x42;
    public static int actBacktable_add  = 0x43;
    public static int actBacktable_delete   =0x44;
    public static int actBacknew_add   =    0x45;
    public static int actControl_sd  = 0x50;
    public static int actControl_inf    = 0x51;
    public static int actControl_inf_air    = 0x52;
    public static int actControl_scene  = 0x53;
    public static int actControl_security   = 0x54;
    public static int actControl_scene_hand  = 0x55;
    /**
     * Status codes come in pairs: each response sits at 0x61 to 0x64, and the matching notice is
     * that value plus four, for example actStatus_sd_response 0x61 and actStatus_sd_notice 0x65.
     */
    public static int actStatus_sd_notice = 0x65;
    public static int actStatus_scene_notice  =   0x67;
    public static int actStatus_inf_air_notice =    0x66;
    public static int actStatus_security_notice =   0x68;
    public static int actStatus_sd_response    =    0x61;
    public static int actStatus_scene_response   =  0x63;
    public static int actStatus_inf_air_response  = 0x62;
    public static int actStatus_security_response  =0x64;
    public static int actInfrared_study_open    =   0x70;
    public static int actInfrared_study_close    =  0x71;
    public static int actInfrared_study_key            =    0x73;
    /**
     * This value and act_keyBuckle_code (0x1FC) are larger than 0xFF, so a single byte field
     * cannot carry them without losing their high bits.
     */
    public static int actInfrared_load = 0x333;

    public static int actInfrared_get_keys     =           0x75;
    public static int actInfrared_get_values        =      0x76;
    public static int actSystem_getgwinfor    =  0xe0;
    public static int actSystem_getgwlog      =  0xe1;
    public static int  actSystem_reboot          =    0xe2;
    public static int actSystem_update            =  0xe3;
    public static int actSystem_reset              =   0xe4;
    public static int actSystem_import               =0xe5;
    /**
     * actSystem_signals sits outside the 0xe0 system range; its value 0x69 falls among the 0x6x
     * status codes.
     */
    public static int actSystem_signals            =0x69;
    public static int actPtz                      =      0xd1;
    public static int actSet_time                  = 0xd2;
    public static int actGet_time                  = 0xd3;
    public static int actAdd_sd             =       0x4f;
    public static int actDelete_sd           =      0x4e;
    public static int actPaPa               = 0xdf;
    public static int actGet_online_users   =   0xd5;
    public static int actGet_camera_proxy_addr   = 0xc1;
    public static int actSecurity_warning_A     =  0x6A;
    public static int actSecurity_warning      = 0x6B;
   public static int userLoginOrLogout = 0xd6;

   public static int reLogin = 0xd7;

   public static int get_camera_rtmp_addr     = 0xB1;
    public static int get_camera_rtmp_heart    = 0xB2;
    public static int close_camera_rtmp        = 0xB3;
    public static int act_keyBuckle_code     = 0x1FC;
}
