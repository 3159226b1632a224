/*
 * Wraps a P2P camera API for an Android app: it keeps up to 20 camera connections in a static slot
 * array and a device-ID map, tracks which ones have reported a connected status, and plays one of
 * them at a time into an ImageView. The constructor initialises the API and starts
 * CallbackService, which registers this object for search and event callbacks. Each CamObj gets
 * this object as its AV listener, so frames and status messages arrive through updateBmpFrame and
 * updateMsg and are passed to two Handlers, which apply them on the creating thread's looper.
 * Callers add a camera, wait for its status to report connected, then play, and finish with
 * release.
 */
package com.garvatia.wansview.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.rentelix.plyaer.util.OnPlayListener;

import java.util.ArrayList;
import java.util.HashMap;

public class WSWYP2pCamera implements CallbackService.ILANSearch,
		IAVListener, CallbackService.IEvent {
	private final String TAG = "P2PCamera";
	private final static int WHAT_updateMVFrame = 1;
	private final static int WHAT_updateLVFrame = 2;
	private final static int WHAT_requestMyLayout = 3;
	private final static int WHAT_updateVWhenStop = 4;
	public final static int MAX_NUM_CAM_OBJ = 20;
	/**
	 * Static, so the slots are shared by every instance; the constructor empties them all, and a
	 * null slot means free. connectToCamera takes the lowest free index.
	 */
	public static CamObj m_arrObjCam[] = new CamObj[WSWYP2pCamera.MAX_NUM_CAM_OBJ];
	/**
	 * Maps device ID to its CamObj; being in this map, not being connected, is what blocks a
	 * second connect for the same ID.
	 */
	private HashMap<String,CamObj> uuidCameraObjMap = null;

	/**
	 * The API is initialised before any CamObj is created, and the callback service is registered
	 * last, after both collections exist.
	 */
	public WSWYP2pCamera (boolean isLen,Context contex)
	{
		context = contex;
		CamObj.initAPI();
		String strVer = String.format("%X", CamObj.getAPIVer());
		System.out.println("SEP2P_AppSDK 0x" + strVer);

		for (int i = 0; i < m_arrObjCam.length; i++) {
			m_arrObjCam[i] = null;
		}
		uuidCameraObjMap = new HashMap<>();
		connectedCam = new ArrayList<>();
		initCallBackService();
	}
	private enum PlayerType
	{
		PLAYER_OPEN_SUCCESS,
		PLAYER_OPEN_FALSE,
		PLAYER_READ_ERROR,
		PLAYER_CLOSED,
		PLAYER_RELEASED_ALL,
	}

	/**
	 * Holds the CamObjs whose status message reported 11; play only accepts cameras found here.
	 */
	private ArrayList<CamObj> connectedCam = null;
	private Context context = null;
	private TouchedView touchedView = null;
	private String curUser;
	private String curPwd;
	private String curUUID;

	private ImageView imageView = null;
	private CamObj curPlayObj = null;

	OnPlayListener onPlayListener = null;

	/**
	 * Open failure is reported as error 1 and a read error as error 2; PLAYER_RELEASED_ALL falls
	 * to the default branch and notifies nothing.
	 */
	private void StatePush(PlayerType type)
	{
		if(onPlayListener != null) {
			switch (type) {
				case PLAYER_OPEN_SUCCESS:
					onPlayListener.onStart();
					break;
				case PLAYER_OPEN_FALSE:
					onPlayListener.onError(1);
					break;
				case PLAYER_READ_ERROR:
					onPlayListener.onError(2);
					break;
				case PLAYER_CLOSED:
					onPlayListener.onStop();
					break;
				default:
					break;
			}
		}
	}
	public boolean addCamera(String UUID,String user,String pwd)
	{
		Log.i(TAG,"addCaera:"+UUID+"---"+user);
		return connectToCamera(UUID,user,pwd);
	}
	public void deleteCamera(String proUUID)
	{
		Log.i(TAG,"delete camera:"+proUUID);
		disConnectCamera(proUUID);
	}

	/**
	 * Returns false only when the ID is unknown or not in connectedCam. Asking again for the
	 * camera already playing just repeats onStart without restarting streams; switching to another
	 * camera stops the current one first.
	 */
	public boolean play(String uuid, ImageView image, OnPlayListener onPlayListener)
	{
		boolean bRet = true;
		Log.i(TAG, "play!!!! uuid = " + uuid);
		this.onPlayListener = onPlayListener;
		imageView = image;
		CamObj obj = getConnectedCamObj(uuid);
		if (null == obj) {
			bRet = false;
			StatePush(PlayerType.PLAYER_OPEN_FALSE);
		}else{
			if(curPlayObj != null){
				if(curPlayObj == obj){
					StatePush(PlayerType.PLAYER_OPEN_SUCCESS);
					return bRet;
				}else{
					stopObjPlay(curPlayObj);
				}
			}
			curPlayObj = obj;
			videoPlay(obj);
			audioPlay(obj);
			StatePush(PlayerType.PLAYER_OPEN_SUCCESS);
		}
		return bRet;
	}
	public void stopPlay()
	{
		if(curPlayObj != null){
			stopObjPlay(curPlayObj);
			curPlayObj = null;
			StatePush(PlayerType.PLAYER_CLOSED);
		}
	}
	/**
	 * Stops talk, recording, audio and video but keeps the device connected, unlike stop and
	 * disConnectCamera, which also disconnect.
	 */
	private void stopObjPlay(CamObj obj)
	{
		if (null != obj) {
			obj.stopTalk();
			curIsTolk = false;
			obj.stopRecord();
			audioStop(obj);
			videoStop(obj);
		}
	}
	/**
	 * Clears the stored credentials and the video flag even for a null slot, so release can pass
	 * every slot, empty or not.
	 */
	private void stop(CamObj obj)
	{
		Log.i(TAG, "stop");
		curPwd = null;
		curUser = null;
		curUUID = null;
		isvideo = false;
		if(obj != null) {
			obj.stopRecord();
			obj.stopTalk();
			obj.stopAudio();
			obj.stopVideo();
			obj.disconnectDev();
		}
	}

	/**
	 * Returns true once a free slot is filled and connectDev has been called, whatever nRet is;
	 * the camera is only playable after its status message reports connected. Returns false for an
	 * ID already in the map or when all 20 slots are taken.
	 */
	private boolean connectToCamera(String UUID,String user,String pwd)
	{
		boolean bRet = false;
		int unUserObjID = -1;
		if(!uuidCameraObjMap.containsKey(UUID))//if contains ,cannot connect twice
		{
			for (int i = 0; i < MAX_NUM_CAM_OBJ; i++) {
				if (m_arrObjCam[i] == null) {
					unUserObjID = i;
					break;
				}
			}
			if (unUserObjID != -1) {
				Log.i(TAG, "connectToCamera id = " + unUserObjID);
				m_arrObjCam[unUserObjID] = new CamObj();

				m_arrObjCam[unUserObjID].regAVListener(this);
				m_arrObjCam[unUserObjID].setDid(UUID);
				m_arrObjCam[unUserObjID].setUser(user);
				m_arrObjCam[unUserObjID].setPwd(pwd);
				m_arrObjCam[unUserObjID].setName("abcd");
				int nRet = m_arrObjCam[unUserObjID].connectDev();
		    	System.out.println("m_arrObjCam" + unUserObjID + ".connectDev()=" + nRet);
		    	Log.i(TAG, "m_arrObjCam" + "[" + unUserObjID + "]" + ".connectDev()=" + nRet);
		    	uuidCameraObjMap.put(UUID, m_arrObjCam[unUserObjID]);
		    	bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * The slot is found by comparing object identity, so its index never needs to be stored; an
	 * unknown ID only causes the map removal.
	 */
	private void disConnectCamera(String UUID)
	{
		CamObj camerObj = uuidCameraObjMap.get(UUID);
		uuidCameraObjMap.remove(UUID);
		if(camerObj != null) {
			camerObj.stopRecord();
			camerObj.stopTalk();
			camerObj.stopAudio();
			camerObj.stopVideo();
			camerObj.disconnectDev();
			for (int i = 0; i < MAX_NUM_CAM_OBJ; i++) {
				if (m_arrObjCam[i] == camerObj) {
					m_arrObjCam[i] = null;
				}
			}
		}
	}

	/**
	 * Stops and disconnects every occupied slot before deinitialising the API and stopping the
	 * service; the slots themselves are left filled.
	 */
	public void release() {
		for (int i = 0; i < MAX_NUM_CAM_OBJ; i++) {
			stop(m_arrObjCam[i]);
		}
		CamObj.deinitAPI();
		unregCallBackService();
		StatePush(PlayerType.PLAYER_RELEASED_ALL);
	}
	/**
	 * Directions 1 to 4 are sent as PTZ codes 4, 3, 1 and 2; any other value returns false without
	 * a command. Commands are sent only while video is on, but any direction from 1 to 4 returns
	 * true. After 500 ms a code 0 command follows, again only if video is still on.
	 */
	public boolean ptz(int dirct)
	{
		boolean bRet = false;
		final CamObj obj = curPlayObj;
		if(obj != null){
			switch(dirct)
			{
				case 1:
					if(isvideo)
					{
						obj.PTZCtrol(4, 0);
					}
					break;
				case 2:
					if(isvideo)
					{
						obj.PTZCtrol(3, 0);
					}
					break;
				case 3:
					if(isvideo)
					{
						obj.PTZCtrol(1, 0);
					}
					break;
				case 4:
					if(isvideo)
					{
						obj.PTZCtrol(2, 0);
					}
					break;
				default:
					return bRet;
			}
			// stop the movement after a short delay
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isvideo) {
						obj.PTZCtrol(0, 0);
					}
				}
			}, 500);
			bRet = true;
		}
		return bRet;
	}
	private boolean curIsTolk = false;
	/**
	 * Talking and listening exclude each other: turning talk on stops audio first, and turning it
	 * off restarts audio. Asking for the current state returns true with no change; a change with
	 * nothing playing returns false and leaves curIsTolk as it was.
	 */
	public boolean tolk(boolean isTolk)
	{
		boolean bRet = true;
		if(curIsTolk != isTolk){
			CamObj obj = curPlayObj;
			if(obj == null){
				bRet = false;
			}else{
				curIsTolk = isTolk;
				if(isTolk) {
					obj.stopAudio();
					obj.startTalk();
				} else {
					obj.stopTalk();
					obj.startAudio();
				}
			}
		}
		return bRet;
	}
	public void setCameraResolution(int resolution)
	{
		// Precondition: a camera must be playing, since curPlayObj is used with no null check; all
		// arguments but the resolution are fixed.
		curPlayObj.setCameraParam(resolution, 133, 133, 133, 0, 0, 0, 0, 1);
	}

	public void  changedImageView(ImageView view)
	{
		imageView = view;
	}
	/**
	 * The service is started with the stored context, and the static setters route its search and
	 * event callbacks to this instance.
	 */
	private void initCallBackService()
	{
		Log.i(TAG, "init");
		Intent intent = new Intent();
		intent.setClass(context, CallbackService.class);
		context.startService(intent);
		CallbackService.setLANSearchInterface(this);
		CallbackService.setEventInterface(this);
	}

	private void unregCallBackService() {
		Intent intent = new Intent();
    	intent.setClass(context,CallbackService.class);
    	context.stopService(intent);
	}

	private void isShowBtn(boolean isShow)
	{
		Log.i(TAG, "showBtn : "+isShow);
	}

	@Override
	public void onEvent(String pDID, int nEventType, int pUserData) {
		Log.i(TAG, "onEvent"+nEventType+pUserData);
	}

	@Override
	public void updateFrameInfo(Object utils, int nWidth, int nHeigh) {
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case WHAT_updateMVFrame:
					if(imageView != null) {
						Bitmap bmp = msg.getData().getParcelable("image");
						imageView.setImageBitmap(bmp);
					}
					break;
				case WHAT_updateLVFrame:
					break;
				case WHAT_requestMyLayout:
					break;
				case WHAT_updateVWhenStop:
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void updateBmpFrame(Object obj, byte[] rawVideoData, Bitmap bmp) {
		if(imageView != null) {
			Message message = new Message();
			message.what = WHAT_updateMVFrame;
			Bundle bundle = new Bundle();
			bundle.putParcelable("image", bmp);
			message.setData(bundle);

			handler.sendMessage(message);
		}
	}

	/**
	 * Handles only message type 256. Statuses 5 and 8 remove the camera from connectedCam and
	 * report an open failure whichever camera is playing; 3, 4, 6, 7 and 10 report it only for the
	 * playing camera; 11 adds the camera to connectedCam.
	 */
	Handler MsgHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// connection status change
				case 256:
					CamObj obj = (CamObj) msg.obj;
					int msgParam = obj.getStatus();
					String did = obj.getDid();
					Log.e(TAG, "did === "+did);
					switch (msgParam) {
						case 5:
						case 8:
						{
							Log.i(TAG, "camera disconnected:msg:"+msgParam);
							Log.i(TAG, "camera disconnected");
							setCamArrayDisConnected(obj);
							StatePush(PlayerType.PLAYER_OPEN_FALSE);
							break;
						}
						case 3:
						case 4:
						case 6:
						case 7:
						case 10:
						{
							Log.i(TAG, "camera disconnected:msg:"+msgParam);
							Log.i(TAG, "camera disconnected");
							if(curPlayObj == obj){
								StatePush(PlayerType.PLAYER_OPEN_FALSE);
							}
							setCamArrayDisConnected(obj);
							break;
						}
						case 11: {
							Log.i(TAG, "Connected !!!!!!!!");
							setCamArrayConnected(obj);
							break;
						}
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void updateMsg(Object obj, int nMsgType, byte[] pMsg, int nMsgSize, int pUserData) {
		Message msg = MsgHandler.obtainMessage();
		msg.what = nMsgType;
		msg.obj = obj;
		MsgHandler.sendMessage(msg);
	}

	@Override
	public void onLANSearch(byte[] pData, int nDataSize) {
	}
	private boolean isCameraLAN = false;
	/**
	 * Attaches whatever object is in slot 0, not the camera being played, and only when a touch
	 * view is set.
	 */
	private void setAttachCamera() {
		if(touchedView != null){
			Log.i(TAG, "touched view attachCamera");
			Log.i(TAG, "touched view attachCamera");
			Log.i(TAG, "touched view attachCamera");
			Log.i(TAG, "touched view attachCamera");
			Log.i(TAG, "touched view attachCamera");
			touchedView.attachCamera(m_arrObjCam[0]);
		}
	}

	private void setDettachCamera()
	{
		if (null != touchedView) {
			touchedView.deattachCamera();
		}
	}


	private boolean isvideo = false;
	private boolean isaudio = false;
	/**
	 * Calling again does nothing until videoStop clears isvideo; ptz reads the same flag to decide
	 * whether to send commands.
	 */
	private void videoPlay(CamObj obj) {
		if (!isvideo) {
			isvideo = true;
			setAttachCamera();
			obj.startVideo();
		}
	}
	private void videoStop(CamObj obj) {
		isvideo = false;
		obj.stopVideo();
	}

	private void audioPlay(CamObj obj) {
		if (!isaudio) {
			obj.startAudio();
		}
	}

	private void audioStop(CamObj obj) {
		obj.stopAudio();
		isaudio = false;
	}

	/**
	 * Calls connectDev again on the same object 15 seconds later, on the looper of the thread that
	 * calls this.
	 */
	private void connectAgainHandle(final CamObj obj)
	{
		Log.i(TAG, "connect again");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				obj.connectDev();
			}
		}, 15000);
	}

	private void setCamArrayConnected(CamObj obj)
	{
		connectedCam.add(obj);
	}
	private void setCamArrayDisConnected(CamObj obj)
	{
		connectedCam.remove(obj);
	}
	private boolean isCameraConnected(CamObj obj)
	{
		return connectedCam.contains(obj);
	}
	/**
	 * Returns null both for unknown IDs and for known cameras without a connected status, and play
	 * treats both cases as an open failure.
	 */
	private CamObj getConnectedCamObj(String uuid)
	{
		CamObj obj = uuidCameraObjMap.get(uuid);
		if(obj != null){
			if(!isCameraConnected(obj)){
				obj = null;
			}
		}
		return obj;
	}
}
