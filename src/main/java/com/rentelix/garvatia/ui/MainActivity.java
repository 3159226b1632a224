/*
 * Runs the app's main screen: a drawer whose left menu swaps fragments inside main_layout, using
 * static fragment references that outlive one activity instance. onCreate reads the saved user
 * from the "userInfo" preferences, registers an EventBus subscriber and a broadcast receiver,
 * builds the menu and the main pager, and may query a version-check URL. Gateway broadcasts drive
 * the permission flow for menu positions 4 and 5, plus the reboot/disconnect and re-login dialogs.
 * An update download runs on a worker thread, reports to mHandler, and reaches the installer only
 * after a signature check. onDestroy undoes the registrations, stops TCP, drops this sn from
 * Declare's list and nulls the static fragments.
 */
package com.rentelix.garvatia.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.App;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.adapter.MenuAdapter;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.bean.CheckVersion;
import com.rentelix.garvatia.event.EventName;
import com.rentelix.garvatia.event.EventTakePicSucess;
import com.rentelix.garvatia.interf.OnChangeMenuListener;
import com.rentelix.garvatia.ui.fragment.MainPagerFragment;
import com.rentelix.garvatia.ui.fragment.silde.AboutPhoneFragment;
import com.rentelix.garvatia.ui.fragment.silde.LoggingManagerFragment;
import com.rentelix.garvatia.ui.fragment.silde.SystemServiceFragment;
import com.rentelix.garvatia.ui.fragment.silde.SystemSettingFragment;
import com.rentelix.garvatia.ui.fragment.silde.UserManagerFragment;
import com.rentelix.garvatia.ui.fragment.silde.VideoViewFragment;
import com.rentelix.garvatia.ui.fragment.silde.WarningFragment;
import com.rentelix.garvatia.ui.pattern.UnlockGesturePasswordActivity;
import com.rentelix.garvatia.utils.NetWorkUtil;
import com.rentelix.garvatia.utils.PowerManagerUtils;
import com.rentelix.garvatia.utils.PromptManager;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.utils.dialog.DownloadDialog;
import com.rentelix.garvatia.view.CircleImageView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.communication.GetWayAccess;
import com.rentelix.net.sendJson.SendFunction;
import com.rentelix.net.sendJson.snType;
import com.rentelix.net.table.cameraType;
import com.rentelix.net.webJson.WebJson2;
import com.rentelix.net.webJson.webActionType;
import com.rentelix.net.webJson.webType;
import com.rentelix.player.JLPlayer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends FragmentActivity implements BaseFragment.OnMenuOpenListener, OnChangeMenuListener {
	private static String TAG = MainActivity.class.getSimpleName();
	/**
	 * Static, so the LastPicture suffix is appended once per process; a second MainActivity would
	 * otherwise append another suffix to the same static path.
	 */
	private static boolean flag = true;

	/**
	 * Shared by all instances; onCreate creates it only while null, passing the negation of
	 * ConstantValue.isInnerOrOuter.
	 */
	public static JLPlayer jlPlayer = null;
	private DrawerLayout mDrawer_layout;// 首页父容器
	private RelativeLayout mMenu_layout_left;// 抽屉
	/**
	 * These fragment references are static so they persist across instances; menu code adds a
	 * fragment when its field is null and shows it otherwise, and clearFragment resets them all in
	 * onDestroy.
	 */
	private static LoggingManagerFragment loggingManagerFragment;
	private static AboutPhoneFragment aboutPhoneFragment;
	private static SystemSettingFragment systemSettingFragment;
	private static UserManagerFragment userManagerFragment;
	private static MainPagerFragment mainPagerFragment;
	private static VideoViewFragment videoViewFragment;
	private static WarningFragment warningFragment;
	private static SystemServiceFragment systemServiceFragment;

	/**
	 * Starts as the files directory plus "/"; onCreate appends "1-<sn>-<userName>.jpg" once, and
	 * initMenu decodes this file to choose how the avatar is loaded.
	 */
	private static String LastPicture = App.getApp().getFilesDir() + "/";// 保存选择图片最后路径

	/**
	 * Matched against the request code carried by EventTakePicSucess.
	 */
	private static final int RequestCode_SelectPic = 0;
	private CircleImageView iv_icon;
	private TextView tv_text;
	private SharedPreferences sp, sp_lock;
	/**
	 * Used to send the Tablelock request, to test the socket in onResume and to stop TCP in
	 * onDestroy.
	 */
	private GetWayAccess getWayAccess = new GetWayAccess(MainActivity.this);
	/**
	 * intType and message hold the last broadcast's type and payload; the menu listener only logs
	 * them.
	 */
	private int intType;
	// 接收广播的变量
	private String message;
	private Gson gson;
	private SendFunction sendFunction = new SendFunction();
	private AsyncHttpClient asyncHttpClient;
	private ProgressDialog mProgressDialog;
	/**
	 * Message codes from the download thread to mHandler: start carries the content length,
	 * progress carries the running byte total, and end (2) carries nothing.
	 */
	protected static final int MESSAGE_SATRT_DOWNLOAD = 0;
	protected static final int MESSAGE_ING_DOWNLOAD = 1;
	protected static final int MESSAGE_AUTHUSER_SUCCESS = 0;
	protected static final int MESSAGE_AUTHUSER_ERROR = 1;
	/**
	 * Cleared by the dialog's cancel button; the download loop checks it before each write and
	 * sends the end message only while it is still true.
	 */
	private boolean downloadFlag = true;
	/**
	 * Set in onCreate and read by the version-check callback and the avatar thread.
	 */
	private static Context context;
	protected static final int MESSAGE_END_DOWNLOAD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		App.getApp().addActivity(this);//管理所有的Activty
		// Registers matching cameras before any UI is built.
		addWswyCamera();
		if(jlPlayer == null)
			jlPlayer = new JLPlayer(!ConstantValue.isInnerOrOuter);
		Log.i("MainActivity", "MainActivity-----onCreate");

		setContentView(R.layout.activity_main);
		//注册EvenBus
		EventBus.getDefault().register(this);
		sp = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		sp_lock = getSharedPreferences("soundswitch", Context.MODE_PRIVATE);
		String sn = sp.getString("sn", "");
		// userinfo is stored comma-separated with the user name first; with nothing saved,
		// "".split(",") gives [""], so userName is empty instead of throwing.
		String[] userinfo = sp.getString("userinfo", "").split(",");
		String userName = userinfo[0];
		// Example: sn "A1" and user "bob" give LastPicture ending in "/1-A1-bob.jpg".
		if (flag) {
			LastPicture += "1-" + sn + "-" + userName + ".jpg";
			flag = false;
		}

		asyncHttpClient = new AsyncHttpClient();

		gson = new Gson();
		initBroadCast();
		// bindView must run before initMenu, which looks up views through mMenu_layout_left.
		bindView();
		initMenu();
		initMain();
		//检查版本,
		checkVersion();
	}

	private void addWswyCamera() {
		// Scans Declare's camera list and registers each entry whose brand is "wangshiwuyou" with
		// ConstantValue.wswyp2pCamera, passing its ext1 value, user and password.
		for(int i=0;i<Declare.getCameraList().size();i++){
			cameraType ctype = (cameraType) Declare.getCameraList().get(i);
			if("wangshiwuyou".equals(ctype.getsCBrand())){
				System.out.println("add camera:" + ctype.getExt1());
				ConstantValue.wswyp2pCamera.addCamera(ctype.getExt1(), ctype.getsUser(), ctype.getsPwd());
			}
		}
	}

	public void Click(View v) {
		// Only prints to standard output.
		System.out.println("onClick");
	}

	private void checkVersion() {
		// The check runs only when ConstantValue.isFormal is false, and it is posted to the
		// main-thread handler.
		if (!ConstantValue.isFormal) {
			handler.post(checkV_runnable);
		}
	}

	Runnable checkV_runnable = new Runnable() {
		@Override
		public void run() {
			// The base URL must already end where a query parameter can follow, because the
			// parameters are appended as plain text.
			String httpRUl = ConstantValue.getInstance().checkPhoneVersion;
			// Example: version "1.2" appends "phoneVersion=1.2&phoneType=1"; a null version from
			// getVersion appends "null".
			httpRUl += "phoneVersion=" + getVersion() + "&phoneType=" + 1;
			asyncHttpClient.get(httpRUl, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					error.printStackTrace();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Wraps the response bytes so Utils.convertStreamToString can read them as
					// text.
					InputStream inputStream = new ByteArrayInputStream(responseBody);
					String str = Utils.convertStreamToString(inputStream);
					CheckVersion checkBean = gson.fromJson(str,
							CheckVersion.class);
					// A null type skips all dialogs; a non-numeric type makes Integer.parseInt
					// throw NumberFormatException.
					if (checkBean.getType() != null) {
						switch (Integer.parseInt(checkBean.getType())) {
						// Type 2 is the optional update; a Wi-Fi advice sentence is added to the
						// message when the device is not on Wi-Fi.
						case 2:
							String wifiState = "";
							NetWorkUtil.NetState state = NetWorkUtil.isConnected(context);
							if (state != NetWorkUtil.NetState.NET_WIFI)
								wifiState = "您使用的不是wifi，建议您切换到wifi升级！";
							// 有升级信息,提示用户可以更新，当前版本可以使用
							DownloadDialog.Builder builder = new DownloadDialog.Builder(
									MainActivity.this);
							builder.setMessage("检测到有新的版本,当前版本可以继续使用，是否更新?"
									+ wifiState + "升级内容："
									+ checkBean.getComments());
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											updateVersion();
											dialog.dismiss();
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							DownloadDialog download = builder.create();
							download.show();
							break;
						// Type 3 builds the same dialog with a message saying this version can no
						// longer be used, yet its cancel button still only dismisses it; other
						// types show nothing.
						case 3:
							String wifiState1 = "";
							NetWorkUtil.NetState state1 = NetWorkUtil
									.isConnected(context);
							if (state1 != NetWorkUtil.NetState.NET_WIFI)
								wifiState1 = "您使用的不是wifi，建议您切换到wifi升级！";
							// 强制升级,提示用户下载新版本
							DownloadDialog.Builder builder1 = new DownloadDialog.Builder(
									MainActivity.this);
							builder1.setMessage("当前版本已经不能使用，请按确认更新！"
									+ wifiState1 + "升级内容："
									+ checkBean.getComments());
							builder1.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											updateVersion();
										}
									});
							builder1.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							DownloadDialog forceDldg = builder1.create();
							forceDldg.show();
							break;
						default:
							break;
						}
					}
				}
			});
		}
	};

	private String getVersion() {
		// Returns the installed versionName, or null when the package lookup fails.
		PackageManager pm = getPackageManager();
		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/** True when the archive at apkPath is this app, signed with the installed app's certificates. */
	private boolean isSignedLikeThisApp(String apkPath) {
		PackageManager pm = getPackageManager();
		try {
			// getPackageArchiveInfo returns null for a file it cannot parse, which the check below
			// turns into false.
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			// The package name must match this app, and Arrays.equals compares the archive's
			// signature array with the installed one element by element in order.
			return archive != null && getPackageName().equals(archive.packageName) && archive.signatures != null
					&& archive.signatures.length > 0 && Arrays.equals(archive.signatures,
							pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void updateVersion() {
		// Downloads from ConstantValue.updateVersion to MyDownload/Update.apk on external storage,
		// off the main thread.
		new Thread() {
			public void run() {
				// 下载地址
				String path = ConstantValue.getInstance().updateVersion;
				OutputStream output = null;
				DataInputStream dis = null;
				try {
					String filePath = Environment.getExternalStorageDirectory()
							+ "/MyDownload/";
					File f = new File(filePath);
					if (!f.exists()) {
						// mkdir creates only the last directory, so the storage root must already
						// exist.
						f.mkdir();
					}

					String fileName = "Update.apk";
					fileName = filePath + fileName;
					System.out.println(fileName);
					File file1 = new File(fileName);
					// Any old Update.apk is deleted before writing, so the new file starts empty.
					if (file1.exists()) {
						file1.delete();
					}
					try {
						System.out.println("开始下载！！！！！！！！！！");
						URL url = new URL(path);
						URLConnection conn = url.openConnection();
						dis = new DataInputStream(conn
								.getInputStream());
						// 发送消息，要记得开启下载的进度条
						Message m = Message.obtain();
						m.what = MESSAGE_SATRT_DOWNLOAD;
						// URLConnection.getContentLength returns -1 when the length is unknown;
						// mHandler divides this value by 1024 for the dialog maximum.
						m.obj = conn.getContentLength();
						mHandler.sendMessage(m);
						// Reads 1 KB at a time, and each read sends one progress message with the
						// cumulative total.
						byte[] b = new byte[1024];
						int temp = 0;
						int sum = 0;
						output = new FileOutputStream(fileName);
						while ((temp = dis.read(b)) != -1) {
							// A cancel stops the loop before the current chunk is written.
							if (!downloadFlag)
								break;
							output.write(b, 0, temp);
							sum += temp;
							// 下载过程中一直发消息更新下载进度
							Message mUpdate = Message.obtain();
							mUpdate.what = MESSAGE_ING_DOWNLOAD;
							mUpdate.obj = sum;
							mHandler.sendMessage(mUpdate);
						}
						// A cancelled download sends no end message, so the install step never
						// runs for it.
						if (downloadFlag)
							mHandler.sendEmptyMessage(MESSAGE_END_DOWNLOAD);
						output.close();
						dis.close();
						System.out.println("下载成功！！！！！！！！！！");
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mProgressDialog != null)
									mProgressDialog.dismiss();
								JlkjToast.showToast(getApplicationContext(),
										"下载失败", Toast.LENGTH_SHORT);
							}
						});
					}
				} finally {// 记住关闭IO
					// Closes whatever was opened, including on the failure path where the inner
					// closes were skipped.
					try {
						if (output != null) {
							output.close();
						}
						if (dis != null) {
							dis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	private void getUserPhotoUrl() {
		// Fetches the user list for the saved sn, finds the logged-in user by name, saves that
		// avatar URL as "photoUrl" and loads the bitmap into iv_icon.
		new Thread() {
			public void run() {
				Gson gson = new Gson();
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					// 取出sn
					String sn = getSharedPreferences("userInfo",Context.MODE_PRIVATE).getString("sn", null);
					HttpGet request = new HttpGet(
							ConstantValue.getInstance().getUsersUrl + "sn="
									+ sn);
					HttpResponse response1 = client.execute(request);
					Log.i("tagdebug", "ConstantValue.getUsersUrl:"+ConstantValue.getInstance().getUsersUrl + "sn="
									+ sn);

					if (response1.getStatusLine().getStatusCode() == 200) {
						// 服务器返回数据
						Log.i("tagdebug","response1：访问服务器成功-获取用户列表");
						InputStream is2 = response1.getEntity().getContent();
						String contentString1 = Utils.convertStreamToString(is2);
						is2.close();

						Log.i("tagdebug", "contentString1=" + contentString1);
						WebJson2 wj2 = gson.fromJson(contentString1, WebJson2.class);
						// Only an actbackgetusers reply is handled; the list is read when ret is
						// "true" or type is "1".
						if (wj2.getAct() == webActionType.actbackgetusers) {
							if (wj2.getRet().equals("true")|| wj2.getType().equals("1")) {
								List<webType> list = wj2.getData();

								SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

								for (webType wt : list) {
									// The host text is replaced before the comparison and the
									// save, so the stored photoUrl already points at
									// ConstantValue.host.
									wt.setsAvatar(wt.getsAvatar().replace("resource.vendor.example",ConstantValue.host));
									// The user is matched on the first comma-separated field of
									// userinfo, the same field shown as the name.
									if (wt.getsName().equals(sp.getString("userinfo", "").split(",")[0])) {
										SharedPreferences.Editor edit = sp
												.edit();
										edit.putString("photoUrl",
												wt.getsAvatar());
										edit.commit();
										// The image download stays on this worker thread; only
										// setting the bitmap is posted to the main thread, and a
										// null bitmap leaves the icon unchanged.
										final Bitmap bm = Utils.getPhoto(wt.getsAvatar());
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (bm != null) {
													iv_icon.setImageBitmap(bm);
												} 
											}
										});
									}
								}
								Log.i("tagdebug", "webJson.getData().size()="
										+ wj2.getData().size());
							} else if (wj2.getType().equals("0")) {
							}
						}
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, releasing the client's connections.
					client.getConnectionManager().shutdown();
				}

			}
		}.start();
	}

	private void initBroadCast() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConstantValue.sBroadCastflag);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(ReceiveBroadCast, myIntentFilter);
	}

	private BroadcastReceiver ReceiveBroadCast = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConstantValue.sBroadCastflag)) {
				// A missing type extra defaults to 0, which matches none of the branches handled
				// below.
				intType = intent.getIntExtra(ConstantValue.sflag, 0);
				message = intent.getStringExtra(ConstantValue.sBroadCastdate);
				// 抢占超级权限的结果
				if (actType.actTablelock == intType) {
					Log.i("tagdebug", "广播信息：intType:" + intType + "/n" + "message:"
							+ message);
					// Boolean.parseBoolean returns false for null or any text other than "true",
					// so such a payload counts as a refusal.
					if (!Boolean.parseBoolean(message)) {
						JlkjToast.showToast(getApplicationContext(),
								"其他用户正在使用超级权限", Toast.LENGTH_SHORT);
						targetFragment = null;
					} else {
						// 点击了进入超级用户界面
						FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
						hideFragments(beginTransaction);
						// systemPosition is set by the menu click that sent the Tablelock request,
						// so the reply opens the screen the user chose: 4 for settings, 5 for
						// service.
						if (systemPosition == 4) {
							if (systemSettingFragment == null) {
								systemSettingFragment = new SystemSettingFragment();
								beginTransaction.add(R.id.main_layout, systemSettingFragment);
							} else {
								beginTransaction.show(systemSettingFragment);
							}
						} else if (systemPosition == 5) {
							if (systemServiceFragment == null) {
								systemServiceFragment = new SystemServiceFragment();
								beginTransaction.add(R.id.main_layout, systemServiceFragment);
							} else {
								beginTransaction.show(systemServiceFragment);
							}
						}
						beginTransaction.commit();
						mDrawer_layout.closeDrawer(mMenu_layout_left);
					}
				}
				// 系统重新启动
				if (-1 == intType || actType.actSystem_reboot == intType) {
					showExit();
				}
				if (actType.reLogin == intType) {
					showReLogin();
				}
			}
		}
	};

	@Override
	protected void onRestart() {
		Log.i("MainActivity", "MainActivity-----onRestart");
		super.onRestart();
	}

	@Override
	protected void onPause() {
		Log.i("MainActivity", "MainActivity-----onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("MainActivity", "MainActivity-----onStop");
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("MainActivity", "MainActivity-----onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		Log.i("MainActivity", "MainActivity-----onDestroy");
		App.getApp().removeActivity(this);
		// Receiver and EventBus registrations made in onCreate are released here.
		unregisterReceiver(ReceiveBroadCast);
		EventBus.getDefault().unregister(this);
		getWayAccess.stopTCP();
		PowerManagerUtils.release(this);
		// clearSn reads sp, which onCreate set, so this instance's gateway entry is removed before
		// fragment references are dropped.
		clearSn();
		clearFragment();
		super.onDestroy();
	}

	private void clearFragment() {
		// The static references are cleared so a later MainActivity builds new fragments instead
		// of showing ones tied to this instance's FragmentManager.
		mainPagerFragment = null;// 控制模式
		userManagerFragment = null;// 用户列表
		videoViewFragment = null;// 视频显示
		warningFragment = null;// 告警
		loggingManagerFragment = null;// 日志管理
		systemSettingFragment = null;// 系统配置
		systemServiceFragment = null;// 系统管理
		aboutPhoneFragment = null;// 关于手机
	}

	public void clearSn() {
		String sn = sp.getString("sn", "");
		// Walks backwards so a removal never shifts an index still to be visited; every entry
		// whose sn equals the saved sn is removed, and an empty saved sn removes entries with an
		// empty sn.
		for (int i = Declare.getSnList().size() - 1; i >= 0; i--) {
			snType snbean = (snType) Declare.getSnList().get(i);
			if (snbean.getSn().equals(sn)) {
				Declare.getSnList().remove(i);
			}
		}
	}

	private void showReLogin() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("此用户已经在其他地方登录，您将被退出登录");
		builder.setPositiveButton("知道了",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(getApplicationContext(),
								LoginActivity.class));
						fragmentPopBack();
						finish();
					}
				});
		CustomDialog regDialog = builder.create();
		// Outside touches are ignored, so the user can only leave through the button, which opens
		// LoginActivity, clears the back stack and finishes this activity.
		regDialog.setCanceledOnTouchOutside(false);
		regDialog.show();
	}

	private void fragmentPopBack() {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		// The count is read once, and popBackStack is asynchronous, so one pop is queued per entry
		// that existed at this point.
		int backStackEntryCount = supportFragmentManager
				.getBackStackEntryCount();
		for (int i = 0; i < backStackEntryCount; i++) {
			supportFragmentManager.popBackStack();
		}
	}

	private void showExit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您的网络异常断开,请重新登陆。");
		builder.setPositiveButton("知道了",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// App.exit is the dialog's only action.
						App.getApp().exit();
					}
				});
		CustomDialog regDialog = builder.create();
		regDialog.setCanceledOnTouchOutside(false);
		regDialog.show();
	}

	@Override
	protected void onResume() {
		Log.i("MainActivity", "MainActivity-----onResume");
		super.onResume();
		int soundswitchState = sp_lock.getInt("soundswitch3", 0);
		// The gesture-unlock screen opens when "soundswitch3" is 1, both ConstantValue flags are
		// true and isLogined is false.
		if (soundswitchState == 1 && ConstantValue.flag
				&& ConstantValue.flag2 && !ConstantValue.isLogined) {
			// 开启了手势密码时先进入解锁界面
			Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
			intent.putExtra("lock", true);
			startActivity(intent);
		}
		// All three values are reset after the check, so the next resume prompts again unless they
		// are changed before then.
		ConstantValue.flag = true;
		ConstantValue.flag2 = true;
		ConstantValue.isLogined = false;
		// A closed gateway socket stops TCP and shows the disconnect dialog.
		if (getWayAccess.getSocket() != null) {//socket
			if (getWayAccess.getSocket().isClosed()) {
				getWayAccess.stopTCP();
				showExit();
			}
		}
	}

	private BaseFragment targetFragment = null;

	private void initMain() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// hideFragments queues a remove for an existing main pager, then this transaction adds or
		// shows it.
		hideFragments(ft);
		if (mainPagerFragment == null) {
			mainPagerFragment = new MainPagerFragment();
			ft.add(R.id.main_layout, mainPagerFragment);
		} else {
			ft.show(mainPagerFragment);
		}
		ft.commit();
	}

	private void bindView() {
		mDrawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mMenu_layout_left = (RelativeLayout) findViewById(R.id.menu_layout_left);
	}

	private void initMenu() {
		ListView menu_listview_l = (ListView) mMenu_layout_left
				.findViewById(R.id.menu_listView_l);
		tv_text = (TextView) mMenu_layout_left.findViewById(R.id.username);
		iv_icon = (CircleImageView) mMenu_layout_left
				.findViewById(R.id.iv_icon);
		TextView onlinestate = (TextView) mMenu_layout_left
				.findViewById(R.id.onlinestate);
		// An empty listener still makes the view clickable, so taps on it are consumed there.
		mMenu_layout_left.findViewById(R.id.ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		// A decodable local picture leads to fetching the saved photoUrl, falling back to the
		// default image; with no local picture the default is shown at once.
		Bitmap bitmap = BitmapFactory.decodeFile(LastPicture);
		if (bitmap != null) {
			new Thread() {
				@Override
				public void run() {
					SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					String url = sp.getString("photoUrl", null);
					final Bitmap bm = Utils.getPhoto(url);
					handler.post(new Runnable() {
						public void run() {
							if (bm != null)
								iv_icon.setImageBitmap(bm);
							else
								iv_icon.setImageResource(R.drawable.image_uesr);
						}
					});
				}
			}.start();
		} else {
			iv_icon.setImageResource(R.drawable.image_uesr);
		}
		
		// Always refreshes the avatar from the server as well; whichever background load posts
		// last decides the icon.
		getUserPhotoUrl();
			
		String[] userinfo = sp.getString("userinfo", "").split(",");
		String userName = userinfo[0];
		tv_text.setText(userName);
		// The network status text is shown in upper case.
		onlinestate.setText(NetWorkUtil.getNetStatu(this).toUpperCase());
		MenuAdapter menuAdapter = new MenuAdapter(this);
		menu_listview_l.setAdapter(menuAdapter);
		
		iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 7 is no menu row; it makes the next position-0 click re-add the main
				// pager rather than return early.
				lastPostion = 7;
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				hideFragments(ft);
				if (userManagerFragment == null) {
					userManagerFragment = new UserManagerFragment();
					ft.add(R.id.main_layout, userManagerFragment);
				} else {
					ft.show(userManagerFragment);
				}
				ft.commit();
				mDrawer_layout.closeDrawer(mMenu_layout_left);

			}
		});
		menu_listview_l.setOnItemClickListener(new DrawerItemClickListenerLeft());
	}
	
	public void onEvent(EventTakePicSucess mTakePicSucess) {
		// EventBus calls onEvent on the posting thread; only the select-picture request code is
		// handled.
		if (mTakePicSucess.getRequestCode() == RequestCode_SelectPic) {
			Bitmap mlastPickImage = SelectPicPopupWindow.getLastPickImage();
			// Without a freshly picked image, the saved photoUrl is downloaded, and the result is
			// set even when it is null.
			if (mlastPickImage != null) {
				iv_icon.setImageBitmap(mlastPickImage);
			} else {
				new Thread() {
					public void run() {
						SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						String url = sp.getString("photoUrl", null);
						final Bitmap bm = Utils.getPhoto(url);
						handler.post(new Runnable() {
							@Override
							public void run() {
								iv_icon.setImageBitmap(bm);
							}
						});
					}
				}.start();
			}
		}
	}
	
	public void onEvent(EventName eventName) {
		// Only id "100" updates the shown name and saves it under "user", a key separate from
		// "userinfo".
		if (eventName.getId().equals("100")) {
			tv_text.setText(eventName.getUser());
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("user", eventName.getUser());
			edit.commit();
		}
	}

	private void hideFragments(FragmentTransaction ft) {
		// The main pager is removed rather than hidden, so showing it again needs an add, which
		// initMain and menu position 0 do; the other fragments are only hidden.
		if (mainPagerFragment != null)
			ft.remove(mainPagerFragment);
		if (userManagerFragment != null)
			ft.hide(userManagerFragment);
		if (videoViewFragment != null)
			ft.hide(videoViewFragment);
		if (warningFragment != null)
			ft.hide(warningFragment);
		if (loggingManagerFragment != null)
			ft.hide(loggingManagerFragment);
		if (systemSettingFragment != null)
			ft.hide(systemSettingFragment);
		if (systemServiceFragment != null)
			ft.hide(systemServiceFragment);
		if (aboutPhoneFragment != null)
			ft.hide(aboutPhoneFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open drawer first; otherwise it shows the exit prompt, and the key is
		// consumed either way.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mDrawer_layout.isDrawerOpen(mMenu_layout_left)) {
				mDrawer_layout.closeDrawer(mMenu_layout_left);
			} else {
				PromptManager.showExitSystem(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created on the main thread at construction, so runnables posted here from worker threads run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * systemPosition is the last menu row clicked and is read by the broadcast receiver;
	 * lastPostion starts at 0 to match the main pager that initMain shows.
	 */
	private int systemPosition = 0;
	private int lastPostion = 0;

	/**
	 * Handles rows 0 to 6 of the drawer menu by building a single transaction; each other row
	 * hides the rest and adds or shows one fragment.
	 */
	public class DrawerItemClickListenerLeft implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 先隐藏展示的Fragment,再展示所选的一个
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			hideFragments(ft);
			systemPosition = position;
			switch (position) {
			case 0:
				//主界面
				if (lastPostion == 0) {
					mDrawer_layout.closeDrawer(mMenu_layout_left);
					if (mainPagerFragment != null) {
						mainPagerFragment.toHomePager();
					}
					return;
				} else {
					if (mainPagerFragment == null) {
						mainPagerFragment = new MainPagerFragment();
						ft.add(R.id.main_layout, mainPagerFragment);
					} else {
						// hideFragments already queued a remove of this instance, so it is added
						// back rather than shown.
						ft.add(R.id.main_layout, mainPagerFragment);
					}
				}
				ft.addToBackStack(null);
				break;
			case 1:
				// 视频界面
				if (videoViewFragment == null) {
					videoViewFragment = new VideoViewFragment(); 
					ft.add(R.id.main_layout, videoViewFragment);
				} else {
					ft.show(videoViewFragment);
				}
				break;
			case 2:
				// 告警
				if(warningFragment == null) {
					warningFragment = new WarningFragment();
					ft.add(R.id.main_layout, warningFragment);
				}else{
					ft.show(warningFragment);
				}
				break;
			case 3:
				// 日志
				if (loggingManagerFragment == null) {
					loggingManagerFragment = new LoggingManagerFragment();
					ft.add(R.id.main_layout, loggingManagerFragment);
				} else {
					ft.show(loggingManagerFragment);
				}
				break;
			// Rows 4 and 5 only send a Tablelock request; the fragment is opened later by the
			// broadcast receiver once the reply arrives.
			case 4:
			case 5:
				Log.i("tagdebug", "message:" + message);
				Log.i("tagdebug", "actType.actTablelock:" + actType.actTablelock);
				Log.i("tagdebug", "intType:" + intType);
				getWayAccess.sendJson(sendFunction.Tablelock());
				break;
			case 6:
				// 关于手机
				if (aboutPhoneFragment == null) {
					aboutPhoneFragment = new AboutPhoneFragment();
					ft.add(R.id.main_layout, aboutPhoneFragment);
				} else {
					ft.show(aboutPhoneFragment);
				}
				break;
			default:
				break;
			}
			// For rows 4 and 5 the transaction is never committed and the drawer stays open; the
			// receiver closes it on success.
			if (position == 4 || position == 5) {
			} else {
				mDrawer_layout.closeDrawer(mMenu_layout_left);
				ft.commit();
			}
			// Recorded even for rows 4 and 5, so a following row-0 click re-adds the main pager.
			lastPostion = position;
		}
	}

	@Override
	public void onMenuOpen() {
		// 打开侧拉
		mDrawer_layout.openDrawer(mMenu_layout_left);
	}
	@Override
	public void onCloseMenu() {
		// 锁定侧拉为关闭状态
		mDrawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	@Override
	public void onOpenMenu() {
		// 解锁侧拉
		mDrawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Created on the main thread, so every download dialog update runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_SATRT_DOWNLOAD:
				// 初始化一个 ProgressDialog
				mProgressDialog = new ProgressDialog(MainActivity.this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// 设置点击其他区域不让对话框消失
				mProgressDialog.setCancelable(false);
				mProgressDialog.setButton("取消下载",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The worker notices this at its next read, stops writing and
								// skips the end message.
								downloadFlag = false;
								JlkjToast.showToast(MainActivity.this,
										"您取消了下载", Toast.LENGTH_SHORT);
								mProgressDialog.dismiss();
							}
						});
				// The maximum is in KB: 5,242,880 bytes gives 5120, and an unknown length of -1
				// gives 0.
				mProgressDialog.setMax((Integer) msg.obj / 1024);
				mProgressDialog.setTitle("开始下载");
				mProgressDialog.show();
				mProgressDialog.setProgress(0);
				break;
			case MESSAGE_ING_DOWNLOAD:
				// 更新下载进度(KB)
				mProgressDialog.setTitle("正在下载(KB),保存在内存设备/MyDownload/Update.apk");
				// Progress uses the same KB scale, e.g. 1,536,000 bytes received gives 1500.
				mProgressDialog.setProgress((Integer) msg.obj / 1024);
				break;
			case MESSAGE_END_DOWNLOAD:
				// 下载完成后安装
				mProgressDialog.setTitle("下载完成");
				mProgressDialog.dismiss();
				JlkjToast.showToast(getApplicationContext(),
						"下载完成", Toast.LENGTH_SHORT);
				String path = Environment.getExternalStorageDirectory()
						+ "/MyDownload/Update.apk";
				// Only an archive of this app, signed like it, is handed to the installer.
				if (!isSignedLikeThisApp(path)) {
					// A file that fails the check is deleted, so it cannot be installed later from
					// this path.
					new File(path).delete();
					JlkjToast.showToast(getApplicationContext(), "安装包校验失败", Toast.LENGTH_SHORT);
					break;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW with the package-archive MIME type hands the file to the system
				// installer.
				intent.setDataAndType(Uri.fromFile(new File(path)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
