// Stand-in for the P2P camera SDK (CamObj, CallbackService, IAVListener, TouchedView), which no registry serves: cameras are devices, so a plain stand-in.
package com.garvatia.wansview.camera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the P2P camera SDK's CallbackService, the service through which the SDK reports
 * LAN search results and events. The stand-in SDK has no LAN search and no events beyond the
 * CamObj status messages, so it only keeps the interfaces it is given.
 */
public class CallbackService extends Service {
	private static ILANSearch lanSearch;
	private static IEvent event;

	public interface ILANSearch {
		void onLANSearch(byte[] pData, int nDataSize);
	}

	public interface IEvent {
		void onEvent(String pDID, int nEventType, int pUserData);
	}

	public static void setLANSearchInterface(ILANSearch listener) {
		lanSearch = listener;
	}

	public static void setEventInterface(IEvent listener) {
		event = listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
