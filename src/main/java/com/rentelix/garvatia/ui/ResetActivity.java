/*
 * Drives a password reset screen: the user enters a device SN, phone number, new password and SMS
 * code, asks for a code, then submits the reset. Each request runs on its own background thread as
 * a plain HTTP GET. The JSON reply is parsed with Gson into a WebJson, and the thread reports back
 * only by sending a Message to handler, which shows toasts, starts the resend countdown or
 * re-enables the reset button. getmsg must run before either request, since the threads read the
 * trimmed fields it fills. After a successful reset, the stored entry for the user passed in the
 * intent is deleted and the screen closes with a result.
 */
package com.rentelix.garvatia.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.utils.MD5;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.net.webJson.WebJson;
import com.rentelix.net.webJson.webActionType;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ResetActivity extends Activity implements View.OnClickListener{

	private ImageView iv_back;//返回按钮
	private TextView tv_title;//标题
	private CheckBox showpsw;//显示密码
	private Button getauthcode;//获取验证码
	private Button resetPwd;//重置密码
	private EditText et_input_sn;
	private EditText et_input_phone;
	private EditText et_input_password;
	private EditText et_msgcode;

	private String strInputSN;//获取输入的SN号
	private String strPhoneNumber;//获取输入的手机号码
	private String strPassword;//获取输入的重置之后的密码
	private String strMsgCode;//获取输入的验证码
	/**
	 * Tracks whether the password field currently shows plain text; the showpsw click flips it.
	 */
	private boolean isShowPsw = false;
	/**
	 * Used only to post the countdown runnable on the main thread; request results travel through
	 * handler instead.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Kept only so onDestroy can cancel a running countdown.
	 */
	private CountDownTimer authCodeTimer;
	protected static final int MESSAGE_AUTHCODE_SUCCESS = 0;
	protected static final int MESSAGE_AUTHCODE_ERROR = 1;
	private Toast toast;
	/**
	 * Filled from the launching intent's "username" extra; its row is deleted from the user
	 * provider after a successful reset.
	 */
	private String userName = "";
	/**
	 * Disables the code button and starts a three-minute countdown that shows the remaining
	 * seconds on it.
	 */
	Runnable countDown = new Runnable() {  
		@Override  
		public void run() {   
			getauthcode.setClickable(false);  
			final CountDownTimer countDownTimer = new CountDownTimer(180001, 1000) {  //3min  
				@Override  
				public void onTick(long millisUntilFinished) {  
					// Subtracts one so the label reaches zero before onFinish: a tick at about
					// 180001 ms gives 180 - 1 = 179, shown as "179s", and below 2000 ms it gives
					// 0, so the label is restored early.
					int restTime = (int) (millisUntilFinished / 1000) - 1;  
					if (restTime > 0) {   
						getauthcode.setText(restTime + "s");  
					} else {    
						getauthcode.setText("获取验证码");
					}  
				}

				@Override  
				public void onFinish() {   
					getauthcode.setText("获取验证码");
					// Only here does the button become clickable again, so a new code can be
					// requested only after the full countdown.
					getauthcode.setClickable(true);  
				}  
			};  
			countDownTimer.start();  
			authCodeTimer = countDownTimer;
		}  
	}; 

	/**
	 * Created on the main thread, so messages sent from the worker threads are handled there and
	 * may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg != null){
				String obj = null;
				switch (msg.what) {
				case MESSAGE_AUTHCODE_SUCCESS:
					// With zero delay the countdown starts on the next pass of the main loop, once
					// per successful send.
					mHandler.postDelayed(countDown, 0);  // 只让其执行一次
					JlkjToast.showToast(getApplicationContext(),"验证码已发送！", Toast.LENGTH_SHORT);	
					break;
				case MESSAGE_AUTHCODE_ERROR:
					obj = (String) msg.obj;
					JlkjToast.showToast(getApplicationContext(), obj,Toast.LENGTH_SHORT);
					break;
				case MESSAGE_RESET_SUCCESS:
					JlkjToast.showToast(getApplicationContext(), "重置成功！",Toast.LENGTH_SHORT);
					// Re-enables the button that onClick disabled before the reset request; both
					// reset outcomes do this.
					resetPwd.setClickable(true);
					backToLogin();
					break;
				case MESSAGE_RESET_ERROR:
					obj = (String) msg.obj;
					JlkjToast.showToast(getApplicationContext(), obj,Toast.LENGTH_SHORT);
					resetPwd.setClickable(true);
					break;
				}
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏 
		setContentView(R.layout.activity_reset);//加载视图
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.resetpsw);
		iv_back = (ImageView) findViewById(R.id.iv_back);//返回
		iv_back.setOnClickListener(this);
		showpsw = (CheckBox) findViewById(R.id.showpsw);
		getauthcode = (Button) findViewById(R.id.getauthcode);
		resetPwd = (Button) findViewById(R.id.resetpwd);
		showpsw.setOnClickListener(this);
		getauthcode.setOnClickListener(this);
		resetPwd.setOnClickListener(this);
		et_input_sn = (EditText) findViewById(R.id.et_input_sn);
		et_input_phone = (EditText) findViewById(R.id.et_input_phone);
		et_input_password = (EditText) findViewById(R.id.et_input_password);
		et_msgcode = (EditText) findViewById(R.id.et_msgcode);
		Intent pintent =  getIntent();
		userName = pintent.getStringExtra("username");
	}

	@Override
	protected void onDestroy() {
		// Drops a pending countdown post and stops a running timer, so no tick updates the button
		// after the activity is gone.
		mHandler.removeCallbacks(countDown);
		if (authCodeTimer != null) {
			authCodeTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Copies the four fields, trimmed, into the string members read by the checks in onClick and
	 * by both request threads.
	 */
	private void getmsg() {
		strInputSN =  et_input_sn.getText().toString().trim();
		strPhoneNumber  = et_input_phone.getText().toString().trim();
		strPassword  = et_input_password.getText().toString().trim();
		strMsgCode  = et_msgcode.getText().toString().trim();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.showpsw:
			// Each click flips the flag and swaps the input type between two fixed values, then
			// moves the cursor back to the end of the text.
			if(isShowPsw == false) {  
				isShowPsw = true;  
				et_input_password.setInputType(144);  
				et_input_password.setSelection(et_input_password.getText().toString().length());
			} else {  
				isShowPsw = false;    
				et_input_password.setInputType(129); 
				et_input_password.setSelection(et_input_password.getText().toString().length());
			}
			break;
		case R.id.getauthcode:
			// Requires SN, password and phone in that order and shows the first missing one; the
			// code field is not checked here.
			getmsg();
			if (TextUtils.isEmpty(strInputSN)) {
				JlkjToast.showToast(getApplicationContext(),"SN不能为空", Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(strPassword)) {	
				JlkjToast.showToast(getApplicationContext(),"密码不能为空", Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(strPhoneNumber)) {				
				JlkjToast.showToast(getApplicationContext(),"手机号码不能为空", Toast.LENGTH_SHORT);
			} else {
				getAuthCode();
			}
			break;
		case R.id.resetpwd:
			getmsg();
			if (TextUtils.isEmpty(strInputSN)) {
				JlkjToast.showToast(getApplicationContext(),"SN不能为空", Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(strPassword)) {	
				JlkjToast.showToast(getApplicationContext(),"密码不能为空", Toast.LENGTH_SHORT);
			} else if (!strPassword.matches("^[0-9A-Za-z]{6,16}$")) {
				JlkjToast.showToast(getBaseContext(), "您输入的密码格式不正确", Toast.LENGTH_SHORT);				
			} else if (TextUtils.isEmpty(strPhoneNumber)) {				
				JlkjToast.showToast(getApplicationContext(),"手机号码不能为空", Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(strMsgCode)) {			
				JlkjToast.showToast(getApplicationContext(),"验证码不能为空", Toast.LENGTH_SHORT);
			} else {
				// Disabled before the thread starts so a second tap cannot send a duplicate
				// request; handler re-enables it when a result arrives.
				resetPwd.setClickable(false);
				resetPwd();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}
	protected static final int MESSAGE_RESET_SUCCESS = 2;
	protected static final int MESSAGE_RESET_ERROR = 3;
	Gson gson = new Gson();  
	/**
	 * Written by the reset thread and read by that same thread right after to build the result
	 * message.
	 */
	private String errStr1 = "";
	private boolean b1 = false;
	/**
	 * Sends SN, phone, the MD5 of the new password and the SMS code as one comma-separated data
	 * parameter. Only an HTTP 200 reply whose act is actbackchangepass is interpreted. A ret of
	 * "true" or a type of "5" counts as success, types "0" to "4" map to specific messages, and
	 * any other type maps to a generic one.
	 */
	private void resetPwd() {
		new Thread() {

			public void run() {

				try {
					DefaultHttpClient httpClient1 = new DefaultHttpClient();
					// SN, phone and code are URL-encoded, while the MD5 digest is appended as it
					// is.
					HttpGet httpGet1 = new HttpGet(ConstantValue.getInstance().resetPwdUrl+"data="
							+URLEncoder.encode(strInputSN, "UTF-8")+","+URLEncoder.encode(strPhoneNumber, "UTF-8")+","
							+MD5.GetMD5Code(strPassword)+","+URLEncoder.encode(strMsgCode, "UTF-8"));
					HttpResponse response1 = httpClient1.execute(httpGet1);
					if (response1.getStatusLine().getStatusCode() == 200) {
						Log.i("tagzhang","response1：访问服务器成功-终端请求重置密码");
						InputStream is = response1.getEntity().getContent();
						String jsonStr = Utils.convertStreamToString(is);
						Log.i("tagzhang","contentString1="+jsonStr);
						WebJson abc = gson.fromJson(jsonStr, WebJson.class);
						if (abc.getAct() == webActionType.actbackchangepass) {
							// Success if either ret is "true" or type is "5"; this is checked
							// before the error codes.
							if (abc.getRet().equals("true")||abc.getType().equals("5")){
								b1 = true;
							} else if(abc.getType().equals("0")){
								errStr1 = "表示SN不存在";
								b1 = false;
							} else if(abc.getType().equals("1")){
								errStr1 = "表示手号机码不存在";
								b1 = false;
							} else if(abc.getType().equals("2")){
								errStr1 = "验证码错误";
								b1 = false;
							} else if(abc.getType().equals("3")){
								errStr1 = "验证码过期";
								b1 = false;
							} else if(abc.getType().equals("4")){
								errStr1 = "密码重置失败";
								b1 = false;
							} else {
								errStr1 = "表示验证码发送失败";
								b1 = false;
							}							
						} else {
							errStr1 = "服务器返回错误";
							b1 = false;
						}
					} else {
						errStr1 = "访问服务器失败";
						b1 = false;
					}

					Log.i("tagzhang","errStr1="+errStr1);					
					Log.i("tagzhang","b1="+b1);
					if(b1) {
						handler.sendEmptyMessage(MESSAGE_RESET_SUCCESS);	
					} else {
						Message msg = Message.obtain();
						msg.what = MESSAGE_RESET_ERROR;
						msg.obj = errStr1;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					// Any failure while building, sending or parsing the request reports the
					// generic server failure, which also re-enables the reset button.
					e.printStackTrace();
					handler.obtainMessage(MESSAGE_RESET_ERROR, "访问服务器失败").sendToTarget();
				}
			}
		}.start();
	}
	/**
	 * Called only after a successful reset: removes the saved user, returns result code 0 to the
	 * caller and closes.
	 */
	private void backToLogin() {
		deleteUser(userName);
		Intent intent = new Intent(ResetActivity.this, LoginActivity.class);
		setResult(0, intent);
		finish();
	}

	private void deleteUser(String Username) {

		// Deletes, through the user-list content provider, every row whose UserName equals the
		// given name.
		Uri uri = Uri.parse("content://com.renririo.AppUserListProvider/item");
		ContentResolver cr = this.getContentResolver();
		//将数据库中关于删除用户的数据删掉
		cr.delete(uri, "UserName" +" = ?", new String[] {Username});
	}
	/**
	 * Result of the code request, set on its worker thread before the message is posted.
	 */
	private String errStr = "";
	private boolean b = false;
	/**
	 * Asks the server to text a code for the SN and phone. Success is type "3" in an
	 * actbackchecktel reply. Types "0" and "1" map to specific messages, and any other type maps
	 * to a send failure. Success starts the countdown through handler, and an error leaves the
	 * button clickable.
	 */
	protected void getAuthCode() {
		new Thread() {

			public void run() {
				try {
					DefaultHttpClient httpClient1 = new DefaultHttpClient();
					HttpGet httpGet1 = new HttpGet(ConstantValue.getInstance().GetResetTelCode+"data="
							+URLEncoder.encode(strInputSN, "UTF-8")+","+URLEncoder.encode(strPhoneNumber, "UTF-8"));
					HttpResponse response1 = httpClient1.execute(httpGet1);
					if (response1.getStatusLine().getStatusCode() == 200) {
						Log.i("tagzhang","response1：访问服务器成功-终端请求验证手机号码正确性");					
						InputStream is = response1.getEntity().getContent();
						String jsonStr = Utils.convertStreamToString(is);
						Log.i("tagzhang","contentString1="+jsonStr);
						WebJson abc = gson.fromJson(jsonStr, WebJson.class);
						if (abc.getAct() == webActionType.actbackchecktel) {							
							if (abc.getType().equals("3")){
								b = true;
							} else if (abc.getType().equals("0")){
								errStr = "SN不存在";
								b = false;
							} else if(abc.getType().equals("1")){
								errStr = "未获得授权手机号码";
								b = false;
							} else {
							errStr = "验证码短信发送失败";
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

					Log.i("tagzhang","errStr12="+errStr);
					Log.i("tagzhang","b12="+b);

					if(b) {
						handler.sendEmptyMessage(MESSAGE_AUTHCODE_SUCCESS);	
					} else {
						Message msg = Message.obtain();
						msg.what = MESSAGE_AUTHCODE_ERROR;
						msg.obj = errStr;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions report the generic server failure, and the countdown is not
					// started.
					handler.obtainMessage(MESSAGE_AUTHCODE_ERROR, "访问服务器失败").sendToTarget();
				}
			}
		}.start();
	}
}
