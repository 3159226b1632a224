package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision network SDK's ExceptionCallBack (a callback interface), with the member the
 * project calls.
 */
public interface ExceptionCallBack {
	void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
