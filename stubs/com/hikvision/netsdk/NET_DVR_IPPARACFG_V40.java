// Stand-in for the recorder/camera network SDK (com.hikvision.netsdk), which no registry serves: cameras are devices, so a plain stand-in.
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision network SDK's IP-channel configuration struct (config 1062): the
 * numbers of analogue and digital channels and the first digital channel.
 */
public class NET_DVR_IPPARACFG_V40 {
	public int dwAChanNum;
	public int dwDChanNum;
	public int dwStartDChan;
}
