/*
 * Drives a screen that puts a new gas device on Wi-Fi and registers it. On create it sends the
 * Wi-Fi SSID and password from the intent to nearby modules through the SDK's AirLink mode while
 * three ring animations play. The SDK listeners and HTTP callbacks only post message codes to
 * mHandler, which makes the UI changes and starts the next step. After Wi-Fi setup succeeds, the
 * device is checked with the server (type=1), bound through the SDK if needed, logged in, and the
 * naming panel is shown. Pressing finish submits the name (type=3), reloads the user's machines
 * (type=6) into Constant.homeMachinesList, posts a refresh event and closes.
 */
package com.garvatia.naturegas;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.bean.QueryMachine;
import com.garvatia.naturegas.bean.ResponsStatus;
import com.garvatia.naturegas.util.Constant;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.event.EventTakePicSucess;
import com.rentelix.garvatia.ui.SelectPicForBg;
import com.rentelix.garvatia.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiDeviceListener;
import com.xtremeprog.xpgconnect.XPGWifiSDK;
import com.xtremeprog.xpgconnect.XPGWifiSDK.XPGWifiConfigureMode;
import com.xtremeprog.xpgconnect.XPGWifiSDK.XPGWifiGAgentType;
import com.xtremeprog.xpgconnect.XPGWifiSDKListener;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 燃气设备搜索绑定界面
 */
public class GasSearchActivity extends FragmentActivity implements View.OnClickListener{
	
	private ImageButton ib_back;

	private TextView tv_back;

	/**
	 * Filled from the intent extras "name" and "pwd" in initData before they are passed to
	 * setAirLink.
	 */
	private String ssid = "";
	private String pwd = "";

	private ImageView iv_out4;

	private ImageView iv_out3;

	private ImageView iv_out2;

	private Button btn_finish;

	private RelativeLayout rl_operate;
	
	private RelativeLayout rl_findNotice;

	private EditText et_deviceName;
	
	private ImageView iv_setBg;
	
	private ImageView iv_close;
	
	/**
	 * Text that MSG_IS_BIND shows in a toast. checkBind sets it from the server's error string and
	 * didBindDevice sets it on a bind failure, each time before posting MSG_IS_BIND.
	 */
	private String errorStr="";
	
	/**
	 * Message codes read by mHandler. They must stay distinct from each other, from
	 * MSG_REFRESH_DATA (50) and from the literal 88 used for the delayed panel unlock.
	 */
	private final int MSG_IS_BIND = 1;
	private final int MSG_COMMIT_NAME_SUC = 2;
	private final int MSG_COMMIT_NAME_FAIL = 3;
	private final int MSG_SET_FAIL = 4;
	private final int MSG_SET_SUC = 5;
	private final int MSG_LOGIN_SUC = 30;
	private final int MSG_LOGIN_FAIL = 11;
	@SuppressWarnings("unused")
	private final int MSG_BIND_SUC = 20;
	
	/**
	 * Shared client from HttpHelper, assigned in initData before any request is made.
	 */
	private AsyncHttpClient client = null;
	
	/**
	 * initView runs first because initData starts animations on the iv_out views and initListener
	 * registers clicks on the other views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gas_search_device_new);
		initView();
		initData();
		initListener();
	
	}
	
	private void initListener() {
		ib_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		// didSetDeviceWifi and didBindDevice reach this activity only through this registration.
		XPGWifiSDK.sharedInstance().setListener(xpgWifiSDKListener);
		btn_finish.setOnClickListener(this);
		iv_setBg.setOnClickListener(this);
		iv_close.setOnClickListener(this);
	}
	
	private final int MSG_REFRESH_DATA = 50;
	
	/**
	 * Device ID from a successful didSetDeviceWifi. It stays empty until then, and the bind-check,
	 * naming and background calls all send it.
	 */
	private String did = "";
	
	/**
	 * Created on the main thread, so the SDK and HTTP callbacks post codes here and all view
	 * changes happen on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {
			// getMachines posts MSG_REFRESH_DATA when it succeeds, and that message closes the
			// screen.
			case MSG_COMMIT_NAME_SUC:
				//产品名称提交成功
				//查询当前用户所有设备
				String queryMachineUrl = "http://gas-service.example:8880/service/app/machines?type=6&iUID="+Constant.iUID;
				getMachines(client, GasSearchActivity.this,queryMachineUrl);
				break;
			case MSG_LOGIN_SUC:
				System.out.println("MSG_LOGIN_SUC:111");
				rl_operate.setVisibility(View.VISIBLE);
				setOperateUI(true);
				break;
			// Wi-Fi configuration failed: the screen stops the search, returns RESULT_OK and
			// closes.
			case MSG_SET_FAIL:
				stopAnimation();
				//添加失败
				setFindNoticeUI(false);
				setResult(RESULT_OK);
				GasSearchActivity.this.finish();
				break;
			// The first failure triggers one more login, guarded by loginRetried. On every failure
			// the panel is unlocked anyway, so the user can still name the device.
			case MSG_LOGIN_FAIL:
				//设备登录失败
				if (!loginRetried) {
					loginRetried = true;
					loginDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN, currentDevice);
				}
				
				//如果设备登录失败,则直接进入
				//设置可操作UI
				mHandler.sendEmptyMessage(MSG_LOGIN_SUC);
				break;
			case MSG_COMMIT_NAME_FAIL:
				utils.showToast(GasSearchActivity.this, "产品名称提交失败");
				setOperateUI(true);
				break;
			// The device listener goes on before any login so that didLogin results arrive. The
			// bind check then runs, and message 88 unlocks the panel after 3000 ms even if check,
			// bind or login are still pending.
			case MSG_SET_SUC:
				currentDevice.setListener(deviceListener);
				stopAnimation();
				//添加成功
				setFindNoticeUI(true);
				
				String url = "http://gas-service.example:8880/service/app/machines?type=1&sSN="+did+"&iUID="
						+Constant.iUID;
				checkBind(client,GasSearchActivity.this,url);
				
				//延时设置可操作UI
				mHandler.sendEmptyMessageDelayed(88, 3000);
				break;
			// A server rejection or a bind failure ends the flow: the toast shows errorStr and the
			// screen closes with RESULT_OK.
			case MSG_IS_BIND:
				utils.showToast(GasSearchActivity.this, errorStr);
				setResult(RESULT_OK);
				GasSearchActivity.this.finish();
				break;
			// Posts an EventTakePicSucess on the default EventBus, then closes.
			case MSG_REFRESH_DATA:
				//刷新数据,退出
				EventBus.getDefault().post(new EventTakePicSucess("", 8));
				GasSearchActivity.this.finish();
				
				break;
			case 88:
				setOperateUI(true);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Set only in didSetDeviceWifi. Every handler branch reached after MSG_SET_SUC relies on it
	 * being non-null.
	 */
	private XPGWifiDevice currentDevice = null;

	/**
	 * Limits the login retry in MSG_LOGIN_FAIL to one attempt per screen.
	 */
	private boolean loginRetried = false;

	private void initData() {
		client = HttpHelper.getInstance(this);
		ssid = getIntent().getStringExtra("name");
		pwd = getIntent().getStringExtra("pwd");
		setAirLink(ssid,pwd);
		//执行动画
		startAnimation();
	}

	/**
	 * Login is asynchronous, and its result arrives in deviceListener.didLogin.
	 */
	private void loginDeviceGiz(String uid, String token,
			XPGWifiDevice xpgWifiDevice) {
		System.out.println("did:" + xpgWifiDevice.getDid());
		xpgWifiDevice.login(uid, token);
	}

	/**
	 * Binds with the device's own did, passcode and remark. The SDK reports the outcome in
	 * xpgWifiSDKListener.didBindDevice.
	 */
	private void bindDeviceGiz(String uid, String token,
			XPGWifiDevice xpgWifiDevice) {
		String did = xpgWifiDevice.getDid();
		String passCode = xpgWifiDevice.getPasscode();
		String remark = xpgWifiDevice.getRemark();
		XPGWifiSDK.sharedInstance().bindDevice(uid, token, did, passCode,
				remark);
	}

	private void setAirLink(String ssid, String pwd) {

		System.out.println("ssid:" + ssid);

		ArrayList<XPGWifiGAgentType> typeList;
		typeList = new ArrayList<XPGWifiGAgentType>();
		// Only ESP-type modules are targeted by this configuration.
		typeList.add(XPGWifiGAgentType.XPGWifiGAgentTypeESP);
		String temp = null;
		if (XPGWifiConfigureMode.XPGWifiConfigureModeAirLink instanceof XPGWifiConfigureMode) {
			temp = null;
		} else {
			temp = ssid;
		}
		XPGWifiSDK.sharedInstance().setDeviceWifi(ssid, pwd,
				XPGWifiConfigureMode.XPGWifiConfigureModeAirLink, temp, 60,
				typeList);
	}
	
	/*
	 * 设置可操作UI
	 * 
	 * @param isOpen
	 *            是否可操作
	 */
	private void setOperateUI(boolean isOpen) {
		if (isOpen) {
			if (rl_operate.getVisibility() == View.INVISIBLE) {
				rl_operate.setVisibility(View.VISIBLE);
			}
		} else {
			rl_operate.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/*
	 * 设置可搜索添加UI
	 * 
	 * @param isOpen 
	 *            是否可搜索添加
	 */
	private void setFindNoticeUI(boolean isOpen) {
		if (isOpen) {
				rl_findNotice.setVisibility(View.VISIBLE);
		} else {
			rl_findNotice.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Posts MSG_COMMIT_NAME_SUC only for HTTP 200 with isT() true. Every onFailure posts
	 * MSG_COMMIT_NAME_FAIL, which re-shows the panel, and a "server error" toast appears only for
	 * a connect timeout.
	 */
	private void commitDeviceInfo(AsyncHttpClient asyncHttpClient,
			final Context ct, String url) {
		System.out.println("commitDeviceInfo url:" + url);
		asyncHttpClient.get(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (error instanceof ConnectTimeoutException) {
							utils.showToast(ct, "服务器异常");
						}
						mHandler.sendEmptyMessage(MSG_COMMIT_NAME_FAIL);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						
						if (statusCode == 200) {
							InputStream is = new ByteArrayInputStream(responseBody);
							String JsonStr = Utils.convertStreamToString(is);
							System.out.println("commitDeviceInfo onSuccess:"+JsonStr);
							Gson gson = new Gson();
							ResponsStatus responsStatus = gson.fromJson(
									JsonStr, ResponsStatus.class);
							if(responsStatus.isT()){
								//产品名称提交成功
								mHandler.sendEmptyMessage(MSG_COMMIT_NAME_SUC);
							}else{
								//失败
								mHandler.sendEmptyMessage(MSG_COMMIT_NAME_FAIL);
							}
						}

					}
				});
	}
	
	
	/**
	 * For HTTP 200 it posts MSG_REFRESH_DATA whether or not isT() is true, so the screen closes
	 * either way. A failure posts nothing and leaves the screen open.
	 */
	private void getMachines(AsyncHttpClient asyncHttpClient,
			final Context ct, String url) {
		System.out.println("getMachines url:" + url);
		asyncHttpClient.get(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (error instanceof ConnectTimeoutException) {
							utils.showToast(ct, "服务器异常");
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						
						if (statusCode == 200) {
							InputStream is = new ByteArrayInputStream(responseBody);
							String JsonStr = Utils.convertStreamToString(is);
							System.out.println("getMachines onSuccess:"+JsonStr);
							Gson gson = new Gson();
							QueryMachine queryMachine = gson.fromJson(
									JsonStr, QueryMachine.class);
							if(queryMachine.isT()){
								// On isT() the shared home list is replaced by the server's
								// machine list.
								Constant.homeMachinesList.clear();
								Constant.homeMachinesList = queryMachine.getMachines();
								System.out.println("Constant.homeMachinesList:"+Constant.homeMachinesList.size());
							}else{
								System.out.println("没有数据");
							}
							//刷新首页数据
							mHandler.sendEmptyMessage(MSG_REFRESH_DATA);
						}

					}
				});
	}
	
	/**
	 * Sorts the server verdict into three paths. isT() true goes to the local bind check. An error
	 * whose text says the device is already initialized for this user also goes to the bind check.
	 * Any other error goes to MSG_IS_BIND, which shows the error and closes.
	 */
	private void checkBind(AsyncHttpClient asyncHttpClient,
			final Context ct, String url) {
		System.out.println("checkBind url:" + url);
		asyncHttpClient.get(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (error instanceof ConnectTimeoutException) {
							utils.showToast(ct, "服务器异常");
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						
						if (statusCode == 200) {
							InputStream is = new ByteArrayInputStream(responseBody);
							String JsonStr = Utils.convertStreamToString(is);
							System.out.println("checkBind onSuccess:"+JsonStr);
							Gson gson = new Gson();
							ResponsStatus responsStatus = gson.fromJson(
									JsonStr, ResponsStatus.class);
							System.out.println("checkBind:"+responsStatus.isT());
							if(responsStatus.isT()){
								//验证通过
									boolean isBind = currentDevice.isBind(Constant.GIZ_UID);
									if(isBind){
										System.out.println("直接登录");
										loginDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN, currentDevice);
										//设置可操作UI
										mHandler.sendEmptyMessage(MSG_LOGIN_SUC);
									}else{
										System.out.println("先绑定再登录");
										bindDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN, currentDevice);
									}
							}else{
								//失败
								errorStr = responsStatus.getErrStr();
								if("设备已经初始化,为该用户设备".equals(errorStr)){
									//验证本地是否绑定
									boolean isBind = currentDevice.isBind(Constant.GIZ_UID);
									if(isBind){
										System.out.println("直接登录");
										loginDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN, currentDevice);
										//设置可操作UI
										mHandler.sendEmptyMessage(MSG_LOGIN_SUC);
									}else{
										System.out.println("先绑定再登录");
										bindDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN, currentDevice);
									}
								}else{
									mHandler.sendEmptyMessage(MSG_IS_BIND);
								}
							}
						}

					}
				});
	}
	
	/**
	 * SDK callbacks here only update fields and post codes; all UI work is left to mHandler.
	 */
	private XPGWifiSDKListener xpgWifiSDKListener = new XPGWifiSDKListener() {
		@Override
		public void didBindDevice(int error, String errorMessage, String did) {
			// An error code of 0 means the bind succeeded; then login starts and the panel
			// unlocks.
			if (error == 0) {
				System.out.println("didBindDevice suc in search");
				//绑定成功--登录
				loginDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN, currentDevice);
				mHandler.sendEmptyMessage(MSG_LOGIN_SUC);
			} else {
				System.out.println("didBindDevice fail");
				errorStr = "设备绑定失败";
				mHandler.sendEmptyMessage(MSG_IS_BIND);
			}
			super.didBindDevice(error, errorMessage, did);
		};
		
		@Override
		public void didSetDeviceWifi(int error, XPGWifiDevice device) {
			// currentDevice and did are stored before MSG_SET_SUC is posted because that handler
			// branch reads both. The contains check keeps the shared device list free of
			// duplicates when setup is reported more than once.
			if (error == 0) {
				System.out.println("didSetDeviceWifi: 配置成功");
				currentDevice = device;
				did = device.getDid();
				// 新配置的设备加入设备列表，主界面按列表匹配、登录设备
				if (!Constant.GIZ_DEVICE_LIST.contains(device)) {
					Constant.GIZ_DEVICE_LIST.add(device);
				}
				mHandler.sendEmptyMessage(MSG_SET_SUC);
			} else {
				System.out.println("didSetDeviceWifi: 配置失败");
				mHandler.sendEmptyMessage(MSG_SET_FAIL);
			}
			super.didSetDeviceWifi(error, device);
		};
	};
	
	/*
	 * 开始执行动画
	 */
	private void startAnimation(){
		Animation searchShunAnim = loadSearchShunAnim();
		iv_out4.startAnimation(searchShunAnim);
		Animation searchLiAnim = loadSearchLiAnim();
		iv_out3.startAnimation(searchLiAnim);
		Animation searchInAnim = loadSearchShunInAnim();
		iv_out2.startAnimation(searchInAnim);
	}
	
	/*
	 * 结束执行动画
	 */
	private void stopAnimation(){
		iv_out4.clearAnimation();
		iv_out3.clearAnimation();
		iv_out2.clearAnimation();
		
	}
	

	/**
	 * 实例化界面元素
	 */
	private void initView() {

		ib_back = (ImageButton) findViewById(R.id.search_iv_back);

		tv_back = (TextView) findViewById(R.id.search_tv_title);

		iv_out4 = (ImageView) findViewById(R.id.iv_out4);
		iv_out3 = (ImageView) findViewById(R.id.iv_out3);
		iv_out2 = (ImageView) findViewById(R.id.iv_out2);

		rl_operate = (RelativeLayout) findViewById(R.id.rl_search_bottom_operate);
		btn_finish = (Button) findViewById(R.id.btn_search_finish);
		et_deviceName = (EditText) findViewById(R.id.et_search_device_name);
	
		rl_findNotice = (RelativeLayout) findViewById(R.id.rl_find_new_device);
	
		iv_setBg = (ImageView) findViewById(R.id.iv_search_setbg);
		iv_close = (ImageView) findViewById(R.id.iv_search_add_device);
	}

	
	/**
	 * The three loaders differ only in resource. The linear interpolator makes the rings turn at
	 * constant speed.
	 */
	private Animation loadSearchShunAnim(){
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.search_device_shun_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		return operatingAnim;
	}
	
	private Animation loadSearchShunInAnim(){
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.search_device_shun_in_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		return operatingAnim;
	}
	
	private Animation loadSearchLiAnim(){
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.search_device_li_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		return operatingAnim;
	}


	/**
	 * Only a failed login acts, by posting MSG_LOGIN_FAIL. A success just logs because the panel
	 * is unlocked elsewhere.
	 */
	private XPGWifiDeviceListener deviceListener = new XPGWifiDeviceListener() {
		@Override
		public void didLogin(XPGWifiDevice device, int result) {
			if (result == 0) {
				System.out.println("didLogin search suc:" + device.getDid());
				//设备登录成功
			} else {
				System.out.println("didLogin search fail");
				//设备登录失败
				mHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
			}
			super.didLogin(device, result);

		}
	};

	@Override
	public void onClick(View v) {
		// The back icon and the title both just close the screen.
		int id = v.getId();
		switch (id) {
		case R.id.search_iv_back:
			GasSearchActivity.this.finish();
			break;
		case R.id.search_tv_title:
			GasSearchActivity.this.finish();
			break;
		case R.id.btn_search_finish:
			//完成按钮
			String deviceName = et_deviceName.getText().toString().trim();
			String url = "http://gas-service.example:8880/service/app/machines?type=3&sSN="+did+"&sMName="+deviceName;
			//根据产品名称是否为空来提示用户输入正确的产品名称
			if("".equals(deviceName)){
				utils.showToast(this, "产品名称为空!");
			}else if(deviceName.length()>10||(!utils.isNameValid(deviceName))){
				utils.showToast(this, "产品名称不符合规格");
			}
			else{
				//提交名字
				commitDeviceInfo(client,this,url);
				// The panel is hidden until the commit result arrives; MSG_COMMIT_NAME_FAIL
				// re-shows it.
				setOperateUI(false);
			}
			
			break;
			
		case R.id.iv_search_setbg:
			// Opens the picture picker with request code 1 and this device's did.
			SelectPicForBg.pickImage(this,1,did);
			break;
			
		// Closes without submitting a name or refreshing the machine list.
		case R.id.iv_search_add_device:
			//退出界面
			this.finish();
			break;

		default:
			break;
		}
	}

}
