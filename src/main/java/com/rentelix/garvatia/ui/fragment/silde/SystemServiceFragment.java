/*
 * Shows a fixed menu of gateway service actions and handles each tap: two entries open
 * sub-screens, some send commands through getWayAccess, one asks an update server whether the
 * gateway should be upgraded, and one logs the user out. Replies arrive later by two routes.
 * Gateway time and gateway info come back as broadcasts, which MyReceiveBroadCast shows in a
 * dialog. The update check runs on a background thread and posts a result code to handler, which
 * shows a toast or an upgrade confirmation on the main thread. The user and sn values used in that
 * query are loaded by initData.
 */
package com.rentelix.garvatia.ui.fragment.silde;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.adapter.ListViewAdapter;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.ui.LoginActivity;
import com.rentelix.garvatia.ui.fragment.silde.service.GatewayTimeSettingFragment;
import com.rentelix.garvatia.ui.fragment.silde.service.GetNodeSignalFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.webJson.WebJson;
import com.rentelix.net.webJson.webActionType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 系统服务
 * 
 * 
 */
public class SystemServiceFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View view;
	private ListView mListSetting;
	private ArrayList<String> settingsList;
	private ListViewAdapter adapter;
	private ImageView mIv_back;
	private TextView mTitle;
	private SharedPreferences sp;
	private Gson gson = new Gson();
	private String user;
	private String sn;
	private String pv;
	private String gv;

	// 重启网关后的等待结束时关闭加载框
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 100 is posted 30 seconds after a reboot command is sent from onItemClick. Its
			// only effect is to hide the loading indicator, whether or not the gateway has
			// answered.
			switch (msg.what) {
			case 100:
				showLoading(false);

				break;
			}
		}
	};
	/**
	 * Receives the result code from getGatewayFromServer on the main thread. Codes 0, 1, 3 and 4
	 * only show a toast. Codes 2 and 5 carry the parsed WebJson and ask whether to upgrade. Any
	 * other code falls through the switch and shows nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			CustomDialog.Builder builder = new CustomDialog.Builder(ct);
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				JlkjToast.showToast(ct, "服务器异常！", 0);
				break;
			case 1:
				JlkjToast.showToast(ct, "目前网关是最新版本,不需要升级", 0);
				break;
			case 2:
				// Here msg.obj is a WebJson, because code 2 is only set together with the parsed
				// server reply.
				final WebJson obj = (WebJson) msg.obj;
				builder.setMessage("网关版本与手机版本不匹配,需要立即升级,是否升级?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Passes the file name, ip and port from the server reply to the gateway
						// in an update command.
						getWayAccess.sendJson(sendFunction.System_gateway_update(actType.actSystem_update, obj.getFname(), obj.getIp(), obj.getPort()));
						JlkjToast.showToast(ct,
								"网关正在下载升级,下载升级大概需要几分钟,请耐心等候。", 0);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				Dialog dialog = builder.create();
				dialog.show();
				break;
			case 3:
				JlkjToast.showToast(ct, "服务器上没有查到与该手机版本匹配的网关版本",
						0);
				break;
			case 4:
				JlkjToast.showToast(ct, "该用户不是主人用户，只有主人用户才能升级网关。",
						0);
				break;
			case 5:
				// Same flow as case 2, but the wording tells the user that the current gateway
				// version still works and the upgrade is optional.
				final WebJson obj2 = (WebJson) msg.obj;
				builder.setMessage("目前网关版本仍然可用,但是有新的版本,是否升级到最新版本?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getWayAccess.sendJson(sendFunction.System_gateway_update(actType.actSystem_update, obj2.getFname(), obj2.getIp(), obj2.getPort()));
						JlkjToast.showToast(ct,
								"网关正在下载升级,下载升级时间大概需要几分钟,请耐心等候。",
								0);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog dialog2 = builder.create();
				dialog2.show();
				break;
			}
		}
	};

	/**
	 * Replaced on every broadcast, so a dialog never keeps the title or message of an earlier one.
	 */
	private CustomDialog.Builder builder2;

	/**
	 * 网关时间与网关信息广播
	 */
	private BroadcastReceiver MyReceiveBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			builder2 = new CustomDialog.Builder(ct);
			String str = intent.getAction();
			// intType and message are not declared in this class, so they come from the base
			// class; each matching broadcast overwrites them.
			if (str.equals(ConstantValue.sBroadCastflag)) {
				intType = intent.getIntExtra(ConstantValue.sflag, 0);
				message = intent.getStringExtra(ConstantValue.sBroadCastdate);

				// This is the reply to the Get_time command sent by menu item 2. An empty message
				// shows no dialog.
				if (actType.actGet_time == intType) {
					Log.i("tagzhang", "广播信息：intType:" + intType + "/n" + "message:"
							+ message);
					if (!TextUtils.isEmpty(message)) {

						builder2.setTitle("网关时间");
						builder2.setMessage(message);
						builder2.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						CustomDialog dialog2 = builder2.create();
						dialog2.show();
					}
				}
				// This is the reply to a gateway info request. The title reads the cached gateway
				// version from Declare when the dialog is built.
				if (actType.actSystem_getgwinfor == intType) {
					Log.i("tagzhang", "广播信息：intType:" + intType + "/n" + "message:"
							+ message);
					if (!TextUtils.isEmpty(message)) {

						builder2.setTitle("网关版本:" + Declare.getGetgwVersion());
						builder2.setMessage("message:" + message);
						builder2.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						CustomDialog dialog2 = builder2.create();
						dialog2.show();

					}
				}

			}

		}
	};

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.settings, null);
		bindViews();
		// This must be set before initBroadCast() runs on the next line. The view is rebuilt on
		// each return to this screen, so the receiver is registered only the first time.
		if (receiveBroadCast == null) {
			receiveBroadCast = MyReceiveBroadCast;// 初始化广播
			initBroadCast();
		}
		return view;
	}

	private void bindViews() {
		// Must run before the adapter is created below, because the adapter is given settingsList.
		initSettingList();
		mListSetting = (ListView) view.findViewById(R.id.list_setting);
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		mTitle.setText("系统服务");
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mIv_back.setImageResource(R.drawable.sel_icon_menu);
		mIv_back.setOnClickListener(this);
		adapter = new ListViewAdapter(ct, settingsList);
		mListSetting.setAdapter(adapter);
		mListSetting.setOnItemClickListener(this);
	}

	/**
	 * The index of each entry is the position that onItemClick switches on, so reordering this
	 * list means updating that switch too.
	 */
	private void initSettingList() {
		settingsList = new ArrayList<String>();
		settingsList.clear();
		settingsList.add("节点信号查询");
		settingsList.add("网关时间设置");
		settingsList.add("网关时间获取");
		settingsList.add("网关软件更新");
		settingsList.add("重启网关");
		settingsList.add("安全退出");
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// user is the text before the first comma of the stored "userinfo"; for example "u1,abc"
		// gives "u1". When the key is missing, the split returns one empty string, so user becomes
		// "". sn is null when missing.
		sp = ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		user = sp.getString("userinfo", "").split(",")[0];
		sn = sp.getString("sn", null);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			// The back icon is drawn as a menu icon and opens the side menu through the listener
			// from the base class.
			menuOpenListener.onMenuOpen();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CustomDialog.Builder builder = new CustomDialog.Builder(ct);
		switch (position) {
		case 0: // 节点信号查询
			FragmentTransaction transaction2 = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction2.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right, R.anim.slide_out_right_exit,
					R.anim.slide_in_left_exit);
			transaction2.replace(R.id.main_layout,
					new GetNodeSignalFragment());
			// Adding to the back stack makes the back key return to this menu.
			transaction2.addToBackStack(null).commit();

			break;
		case 1: // 网关时间设置
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right, R.anim.slide_out_right_exit,
					R.anim.slide_in_left_exit);
			transaction.replace(R.id.main_layout,new GatewayTimeSettingFragment());
			transaction.addToBackStack(null).commit();
			break;
		case 2: // 网关时间获取，回复由广播显示
			// No reply is read here; the gateway time arrives later as a broadcast and is shown by
			// MyReceiveBroadCast.
			getWayAccess.sendJson(sendFunction.Get_time());
			break;
		case 3: // 网关软件更新
			try {
				// If reading the version fails, pv keeps its previous value, which is null on the
				// first try and appears as "null" in the query.
				pv = getVersionName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// gv is the gateway version cached in Declare, not a fresh read from the gateway.
			gv = Declare.getGetgwVersion();

			getGatewayFromServer();

			break;
		case 4:// 重启网关
			builder.setMessage("是否重启网关？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getWayAccess.sendJson(sendFunction.System_control(actType.actSystem_reboot));
					// The loading indicator stays up for a fixed 30000 ms, after which mHandler's
					// code 100 hides it.
					showLoading(true);
					mHandler.sendEmptyMessageDelayed(100, 30 * 1000);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			dialog.show();

			break;
		case 5:
			// 安全退出
			builder.setMessage("提示\n是否安全退出?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SharedPreferences sp = ct.getSharedPreferences("userInfo",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					// Only the password is blanked, so the other userInfo entries stay for the
					// login screen.
					edit.putString("password", "");
					edit.commit();
					// Empties every cached gateway list and map in Declare, so the next login
					// starts from empty data.
					Declare.getAreasList().clear();
					Declare.getHmachinesList().clear();
					Declare.getSceneHList().clear();
					Declare.getSceneDList().clear();
					Declare.getSafeDList().clear();
					Declare.getSafeHList().clear();
					Declare.getCameraList().clear();
					Declare.getSpdtMap().clear();
					Declare.getSceneMachineMap().clear();
					Declare.getSaveWarning().clear();
					Declare.getNodeSignal().clear();
					startActivity(new Intent(ct.getApplicationContext(),
							LoginActivity.class));
					// Finishing the host activity means the back key cannot return to this screen
					// after logout.
					getActivity().finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog3 = builder.create();
			dialog3.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 向服务器查询网关升级信息
	 */
	public void getGatewayFromServer() {
		// Sends a blocking HTTP GET on a new thread and hands the outcome to handler as a message
		// code. A query looks like "pv=1.2&gv=3.4&user=a%20b&sn=X". Only user is URL-encoded; the
		// "+" that URLEncoder writes for a space is turned into "%20". pv, gv and sn are appended
		// as they are.
		new Thread() {

			public void run() {

				DefaultHttpClient client = new DefaultHttpClient();
				try {
					// A null field appears as "null".
					HttpGet get = new HttpGet(
							ConstantValue.getInstance().getGWUpdateFile + "pv="
									+ pv + "&gv=" + gv + "&user=" + URLEncoder.encode(user, "UTF-8").replace("+", "%20")
									+ "&sn=" + sn);
					HttpResponse response = client.execute(get);
					Log.i("tagzhang", "ConstantValue.checkUser:"
							+ ConstantValue.getInstance().getGWUpdateFile
							+ "pv=" + pv + "&gv=" + gv + "&user=" + user
							+ "&sn=" + sn);
					// This message defaults to code 0, the server-error toast. It keeps that code
					// on a non-200 status, on unparsable JSON, on a reply whose act is not
					// actbackgatewayupdate, and on a non-numeric type.
					Message message = Message.obtain();
					message.what = 0;
					message.obj = "0";
					if (response.getStatusLine().getStatusCode() == 200) {
						InputStream content = response.getEntity().getContent();
						String contentString1 = Utils
								.convertStreamToString(content);
						Log.i("tagzhang", "contentString1=" + contentString1);
						WebJson webJson1 = null;
						try {
							webJson1 = gson.fromJson(
									contentString1, WebJson.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (webJson1 != null && webJson1.getAct() == webActionType.actbackgatewayupdate) {
							// A numeric type picks the handler case; any other leaves code 0.
							try {
								// For example, type "5" leads to the optional-upgrade dialog,
								// while type "7" matches no case in handler and shows nothing.
								message.what = Integer.parseInt(webJson1.getType());
								message.obj = webJson1;
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
					handler.sendMessage(message);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Network and protocol failures also end in code 0, so the user sees the same
					// server-error toast.
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				} finally {
					// Runs on every path, so the client's connections are released even after an
					// exception.
					client.getConnectionManager().shutdown();
				}
			};
		}.start();
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 * @throws Exception
	 */

	public String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = ct.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(ct.getPackageName(), 0);
		// Returns the versionName of this app's own package; any exception is left for the caller,
		// which only prints it.
		String version = packInfo.versionName;
		return version;
	}
}
