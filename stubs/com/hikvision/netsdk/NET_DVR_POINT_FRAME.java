// Stand-in for the recorder/camera network SDK (com.hikvision.netsdk), which no registry serves: cameras are devices, so a plain stand-in.
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision network SDK's zoom-frame struct: a rectangle in 0..255 coordinates.
 */
public class NET_DVR_POINT_FRAME {
	public int xTop;
	public int yTop;
	public int xBottom;
	public int yBottom;
	public int bCounter;
}
