// Stand-in for the recorder/camera network SDK (com.hikvision.netsdk), which no registry serves: cameras are devices, so a plain stand-in.
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision network SDK's preview request struct: channel, link mode and
 * multicast address.
 */
public class NET_DVR_CLIENTINFO {
	public int lChannel;
	public int lLinkMode;
	public String sMultiCastIP;
}
