/*
 * Signs a user in against a web service and, before opening the main screen, loads the selected
 * home's ID, its machines, its users and its machine users into static fields of Constant. A login
 * click checks the two inputs and calls loginAuth; each request that succeeds posts the next
 * message to mHandler, whose switch builds the following URL from Constant.iUID or Constant.iHID,
 * so the steps run one after another: login, homes, machines, home users, machine users, then the
 * main screen. A failed request or a negative answer hides the loading dialog, and the chain goes
 * no further. The username, the optional password and the remember flag are kept as one
 * comma-joined string in SharedPreferences, written by saveUserInfo after a full success and read
 * back by initData.
 */
package com.garvatia.naturegas;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.adapter.ChooseFamilyAdapter;
import com.garvatia.naturegas.bean.GetUserHomes;
import com.garvatia.naturegas.bean.Homes;
import com.garvatia.naturegas.bean.QueryMachine;
import com.garvatia.naturegas.bean.QueryMachineUser;
import com.garvatia.naturegas.bean.ServiceSetBean;
import com.garvatia.naturegas.bean.UserLogin;
import com.garvatia.naturegas.commondialog.CommonDialog;
import com.garvatia.naturegas.util.Constant;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.CircleImageView;
import com.rentelix.garvatia.view.checkbox.SwitchButton;
import com.rentelix.garvatia.widget.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.http.Header;

public class NatrueGasLoginActivity extends FragmentActivity implements
		View.OnClickListener {
	private EditText et_UserName, et_Pwd;

	private Button btn_Login;
	
	private TextView tv_find_pwd;
	
	private ImageView iv_remeberPwd,iv_allUsers;
	
	private CircleImageView iv_head;

	private SwitchButton sb_pwd;
	
	/**
	 * One client serves every request on this screen; it is assigned in initData, so the request
	 * methods rely on onCreate having run.
	 */
	private AsyncHttpClient client = null;
	
	/**
	 * Decides whether saveUserInfo stores the password. The remember icon toggles it, and initData
	 * restores it from the fourth saved field.
	 */
	private boolean isPwdRemberd = false;
	
	/**
	 * Message codes for mHandler. A successful login visits them in the order 0x01, 0x02, 0x04,
	 * 0x05, 0x03; 0x06 is posted only when the server rejects the credentials.
	 */
	private static final int MSG_GET_ALL_FAMILY = 0X01;
	private static final int MSG_GET_ALL_MACHINE = 0X02;
	private static final int MSG_ENTER_MAIN = 0X03;
	private static final int MSG_GET_HOME_USER = 0X04;
	private static final int MSG_GET_MACHINE_USER = 0X05;
	private static final int MSG_LOGIN_FAILURE = 0X06;
	
	/**
	 * Created on the first call to showLoading and reused after that.
	 */
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nature_gas_activity_login);
		initView();
		initData();
		initListener();
	}

	private void initView(){
		btn_Login = (Button) findViewById(R.id.natute_gas_login);
		
		tv_find_pwd = (TextView) findViewById(R.id.tv_findpwd);
		
		et_UserName = (EditText) findViewById(R.id.et_username);
		
		et_Pwd = (EditText) findViewById(R.id.et_password);
		
		sb_pwd = (SwitchButton) findViewById(R.id.switch_pwd);
		
		iv_remeberPwd = (ImageView) findViewById(R.id.iv_rember_pwd);
		
		iv_allUsers = (ImageView) findViewById(R.id.iv_history_username);
		
		iv_head = (CircleImageView) findViewById(R.id.cv_sn);
		
	}
	
	/**
	 * Must run after initView, because it writes into the views that initView looks up.
	 */
	private void initData(){
		client = HttpHelper.getInstance(this);//获取AsyncHttpClient的实例
		
		//获取服务器配置时间参数
		getServiceSetTime("http://newgasweb.example:8880/newGasWeb/serviceset?type=1",  client);

		// The saved string is name,password,switch,remember. For example "138,,false,false" splits
		// into four elements, the second one empty, so indexes 0 to 3 are all present.
		String userInfo = getSharedPreferences("share",Context.MODE_PRIVATE).getString("userinfo", "");
		if(!"".equals(userInfo) && userInfo.length() > 0){
			String[] userInfoArray = userInfo.split(",");
			String name = userInfoArray[0];
			String pwd = userInfoArray[1];
			String s = userInfoArray[2];
			String isPwdRember = userInfoArray[3];
			
			et_UserName.setText(name);
			
			// Only the literal "false" counts as not remembered; any other fourth field puts the
			// saved password back.
			if("false".equals(isPwdRember)){//未记住密码
				isPwdRemberd = false;
				et_Pwd.setText("");
				iv_remeberPwd.setBackgroundResource(R.drawable.ico_login_reme_no);
			}else{
				isPwdRemberd = true;
				et_Pwd.setText(pwd);
				iv_remeberPwd.setBackgroundResource(R.drawable.ico_login_reme);
			}
		}
	}
	
	private void initListener(){
		btn_Login.setOnClickListener(this);
		tv_find_pwd.setOnClickListener(this);
		iv_remeberPwd.setOnClickListener(this);
		// Switching the input type between the visible and the masked password variation is what
		// shows or hides the typed password.
		sb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){//显示密码
					et_Pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					et_Pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}
	
	private void enterMain(){
		Intent intent = new Intent();
		intent.setClass(this, NatureGasMainActivity.class);
		startActivity(intent);
	}
	
	private void enterFindPwd(){
		Intent intent = new Intent();
		intent.setClass(this, FindPwdActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Runs when the user has more than one home. Choosing a row stores that home's ID and resumes
	 * the chain at the machine step.
	 */
	private void showChooseHomeDialog(final List<Homes> list){
		View view = View.inflate(this, R.layout.listview, null);
		final ListView sn_list = (ListView)view.findViewById(R.id.sn_list);
		sn_list.setAdapter(new ChooseFamilyAdapter(this, list));
		
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("请选择家庭");
		builder.setContentView(view);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// The back key only dismisses the dialog, and returning false lets the key event continue.
		// Touches outside the dialog are ignored.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
				}
				return false;
			}
		});
		dialog.show();
		// The list is the same one the adapter shows, so position maps straight to the chosen
		// home.
		sn_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Constant.iHID = list.get(position).getiHID();
				dialog.dismiss();
				mHandler.sendEmptyMessage(MSG_GET_ALL_MACHINE);
			}
		});
	}
	
	/**
	 * Last fetch in the chain. Success replaces Constant.machineUserList and posts MSG_ENTER_MAIN;
	 * a false flag or a failure only hides the loading dialog.
	 */
	private void getMachineUser(AsyncHttpClient asyncHttpClient,
			final Context ct, String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				utils.showToast(ct, "服务器异常");
				showLoading(false);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Only status 200 gets parsed. The JSON body is decoded, and its flag decides
				// whether the chain goes on.
				if(arg0 == 200){
					String JsonStr =  Utils.convertStreamToString(new ByteArrayInputStream(
							arg2));
					System.out.println("getMachineUser onSuccess:"+JsonStr);
					Gson gson = new Gson();
					QueryMachineUser bean = gson.fromJson(JsonStr,
							QueryMachineUser.class);
					if(bean.isT()){
						Constant.machineUserList.clear();
						Constant.machineUserList = bean.getMachineUsers();
						mHandler.sendEmptyMessage(MSG_ENTER_MAIN);
					}else{
						showLoading(false);
					}
				}
			}
		});
		
	}
	
	/**
	 * Third fetch. On success it puts the home's users in Constant.homeUsersList and posts
	 * MSG_GET_MACHINE_USER.
	 */
	private void getHomeUsers(AsyncHttpClient asyncHttpClient,
			final Context ct, String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				utils.showToast(ct, "服务器异常");
				showLoading(false);
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if(arg0 == 200){
					String JsonStr =  Utils.convertStreamToString(new ByteArrayInputStream(
							arg2));
					System.out.println("onSuccess:"+JsonStr);
					Gson gson = new Gson();
					UserLogin bean = gson.fromJson(JsonStr,
							UserLogin.class);
					if(bean.isT()){
						Constant.homeUsersList.clear();
						Constant.homeUsersList = bean.getUsers();
						mHandler.sendEmptyMessage(MSG_GET_MACHINE_USER);
					}else{
						showLoading(false);
					}
				}
			}
		});
	}
	
	/**
	 * Second fetch, for the home in Constant.iHID. On success it fills Constant.homeMachinesList
	 * and posts MSG_GET_HOME_USER.
	 */
	private void getHomeMachines(AsyncHttpClient asyncHttpClient,
			final Context ct, String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				utils.showToast(ct, "服务器异常");
				showLoading(false);
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if(arg0 == 200){
					String JsonStr =  Utils.convertStreamToString(new ByteArrayInputStream(
							arg2));
					System.out.println("onSuccess:"+JsonStr);
					Gson gson = new Gson();
					QueryMachine bean = gson.fromJson(JsonStr,
							QueryMachine.class);
					if(bean.isT()){
						Constant.homeMachinesList.clear();
						Constant.homeMachinesList = bean.getMachines();
						mHandler.sendEmptyMessage(MSG_GET_HOME_USER);
					}else{
						showLoading(false);
					}
				}
			}
		});
	}
	
	/**
	 * Branches on how many homes come back: zero ends the login with a toast, one (say iHID 7)
	 * sets Constant.iHID to 7 and goes straight on, and two or more open the choice dialog.
	 */
	private void getUserHomes(String url,AsyncHttpClient client){
		client.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if(arg0 == 200){
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(
							arg2));
					Gson gson = new Gson();
					GetUserHomes bean = gson.fromJson(JsonStr,
							GetUserHomes.class);
					if(bean.isT()){
						List<Homes> homeList = bean.getHomes();
						if(homeList.size() == 0){
							//提示：无家庭可管理
							utils.showToast(NatrueGasLoginActivity.this, "无家庭可控");
							showLoading(false);
							return;
						}else if(homeList.size() == 1){
							//只有一个家庭,直接获取其机器
							Constant.iHID = homeList.get(0).getiHID();
							mHandler.sendEmptyMessage(MSG_GET_ALL_MACHINE);
						}else{
							//选择家庭
							showChooseHomeDialog(homeList);
						}
					}else{
						showLoading(false);
					}
				}
			}
			
			// No toast here, unlike the other steps; a failure only hides the loading dialog.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				showLoading(false);
			}
		});
	}
	
	/**
	 * Only the first serviceSet entry is read. A false flag leaves Constant.SERVICE_SET_TIME
	 * unchanged.
	 */
	private void getServiceSetTime(String url,AsyncHttpClient client){
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg0 == 200) {
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(
							arg2));
					System.out.println("getServiceSetTime JsonStr:"+JsonStr);
					Gson gson = new Gson();
					ServiceSetBean bean = gson.fromJson(JsonStr,
							ServiceSetBean.class);
					if(bean.isT()){
						Constant.SERVICE_SET_TIME = bean.getServiceSet().get(0).getiTime();
						System.out.println("Constant.SERVICE_SET_TIME:"+Constant.SERVICE_SET_TIME);
					}
				}	
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				//提示服务器异常
				utils.showToast(NatrueGasLoginActivity.this, "服务器异常");
				showLoading(false);
			}
		});
	}
	
	/**
	 * First step of the chain. A true flag stores the first returned user's iUID in Constant.iUID
	 * and posts MSG_GET_ALL_FAMILY. Otherwise a toast is shown and MSG_LOGIN_FAILURE clears the
	 * loading dialog.
	 */
	@SuppressWarnings("deprecation")
	private void loginAuth(String url,AsyncHttpClient client){
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				System.out.println("loginAuth statusCode:"+arg0);
				if (arg0 == 200) {
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(
							arg2));
					Gson gson = new Gson();
					UserLogin bean = gson.fromJson(JsonStr,
							UserLogin.class);
					if(bean.isT()){//鉴权成功.获取家庭列表
						Constant.iUID = bean.getUsers().get(0).getiUID();
						mHandler.sendEmptyMessage(MSG_GET_ALL_FAMILY);
					}else{
						//手机号不存在则提示手机号不存在,否则提示密码错误
						if("手机号码不存在".equals(bean.getErrStr())){
							utils.showToast(NatrueGasLoginActivity.this, "手机号码不存在");
						}else{
							utils.showToast(NatrueGasLoginActivity.this, "密码错误");
						}
						mHandler.sendEmptyMessage(MSG_LOGIN_FAILURE);
					}
				}	
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				//服务器异常
				utils.showToast(NatrueGasLoginActivity.this, "服务器异常");
				showLoading(false);
			}
		});
	}
	
	/**
	 * Called only from MSG_ENTER_MAIN, so the credentials are stored only after every step has
	 * succeeded.
	 */
	@SuppressWarnings("deprecation")
	private void saveUserInfo(){
		// The switch is cleared before isChecked is read, so the third field records its cleared
		// state.
		sb_pwd.setChecked(false);
		SharedPreferences sharedPreferences = getSharedPreferences("share",Context.MODE_PRIVATE);  
		
		// With user "138", password "abc" and remember on, this stores "138,abc,false,true". With
		// remember off the password slot stays empty.
		String userInfo = et_UserName.getText().toString().trim() + ","+(isPwdRemberd ? et_Pwd.getText().toString().trim() : "")+","+sb_pwd.isChecked()+","+isPwdRemberd;
		// 存入数据  
		SharedPreferences.Editor editor = sharedPreferences.edit();  
		editor.putString("userinfo", userInfo);  
		
		// 提交数据  
		editor.commit();  
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View arg0) {
		String userName;
		String pwd;
		String url;
		switch (arg0.getId()) {
		case R.id.natute_gas_login:			
			userName = et_UserName.getText().toString().trim();
			pwd = et_Pwd.getText().toString().trim();
			if (utils.checkNull(userName)) {
				utils.showToast(NatrueGasLoginActivity.this, "用户名不能为空");
				return;
			}
			if (utils.checkNull(pwd)) {
				utils.showToast(NatrueGasLoginActivity.this, "密码不能为空");
				return;
			}
			// Uri.encode escapes each value, so characters such as '&' or spaces in the phone or
			// password cannot split the query string.
			url = "http://newgasweb.example:8880/newGasWeb/login?type=1&sPhone="+Uri.encode(userName)+"&sPass="+Uri.encode(pwd);
			System.out.println("login userName:"+userName);
			// The loading dialog goes up before the request, and every path that ends the chain
			// takes it down with showLoading(false).
			showLoading(true);
			loginAuth(url,client);
			break;
		case R.id.tv_findpwd://找回密码
			enterFindPwd();		
			break;
		case R.id.iv_rember_pwd://记住密码
			// The toggle changes only the flag and the icon; nothing is written until the next
			// successful login.
			isPwdRemberd = !isPwdRemberd;
			if(isPwdRemberd)
				iv_remeberPwd.setBackgroundResource(R.drawable.ico_login_reme);
			else
				iv_remeberPwd.setBackgroundResource(R.drawable.ico_login_reme_no);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Turns each message code into the next request. The URLs read Constant.iUID and
	 * Constant.iHID, which earlier steps set before posting, so the message order is what keeps
	 * those IDs valid.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String url;
			switch (msg.what) {
			case MSG_GET_ALL_FAMILY:
				//获取所有家庭
				url = "http://newgasweb.example:8880/newGasWeb/homeuser?type=5&iUID="	+ Constant.iUID;
				System.out.println("MSG_GET_ALL_FAMILY:"+url);
				getUserHomes(url, client);
				break;
			case MSG_GET_ALL_MACHINE:
				//获取所有机器
				url = "http://newgasweb.example:8880/newGasWeb/garvatia/machines?type=6&iUID="+ Constant.iUID + "&iHID=" + Constant.iHID;
				System.out.println("MSG_GET_ALL_MACHINE:"+url);
				getHomeMachines(client, NatrueGasLoginActivity.this, url);
				break;
			case MSG_GET_HOME_USER:
				//获取该家庭的管理员或使用者
				url = "http://newgasweb.example:8880/newGasWeb/homeuser?type=6&iHID="+ Constant.iHID;
				System.out.println("MSG_GET_HOME_USER:"+url);
				getHomeUsers(client, NatrueGasLoginActivity.this, url);
				break;
				
			case MSG_GET_MACHINE_USER:
				//获取该家庭机器的管理员或使用者
				url = "http://newgasweb.example:8880/newGasWeb/machineuser?type=4&iHID="+ Constant.iHID;
				System.out.println("MSG_GET_MACHINE_USER:"+url);
				getMachineUser(client, NatrueGasLoginActivity.this, url);
				break;
				
			// Hides the loading dialog, saves the credentials and opens the main screen. This
			// activity is not finished, so it stays in the back stack.
			case MSG_ENTER_MAIN:
				showLoading(false);
				//保存用户信息到本地
				saveUserInfo();
				//登录成功.进入主页
				enterMain();
				break;
			
			case MSG_LOGIN_FAILURE:
				showLoading(false);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Shows or hides one shared dialog, creating it on first use so that repeated calls never
	 * stack several dialogs.
	 */
	public void showLoading(boolean isShow) {

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "正在加载......");
		}

		// Any exception from show or dismiss is caught and printed, so it does not reach the
		// calling network callback.
		try {
			if (isShow)
				loadingDialog.show();
			else
				loadingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
