/*
 * Collects the settings of one camera or recorder, either new or an existing one picked by the
 * "cid" argument, validates them, stores the result in the shared camera list from Declare and
 * sends it as a camera-table row to the gateway. initView inflates the layout, and bindViews wires
 * the listeners and then prefills the fields when editing. initData starts a background HTTP
 * request whose brand templates reach the UI thread through the handler as cameraData; saving
 * needs them to build stream URLs. The channel button logs in through HCNetSDK to read a channel
 * count, and the picker popups write their choice back into the input views.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.pop.CommonSelect;
import com.rentelix.garvatia.view.pop.OnSubmitListener;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.tableName;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.areaType;
import com.rentelix.net.table.cameraType;
import com.rentelix.net.webJson.WebJson4;
import com.rentelix.net.webJson.webActionType;
import com.rentelix.net.webJson.webType3;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.MediaPlayer.PlayM4.Player;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MonitoringAddDeviceFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "MonitoringAddDeviceFragment";
	private View view;
	private TextView mTv_cancel, mTv_title, mTv_finish, mTv_type,
			mInput_type;
	private Bundle bundle;
	private ImageButton mIb_type, mIb_areachoose, mIb_devicechoose;
	private CommonSelect typeSelect, areaSelect, cameraSelect;
	private EditText mEt_devicename, mEt_ipaddress, mEt_httpport,
			mEt_rtspport, mEt_admin, mEt_password, mEt_port;
	private TextView mTv_devicename, mTv_ipaddress, mTv_httpport,
			mTv_rtspport, mTv_admin, mTv_password, mTv_port,
			mTv_devicechoose, mInput_devicechoose, mTv_areachoose,
			mInput_areachoose, mTv_getchannel;
	private ListView mList_channel;
	private Gson gson;
	protected DefaultHttpClient client;
	/**
	 * Written only by the background thread in getCameraList; the handler receives the outcome
	 * through the message, not through these fields.
	 */
	protected boolean b;
	protected String errStr;
	private List<webType3> data;
	/**
	 * Brand templates from the server; null until the handler gets a success message, and read by
	 * the device picker and the save step.
	 */
	private List<webType3> cameraData;
	/**
	 * The record built by each finish click; a new instance replaces the previous one every time.
	 */
	private cameraType cameraType;
	/**
	 * Snapshot of the form text taken by authText; the save and channel steps read these only
	 * after authText has returned true.
	 */
	private String strType, strDeviceName, strIp, strHttpPort, strRtspPort,
			strAdamin, strPwd, strPort, strDevice, strArea;
	/**
	 * The camera being edited, or null when adding; decides whether the ID is reused and whether
	 * unchanged names and IPs skip the duplicate checks.
	 */
	private cameraType editCamera;
	protected boolean IsEdit=false;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.monitoring_adddevice, null);
		// The arguments must be read before bindViews, because setText reads them to decide
		// between edit and add mode.
		bundle = getArguments();
		bindViews();
		return view;
	}

	private void bindViews() {
		mTv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		mTv_title = (TextView) view.findViewById(R.id.tv_title);
		mTv_finish = (TextView) view.findViewById(R.id.tv_finish);
		mTv_type = (TextView) view.findViewById(R.id.tv_type);
		mInput_type = (TextView) view.findViewById(R.id.input_type);
		mIb_type = (ImageButton) view.findViewById(R.id.ib_type);
		mTv_devicename = (TextView) view.findViewById(R.id.tv_devicename);
		mEt_devicename = (EditText) view.findViewById(R.id.et_devicename);
		mTv_ipaddress = (TextView) view.findViewById(R.id.tv_ipaddress);
		mEt_ipaddress = (EditText) view.findViewById(R.id.et_ipaddress);
		mTv_httpport = (TextView) view.findViewById(R.id.tv_httpport);
		mEt_httpport = (EditText) view.findViewById(R.id.et_httpport);
		mTv_rtspport = (TextView) view.findViewById(R.id.tv_rtspport);
		mEt_rtspport = (EditText) view.findViewById(R.id.et_rtspport);
		mTv_admin = (TextView) view.findViewById(R.id.tv_admin);
		mEt_admin = (EditText) view.findViewById(R.id.et_admin);
		mTv_password = (TextView) view.findViewById(R.id.tv_password);
		mEt_password = (EditText) view.findViewById(R.id.et_password);
		mTv_port = (TextView) view.findViewById(R.id.tv_port);
		mEt_port = (EditText) view.findViewById(R.id.et_port);
		mTv_devicechoose = (TextView) view.findViewById(R.id.tv_devicechoose);
		mInput_devicechoose = (TextView) view
				.findViewById(R.id.input_devicechoose);
		mIb_devicechoose = (ImageButton) view.findViewById(R.id.ib_devicechoose);

		mTv_areachoose = (TextView) view.findViewById(R.id.tv_areachoose);
		mInput_areachoose = (TextView) view.findViewById(R.id.input_areachoose);
		mIb_areachoose = (ImageButton) view.findViewById(R.id.ib_areachoose);
		mTv_getchannel = (TextView) view.findViewById(R.id.tv_getchannel);
		mList_channel = (ListView) view.findViewById(R.id.list_channel);
		// Listeners are set before setText, so the type watcher already sees the prefilled type
		// label in edit mode and shows the channel row for a recorder.
		setListener();
		setText();
	}

	private void setText() {
		if (!TextUtils.isEmpty(bundle.getString("cid"))) {
			editCamera = getCameraByCID(bundle.getString("cid"));
			if (editCamera != null) {
				// iCameraT "0" selects the ordinary-camera label and "1" the recorder label; any
				// other value leaves the type empty, and authText then blocks saving.
				if("0".equals(editCamera.getiCameraT())){
					mInput_type.setText("普通摄像头设备");
				}
				else if("1".equals(editCamera.getiCameraT())){
					mInput_type.setText("网络硬盘录像机");
				}
				mEt_devicename.setText(editCamera.getsCName());
				mEt_ipaddress.setText(editCamera.getsIP());
				mEt_httpport.setText(editCamera.getiPTZP());
				mEt_rtspport.setText(editCamera.getiRTSPP());
				mEt_admin.setText(editCamera.getsUser());
				mEt_password.setText(editCamera.getsPwd());
				mEt_port.setText(editCamera.getiSP());
				mInput_devicechoose.setText(editCamera.getsCBrand());
				// When no area has the camera's AID, the area field stays empty, so the user must
				// pick one before saving.
				areaType area=getAreaByAID(editCamera.getiAID());
				if(area!=null){
					mInput_areachoose.setText(area.getsName());
				}
			    // For the wangshiwuyou brand the port field holds the UUID from Ext1 and takes
			    // text input (0x0001 is Android's text input class); other brands show the
			    // intercom port iSP with the number input class 0x0002, as listener3 does.
			    if("wangshiwuyou".equals(editCamera.getsCBrand())){
			    	
			    	mTv_port.setText("UUID:");
					mEt_port.setText(editCamera.getExt1());
					mEt_port.setInputType(0x0001);
				}
				else {
					mTv_port.setText("对讲端口:");
					mEt_port.setText(editCamera.getiSP());
					mEt_port.setInputType(0x0002);
				}
			}
		} else {
			// In add mode the fields stay empty and only this label is changed.
			mTv_httpport.setText(" HTTPPORT:");
		}
	}

	/**
	 * Linear search of the shared list; returns the list's own element on the first ID match, or
	 * null when none matches.
	 */
	private cameraType getCameraByCID(String cid) {
		for (cameraType camera : Declare.getCameraList()) {
			if (cid.equals(camera.getiCID()))
				return camera;
		}
		return null;
	}
	
	/**
	 * Same first-match search over the areas by AID, returning null when nothing matches.
	 */
	private areaType getAreaByAID(String aid) {
		for (areaType area : Declare.getAreasList()) {
			if (aid.equals(area.getiAID()))
				return area;
		}
		return null;
	}

	private void setListener() {
		mTv_cancel.setOnClickListener(this);
		mTv_finish.setOnClickListener(this);
		mIb_type.setOnClickListener(this);
		mIb_areachoose.setOnClickListener(this);
		mIb_devicechoose.setOnClickListener(this);
		mInput_type.setOnClickListener(this);
		mInput_devicechoose.setOnClickListener(this);
		mInput_areachoose.setOnClickListener(this);
		// The watcher reacts to any change of the type label, whether from the picker or from the
		// edit-mode prefill.
		mInput_type.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// the channel list is only shown for network video recorders
				if (s.toString().equals("网络硬盘录像机"))
					view.findViewById(R.id.rl_nvr_channel).setVisibility(
							View.VISIBLE);
				else
					view.findViewById(R.id.rl_nvr_channel).setVisibility(
							View.GONE);
			}

		});
		mTv_getchannel.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Gson must exist before the thread starts, since the thread parses the response with it.
		gson = new Gson();
		getCameraList();
	}
	private int getMaxIDFromCameraList()
	{
		// Returns the largest numeric camera ID, or 0 for an empty list; e.g. IDs 3, 7 and 5 give
		// 7, so a new camera gets 8. A non-numeric ID makes parseInt throw.
		int maxid=0;
		for(int i=0;i<Declare.getCameraList().size();i++)
		{
			if(maxid<Integer.parseInt(Declare.getCameraList().get(i).getiCID()))
				maxid=Integer.parseInt(Declare.getCameraList().get(i).getiCID());
		}
		return maxid;
	}

	/**
	 * Loads the supported camera types from the server on a background thread
	 * and reports the result to the handler.
	 */
	private void getCameraList() {
		// Runs the request off the UI thread. b, errStr and data are written here, and only the
		// message carries the result to the handler. An exception is printed and reported to the
		// handler as an error, and cameraData stays null, which keeps the device picker closed.
		new Thread() {
			@Override
			public void run() {
				try {
					// Kept in a field so that the finally block can shut its connection manager
					// down on every path.
					client = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(
							ConstantValue.getInstance().getCameraTUrl);
					HttpResponse response = client.execute(httpget);
					// Only status 200 leads to parsing; any other status reports the access-failed
					// message.
					if (response.getStatusLine().getStatusCode() == 200) {
						Log.i("tagdebug", "response1：访问服务器成功-网关获取摄像机类型");
						InputStream in = response.getEntity().getContent();
						String contentString = Utils.convertStreamToString(in);
						Log.i("tagdebug", "contentString1=" + contentString);
						WebJson4 webJson4 = gson.fromJson(contentString,
								WebJson4.class);
						// The reply must carry the actbackcamerat action; then ret "true" or type
						// "1" accepts the data, and any other combination reports the no-data
						// message.
						if (webJson4.getAct() == webActionType.actbackcamerat) {
							if (webJson4.getRet().equals("true")
									|| webJson4.getType().equals("1")) {
								b = true;
								data = webJson4.getData();
							} else if (webJson4.getType().equals("0")) {
								errStr = "未获得数据";
								b = false;
							} else {
								errStr = "未获得数据";
								b = false;
							}
						} else {
							errStr = "服务器返回错误";
							b = false;
						}
					} else {
						errStr = "访问服务器失败";
						b = false;
					}
					Log.i("tagdebug", "errStr=" + errStr);
					Log.i("tagdebug", "b=" + b);
					if (b) {
						Message msg = Message.obtain();
						msg.what = MESSAGE_GETCAMERA_SUCCESS;
						msg.obj = data;
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = MESSAGE_GETCAMERA_ERROR;
						msg.obj = errStr;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(MESSAGE_GETCAMERA_ERROR, "访问服务器失败"));
				} finally {
					if (client != null)
						client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/**
	 * Message codes that let the handler tell a template list (0) from an error text (1).
	 */
	protected static final int MESSAGE_GETCAMERA_SUCCESS = 0;
	protected static final int MESSAGE_GETCAMERA_ERROR = 0x0001;

	/**
	 * Receives the background thread's messages: success stores the list in cameraData, with a
	 * toast if the list is null, and error shows the text carried in msg.obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MESSAGE_GETCAMERA_SUCCESS:
				cameraData = (List<webType3>) msg.obj;
				if (cameraData == null) {
					JlkjToast.showToast(ct, "获取数据失败", Toast.LENGTH_SHORT);
				}
				break;
			case MESSAGE_GETCAMERA_ERROR:
				String strError = (String) msg.obj;
				JlkjToast.showToast(ct, strError, Toast.LENGTH_SHORT);
				break;
			}
		}

	};

	/**
	 * Exact match of the brand against each template's sCName; cameraData must not be null, which
	 * the save step checks before calling this.
	 */
	private webType3 getCameraTypeByBrand(String sCBrand) {
		for (webType3 typeData : cameraData) {
			if (sCBrand.equals(typeData.getsCName()))
				return typeData;
		}
		// no matching brand: fall back to the first known type
		return cameraData.isEmpty() ? null : cameraData.get(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Leaves the form without saving and clears the current-fragment marker.
			this.getFragmentManager().popBackStack();
			ConstantValue.currentFragment = null;
			break;
		case R.id.tv_finish:
			cameraType = new cameraType();
			// authText fills the str fields; nothing below runs if any field is invalid.
			if (!authText()) {
				return;
			}
			// Editing keeps the camera's ID; adding takes the next ID after the current maximum.
			if(editCamera!=null)
				cameraType.setiCID(editCamera.getiCID());
			else
				cameraType.setiCID(getMaxIDFromCameraList()+1+"");
			
			cameraType.setsCBrand(strDevice);
			// An unchanged name in edit mode skips the check, so the camera does not collide with
			// itself; otherwise an exact match with any stored name stops the save.
			if(editCamera!=null)
			{
				if(strDeviceName.equals(editCamera.getsCName()))
					cameraType.setsCName(strDeviceName);
				else
				{
					if(isNameInCameraList(strDeviceName))
					{
						JlkjToast.showToast(ct, "您添加的设备名称已存在", Toast.LENGTH_SHORT);
						return;
					}
					else
						cameraType.setsCName(strDeviceName);
				}
			}
			else
			{
				if(isNameInCameraList(strDeviceName))
				{
					JlkjToast.showToast(ct, "您添加的设备名称已存在", Toast.LENGTH_SHORT);
					return;
				}
				else
					cameraType.setsCName(strDeviceName);
			}
			// The IP follows the same rule: unchanged in edit mode passes, otherwise an exact
			// match with a stored IP stops the save.
			if(editCamera!=null)
			{
				if(strIp.equals(editCamera.getsIP()))
					cameraType.setsIP(strIp);
				else
				{
					if(isIpInCameraList(strIp))
					{
						JlkjToast.showToast(ct, "您添加的IP已存在", Toast.LENGTH_SHORT);
						return;
					}
					else
						cameraType.setsIP(strIp);
				}
			}
			else
			{
				if(isIpInCameraList(strIp))
				{
					JlkjToast.showToast(ct, "您添加的IP已存在", Toast.LENGTH_SHORT);
					return;
				}
				else
					cameraType.setsIP(strIp);
			}
			// The port field goes to Ext1 (the UUID) for wangshiwuyou and to iSP for other brands;
			// the other of the two is left unset.
			if("wangshiwuyou".equals(strDevice))
				cameraType.setExt1(strPort);
			else
				cameraType.setiSP(strPort);
			cameraType.setiPTZP(strHttpPort);
			cameraType.setiRTSPP(strRtspPort);
			cameraType.setsUser(strAdamin);
			cameraType.setsPwd(strPwd);
			// getAIDFromAreas returns null when no area has this name.
			cameraType.setiAID(getAIDFromAreas(strArea));
			// The ordinary-camera label maps to "0" and any other type to "1"; only ordinary
			// cameras get channel number "0" here.
			cameraType.setiCameraT("普通摄像头设备".equals(strType) ? "0" : "1");
			if ("普通摄像头设备".equals(strType))
				cameraType.setiChannelN("0");

			// Checked before any template lookup; returning here leaves the camera list unchanged.
			if (cameraData == null || cameraData.isEmpty()) {
				JlkjToast.showToast(ct, "获取数据失败", Toast.LENGTH_SHORT);
				return;
			}
			cameraType.setsMStream(streamReplace(getCameraTypeByBrand(
					strDevice).getsMStream(), strAdamin, strPwd, strIp,
					strRtspPort));
			cameraType.setsSStream(streamReplace(getCameraTypeByBrand(
					strDevice).getsSStream(), strAdamin, strPwd, strIp,
					strRtspPort));
			cameraType.setsTStream(streamReplace(getCameraTypeByBrand(
					strDevice).getsTStream(), strAdamin, strPwd, strIp,
					strRtspPort));
			cameraType.setiPTZ(getCameraTypeByBrand(strDevice).getiPTZ());

			// A new camera is appended only if CheckCameraIP finds no case-insensitive IP match; a
			// wangshiwuyou camera is also registered with the P2P camera list by its UUID.
			if (editCamera == null) {
				if (!CheckCameraIP(cameraType.getsIP())) {
					Declare.getCameraList().add(cameraType);
					if("wangshiwuyou".equals(cameraType.getsCBrand()))
					{
					   ConstantValue.wswyp2pCamera.addCamera(cameraType.getExt1(),cameraType.getsUser(), cameraType.getsPwd());
					}
				} else 
					return;
			} else {
				
				// When the IP changed, it is checked again before the edited camera's slot is
				// replaced; editCamera came from this list through getCameraByCID.
				if (!cameraType.getsIP().toString().equals(editCamera.getsIP())) {
					if (!CheckCameraIP(cameraType.getsIP())) {
						Declare.getCameraList().set(Declare.getCameraList().indexOf(editCamera), cameraType);
						if("wangshiwuyou".equals(cameraType.getsCBrand()))
						{
							// The old UUID is removed before the new one is added, so a changed
							// UUID or changed credentials replace the earlier P2P entry.
							ConstantValue.wswyp2pCamera.deleteCamera(editCamera.getExt1());
							ConstantValue.wswyp2pCamera.addCamera(cameraType.getExt1(),cameraType.getsUser(), cameraType.getsPwd());
						}
					}
					else return;
				} else {
					
						// With the IP unchanged, the slot is replaced without any further IP
						// check.
						Declare.getCameraList().set(Declare.getCameraList().indexOf(editCamera), cameraType);
						if("wangshiwuyou".equals(cameraType.getsCBrand()))
						{
							ConstantValue.wswyp2pCamera.deleteCamera(editCamera.getExt1());
							ConstantValue.wswyp2pCamera.addCamera(cameraType.getExt1(),cameraType.getsUser(), cameraType.getsPwd());
						}
					
				}
			}
			// 摄像头表的一行发给网关
			getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.Camera, new String[] { cameraType.getiCID() + "," + cameraType.getsCBrand() + "," + cameraType.getsCName() + "," + cameraType.getsIP() + "," + cameraType.getiPTZP() + "," + cameraType.getiRTSPP() + "," + cameraType.getiSP() + "," + cameraType.getsUser() + "," + cameraType.getsPwd() + "," + cameraType.getiAID() + "," + cameraType.getiCameraT() + "," + cameraType.getiChannelN() + "," + cameraType.getsMStream() + "," + cameraType.getsSStream() + "," + cameraType.getsTStream() + "," + cameraType.getiPTZ() + "," + cameraType.getExt1() }));
			// Reached only after the list was updated and the row was sent.
			this.getFragmentManager().popBackStack();
			ConstantValue.currentFragment = null;
			break;
		case R.id.input_type:
		case R.id.ib_type:
			// Candidate labels for the type picker; the current type is moved to the front when
			// the array holds more than one entry.
			String curtype[] = { "普通摄像头设备", };
			if (mInput_type.getText() != null) {
				String scurtype = mInput_type.getText().toString().trim();
				// put the current type first
				if (curtype.length > 1 && "网络硬盘录像机".equalsIgnoreCase(scurtype)) {
					String tempstr = curtype[0];
					curtype[0] = curtype[1];
					curtype[1] = tempstr;
				}
			}
			// The popup is anchored at the bottom of the root view, and listener1 writes the
			// chosen label back into mInput_type.
			typeSelect = new CommonSelect(getActivity(), curtype,
					R.string.type_choose);
			typeSelect.setOutsideTouchable(false);
			typeSelect.showAtLocation((View) view.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
			typeSelect.update();
			typeSelect.setOnSubmitListener(listener1);
			break;
		case R.id.input_devicechoose:
		case R.id.ib_devicechoose:

			// The device picker opens only once templates have loaded; before that the click does
			// nothing.
			if (cameraData != null && cameraData.size() > 0) {
				String sdevice = new String();
				if (mInput_devicechoose.getText() != null) {
					sdevice = mInput_devicechoose.getText().toString().trim();
				}
				String[] cameras = new String[cameraData.size()];
				// A name equal to the current choice is swapped to index 0, so the popup lists it
				// first; e.g. [a, b, c] with current "c" becomes [c, b, a].
				for (int i = 0; i < cameraData.size(); i++) {
					cameras[i] = cameraData.get(i).getsCName();
					if(sdevice.equalsIgnoreCase(cameras[i]))
					{
						cameras[i] = cameras[0];
						cameras[0]=sdevice;
					}
				}
				
				cameraSelect = new CommonSelect(getActivity(), cameras,
						R.string.device_choose);
				cameraSelect.setOutsideTouchable(false);
				cameraSelect.showAtLocation((View) view.findViewById(R.id.root),
						Gravity.BOTTOM, 0, 0);
				cameraSelect.update();
				cameraSelect.setOnSubmitListener(listener3);
			}
			break;
		case R.id.input_areachoose:
		case R.id.ib_areachoose:

			// The area picker orders its names by the same swap; with no areas stored it only
			// shows a toast.
			if (Declare.getAreasList().size() > 0) {
				String[] areas = new String[Declare.getAreasList().size()];
				String sareatype = new String();
				if (mInput_areachoose.getText() != null) {
					sareatype = mInput_areachoose.getText().toString().trim();
				}
				for (int i = 0; i < areas.length; i++) {
					areas[i] = Declare.getAreasList().get(i).getsName();
					if(sareatype.equalsIgnoreCase(areas[i]))
					{
						areas[i] = areas[0];
						areas[0]=sareatype;
					}
				}
				areaSelect = new CommonSelect(getActivity(), areas,
						R.string.area_choose);
				areaSelect.setOutsideTouchable(false);
				areaSelect.showAtLocation((View) view.findViewById(R.id.root),
						Gravity.BOTTOM, 0, 0);
				areaSelect.update();
				areaSelect.setOnSubmitListener(listener2);
			} else
				JlkjToast.showToast(ct, "您还未添加区域！", Toast.LENGTH_SHORT);

			break;
		case R.id.tv_getchannel:
			// The whole form must validate first, because the login uses the entered IP, service
			// port, user and password.
			if (!authText()) {
				return;
			}
			if(!initeSdk())
			{
				JlkjToast.showToast(ct, "初始化未成功", Toast.LENGTH_SHORT);
				return;
			}
			// strPort is parsed as the SDK login port; loginDevice stores channelCount and
			// iFirstChannelNo as a side effect.
			int iLogID = loginDevice(strIp, Integer.parseInt(strPort), strAdamin, strPwd);
			// The session is closed right away, because only the channel fields read during login
			// are needed.
			if (iLogID >= 0)
				HCNetSDK.getInstance().NET_DVR_Logout_V30(iLogID);
			if (channelCount <= 0) {
				JlkjToast.showToast(ct, "未获取到通道号", Toast.LENGTH_SHORT);
				return;
			}
			// The list is filled only when a positive first channel was reported; labels count
			// from 0, e.g. 4 channels give channel 0 to channel 3.
			if (iFirstChannelNo > 0) {
				String[] channals = new String[channelCount];
				for (int i = 0; i < channelCount; i++) {
					channals[i] = "通道" + i;
				}
				mList_channel.setAdapter(new ArrayAdapter<String>(ct, R.layout.item_spinner_numbers, R.id.tv_number,channals));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Initializes the HCNetSDK and the player SDK.
	 */
	private boolean initeSdk() {
		// The SDK has to initialize before any login; the log is then directed to a file
		// directory, and the player instance is kept in m_oPlayerSDK.
		if (!HCNetSDK.getInstance().NET_DVR_Init()) {
			Log.e(TAG, "HCNetSDK init is failed!");
			return false;
		}
		HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/",
				true);

		m_oPlayerSDK = Player.getInstance();
		if (m_oPlayerSDK == null) {
			Log.e(TAG, "PlayCtrl getInstance failed!");
			return false;
		}
		return true;
	}
	private NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30;
	private Player m_oPlayerSDK = null;

	/**
	 * Logs in to the device and reads its IP channel configuration.
	 * Returns the login id, or -1 on failure.
	 */
	private int loginDevice(String m_IP, int m_port, String m_user,
			String m_psd) {
		// Starts at -1, so every failure path returns the same value; on success the login fills
		// the device-info struct.
		int iLogID = -1;
		m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
		if (null == m_oNetDvrDeviceInfoV30) {
			Log.e(TAG, "HKNetDvrDeviceInfoV30 new is failed!");
			return iLogID;
		}

		String strIP = m_IP;
		int nPort = m_port;
		String strUser = m_user;
		String strPsd = m_psd;
		iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(strIP, nPort,
				strUser, strPsd, m_oNetDvrDeviceInfoV30);
		if (iLogID < 0) {
			Log.e(TAG,
					"NET_DVR_Login is failed!Err:"
							+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			return -1;
		}
		Log.i(TAG, "NET_DVR_Login is Successful!");

		// After login, the IP-parameter configuration is read into struIPPara; its channel count
		// and start channel fill the fields read by the channel click.
		NET_DVR_IPPARACFG_V40 struIPPara = new NET_DVR_IPPARACFG_V40();
		HCNetSDK.getInstance().NET_DVR_GetDVRConfig(iLogID,1062, 0, struIPPara);
		Log.d(TAG, "struIPPara.dwDChanNum:" + struIPPara.dwDChanNum);
		channelCount = struIPPara.dwDChanNum;
		iFirstChannelNo = struIPPara.dwStartDChan;
		// A non-positive start channel is stored as -1, which keeps the channel list from being
		// filled.
		if (iFirstChannelNo <= 0)
			iFirstChannelNo = -1;
		Log.i(TAG, "iFirstChannelNo:" + iFirstChannelNo);

		return iLogID;
	}

	/**
	 * Returns true (and shows a toast) if a camera with this name already exists.
	 */
	protected boolean CheckCameraName(String cameraName) {
		// Case-insensitive, and it shows a toast itself, unlike isNameInCameraList, which is exact
		// and silent.
		for (int i = 0; i < Declare.getCameraList().size(); i++) {
			if (Declare.getCameraList().get(i).getsCName()
					.equalsIgnoreCase(cameraName)) {
				JlkjToast.showToast(ct, "您指定的设备名称已存在", Toast.LENGTH_SHORT);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true (and shows a toast) if a camera with this IP address already exists.
	 */
	protected boolean CheckCameraIP(String cameraIP) {

		// Case-insensitive IP comparison, with a toast on a match; the save step returns without
		// changes when this is true.
		for (int i = 0; i < Declare.getCameraList().size(); i++) {
			if (Declare.getCameraList().get(i).getsIP()
					.equalsIgnoreCase(cameraIP)) {
				JlkjToast.showToast(ct, "您指定的设备IP地址已存在", Toast.LENGTH_SHORT);
				return true;
			}
		}
		return false;
	}

	/**
	 * Setting the type label also fires the watcher that shows or hides the channel row.
	 */
	private OnSubmitListener listener1 = new OnSubmitListener() {
		@Override
		public void getTime(String time) {
			mInput_type.setText(time);
		}
	};
	private OnSubmitListener listener2 = new OnSubmitListener() {
		@Override
		public void getTime(String time) {
			mInput_areachoose.setText(time);
		}
	};
	/**
	 * Besides storing the brand, this switches the port field between UUID text entry and numeric
	 * port entry.
	 */
	private OnSubmitListener listener3 = new OnSubmitListener() {
		@Override
		public void getTime(String time) {
			mInput_devicechoose.setText(time);
			if ("wangshiwuyou".equals(time)) {
				mTv_port.setText("UUID:");
				mEt_port.setInputType(0x0001);
			} else {
				mTv_port.setText("对讲端口:");
				mEt_port.setInputType(0x0002);
			}
		}
	};
	/**
	 * Written by loginDevice and read by the channel click and ChannalAdapter; -1 means no
	 * positive first channel was reported.
	 */
	private int channelCount;
	private int iFirstChannelNo = -1;

	/**
	 * Exact, case-sensitive name match; the caller shows the toast.
	 */
	private boolean isNameInCameraList(String name) {
		for (cameraType camera : Declare.getCameraList()) {
			if (camera.getsCName().equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Exact, case-sensitive IP match used by the save step; CheckCameraIP is the case-insensitive
	 * variant.
	 */
	private boolean isIpInCameraList(String strip) {
		for (cameraType camera : Declare.getCameraList()) {
			if (camera.getsIP().equals(strip))
				return true;
		}
		return false;
	}

	// fills the {0}..{3} placeholders of a stream template
	private String streamReplace(String stream, String strAdamin2,
			String strPwd2, String strIp2, String strRtspPort2) {
		// String.replace swaps every occurrence of each placeholder, in the order {0}, {1}, {2},
		// {3}.
		stream = stream.replace("{0}", strAdamin2);
		stream = stream.replace("{1}", strPwd2);
		stream = stream.replace("{2}", strIp2);
		stream = stream.replace("{3}", strRtspPort2);
		return stream;
	}

	/**
	 * Always returns false, so validators can show the error and fail in a single return
	 * statement.
	 */
	protected boolean finshToast(String strError) {
		JlkjToast.showToast(ct, strError, Toast.LENGTH_SHORT);
		return false;
	}

	protected boolean checkIpValid(String strIp) {
		String strError;
		Pattern ipParttern = Pattern
				.compile("[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}");
		Matcher ipMatcher = ipParttern.matcher(strIp);
		if (!ipMatcher.matches()) {
			strError = "请确认ip地址的输入是否正确";
			return finshToast(strError);
		}
		String[] ipzone = strIp.split("\\.");
		// The address must also split into exactly four parts before each part is range-checked.
		if (ipzone.length == 4)
			for (int i = 0; i < ipzone.length; i++) {
				if (Integer.parseInt(ipzone[i]) > 255) {
					strError = "请确认ip地址的输入是否正确";
					return finshToast(strError);
				}
			}
		else {
			strError = "请确认ip地址的输入是否正确";
			return finshToast(strError);
		}
		return true;
	}

	private boolean authText() {
		String strError;
		// Every field is copied before any check, so the str fields hold the latest text even when
		// validation fails; the checks run in order, and the first failure shows its toast.
		strType = mInput_type.getText().toString().trim();
		strDeviceName = mEt_devicename.getText().toString().trim();
		strIp = mEt_ipaddress.getText().toString().trim();
		strHttpPort = mEt_httpport.getText().toString().trim();
		strRtspPort = mEt_rtspport.getText().toString().trim();
		strAdamin = mEt_admin.getText().toString().trim();
		strPwd = mEt_password.getText().toString().trim();
		strPort = mEt_port.getText().toString().trim();
		strDevice = mInput_devicechoose.getText().toString().trim();
		strArea = mInput_areachoose.getText().toString().trim();
		if (TextUtils.isEmpty(strType)) {
			strError = "设备类型不能为空";
			return finshToast(strError);
		}
		if (TextUtils.isEmpty(strDeviceName)) {
			strError = "设备名不能为空";
			return finshToast(strError);
		}
		if (TextUtils.isEmpty(strIp)) {
			strError = "ip不能为空";
			return finshToast(strError);
		}
		if ((!TextUtils.isEmpty(strIp)) && !checkIpValid(strIp))
			return false;
		if (TextUtils.isEmpty(strHttpPort)) {
			strError = "HttpPort不能为空";
			return finshToast(strError);
		}
		// Port limits are on length only: at most five characters, with no numeric range check.
		if (strHttpPort.length() > 5) {
			strError = "HttpPort长度不能超过5位";
			return finshToast(strError);
		}
		if (TextUtils.isEmpty(strRtspPort)) {
			strError = "RtspPort不能为空";
			return finshToast(strError);
		}
		if (strRtspPort.length() > 5) {
			strError = "RtspPort长度不能超过5位";
			return finshToast(strError);
		}
		if (TextUtils.isEmpty(strAdamin)) {
			strError = "管理员不能为空";
			return finshToast(strError);
		}
		if (TextUtils.isEmpty(strPwd)) {
			strError = "密码不能为空";
			return finshToast(strError);
		}
		if (TextUtils.isEmpty(strPort)) {
			strError = "服务端口不能为空";
			return finshToast(strError);
		}
		// the port field holds a UUID for wangshiwuyou devices
		if (strPort.length() > 5) {
			// This reads the same device text that strDevice already holds.
			String deviceName = mInput_devicechoose.getText().toString().trim();
			if(!"wangshiwuyou".equals(deviceName))
			{
				strError = "服务端口长度不能超过5位";
				return finshToast(strError);
			}
		}
		if (TextUtils.isEmpty(strDevice)) {
			strError = "设备不能为空";
			return finshToast(strError);
		}
		if (TextUtils.isEmpty(strArea)) {
			strError = "区域不能为空";
			return finshToast(strError);
		}
		return true;
	}

	/**
	 * Exact name match returning that area's AID, or null when no area has this name.
	 */
	private String getAIDFromAreas(String areaName) {
		for (areaType area : Declare.getAreasList()) {
			if (areaName.equals(area.getsName()))
				return area.getiAID();
		}
		return null;

	}

	/**
	 * Reports channelCount rows, and each item and ID is simply its position.
	 */
	class ChannalAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return channelCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

	}

}
