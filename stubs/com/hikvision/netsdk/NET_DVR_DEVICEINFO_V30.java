// Stand-in for the recorder/camera network SDK (com.hikvision.netsdk), which no registry serves: cameras are devices, so a plain stand-in.
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision network SDK's device-information struct, filled by a login. The
 * project reads none of its fields.
 */
public class NET_DVR_DEVICEINFO_V30 {
}
