/*
 * Runs the app's main screen: a left drawer of settings fragments, a right drawer listing the
 * user's machines, and a bottom panel showing the selected device's reading and its famen and
 * jixieshou states. The selected serial `sn` is matched against `Constant.GIZ_DEVICE_LIST`, and
 * that device is bound or logged in. `didLogin` then queues a status query, and `didReceiveData`
 * decodes the reply into `dataArray` for `mHandler` to draw. Server calls through the shared
 * `AsyncHttpClient` load machines, change the association, log operations and check for updates; a
 * newer build is downloaded and checked against this app's signature before install. Worker
 * threads and callbacks hand their results to `mHandler`, which updates the views; `keranList` is
 * the same object as `Constant.homeMachinesList`.
 */
package com.garvatia.naturegas;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvatia.naturegas.adapter.MainLeftMenuAdapter;
import com.garvatia.naturegas.adapter.MainRightMenuAdapter;
import com.garvatia.naturegas.bean.CheckVersionBean;
import com.garvatia.naturegas.bean.MachineServiceBean;
import com.garvatia.naturegas.bean.MachineUser;
import com.garvatia.naturegas.bean.Machines;
import com.garvatia.naturegas.bean.QueryMachine;
import com.garvatia.naturegas.bean.ResponsStatus;
import com.garvatia.naturegas.bean.Users;
import com.garvatia.naturegas.leftsidefragment.AboutFragment;
import com.garvatia.naturegas.leftsidefragment.AlarmInfoRecvSettingFragment;
import com.garvatia.naturegas.leftsidefragment.FeedbackSettingFragment;
import com.garvatia.naturegas.leftsidefragment.GasRechargeFragment;
import com.garvatia.naturegas.leftsidefragment.InfoEditFragment;
import com.garvatia.naturegas.leftsidefragment.MemberManagerFragment;
import com.garvatia.naturegas.leftsidefragment.MoreSettingFragment;
import com.garvatia.naturegas.leftsidefragment.ProductManagerFragment;
import com.garvatia.naturegas.leftsidefragment.SecurityLogFragment;
import com.garvatia.naturegas.util.Constant;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.event.EventTakePicSucess;
import com.rentelix.garvatia.ui.SelectPicForBg;
import com.rentelix.garvatia.ui.SelectPicPopupWindow;
import com.rentelix.garvatia.utils.NetWorkUtil;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.DownloadDialog;
import com.rentelix.garvatia.view.CircleImageView;
import com.rentelix.net.communication.GetWayAccess;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xtremeprog.xpgconnect.XPGWifiBinary;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives XPGWifiDevice callbacks (`didLogin`, `didBindDevice`, `didReceiveData`) through the
 * `deviceListener` and `mCenter` of `BaseGizActivity`, plus EventBus events and view clicks.
 */
@SuppressLint("ResourceAsColor")
public class NatureGasMainActivity extends BaseGizActivity implements
		View.OnClickListener {
	private ImageButton iv_close_rightSide;// 右侧关闭按钮
	private CircleImageView ib_left; // 左侧头像按钮
	private CircleImageView ib_head;// 左侧头像按钮
	private ImageButton ib_add;// 添加新产品
	private TextView tv_add;
	private ImageButton ib_right;// 右侧设置按钮
	private CircleImageView civ_UserHead;// 左侧用户头像
	private TextView tv_UserName;// 登录用户名称
	private ListView lv_Left_Side;
	private ListView lv_Right_Keran;
	private ListView lv_Right_Yanwu;
	private RelativeLayout rl_Left;
	private RelativeLayout rl_Right;
	private RelativeLayout rl_main;
	private DrawerLayout dl_Left;
	private RelativeLayout rl_keran;
	private RelativeLayout rl_yanwu;
	private TextView tv_ranqiValue;// 刻燃气值
	/**
	 * What-codes for `mHandler`. Cases 0 (head bitmap) and 5 (background bitmap) are written as
	 * literals in the switch, so new codes must not reuse 0 or 5 or these values.
	 */
	private final int REFRESH_TIME = 100;
	private final int MSG_REFRESH_DATA = 7;
	private final int MESSAGE_SATRT_DOWNLOAD = 1;// 进度条:开始下载
	private final int MESSAGE_ING_DOWNLOAD = 2;// 进度条:正在下载
	private final int MESSAGE_END_DOWNLOAD = 3;// 进度条:下载完成
	private final int MSG_SEND_MSG = 8;
	private final int MSG_SET_CLICKED = 10;// 设置可点击
	private final int MSG_GIZ_lOGIN = 11;// 绑定成功后登录设备
	private final int MSG_REFRESH_RIGHT_DATA = 12;

	private TextView tv_ranqi;
	private TextView tv_yanwu;
	private TextView yanwu_time;
	private TextView yanwu_status;
	private int keranCount = 0;
	private int yanwuCount = 0;
	private boolean isKeran = true;
	private String userName = "";
	private int machineCount = 0;
	private int userCount = 0;
	private List<Machines> keranList = new ArrayList<>();
	private List<Machines> yanwuList = new ArrayList<>();
	private MainRightMenuAdapter keranAdapter;
	private MainRightMenuAdapter yanwuAdapter;
	/**
	 * Serial of the selected device, "" when none is chosen. It doubles as the Giz did, because
	 * devices are found by comparing `getsSN()` with `getDid()`.
	 */
	private String sn = "";
	/**
	 * Stays true until the first machine-to-device match; nothing in this class sets it back. Once
	 * it is false, later scans in `getCurrentSn` and `onEvent` codes 8 and 9 leave `sn` unchanged.
	 */
	private boolean hasFinded = true;
	private AsyncHttpClient client = null;
	private GetWayAccess getWayAccess = new GetWayAccess(this);
	/**
	 * These four hold "-1" until a 1002 broadcast fills them from the message string.
	 */
	private String alarmStatus = "-1";// 最终的警报状态
	private String famenStatus = "-1";// 机械手状态
	private String relatedStatus = "-1";// 阀门联动状态
	private String longduValue = "-1";// 浓度值
	/**
	 * Both the broadcast receiver ("keran"/"yanwu") and `initMachines` ("0"/"1") branch on this
	 * value. While it stays empty, none of those branches runs.
	 */
	private String type = "";
	private String yanwuName = "";
	private RelativeLayout rl_noDevice;
	/**
	 * Association state shown by `tv_famen`/`iv_famen`. It is set by `setData`, by `onEvent` codes
	 * 8 and 9, by 1002 broadcasts, and flipped by a tap on `iv_famen`.
	 */
	private boolean isFamenOpen = false;
	/**
	 * Open state shown by `tv_jixieshou`/`iv_jixieshou`. It is written by device data (byte 7), by
	 * 1002 broadcasts and by the toggle in `onClick`.
	 */
	private boolean isJixieshouOpen = false;
	private RelativeLayout rl_bottom_ranqi;// 燃气底部
	private RelativeLayout rl_bottom_yanwu;// 烟雾-底部
	private TextView tv_machineCount;// 左边侧栏上面显示的设备个数
	private TextView tv_userCount;// 左边侧栏上面显示的用户人数
	private RelativeLayout rl_topNotice;// 顶部通知栏
	private TextView tv_exit;
	private TextView tv_name; // 底部显示的产品名字
	private TextView tv_longduStatus;
	private TextView tv_Unit;// 底部的单位
	private TextView tv_famen;
	private ImageView iv_famen;
	private ImageView iv_jixieshou;
	private ImageView iv_log;
	private TextView tv_jixieshou;
	private boolean isCanControl = false;
	private ProgressDialog mProgressDialog;
	/**
	 * Cleared by the dialog's cancel button. The download loop checks it before each write, so
	 * cancelling stops at the next chunk and skips the end message.
	 */
	private boolean downloadFlag = true;
	/**
	 * Replaced by each decoded payload in `didReceiveData`. `MSG_REFRESH_DATA` reads indexes 6, 7
	 * and 10 to 13, so a payload needs at least 14 bytes.
	 */
	private byte[] dataArray = new byte[50];
	/**
	 * A tap on `iv_jixieshou` sets this to false and posts `MSG_SET_CLICKED` 20 s later to set it
	 * back to true. Selecting an online device in the right menu cancels that message and unlocks
	 * at once.
	 */
	private boolean isCanOperate = true;// 20秒内不能重复操作这个
	/**
	 * Created on the thread that builds the activity, so every case runs on the main thread. This
	 * is why the download thread, the image threads and the SDK callbacks post here instead of
	 * touching views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			// Shows the current time as hours and minutes, then reposts itself every 60 seconds,
			// so the clock keeps ticking once the first message is sent.
			case REFRESH_TIME:
				String time = "";

				try {
					time = utils.longToString(System.currentTimeMillis(),
							"HH:mm");
				} catch (ParseException e) {

					e.printStackTrace();
				}
				yanwu_time.setText(time);
				mHandler.sendEmptyMessageDelayed(REFRESH_TIME, 60 * 1000);
				break;
			case MSG_REFRESH_DATA:
				// Subtracting 48 (the code of the character '0') turns each ASCII digit byte into
				// its value. For example, bytes '0','1','2','5' at 10 to 13 give "0125".
				longduValue = (dataArray[10] - 48) + ""
						+ (dataArray[11] - 48) + (dataArray[12] - 48)
						+ (dataArray[13] - 48);
				// Strips leading zeros, so "0125" becomes "125". An all-zero reading becomes "",
				// which the next check turns back into "0".
				longduValue = longduValue.replaceFirst("^0+", "");
				if (longduValue.equals("")) {
					longduValue = "0";
				}
				System.out.println("longduValue:" + longduValue);
				String status = "";
				// A zero digit at byte 6 gives the normal colors and 良. Any other value gives the
				// danger color on all three views and 危.
				if (dataArray[6] - 48 == 0) {

					tv_ranqiValue.setTextColor(getResources().getColor(
							R.color.nature_gas_slide_menu_product_manager_top_title_bg));
					tv_longduStatus.setTextColor(getResources().getColor(
							R.color.white));
					tv_Unit.setTextColor(getResources().getColor(
							R.color.nature_gas_slide_menu_product_manager_top_title_bg));
					status = "良";
				} else {
					tv_ranqiValue.setTextColor(getResources().getColor(
							R.color.gas_new_main_dangers));
					tv_longduStatus.setTextColor(getResources().getColor(
							R.color.gas_new_main_dangers));
					tv_Unit.setTextColor(getResources().getColor(
							R.color.gas_new_main_dangers));
					status = "危";
				}
				tv_ranqiValue.setText(longduValue + "");
				tv_longduStatus.setText(status);
				// Digit 0 means closed and 1 means open. Any other digit leaves `isJixieshouOpen`
				// as it was, and the views below are redrawn from that kept value.
				if (dataArray[7] - 48 == 0) {
					isJixieshouOpen = false;
				} else if (dataArray[7] - 48 == 1) {
					isJixieshouOpen = true;
				}
				if (isJixieshouOpen) {
					System.out.println("isJixieshouOpen:open");
					tv_jixieshou.setText("开");
					iv_jixieshou.setBackground(getResources().getDrawable(
							R.drawable.ico_btn_on));
				} else {
					System.out.println("isJixieshouOpen:false");
					tv_jixieshou.setText("关");
					iv_jixieshou.setBackground(getResources().getDrawable(
							R.drawable.gas_ico_btn_off));
				}
				break;
			// Posted by the `setHeadImg` thread once `headBmp` is loaded. The same bitmap goes to
			// the drawer avatar and both top buttons.
			case 0:
				civ_UserHead.setImageBitmap(headBmp);
				ib_left.setImageBitmap(headBmp);
				ib_head.setImageBitmap(headBmp);
				break;
			// Builds a non-cancelable horizontal progress dialog whose button stops the download
			// through `downloadFlag`. `msg.obj` carries the content length in bytes.
			case MESSAGE_SATRT_DOWNLOAD:
				mProgressDialog = new ProgressDialog(NatureGasMainActivity.this);// 获得一个进度条
				mProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置ProgressDialog样式
				mProgressDialog.setCancelable(false);// 阻止通过返回键关闭进度条
				mProgressDialog.setButton("取消下载",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								downloadFlag = false;
								JlkjToast.showToast(NatureGasMainActivity.this,
										"您取消了下载", Toast.LENGTH_SHORT);
								mProgressDialog.dismiss();
							}
						});
				// 设置最大值
				mProgressDialog.setMax((Integer) msg.obj / 1024);
				mProgressDialog.setTitle("开始下载");
				mProgressDialog.show();
				mProgressDialog.setProgress(0);// 设置初始值
				break;
			case MESSAGE_ING_DOWNLOAD:
				mProgressDialog
						.setTitle("正在下载(KB),保存在内存设备/GasDownload/NatureGas.apk");
				mProgressDialog.setProgress((Integer) msg.obj / 1024);// 当下载移动时，应变进度条
				break;
			// `updateVersion` sends this only when the loop ended without a cancel. The file must
			// pass the signature check before the installer is opened.
			case MESSAGE_END_DOWNLOAD:
				mProgressDialog.setTitle("下载完成");
				mProgressDialog.dismiss();
				JlkjToast.showToast(getApplicationContext(), "下载完成",
						Toast.LENGTH_SHORT);
				String fileName = Environment.getExternalStorageDirectory()
						+ "/GasDownload/NatureGas.apk";
				// A file whose package or signatures differ from this app's is deleted and never
				// handed to the installer.
				if (!isSignedLikeThisApp(fileName)) {
					new File(fileName).delete();
					JlkjToast.showToast(getApplicationContext(), "安装包校验失败",
							Toast.LENGTH_SHORT);
					break;
				}
				// `ACTION_VIEW` on a file URI with the APK MIME type opens the system package
				// installer for the downloaded file.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(fileName)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			// Sent by `didLogin` on success. It writes the `Constant.searchStatus` query, encoded
			// by `XPGWifiBinary`, under the "user_data" key, and the device's answer arrives in
			// `didReceiveData`.
			case MSG_SEND_MSG:
				XPGWifiDevice device = (XPGWifiDevice) msg.obj;
				String searchCmd = Constant.searchStatus;
				String queryStr = XPGWifiBinary.encode(searchCmd);
				cWrite(device, "user_data", queryStr);
				break;
			case MSG_SET_CLICKED:
				isCanOperate = true;
				break;
			// Sent by `didBindDevice`. The bound did is looked up again in
			// `Constant.GIZ_DEVICE_LIST` and logged in, and that login continues the `didLogin`
			// path.
			case MSG_GIZ_lOGIN:
				Bundle bb = msg.getData();
				String did = bb.getString("did");
				XPGWifiDevice device2 = getDevice(did);
				loginDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN, device2);
				break;
			// Sent after a successful `getMachines` reload. It points the adapter at the refreshed
			// list and shows the success toast for the background change.
			case MSG_REFRESH_RIGHT_DATA:
				keranAdapter.setList(keranList);
				keranAdapter.notifyDataSetChanged();
				utils.showToast(NatureGasMainActivity.this, "背景设置成功");
				break;
			// Posted by the `setMainBg` thread. It wraps `bgBmp` as the main layout's background.
			case 5:
				if (bgBmp != null) {
					Drawable db = new BitmapDrawable(bgBmp);
					rl_main.setBackground(db);
				}
				break;
			}
		};
	};
	/**
	 * Returns true only when the archive parses, has this app's package name and carries
	 * signatures. The installed app's signature array must also equal it element by element in the
	 * same order; a lookup failure gives false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private Bitmap headBmp = null;
	private Bitmap bgBmp = null;
	private boolean hasDevice = true;
	private int intType = 0;
	private String message = "";
	/**
	 * Handles `ConstantValue.sBroadCastflag` intents. A flag of -1 marks the device offline, 1001
	 * starts `getWayAccess`'s TCP with the message, and 1002 carries a status string.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConstantValue.sBroadCastflag)) {
				intType = intent.getIntExtra(ConstantValue.sflag, 0);
				message = intent.getStringExtra(ConstantValue.sBroadCastdate);
				System.out.println("intType" + intType);
				System.out.println("message" + message);
				if (intType == -1) {
					utils.showToast(NatureGasMainActivity.this, "设备上线失败");
					tv_name.setText("设备掉线");
					tv_ranqiValue.setText("0");
					yanwu_status.setText("设备掉线");
				} else if (intType == 1001) {
					utils.showToast(NatureGasMainActivity.this, "设备上线成功");
					getWayAccess.wTCPStart(message);
				} else if (intType == 1002) {
					// The 1002 message layout is char 0 alarm, char 1 famen, char 2 related and
					// char 4 onward the value; char 3 is skipped. For example, "1010" followed by
					// "0035" gives alarm 1, famen 0, related 1 and value "35". The message must be
					// at least 4 characters long or `substring` throws.
					alarmStatus = message.substring(0, 1);
					famenStatus = message.substring(1, 2);
					relatedStatus = message.substring(2, 3);
					longduValue = message.substring(4, message.length());
					longduValue = longduValue.replaceFirst("^0+", "");
					System.out.println("onreceiver:" + longduValue);
					// Here `relatedStatus` drives the famen association views and `famenStatus`
					// drives the jixieshou views. Values other than "0" and "1" leave both as they
					// are.
					if ("keran".equals(type)) {
						if ("1".equals(relatedStatus)) {
							isFamenOpen = true;
							tv_famen.setText("已关联");
							iv_famen.setBackground(getResources().getDrawable(
									R.drawable.gas_ico_btn_nutie));
						} else if ("0".equals(relatedStatus)) {
							isFamenOpen = false;
							tv_famen.setText("未关联");
							iv_famen.setBackground(getResources().getDrawable(
									R.drawable.ico_btn_cut));
						}
						if ("1".equals(famenStatus)) {
							isJixieshouOpen = true;
							tv_jixieshou.setText("开");
							iv_jixieshou.setBackground(getResources().getDrawable(
									R.drawable.ico_btn_on));
						} else if ("0".equals(famenStatus)) {
							isJixieshouOpen = false;
							tv_jixieshou.setText("关");
							iv_jixieshou.setBackground(getResources().getDrawable(
									R.drawable.gas_ico_btn_off));
						}
						if ("".equals(longduValue)) {
							longduValue = "0";
						}
						System.out.println("longduValue:" + longduValue);
						tv_ranqiValue.setText(longduValue);
						// An alarm of "1" colors the reading yellow and "0" gives the normal
						// color. This path does not set the status text or the unit color.
						if ("1".equals(alarmStatus)) {
							tv_ranqiValue.setTextColor(getResources().getColor(
									R.color.yellow));
						} else if ("0".equals(alarmStatus)) {
							tv_ranqiValue.setTextColor(getResources().getColor(
									R.color.nature_gas_slide_menu_product_manager_top_title_bg));
						}
					} else if ("yanwu".equals(type)) {
						if ("1".equals(alarmStatus)) {
							yanwu_status.setText(yanwuName + "-" + "告警");
						} else if ("0".equals(alarmStatus)) {
							yanwu_status.setText(yanwuName + "-" + "正常");
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		// The order matters: `initListener` and `initData` both use the views that `bindView`
		// looks up, and `initData` also sets the adapters that clicks rely on.
		super.onCreate(arg0);
		setContentView(R.layout.nature_gas_activity_main_new);
		bindView();
		initListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the EventBus registration made in `initData`.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 判断是否是主要用户
	 */
	private boolean isMasterUser(List<MachineUser> list, String iuid) {
		// Returns true at once when `Constant.iMaster` is "1", whatever the list holds. Otherwise
		// it returns true only if an entry with this iUID has iUType "1"; an empty list gives
		// false.
		boolean isMaster = false;
		if (!"1".equals(Constant.iMaster)) {
			for (int i = 0; i < list.size(); i++) {
				if (iuid.equals(list.get(i).getiUID())) {
					if ("1".equals(list.get(i).getiUType())) {
						return true;
					}
				}
			}
		} else {
			return true;
		}
		return isMaster;
	}

	/**
	 * Shows either the device panel or the no-device panel. Fragments opened from the drawers are
	 * placed in whichever container `hasDevice` selects.
	 */
	private void setMode(boolean hasDevice2) {
		if (hasDevice2) {
			rl_main.setVisibility(View.VISIBLE);
			rl_noDevice.setVisibility(View.GONE);
		} else {
			rl_main.setVisibility(View.GONE);
			rl_noDevice.setVisibility(View.VISIBLE);
		}

	}

	private void bindView() {
		tv_Unit = (TextView) findViewById(R.id.tv_tottom_left_unit);
		ib_head = (CircleImageView) findViewById(R.id.iv_no_login_head);
		ib_add = (ImageButton) findViewById(R.id.ib_no_login_add);
		tv_add = (TextView) findViewById(R.id.iv_no_login_add);
		rl_noDevice = (RelativeLayout) findViewById(R.id.rl_no_device);
		tv_longduStatus = (TextView) findViewById(R.id.tv_longdu_status);
		iv_log = (ImageView) findViewById(R.id.iv_tottom_log);
		rl_topNotice = (RelativeLayout) findViewById(R.id.rl_top_notice);
		rl_main = (RelativeLayout) findViewById(R.id.main_layout);
		dl_Left = (DrawerLayout) findViewById(R.id.drawer_layout);
		rl_Left = (RelativeLayout) findViewById(R.id.menu_layout_left);
		rl_Right = (RelativeLayout) findViewById(R.id.menu_layout_right);
		// These lookups run inside the drawer layouts, so ids are resolved within `rl_Left` or
		// `rl_Right` and not across the whole screen.
		lv_Left_Side = (ListView) rl_Left.findViewById(R.id.menu_listView_l);
		lv_Right_Keran = (ListView) rl_Right
				.findViewById(R.id.menu_listView_right_keran);
		lv_Right_Yanwu = (ListView) rl_Right
				.findViewById(R.id.menu_listView_right_yanwu);
		civ_UserHead = (CircleImageView) rl_Left.findViewById(R.id.iv_user_head);// 左侧头像
		tv_UserName = (TextView) rl_Left.findViewById(R.id.tv_user_name);// 左侧用户名称

		ib_left = (CircleImageView) findViewById(R.id.ib_show_left);// 中间左侧按钮
		ib_right = (ImageButton) findViewById(R.id.ib_show_right);// 中间右侧按钮
		tv_ranqi = (TextView) findViewById(R.id.title_middle_ranqi);// 燃气按钮
		tv_yanwu = (TextView) findViewById(R.id.title_middle_yanwu);// 烟雾按钮
		iv_close_rightSide = (ImageButton) rl_Right
				.findViewById(R.id.iv_right_close);// 右侧上方关闭菜单按钮

		rl_bottom_ranqi = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_bottom_yanwu = (RelativeLayout) findViewById(R.id.rl_yanwu_bottom);

		tv_machineCount = (TextView) rl_Left.findViewById(R.id.tv_device_num);
		tv_userCount = (TextView) rl_Left.findViewById(R.id.tv_member_num);

		rl_keran = (RelativeLayout) rl_Right.findViewById(R.id.rl_right_keran);
		rl_yanwu = (RelativeLayout) rl_Right.findViewById(R.id.rl_right_yanwu);
		tv_ranqiValue = (TextView) findViewById(R.id.tv_tottom_left_value);
		iv_famen = (ImageView) findViewById(R.id.tv_tottom_right_famen_ib_status);
		tv_famen = (TextView) findViewById(R.id.tv_tottom_right_famen_status);
		iv_jixieshou = (ImageView) findViewById(R.id.tv_tottom_right_jixieshou_ib_status);
		tv_jixieshou = (TextView) findViewById(R.id.tv_tottom_right_jixieshou_status);
		yanwu_time = (TextView) findViewById(R.id.tv_yanwu_time);
		yanwu_status = (TextView) findViewById(R.id.tv_yanwu_status);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		tv_name = (TextView) findViewById(R.id.tv_tottom_left_name);
	}

	/**
	 * 进入添加产品
	 */
	private void enterAddProduct() {
		Intent intent = new Intent();
		intent.setClass(this, AddProductActivity.class);
		startActivity(intent);
	}

	/**
	 * 进入绑定设备界面
	 */
	private void enterAdddevice() {
		// Puts `AddDeviceFragment` over the device panel and adds it to the back stack, so Back
		// returns to the panel. The left drawer is closed first.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		AddDeviceFragment addDeviceFragment = new AddDeviceFragment();
		transaction.replace(R.id.main_layout, addDeviceFragment);
		dl_Left.closeDrawer(rl_Left);
		transaction.addToBackStack(null).commit();
	}

	private void loginDeviceGiz(String uid, String token,
			XPGWifiDevice xpgWifiDevice) {
		// The result comes back asynchronously in `didLogin`.
		System.out.println("loginDeviceGiz:" + xpgWifiDevice.getDid());
		xpgWifiDevice.login(uid, token);

	}

	private void bindDeviceGiz(String uid, String token,
			XPGWifiDevice xpgWifiDevice) {
		// Binding always uses `Constant.GIZ_UID` and `Constant.GIZ_TOKEN` together with the
		// device's did and passcode; the result arrives in `didBindDevice`.
		String did = xpgWifiDevice.getDid();
		String passcode = xpgWifiDevice.getPasscode();
		String remark = xpgWifiDevice.getRemark();
		mCenter.cBindDevice(Constant.GIZ_UID, Constant.GIZ_TOKEN, did,
				passcode);
	}

	/**
	 * Allows one automatic retry after a failed login. It is cleared on the next success, so each
	 * run of failures gets only one retry.
	 */
	private boolean loginRetried = false;

	@Override
	public void didLogin(XPGWifiDevice device, int result) {
		// On success the device is handed to `mHandler`, which writes the status query on the main
		// thread.
		if (result == 0) {
			loginRetried = false;
			System.out.println("didLogin suc:" + device.getDid());
			Message msg = new Message();
			msg.obj = device;
			msg.what = MSG_SEND_MSG;
			mHandler.sendMessage(msg);

		} else {
			System.out.println("didLogin fail:" + result);
			// The first failure retries once. A second failure only logs until some later login
			// succeeds and resets the flag.
			if (!loginRetried) {
				loginRetried = true;
				loginDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN, device);
			}
		}
	}

	@Override
	public boolean didReceiveData(XPGWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int result) {

		// Only callbacks for the selected `sn` are handled; data from other devices, or with no
		// device, returns true without being read.
		if (device != null) {
			if (sn.equals(device.getDid())) {
				System.out.println("didReceiveData:--" + device.getDid()
						+ "--result:" + result);
			} else {
				return true;
			}
		} else {
			return true;
		}

		if (result == 0) {
			{
				if ((dataMap != null) && (dataMap.get("data") != null)) {
					System.out.println("data:"
							+ (String) dataMap.get("data"));
					// For a payload shaped like {"cmd":1,"entity0":{"user_data":"abc"}}, the
					// second comma piece is "entity0":{"user_data":"abc"}}. Its third colon piece
					// with quotes and braces removed is abc. The string needs at least two comma
					// pieces and three colon pieces or the array index throws.
					String[] dataParts = ((String) dataMap.get("data")).split(",");
					String[] fieldParts = dataParts[1].split(":");
					String needData = fieldParts[2].replace("\"", "").replace("}", "");
					System.out.println("needData:" + needData);
					try {
						// The decoded bytes replace `dataArray`, and `mHandler` then redraws from
						// indexes 6 to 13. The printlns here also assume at least 14 bytes.
						dataArray = XPGWifiBinary.decode(needData);
						System.out.println(dataArray[6]);
						System.out.println(dataArray[7]);
						System.out.println(dataArray[8]);
						System.out.println(dataArray[9]);
						System.out.println(dataArray[10]);
						System.out.println(dataArray[11]);
						System.out.println(dataArray[12]);
						System.out.println(dataArray[13]);
						mHandler.sendEmptyMessage(MSG_REFRESH_DATA);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if ((dataMap != null) && (dataMap.get("alters") != null)) {
					System.out
							.println("alters:" + (String) dataMap.get("alters"));
				}
				if ((dataMap != null) && (dataMap.get("faults") != null)) {
					System.out
							.println("faults:" + (String) dataMap.get("faults"));
				}
				// binary
				if ((dataMap != null) && (dataMap.get("binary") != null)) {
					System.out.println("binary:"
							+ byte2HexStr((byte[]) dataMap.get("binary")));
				}
			}
		} else if (result == -7) {
			System.out.println("ProductKey:" + device.getProductKey());
			return false;
		}
		return true;
	}

	@Override
	public void didDisconnected(XPGWifiDevice device) {
		super.didDisconnected(device);
	}

	/**
	 * Prints bytes as upper-case hex pairs separated by spaces, for example {0x0A, 0xFF} gives "0A
	 * FF". The `& 0xFF` keeps negative bytes from sign-extending into "ffffffff".
	 */
	private String byte2HexStr(byte[] b) {
		StringBuilder sb = new StringBuilder("");
		for (int n = 0; n < b.length; n++) {
			String stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
			sb.append(" ");
		}
		return sb.toString().toUpperCase().trim();
	}

	@Override
	public void didBindDevice(int error, String errorMessage, String did) {
		// The did travels in a Bundle to `mHandler`, which logs the device in on the main thread.
		// A failed bind is only logged.
		if (error == 0) {
			System.out.println("didBindDevice suc:" + did);
			Message msg = new Message();
			msg.what = MSG_GIZ_lOGIN;
			Bundle bb = new Bundle();
			bb.putString("did", did);
			msg.setData(bb);
			mHandler.sendMessage(msg);

		} else {
			System.out.println("didBindDevice fail");
		}
	}

	/**
	 * 找出产品列表中对应的Giz设备并登录或绑定，返回第一个匹配的sn
	 */
	private String getCurrentSn() {
		// Checks every home machine against every Giz device with the same did. Each match gets
		// `deviceListener` and is logged in if bound to `GIZ_UID`, or bound otherwise. Only the
		// first match while `hasFinded` is true is returned; with home machines A and B both
		// present, A is returned and both are logged in or bound. The result is "" when nothing
		// matches.
		String sn2 = "";
		for (int i = 0, size = Constant.homeMachinesList.size(); i < size; i++) {
			for (int j = 0; j < Constant.GIZ_DEVICE_LIST.size(); j++) {
				String ssn = Constant.homeMachinesList.get(i).getsSN();
				String did = Constant.GIZ_DEVICE_LIST.get(j).getDid();
				if (ssn.equals(did)) {
					XPGWifiDevice device = (XPGWifiDevice) Constant.GIZ_DEVICE_LIST
							.get(j);
					device.setListener(deviceListener);
					if (hasFinded) {
						sn2 = ssn;
					}
					hasFinded = false;
					boolean isBind = device.isBind(Constant.GIZ_UID);
					if (isBind) {
						loginDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN,
								device);
					} else {
						bindDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN,
								device);
					}

				}
			}
		}
		return sn2;
	}

	private void setData(String sn) {
		String machineName;
		// With no `sn` the first home machine's name is shown, so the list must not be empty here.
		// With an `sn` the name and association come from the matching machine.
		if ("".equals(sn)) {
			machineName = Constant.homeMachinesList.get(0).getsMName();
			// Names longer than 10 characters are cut to their first 6 plus "...". A 12-character
			// name shows as 9 characters, while one of 10 or fewer is shown whole.
			if (machineName.length() > 10) {
				machineName = machineName.substring(0, 6) + "...";
			}
			tv_name.setText(machineName);
		} else {
			machineName = getMachine(sn).getsMName();
			if (machineName.length() > 10) {
				machineName = machineName.substring(0, 6) + "...";
			}
			tv_name.setText(machineName);
			String ass = getMachine(sn).getiAssociated();
			System.out.println("ass:" + ass);
			// Only "0" means not associated. Any other value, including null, shows the associated
			// state.
			if ("0".equals(ass)) {
				isFamenOpen = false;
			} else {
				isFamenOpen = true;
			}
			if (isFamenOpen) {
				tv_famen.setText("已关联");
				iv_famen.setBackground(getResources().getDrawable(
						R.drawable.gas_ico_btn_nutie));
			} else {
				tv_famen.setText("未关联");
				iv_famen.setBackground(getResources().getDrawable(
						R.drawable.ico_btn_cut));
			}
		}

	}

	private void initData() {

		// Registered here and unregistered in `onDestroy`, so `onEvent` receives events only while
		// the activity exists.
		EventBus.getDefault().register((Object) this);
		client = HttpHelper.getInstance(this);

		// 升级提示
		String version = utils.getVersionCode(this);
		// Sends the installed version code to the server. `checkVersion` acts only on its numeric
		// reply type 3.
		checkVersion(client,
				"http://server.example:8880/newGasWeb/download?type=1&phoneVersion="
						+ version);
		System.out.println("checkVersion url:"
				+ "http://server.example:8880/newGasWeb/download?type=1&phoneVersion="
				+ version);

		// Defaults to false when the extra is missing. In that case the no-device panel shows and
		// `sn` stays "".
		hasDevice = getIntent().getBooleanExtra("hasDevice", false);
		System.out.println("hasDevice:" + hasDevice);
		if (!hasDevice) {// 没有设备
			setMode(false);
		} else {
			setMode(true);
			sn = getCurrentSn();
			System.out.println("sn:" + sn);
			setData(sn);
		}
		tv_UserName.setText(Constant.USER_NAME);
		// `keranList` becomes the same list object as `Constant.homeMachinesList`, so later
		// in-place changes to that list reach this adapter too.
		keranList = Constant.homeMachinesList;
		keranAdapter = new MainRightMenuAdapter(this, keranList);
		lv_Right_Keran.setAdapter(keranAdapter);
		setHeadImg();
		setMainBg();
		MainLeftMenuAdapter adapter = new MainLeftMenuAdapter(this);
		lv_Left_Side.setAdapter(adapter);
	}

	private void setMainBg() {
		// 加载图片
		System.out.println("mainaBg:" + getMachine(sn).getsPicture());
		// A non-empty picture address is fetched on a background thread. `bgBmp` is written there
		// and read on the main thread after message 5; with no picture the default background is
		// used at once.
		if (!"".equals(getMachine(sn).getsPicture())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					bgBmp = utils.getPhoto(getMachine(sn).getsPicture());
					if (bgBmp != null) {
						mHandler.sendEmptyMessage(5);
					}
				}
			}).start();

		} else {
			rl_main.setBackground(getResources().getDrawable(
					R.drawable.gas_img_bg));
		}

	}

	private void setHeadImg() {
		// 加载图片
		if (!"".equals(Constant.USER_SPIC)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					headBmp = utils.getPhoto(Constant.USER_SPIC);
					if (headBmp != null) {
						mHandler.sendEmptyMessage(0);
					}
				}
			}).start();

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On each resume `deviceListener` is attached to the selected device again. Nothing
		// happens when `sn` is "" or the device is not in `Constant.GIZ_DEVICE_LIST`.
		if ("".equals(sn)) {
		} else {
			if (deviceListener != null) {
				XPGWifiDevice device = getDevice(sn);
				if (device != null) {
					device.setListener(deviceListener);
				}
			}
		}
	}

	private void registerBroadCast() {
		// Registers the receiver for `ConstantValue.sBroadCastflag`, the only action it handles.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantValue.sBroadCastflag);
		if (broadcastReceiver != null) {
			registerReceiver(broadcastReceiver, filter);
		}
	}

	public void resetBg(AsyncHttpClient asyncHttpClient, final Context ct,
			String url) {
		System.out.println("resetBg:" + url);
		// Only a connect timeout produces a toast on failure. Other failures, and replies whose
		// status is not 200, pass silently.
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				}
			}

			public void onSuccess(int StatusCode, Header[] arg1, byte[] responseBody) {
				if (StatusCode == 200) {

					String JsonStr = Utils
							.convertStreamToString(new ByteArrayInputStream(
									responseBody));
					System.out.println("onSuccess:" + JsonStr);
					Gson gson = new Gson();
					ResponsStatus status = gson.fromJson(JsonStr,
							ResponsStatus.class);
					// When the server accepts the reset, the machine list is reloaded by iUID,
					// which refreshes the right menu through `getMachines`.
					if (status.isT()) {
						String queryMachineUrl = "http://server.example:8880/newGasWeb/garvatia/machines?type=6&iUID="
								+ Constant.iUID;
						getMachines(client, ct, queryMachineUrl);
						utils.showToast(ct, "设置成功！");
					} else {
						utils.showToast(ct, "设置失败！");
					}
				}
			}
		});
	}

	private void initMachineService(AsyncHttpClient asyncHttpClient,
			final Context ct, String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				}
			}

			public void onSuccess(int StatusCode, Header[] arg1,
					byte[] responseBody) {
				if (StatusCode == 200) {

					String JsonStr = Utils
							.convertStreamToString(new ByteArrayInputStream(
									responseBody));
					System.out.println("initMachineService onSuccess:"
							+ JsonStr);
					Gson gson = new Gson();
					MachineServiceBean bean = gson.fromJson(JsonStr,
							MachineServiceBean.class);
					// The first service entry supplies the IP and port that are stored in
					// `Constant`. The list must hold at least one entry.
					if (bean.isT()) {
						Constant.iPORT = bean.getMachineService().get(0).getiPort();
						Constant.iIP = bean.getMachineService().get(0).getsIP();
						// The TCP start runs off the main thread because Android forbids network
						// work on it. A non-numeric port is caught as `NumberFormatException`.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									getWayAccess.StartTCP(Constant.iIP,
											Integer.parseInt(Constant.iPORT), sn);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();

					}
				}
			}
		});
	}

	private void initListener() {
		ib_head.setOnClickListener(this);
		ib_add.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		civ_UserHead.setOnClickListener(this);
		iv_log.setOnClickListener(this);
		civ_UserHead.setOnClickListener(this);
		tv_ranqi.setOnClickListener(this);
		tv_yanwu.setOnClickListener(this);
		ib_left.setOnClickListener(this);
		ib_right.setOnClickListener(this);
		tv_ranqi.setOnClickListener(this);
		tv_yanwu.setOnClickListener(this);
		iv_famen.setOnClickListener(this);
		iv_jixieshou.setOnClickListener(this);
		iv_close_rightSide.setOnClickListener(this);
		lv_Right_Keran.setOnItemClickListener(keranItemClickListener);
		tv_exit.setOnClickListener(this);
		// Left menu rows 0 to 7 each replace the visible panel with one fragment, close the drawer
		// and add the change to the back stack. Other positions do nothing.
		lv_Left_Side.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				int containerId = 0;
				// Fragments go into whichever panel `setMode` made visible: `main_layout` with a
				// device, `rl_no_device` without.
				if (hasDevice) {
					containerId = R.id.main_layout;
				} else {
					containerId = R.id.rl_no_device;
				}
				switch (position) {
				case 0:
					ProductManagerFragment productManagerFragment = new ProductManagerFragment();
					transaction.replace(containerId, productManagerFragment);
					dl_Left.closeDrawer(rl_Left);
					transaction.addToBackStack(null).commit();
					break;
				case 1:
					SecurityLogFragment securityLogFragment = new SecurityLogFragment();
					transaction.replace(containerId, securityLogFragment);
					dl_Left.closeDrawer(rl_Left);
					transaction.addToBackStack(null).commit();
					break;
				case 2:
					AlarmInfoRecvSettingFragment alarmInfoRecvSettingFragment = new AlarmInfoRecvSettingFragment();
					transaction.replace(containerId,
							alarmInfoRecvSettingFragment);
					dl_Left.closeDrawer(rl_Left);
					transaction.addToBackStack(null).commit();
					break;
				case 3:
					AboutFragment aboutFragment = new AboutFragment();
					transaction.replace(containerId, aboutFragment);
					dl_Left.closeDrawer(rl_Left);
					transaction.addToBackStack(null).commit();
					break;
				case 4:
					FeedbackSettingFragment feedbackSettingFragment = new FeedbackSettingFragment();
					transaction.replace(containerId, feedbackSettingFragment);
					dl_Left.closeDrawer(rl_Left);
					transaction.addToBackStack(null).commit();
					break;
				case 5:
					transaction.replace(containerId, new MemberManagerFragment());
					dl_Left.closeDrawer(rl_Left);
					transaction.addToBackStack(null).commit();
					break;
				case 6:
					transaction.replace(containerId, new GasRechargeFragment());
					dl_Left.closeDrawer(rl_Left);
					transaction.addToBackStack(null).commit();
					break;
				case 7:
					transaction.replace(containerId, new MoreSettingFragment());
					dl_Left.closeDrawer(rl_Left);
					transaction.addToBackStack(null).commit();
					break;
				}
			}
		});
	}

	/**
	 * 设置联动的方法
	 */
	private void modifySecurity(AsyncHttpClient asyncHttpClient,
			final Context ct, String url, final Machines machine, final String associated) {
		// Only a reply that is 200 and accepted by the server stores `associated` on the machine,
		// which is where `setData` reads it later. `onClick` has already flipped the views.
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				}
			}

			public void onSuccess(int StatusCode, Header[] arg1,
					byte[] responseBody) {
				if (StatusCode == 200) {

					String JsonStr = Utils
							.convertStreamToString(new ByteArrayInputStream(
									responseBody));
					System.out.println("modifySecurity onSuccess:" + JsonStr);
					Gson gson = new Gson();
					ResponsStatus bean = gson.fromJson(JsonStr,
							ResponsStatus.class);
					if (bean.isT()) {
						machine.setiAssociated(associated);
						utils.showToast(ct, "设置成功");
					} else {
						utils.showToast(ct, "设置失败");
					}
				}
			}
		});
	}

	/**
	 * 添加操作日志
	 */
	private void addOperateLog(AsyncHttpClient asyncHttpClient,
			final Context ct, String url, String operate) {
		// The reply is parsed but changes nothing on screen; only a connect timeout shows a toast.
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				}
			}

			public void onSuccess(int StatusCode, Header[] arg1,
					byte[] responseBody) {
				if (StatusCode == 200) {

					String JsonStr = Utils
							.convertStreamToString(new ByteArrayInputStream(
									responseBody));
					System.out.println("addOperateLog onSuccess:" + JsonStr);
					Gson gson = new Gson();
					ResponsStatus bean = gson.fromJson(JsonStr,
							ResponsStatus.class);
					bean.isT();
				}
			}
		});
	}

	private String getUserName(List<Users> list, String iuid) {
		// Scans the whole list, so if several users share the iUID the last one's name wins. The
		// result is "" when none match.
		String name = "";
		for (int i = 0; i < list.size(); i++) {
			Users user = list.get(i);
			if (iuid.equals(user.getiUID())) {
				name = user.getsName();
			}
		}
		return name;
	}

	private String getUserPhotp(List<Users> list, String iuid) {
		// Same scan as `getUserName`, returning the last matching user's photo, or "" when none
		// match.
		String photo = "";
		for (int i = 0; i < list.size(); i++) {
			Users user = list.get(i);
			if (iuid.equals(user.getiUID())) {
				photo = user.getsPhoto();
			}
		}
		return photo;
	}

	/**
	 * 判断是否有控制权
	 */
	private boolean isCanControl(List<MachineUser> list, String iuid) {
		// Stops at the first entry with this iUID and iUType "1". Unlike `isMasterUser`, it
		// ignores `Constant.iMaster`.
		boolean isCanControl = false;
		System.out.println("isCanControl:" + iuid);
		for (int i = 0; i < list.size(); i++) {
			System.out.println("iuid:" + list.get(i).getiUID());
			System.out.println("iutype:" + list.get(i).getiUType());
			if (iuid.equals(list.get(i).getiUID())) {
				if ("1".equals(list.get(i).getiUType())) {
					isCanControl = true;
					break;
				}
			}
		}
		return isCanControl;
	}

	private void initMachines(List<Machines> list) {
		// The sorting uses the activity's `type` field, not a value per machine, so every machine
		// goes into the same list or into none. `keranList` is the same object as
		// `Constant.homeMachinesList`, so adding to it grows that list as well.
		for (int i = 0; i < list.size(); i++) {
			Machines machine = list.get(i);
			if ("0".equals(type)) {
				keranList.add(machine);
			}
			if ("1".equals(type)) {
				yanwuList.add(machine);
			}
		}
	}

	/***************************************************************************
	 * EventBus 事件通知
	 **************************************************************************/

	public void onEvent(EventTakePicSucess mTakePicSucess) {
		// Handles `EventTakePicSucess` for request codes 0, 1, 2, 8, 9 and 10 and ignores all
		// others. Code 0 sets the avatar, 1 the background, 2 the user name, 8 and 9 rescan
		// devices after one is added, and 10 logs in the current device again. Every handled code
		// ends by rebuilding the right-menu adapter.
		Bitmap pickBitmap;

		if (mTakePicSucess.getRequestCode() == 0
				|| mTakePicSucess.getRequestCode() == 1
				|| mTakePicSucess.getRequestCode() == 2
				|| mTakePicSucess.getRequestCode() == 8
				|| mTakePicSucess.getRequestCode() == 9
				|| mTakePicSucess.getRequestCode() == 10) {
			System.out.println("onEvent code:" + mTakePicSucess.getRequestCode());
			if (mTakePicSucess.getRequestCode() == 1) {
				Bitmap picBgBitmap;
				System.out.println("onEvent 1");
				// A non-empty `LastPicture` means a new background was chosen. It is shown at once
				// while the machine list reloads. An empty one restores the default image and asks
				// the server to clear the picture for `sn`.
				if (!"".equals(SelectPicForBg.LastPicture)) {
					String queryMachineUrl = "http://server.example:8880/newGasWeb/garvatia/machines?type=6&iUID="
							+ Constant.iUID;
					getMachines(client, this, queryMachineUrl);
					picBgBitmap = SelectPicForBg.getLastPickImage();
					if (picBgBitmap != null) {
						Drawable db = new BitmapDrawable(picBgBitmap);
						rl_main.setBackground(db);
					}
				} else {
					rl_main.setBackground(getResources().getDrawable(
							R.drawable.gas_img_bg));
					resetBg(
							client,
							this,
							"http://server.example:8880/newGasWeb/garvatia/machines?type=7&sSN="
									+ sn);
				}
				// This reload runs after either branch, so the machine list is fetched again
				// whichever background path was taken.
				String queryMachineUrl = "http://server.example:8880/newGasWeb/garvatia/machines?type=6&iUID="
						+ Constant.iUID;
				getMachines(client, this, queryMachineUrl);

			} else if (mTakePicSucess.getRequestCode() == 0) {
				pickBitmap = SelectPicPopupWindow.getLastPickImage();
				if (pickBitmap != null) {
					civ_UserHead.setImageBitmap(pickBitmap);
					ib_left.setImageBitmap(pickBitmap);
					ib_head.setImageBitmap(pickBitmap);
				}
			} else if (mTakePicSucess.getRequestCode() == 2) {
				tv_UserName.setText(Constant.USER_NAME);
			} else if (mTakePicSucess.getRequestCode() == 8) {
				// Repeats the `getCurrentSn` scan but writes `sn` directly. Because `hasFinded` is
				// never reset, `sn` changes only if no match had been found before.
				hasDevice = true;
				setMode(hasDevice);
				for (int i = 0, size = Constant.homeMachinesList.size(); i < size; i++) {
					for (int j = 0; j < Constant.GIZ_DEVICE_LIST.size(); j++) {
						String ssn = Constant.homeMachinesList.get(i).getsSN();
						String did = Constant.GIZ_DEVICE_LIST.get(j).getDid();
						if (ssn.equals(did)) {
							if (hasFinded) {
								sn = ssn;
							}
							hasFinded = false;
							XPGWifiDevice device = (XPGWifiDevice) Constant.GIZ_DEVICE_LIST
									.get(j);
							device.setListener(deviceListener);
							boolean isBind = device.isBind(Constant.GIZ_UID);
							System.out.println("did:" + device.getDid());
							System.out.println("isBInd:" + isBind);
							if (isBind) {
								loginDeviceGiz(Constant.GIZ_UID,
										Constant.GIZ_TOKEN, device);
							} else {
								bindDeviceGiz(Constant.GIZ_UID,
										Constant.GIZ_TOKEN, device);
							}

						}
					}
					// This refresh sits inside the outer loop, so it runs once for each home
					// machine, always for the same `sn`.
					String machineName = getMachine(sn).getsMName();
					if (machineName.length() > 10) {
						machineName = machineName.substring(0, 6) + "...";
					}
					tv_name.setText(machineName);

					tv_UserName.setText(Constant.USER_NAME);
					String ass = getMachine(sn).getiAssociated();
					System.out.println("ass:" + ass);
					// As in `setData`, only "0" counts as not associated.
					if ("0".equals(ass)) {
						isFamenOpen = false;
					} else {
						isFamenOpen = true;
					}
					if (isFamenOpen) {
						tv_famen.setText("已关联");
						iv_famen.setBackground(getResources().getDrawable(
								R.drawable.gas_ico_btn_nutie));
					} else {
						tv_famen.setText("未关联");
						iv_famen.setBackground(getResources().getDrawable(
								R.drawable.ico_btn_cut));
					}
				}
			} else if (mTakePicSucess.getRequestCode() == 9) {
				// Same scan and refresh as code 8, without logging the association value.
				hasDevice = true;
				setMode(hasDevice);
				for (int i = 0, size = Constant.homeMachinesList.size(); i < size; i++) {
					for (int j = 0; j < Constant.GIZ_DEVICE_LIST.size(); j++) {
						String ssn = Constant.homeMachinesList.get(i).getsSN();
						String did = Constant.GIZ_DEVICE_LIST.get(j).getDid();
						if (ssn.equals(did)) {
							if (hasFinded) {
								sn = ssn;
							}
							hasFinded = false;
							XPGWifiDevice device = (XPGWifiDevice) Constant.GIZ_DEVICE_LIST
									.get(j);
							device.setListener(deviceListener);
							boolean isBind = device.isBind(Constant.GIZ_UID);
							System.out.println("did:" + device.getDid());
							System.out.println("isBInd:" + isBind);
							if (isBind) {
								loginDeviceGiz(Constant.GIZ_UID,
										Constant.GIZ_TOKEN, device);
							} else {
								bindDeviceGiz(Constant.GIZ_UID,
										Constant.GIZ_TOKEN, device);
							}

						}
					}
					String machineName = getMachine(sn).getsMName();
					if (machineName.length() > 10) {
						machineName = machineName.substring(0, 6) + "...";
					}
					tv_name.setText(machineName);
					tv_UserName.setText(Constant.USER_NAME);
					String ass = getMachine(sn).getiAssociated();
					if ("0".equals(ass)) {
						isFamenOpen = false;
					} else {
						isFamenOpen = true;
					}
					if (isFamenOpen) {
						tv_famen.setText("已关联");
						iv_famen.setBackground(getResources().getDrawable(
								R.drawable.gas_ico_btn_nutie));
					} else {
						tv_famen.setText("未关联");
						iv_famen.setBackground(getResources().getDrawable(
								R.drawable.ico_btn_cut));
					}
				}
			} else if (mTakePicSucess.getRequestCode() == 10) {
				// Logs the current device in again, or binds it if it is not bound to `GIZ_UID`.
				// `getDevice` returns null when `sn` is not in the device list.
				XPGWifiDevice device = getDevice(sn);
				boolean isBind = device.isBind(Constant.GIZ_UID);
				System.out.println("did:" + device.getDid());
				System.out.println("isBInd:" + isBind);
				if (isBind) {
					loginDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN,
							device);
				} else {
					bindDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN,
							device);
				}
			}
			// The adapter is rebuilt on the shared `Constant.homeMachinesList`, so the right menu
			// shows whatever the handled event left in that list.
			keranList = Constant.homeMachinesList;
			keranAdapter = new MainRightMenuAdapter(this, keranList);
			lv_Right_Keran.setAdapter(keranAdapter);
		}

	}

	/**
	 * 版本检测是否需要下载新版本
	 */
	private void checkVersion(AsyncHttpClient asyncHttpClient, String url) {
		// A non-null `errStr` is parsed as an integer, and only 3 opens the update dialog. A
		// non-numeric value throws from `parseInt`, and other numbers do nothing.
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(NatureGasMainActivity.this, "服务器异常");
				}
			}

			public void onSuccess(int StatusCode, Header[] arg1,
					byte[] responseBody) {
				if (StatusCode == 200) {
					String JsonStr = Utils
							.convertStreamToString(new ByteArrayInputStream(
									responseBody));
					System.out.println("checkVersion JsonStr:" + JsonStr);
					Gson gson = new Gson();
					CheckVersionBean bean = gson.fromJson(JsonStr,
							CheckVersionBean.class);
					if (bean.isT()) {
						String type = bean.getErrStr();
						System.out.println("checkVersion onSuccess:" + type);
						if (type != null) {
							switch (Integer.parseInt(type)) {
							case 3:
								String netType = "";
								// On any network other than Wi-Fi, a hint to switch to Wi-Fi is
								// placed in the dialog before the update notes. The notes come
								// from the first entry of `getLatestPhoneVersion`.
								if (NetWorkUtil.isConnected(NatureGasMainActivity.this) != NetWorkUtil.NetState.NET_WIFI) {
									netType = "您使用的不是wifi，建议您切换到wifi升级！";
								}
								DownloadDialog.Builder builder = new DownloadDialog.Builder(
										NatureGasMainActivity.this);
								String updateMessage = "当前版本已经不能使用，请按确认更新！"
										+ netType
										+ "升级内容："
										+ bean.getLatestPhoneVersion().get(0)
												.getComments();
								builder.setMessage(updateMessage);
								builder.setPositiveButton(
										"确定",
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// The download starts only from the positive button;
												// the negative button just closes the dialog.
												updateVersion();
											}
										});

								builder.setNegativeButton(
										"取消",
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								final DownloadDialog dialog = builder.create();
								dialog.show();
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 下载文件
	 */
	private void updateVersion() {
		// Runs on a worker thread because it does network and file work. Each step reports to
		// `mHandler`: start with the length, progress per chunk, and an end message unless
		// cancelled.
		new Thread() {
			@Override
			public void run() {
				DataInputStream input = null;
				FileOutputStream output = null;
				try {
					String urlDownload = "http://server.example:8880/newGasWeb/download?type=2";
					String dirName = Environment.getExternalStorageDirectory()
							+ "/GasDownload/";
					File f = new File(dirName); // 路径
					if (!f.exists()) {
						// `mkdir` creates only this one directory under the external storage root.
						f.mkdir();
					}

					String newFilename = "NatureGas.apk";
					newFilename = dirName + newFilename;
					System.out.println(newFilename);
					File file = new File(newFilename);
					// Any earlier download is removed first, so the install check never sees a
					// stale file.
					if (file.exists()) {
						file.delete();
					}
					URL url = new URL(urlDownload);
					System.out.println("开始下载！！！！！！！！！");
					URLConnection connection = url.openConnection();
					input = new DataInputStream(connection.getInputStream());

					Message message = Message.obtain();
					message.what = MESSAGE_SATRT_DOWNLOAD;
					// `getContentLength` is the byte size the server reported. It becomes the
					// dialog maximum after the division by 1024.
					int leng = connection.getContentLength();
					message.obj = leng;
					mHandler.sendMessage(message);
					byte[] buffer = new byte[1024];
					int len = -1;
					int total = 0;
					output = new FileOutputStream(newFilename);
					// Each read fills at most 1024 bytes, and `total` adds up what was written.
					// For example, chunks of 1024, 1024 and 452 bytes post totals 1024, 2048 and
					// 2500, which the dialog shows as 1, 2 and 2 KB.
					while ((len = input.read(buffer)) != -1) {
						// A cancel stops before writing the chunk just read, leaving a partial
						// file. No end message is sent, so nothing is installed.
						if (!downloadFlag) {
							break;
						}
						output.write(buffer, 0, len);// 写入到文件中
						Message message1 = Message.obtain();
						message1.what = MESSAGE_ING_DOWNLOAD;
						total += len;
						message1.obj = total;
						mHandler.sendMessage(message1);

					}
					if (downloadFlag) {
						mHandler.sendEmptyMessage(MESSAGE_END_DOWNLOAD);
					}
					output.close(); // 关闭文件写入流
					input.close();
					System.out.println("下载成功！！！！！！！！！");

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the streams again in case an exception jumped past the closes above.
					try {
						if (output != null) {
							output.close();
						}
						if (input != null) {
							input.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}.start();
	}

	/**
	 * 通过Did返回Gizwifi设备
	 */
	private XPGWifiDevice getDevice(String did) {
		// Returns the first device whose did equals the argument, or null when none does.
		XPGWifiDevice device = null;
		for (int i = 0; i < Constant.GIZ_DEVICE_LIST.size(); i++) {
			if (did.equals(Constant.GIZ_DEVICE_LIST.get(i).getDid())) {
				device = Constant.GIZ_DEVICE_LIST.get(i);
				return device;
			}
		}
		return device;
	}

	private void sendJson(String key, Object value, XPGWifiDevice device)
			throws JSONException {
		// Builds {"cmd":1,"entity0":{key:value}}, the same shape that `didReceiveData` splits
		// apart, and writes it to the device through `mCenter`.
		JSONObject jsonsend = new JSONObject();
		JSONObject jsonparam = new JSONObject();
		jsonsend.put("cmd", 1);
		jsonparam.put(key, value);
		jsonsend.put("entity0", jsonparam);
		System.out.println("sendjson:" + jsonsend.toString());
		mCenter.cWrite(device, jsonsend);
	}

	private void cWrite(XPGWifiDevice xpgWifiDevice, String key, Object value) {
		// A `JSONException` while building the command is only printed, so nothing is sent and the
		// caller is not told.
		try {
			sendJson(key, value, xpgWifiDevice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private AdapterView.OnItemClickListener keranItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Selecting a row makes it the current device with its association and reloads the background. Only an
			// online device is logged in, and didLogin then sends the status query.
			sn = keranList.get(position).getsSN();
			Machines machine = getMachine(sn);
			String machineName = machine.getsMName();
			if (machineName.length() > 10) {
				machineName = machineName.substring(0, 6) + "...";
			}
			tv_name.setText(machineName);
			setData(sn);
			setMainBg();
			String searchCmd = Constant.searchStatus;
			String queryStr = XPGWifiBinary.encode(searchCmd);
			XPGWifiDevice device = getDevice(sn);
			if (device != null) {
				System.out.println("keranItemClickListener:"
						+ device.isOnline() + "---" + device.isConnected());
				if (device.isOnline()) {
					// Cancelling the pending unlock and setting `isCanOperate` here lets the new
					// device's jixieshou be toggled at once.
					mHandler.removeMessages(MSG_SET_CLICKED);
					isCanOperate = true;
					iv_jixieshou.setClickable(true);
					loginDeviceGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN, device);
					rl_topNotice.setVisibility(View.GONE);
				} else {
					iv_jixieshou.setClickable(false);
					rl_topNotice.setVisibility(View.VISIBLE);
					tv_ranqiValue.setText("0");
					tv_ranqiValue
							.setTextColor(getResources()
									.getColor(
											R.color.nature_gas_slide_menu_product_manager_top_title_bg));
				}
			} else {
				iv_jixieshou.setClickable(false);
				rl_topNotice.setVisibility(View.VISIBLE);
				tv_ranqiValue.setText("0");
				tv_ranqiValue
						.setTextColor(getResources()
								.getColor(
										R.color.nature_gas_slide_menu_product_manager_top_title_bg));
			}
			dl_Left.closeDrawer(rl_Right);
		}
	};

	/**
	 * 根据sn获得产品信息
	 */
	private Machines getMachine(String sn) {
		// Never returns null. An empty `sn`, or one with no match, gives a fresh empty `Machines`;
		// if several machines share the serial, the last one wins.
		Machines machine = new Machines();
		for (int i = 0; i < Constant.homeMachinesList.size(); i++) {
			if (!"".equals(sn)) {// 有设备的情况下
				if (sn.equals(Constant.homeMachinesList.get(i).getsSN())) {
					machine = Constant.homeMachinesList.get(i);
				}
			}
		}
		return machine;
	}

	/**
	 * 服务器获取设备列表的接口
	 */
	private void getMachines(AsyncHttpClient asyncHttpClient,
			final Context ct, String url) {
		System.out.println("getMachines url:" + url);
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				}
			}

			public void onSuccess(int StatusCode, Header[] arg1,
					byte[] responseBody) {
				if (StatusCode == 200) {
					String JsonStr = Utils
							.convertStreamToString(new ByteArrayInputStream(
									responseBody));
					System.out.println("getMachines onSuccess:" + JsonStr);
					Gson gson = new Gson();
					QueryMachine queryMachine = gson.fromJson(JsonStr,
							QueryMachine.class);
					// The list object is refilled in place and the adapter is told at once, so
					// anything holding that list, such as an adapter, sees the new machines.
					if (queryMachine.isT()) {
						Constant.homeMachinesList.clear();
						Constant.homeMachinesList.addAll(queryMachine.getMachines());
						keranList = Constant.homeMachinesList;
						keranAdapter.notifyDataSetChanged();
						// The handler then sets the refreshed list on the adapter and shows the
						// success toast on the main thread.
						mHandler.sendEmptyMessage(MSG_REFRESH_RIGHT_DATA);
						System.out
								.println("Constant.homeMachinesList:"
										+ Constant.homeMachinesList.size());
					} else {
						System.out.println("没有数据");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		String operateJixieshou;
		String urlJixieshou;
		switch (v.getId()) {
		case R.id.iv_no_login_head:// 显示左菜单
			dl_Left.openDrawer(rl_Left);
			break;
		case R.id.ib_no_login_add:// 添加产品
			enterAddProduct();
			break;
		case R.id.iv_no_login_add:// 添加产品
			enterAddProduct();
			break;
		case R.id.ib_show_left:
			dl_Left.openDrawer(rl_Left);
			break;
		case R.id.ib_show_right:
			dl_Left.openDrawer(rl_Right);
			break;
		// The 20 s lockout starts before the online check, so a tap on an offline device also
		// locks the toggle. The state flips at once and an operation log with the action text is
		// sent to the server.
		case R.id.tv_tottom_right_jixieshou_ib_status:
			XPGWifiDevice xpgDevice = getDevice(sn);
			if (isCanOperate) {
				isCanOperate = false;
				mHandler.sendEmptyMessageDelayed(MSG_SET_CLICKED, 20 * 1000);
				// The open command `Constant.deviceStart` or the stop command
				// `Constant.deviceStop` is encoded and written under "user_data", the same key the
				// status query uses.
				if (xpgDevice != null && xpgDevice.isOnline()) {
					if (!isJixieshouOpen) {
						String startCmd = Constant.deviceStart;
						String openStr = XPGWifiBinary.encode(startCmd);
						cWrite(xpgDevice, "user_data", openStr);
						isJixieshouOpen = true;
						tv_jixieshou.setText("开");
						iv_jixieshou.setBackground(getResources().getDrawable(
								R.drawable.ico_btn_on));
						operateJixieshou = "机械手开";
					} else {
						String stopCmd = Constant.deviceStop;
						String stopStr = XPGWifiBinary.encode(stopCmd);
						cWrite(xpgDevice, "user_data", stopStr);
						isJixieshouOpen = false;
						tv_jixieshou.setText("关");
						iv_jixieshou.setBackground(getResources().getDrawable(
								R.drawable.gas_ico_btn_off));
						operateJixieshou = "机械手关";
					}
					urlJixieshou = "http://server.example:8880/newGasWeb/garvatia/operationlog?type=1"
							+ "&sSN=" + sn + "&sOperatingContent="
							+ operateJixieshou;
					addOperateLog(client, this, urlJixieshou, operateJixieshou);
				} else {
					utils.showToast(NatureGasMainActivity.this, "设备掉线");
				}
			} else {
				utils.showToast(NatureGasMainActivity.this, "20s内不可重复操作");
			}
			break;
		case R.id.tv_tottom_right_famen_ib_status:
			XPGWifiDevice device = getDevice(sn);
			if (device != null) {
				if (device.isOnline()) {
					String associated;
					// The association toggles locally before the server answers. modifySecurity
					// keeps it for the device once the server agrees; the views keep the new state whatever the reply.
					// Nothing happens while the device is offline or unknown.
					if (isFamenOpen) {
						associated = "0";
						tv_famen.setText("未关联");
						iv_famen.setBackground(getResources().getDrawable(
								R.drawable.ico_btn_cut));
					} else {
						associated = "1";
						tv_famen.setText("已关联");
						iv_famen.setBackground(getResources().getDrawable(
								R.drawable.gas_ico_btn_nutie));
					}
					isFamenOpen = !isFamenOpen;
					String iAssociatedUrl = "http://server.example:8880/newGasWeb/garvatia/machines?type=5"
							+ "&sSN=" + sn + "&iAssociated=" + associated;
					modifySecurity(client, this, iAssociatedUrl, getMachine(sn), associated);
				}
			}
			break;
		case R.id.iv_right_close:
			dl_Left.closeDrawer(rl_Right);
			break;
		case R.id.iv_user_head:
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction tran = manager.beginTransaction();
			InfoEditFragment info = new InfoEditFragment();
			// The info editor opens in whichever panel is visible, like the left menu's fragments.
			if (hasDevice) {
				tran.replace(R.id.main_layout, info);
			} else {
				tran.replace(R.id.rl_no_device, info);
			}
			dl_Left.closeDrawer(rl_Left);
			tran.addToBackStack(null).commit();

			break;
		case R.id.tv_exit:
			// Leaves for the login screen and finishes this activity.
			enterLogin();
			break;
		case R.id.iv_tottom_log:
			FragmentManager manager2 = getSupportFragmentManager();
			FragmentTransaction transaction = manager2.beginTransaction();
			SecurityLogFragment securityLogFragment = new SecurityLogFragment();
			// The security log always goes into `main_layout`, since its button sits on the device
			// panel.
			transaction.replace(R.id.main_layout, securityLogFragment);
			dl_Left.closeDrawer(rl_Left);
			transaction.addToBackStack(null).commit();
			break;
		}
	}

	/**
	 * 进入到登录界面
	 */
	private void enterLogin() {
		Intent intent = new Intent(this, GasLoginActivity.class);
		startActivity(intent);
		// Finishing removes this activity from the stack, so Back on the login screen does not
		// return here.
		finish();
	}

}
