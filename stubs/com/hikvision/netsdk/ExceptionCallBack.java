// Stand-in for the recorder/camera network SDK (com.hikvision.netsdk), which no registry serves: cameras are devices, so a plain stand-in.
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision network SDK's ExceptionCallBack (a callback interface), with the member the
 * project calls.
 */
public interface ExceptionCallBack {
	void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
