// Stand-in for the recorder/camera network SDK (com.hikvision.netsdk), which no registry serves: cameras are devices, so a plain stand-in.
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision network SDK's VoiceDataCallBack (a callback interface), with the member the
 * project calls.
 */
public interface VoiceDataCallBack {
	void fVoiceDataCallBack(int lVoiceComHandle, byte[] pRecvDataBuffer, int iBufSize, int byAudioFlag);
}
