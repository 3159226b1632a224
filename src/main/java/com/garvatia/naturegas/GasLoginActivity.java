/*
 * Runs a phone-and-password login screen that chains an HTTP login, an HTTP machine query and a
 * Giz account login before it opens the main screen. A successful HTTP login fills shared Constant
 * fields and gizPwd, and then mHandler messages drive each next step. Message 888 retries the Giz
 * login every five seconds, and MSG_TIME_OUT ends the wait. The overridden callbacks didUserLogin
 * and didDiscovered feed back into the same handler, while isContinue and isJumpMain stop late
 * callbacks from acting or navigating again. The last used account and a semicolon-separated
 * history of accounts are kept in SharedPreferences and offered in a drop-down list.
 */
package com.garvatia.naturegas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.bean.QueryMachine;
import com.garvatia.naturegas.bean.UserLogin;
import com.garvatia.naturegas.util.Constant;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GasLoginActivity extends BaseGizActivity implements View.OnClickListener {

	private EditText et_name;
	private EditText et_pwd;
	private TextView tv_newUser;
	private ImageView iv_remeberPwd;
	/**
	 * Whether the password is saved with the account; it is toggled by the switch image and
	 * written as the third field of the stored record.
	 */
	private boolean isPwdRemberd = false;
	private ImageView iv_Users;
	private Button btn_login;
	private TextView tv_findPwd;
	private NameAdapter adapter;
	private RelativeLayout rl_userName;
	private PopupWindow popupWindow;

	/**
	 * Message codes handled by mHandler; the retry code 888 is used as a literal instead of a
	 * named constant.
	 */
	private final int MSG_LOGIN_SUC = 1;
	private final int MSG_LOGIN_FAIL = 2;
	private final int MSG_LOGIN_GIZ = 3;

	private String loginErrorMsg = "";

	/** 服务器保存的机智云密码（注册、找回密码时保存），用于登录机智云 */
	private String gizPwd = "";

	/**
	 * Shared client from HttpHelper, set in initData and used by both HTTP requests.
	 */
	private AsyncHttpClient client = null;

	/**
	 * Guards navigation so only the first MSG_GIZ_DISCOVERD after a bound-device request opens the
	 * main screen; getBoundsDeviceFromGiz sets it back to true.
	 */
	private boolean isJumpMain = true;

	private final int CODE_REGISTER = 8;

	private final int CODE_FIND_PWD = 200;
	
	private final int MSG_GIZ_DISCOVERD = 9;
	private final int MSG_GIZ_LOGIN_SUC = 10;
	private final int MSG_TIME_OUT = 11;
	
	/**
	 * Cleared by MSG_TIME_OUT so that a Giz login result arriving after the timeout is ignored in
	 * didUserLogin.
	 */
	private boolean isContinue = true;
	
	/**
	 * Number of Giz login attempts in the current round; MSG_LOGIN_GIZ resets it to 1.
	 */
	private int loginCount = 1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_SUC:
				// The machine query uses the iUID stored by login, so it must run after a
				// successful HTTP login.
				String queryMachineUrl = "http://gasweb.example:8880/newGasWeb/app/machines?type=6&iUID=" + Constant.iUID;
				getMachines(client, GasLoginActivity.this, queryMachineUrl);
				break;
			case MSG_LOGIN_FAIL:
				showLoading(false);
				utils.showToast(GasLoginActivity.this, loginErrorMsg);
				break;
			case MSG_LOGIN_GIZ:
				// Resetting both flags lets a second login after a timeout start a fresh retry
				// round.
				isContinue = true;
				loginCount = 1;
				String name = et_name.getText().toString();
				loginGizWits(name, gizPwd);
				// Schedules the first retry check; didUserLogin removes it if a result arrives in
				// time.
				mHandler.sendEmptyMessageDelayed(888, 5 * 1000);
				break;
			case MSG_GIZ_DISCOVERD:
				// Both branches enter the main screen and pass whether the HTTP machine list is
				// non-empty; isJumpMain keeps repeated messages from opening it twice.
				if (Constant.homeMachinesList.size() > 0) {
					if (isJumpMain) {
						isJumpMain = false;
						showLoading(false);
						enterMain(true);
						finish();
					}
				} else {
					if (isJumpMain) {
						isJumpMain = false;
						showLoading(false);
						enterMain(false);
						finish();
					}
				}
				break;
			case MSG_GIZ_LOGIN_SUC:
				getBoundsDeviceFromGiz(Constant.GIZ_UID, Constant.GIZ_TOKEN);
				break;
			case MSG_TIME_OUT:
				isContinue = false;
				showLoading(false);
				utils.showToast(GasLoginActivity.this, "登录超时");
				break;
			case 888:
				// 机智云登录重试，超过次数后等待超时
				loginCount++;
				// Traced: the first attempt runs at count 1, and the checks raise it to 2 and 3
				// with a retry each time. At 4 no retry is sent and MSG_TIME_OUT fires 30 seconds
				// later, so at most three attempts are made.
				if(loginCount < 4){
					String phone = et_name.getText().toString();
					loginGizWits(phone, gizPwd);
					mHandler.sendEmptyMessageDelayed(888, 5 * 1000);
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 30 * 1000);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_login_new);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages keeps delayed retries, timeouts and navigation from running
		// against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initListener() {
		tv_newUser.setOnClickListener(this);
		iv_remeberPwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_findPwd.setOnClickListener(this);
		iv_Users.setOnClickListener(this);
	}

	private void initData() {
		client = HttpHelper.getInstance(this);
		// The stored record is name,password,flag as written by saveUserInfo. A flag of false
		// leaves the password field empty, and any other value restores the password.
		SharedPreferences share = getSharedPreferences("share",
				Context.MODE_PRIVATE);
		String userInfo = share.getString("userinfo", "");
		if (!"".equals(userInfo) && userInfo.length() > 0) {
			String[] userInfoArray = userInfo.split(",");
			String name = userInfoArray[0];
			String pwd = userInfoArray[1];
			String isPwdRember = userInfoArray[2];
			et_name.setText(name);
			if ("false".equals(isPwdRember)) {
				isPwdRemberd = false;
				et_pwd.setText("");
			} else {
				isPwdRemberd = true;
				et_pwd.setText(pwd);
			}
			setRemeberPwdBg(isPwdRemberd);
		}
	}

	private void initView() {
		et_name = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_newUser = (TextView) findViewById(R.id.tv_new_user);
		iv_remeberPwd = (ImageView) findViewById(R.id.switch_pwd);
		btn_login = (Button) findViewById(R.id.natute_gas_login);
		tv_findPwd = (TextView) findViewById(R.id.tv_findpwd);
		iv_Users = (ImageView) findViewById(R.id.iv_history_username);
		rl_userName = (RelativeLayout) findViewById(R.id.login_rl_username);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_history_username:
			showSelectNameDialog();
			break;
		case R.id.switch_pwd:
			isPwdRemberd = isPwdRemberd ? false : true;
			setRemeberPwdBg(isPwdRemberd);
			break;
		case R.id.tv_findpwd:
			String phone = et_name.getText().toString();
			enterFindPwd(phone);
			break;
		case R.id.natute_gas_login:
			String name = et_name.getText().toString();
			String pwd = et_pwd.getText().toString();
			// Both checks must pass before the request. The phone and password then go into the
			// query string of a GET, and loading stays shown until a failure or navigation hides
			// it.
			if (!utils.authPhone(name)) {
				utils.showToast(this, "请输入合法电话号码");
				return;
			}
			if (!utils.isValidPwd(pwd)) {
				utils.showToast(this, "密码非法");
				return;
			}
			String url = "http://gasweb.example:8880/newGasWeb/login?type=1&sPhone=" + name + "&sPass=" + pwd;
			showLoading(true);
			login(client, this, url);
			break;
		case R.id.tv_new_user:
			enterRegister();
			break;
		default:
			break;
		}
	}

	private void showSelectNameDialog() {
		ListView lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
		lv.setVerticalScrollBarEnabled(false);
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setOnItemClickListener(itemClickListener);
		adapter = new NameAdapter();
		lv.setAdapter(adapter);
		// The width is the name row minus 4 pixels and the x offset is 2, so the list sits under
		// the row with 2 pixels trimmed from each side; the height is fixed at 400 pixels.
		popupWindow = new PopupWindow(lv, rl_userName.getWidth() - 4, 400);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		// 使其聚集
		// 要为popupWindow设置一个背景才有效
		// 设置popupWindow显示的位置，参照对象，x轴的偏移量，y轴的偏移量
		popupWindow.showAsDropDown(rl_userName, 2, -5);
	}

	private void enterFindPwd(String phone) {
		// An empty number gets its own message before the format check. A valid number is passed
		// to the find-password screen, whose result is handled under CODE_FIND_PWD.
		if ("".equals(phone)) {
			utils.showToast(this, "电话号码为空");
		} else {
			boolean isValid = utils.authPhone(phone);
			if (isValid) {
				Intent intent = new Intent(this, GasFindPwdActivity.class);
				intent.putExtra("phone", phone);
				startActivityForResult(intent, CODE_FIND_PWD);
			} else {
				utils.showToast(this, "非法的电话号码");
			}
		}
	}

	/**
	 * Feeds the history popup from readHistory, which rereads the preferences on every call, so
	 * the rows follow the stored string.
	 */
	class NameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return readHistory().size();
		}

		@Override
		public String getItem(int position) {
			return readHistory().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final NumberViewHolder mHolder;
			if (convertView == null) {
				mHolder = new NumberViewHolder();
				convertView = LayoutInflater.from(GasLoginActivity.this)
						.inflate(R.layout.item_spinner_numbers, null);
				mHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_number);
				mHolder.ivDelete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberViewHolder) convertView.getTag();
			}
			// Only the name field of each name,password,flag entry is shown, and the delete icon
			// is kept hidden.
			String[] array = readHistory().get(position).split(",");
			mHolder.tvName.setText(array[0]);
			mHolder.ivDelete.setVisibility(View.INVISIBLE);
			return convertView;
		}

	}

	class NumberViewHolder {
		TextView tvName;
		ImageView ivDelete;
	}

	/**
	 * The result arrives asynchronously through didUserLogin.
	 */
	private void loginGizWits(String name, String pwd) {
		System.out.println("loginGizWits:" + name);
		mCenter.cLogin(name, pwd);
	}

	/**
	 * Re-arms isJumpMain before asking for bound devices, whose result arrives through
	 * didDiscovered.
	 */
	private void getBoundsDeviceFromGiz(String uid, String token) {
		isJumpMain = true;
		mCenter.cGetBoundDevices(uid, token, Constant.GIZ_PRODUCT_KEY);
	}

	private void getMachines(AsyncHttpClient asyncHttpClient, final Context ct, String url) {
		System.out.println("getMachines url:" + url);
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showLoading(false);
				utils.showToast(ct, "服务器异常");
			}

			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only status 200 advances the flow. Whether or not the reply has machines,
				// MSG_LOGIN_GIZ is sent, so the Giz login still runs.
				if (statusCode == 200) {
					InputStream is = new ByteArrayInputStream(responseBody);
					String JsonStr = Utils.convertStreamToString(is);
					System.out.println("getMachines onSuccess:" + JsonStr);
					Gson gson = new Gson();
					QueryMachine queryMachine = gson.fromJson(JsonStr,
							QueryMachine.class);
					if (queryMachine.isT()) {
						Constant.homeMachinesList.clear();
						// The list is replaced by the parsed one; MSG_GIZ_DISCOVERD later reads
						// its size to pick hasDevice.
						Constant.homeMachinesList = queryMachine.getMachines();
						System.out.println("Constant.homeMachinesList:" + Constant.homeMachinesList.size());
					} else {
						System.out.println("没有数据");
					}
					mHandler.sendEmptyMessage(MSG_LOGIN_GIZ);
				}
			}
		});
	}

	private void login(AsyncHttpClient asyncHttpClient, final Context ct,
			String url) {
		System.out.println("login url");
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showLoading(false);
				utils.showToast(ct, "服务器异常");
			}

			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					InputStream is = new ByteArrayInputStream(responseBody);
					String JsonStr = Utils.convertStreamToString(is);
					System.out.println("login onSuccess:" + JsonStr);
					Gson gson = new Gson();
					UserLogin userLogin = gson
							.fromJson(JsonStr, UserLogin.class);
					// Only the first user in the reply is used. Its fields go into shared Constant
					// values and into gizPwd, which the later Giz login needs.
					if (userLogin.isT()) {
						Constant.iUID = userLogin.getUsers().get(0).getiUID();
						Constant.USER_SPIC = userLogin.getUsers().get(0).getsPhoto();
						Constant.USER_NAME = userLogin.getUsers().get(0).getsName();
						// An empty name is stored as a single space.
						if("".equals(Constant.USER_NAME)){
							Constant.USER_NAME = " ";
						}
						Constant.USER_PWD = userLogin.getUsers().get(0).getsPass();
						gizPwd = userLogin.getUsers().get(0).getsTemp1();
						mHandler.sendEmptyMessage(MSG_LOGIN_SUC);
					} else {
						// The server's error text is shown by MSG_LOGIN_FAIL, which also hides
						// loading.
						loginErrorMsg = userLogin.getErrStr();
						mHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
					}
				}
			}
		});

	}

	@Override
	protected void didUserLogin(int error, String errorMessage, String uid,
			String token) {
		// Once MSG_TIME_OUT has cleared isContinue, results are dropped. Otherwise the pending
		// retry and timeout are cancelled whatever the outcome.
		if (isContinue) {
			mHandler.removeMessages(888);
			mHandler.removeMessages(MSG_TIME_OUT);
			// Success requires both uid and token to be non-empty; they are kept in Constant for
			// later requests.
			if (!uid.isEmpty() && !token.isEmpty()) {
				System.out.println("didUserLogin--------suc" + loginCount);
				Constant.GIZ_UID = uid;
				Constant.GIZ_TOKEN = token;
				getBoundsDeviceFromGiz(uid, token);
			} else {
				System.out.println("didUserLogin--------fail:" + error);
				loginErrorMsg = errorMessage;
				mHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
			}
		}
	}

	@Override
	protected void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
		// Both branches post MSG_GIZ_DISCOVERD after 3 seconds, so an error still leads to the
		// main screen; only a successful result replaces Constant.GIZ_DEVICE_LIST.
		if (error == 0) {
			for (int i = 0; i < devicesList.size(); i++) {
				System.out.println("didDiscovered suc:"
						+ devicesList.get(i).getDid());
			}
			Constant.GIZ_DEVICE_LIST = devicesList;
			mHandler.sendEmptyMessageDelayed(MSG_GIZ_DISCOVERD, 3*1000);
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_GIZ_DISCOVERD, 3*1000);
			System.out.println("didDiscovered fail");
		}
		super.didDiscovered(error, devicesList);
	}

	private void enterMain(boolean hasDevice) {
		System.out.println("enterMain----------------");
		// Cancels the pending timeout so no timeout toast appears after leaving; the account is
		// saved before the next screen starts.
		mHandler.removeMessages(MSG_TIME_OUT);
		Intent intent = new Intent(this, NatureGasMainActivity.class);
		intent.putExtra("hasDevice", hasDevice);
		saveUserInfo();
		startActivity(intent);
		finish();
	}

	private void saveUserInfo() {
		SharedPreferences share = getSharedPreferences("share", 0);
		String name = et_name.getText().toString();
		// With remember off, the password is stored empty, giving a record such as name,,false.
		String pwd = isPwdRemberd ? et_pwd.getText().toString() : "";
		// 账号,密码,是否记住密码
		String userInfo = name + "," + pwd + "," + isPwdRemberd;
		SharedPreferences.Editor editor = share.edit();
		editor.putString("userinfo", userInfo);
		editor.commit();// 提交;
		saveUsers(userInfo);
	}

	/**
	 * History is one string of entries, each ended by a semicolon. Traced: with
	 * a,p1,true;b,,false; stored, saving a,p2,true replaces the first entry to give
	 * a,p2,true;b,,false;. Saving c,,false instead appends to give a,p1,true;b,,false;c,,false;.
	 */
	private void saveUsers(String user) {
		SharedPreferences SAVE = getSharedPreferences("save", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = SAVE.edit();
		String users = SAVE.getString("user", null);
		if (users == null) {
			System.out.println("saveUsers:first one");
			editor.putString("user", user + ";");
		} else {
			String name = isExist(user);
			if ("".equals(name)) {
				System.out.println("saveUsers:add new");
				users += user;
				// clear removes every key in the save preferences before the whole history string
				// is written back.
				editor.clear();
				editor.putString("user", users + ";");
			} else {
				System.out.println("saveUsers:replace");
				System.out.println("name:" + name);
				System.out.println("user:" + user);
				// replace swaps every occurrence of the old entry text within the string.
				users = users.replace(name, user);
				editor.putString("user", users);
				System.out.println("replace finish:" + users);
			}
		}
		editor.commit();
	}

	/**
	 * Returns the full stored entry whose name field equals the new name, or the last such entry
	 * if there are several. It returns an empty string when nothing matches or no history exists.
	 */
	private String isExist(String user) {
		String result = "";
		SharedPreferences SAVE = getSharedPreferences("save", Context.MODE_PRIVATE);
		String users = SAVE.getString("user", null);
		System.out.println("isExist:" + users);
		if (users != null) {
			String newName = user.split(",")[0];
			for (int i = 0; i < users.split(";").length; i++) {
				String oldName = users.split(";")[i].split(",")[0];
				if (newName.equals(oldName)) {
					result = users.split(";")[i];
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * Linear search for an exact string match in the list, stopping at the first hit.
	 */
	private boolean isUserExist(String data, List<String> list) {
		boolean isExist = false;
		for (int i = 0; i < list.size(); i++) {
			if (data.equals(list.get(i))) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Splits the history on semicolons. Java's split drops the trailing empty piece, so the final
	 * terminator adds no blank item, and no stored history gives an empty list.
	 */
	List<String> readHistory() {
		List<String> list = new ArrayList<String>();
		SharedPreferences SAVE = getSharedPreferences("save", Context.MODE_PRIVATE);
		String users = SAVE.getString("user", null);
		System.out.println("readHistory:" + users);
		if (users != null) {
			for (int i = 0; i < users.split(";").length; i++) {
				list.add(users.split(";")[i]);
			}
			return list;
		}
		return list;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			// Fills the fields from the chosen entry the same way initData does for the last
			// account, then closes the popup.
			String[] array = readHistory().get(position).split(",");
			et_name.setText(array[0]);
			String isPwdRember = array[2];
			if ("false".equals(isPwdRember)) {
				isPwdRemberd = false;
				et_pwd.setText("");
			} else {
				isPwdRemberd = true;
				et_pwd.setText(array[1]);
			}
			setRemeberPwdBg(isPwdRemberd);
			popupWindow.dismiss();
		}
	};

	private void setRemeberPwdBg(boolean isPwdRemberd) {
		if (isPwdRemberd) {
			iv_remeberPwd.setBackgroundResource(R.drawable.login_sele);
		} else {
			iv_remeberPwd.setBackgroundResource(R.drawable.login_reme);
		}
	}

	private void enterRegister() {
		Intent intent = new Intent(this, GasRegisterActivity.class);
		startActivityForResult(intent, CODE_REGISTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful registration fills both name and password, while a successful password
		// reset fills only the password and keeps the typed phone.
		if (requestCode == CODE_REGISTER) {
			switch (resultCode) {
			case RESULT_OK:
				Bundle b = data.getExtras(); // data为B中回传的Intent
				String name = b.getString("name");// 回传的值
				String pwd = b.getString("pwd");// 回传的值
				et_name.setText(name);
				et_pwd.setText(pwd);
				break;
			}
		}
		if (requestCode == CODE_FIND_PWD) {
			switch (resultCode) {
			case RESULT_OK:
				Bundle b = data.getExtras(); // data为B中回传的Intent
				String pwd = b.getString("pwd");// 回传的值
				et_pwd.setText(pwd);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
