/*
 * Runs a phone-number sign-up screen: text watchers check the phone, password, confirmation and
 * code fields and turn the code and finish buttons on or off. The code button first asks the
 * server whether the phone is taken, then requests a code and starts a 180-second countdown. The
 * finish button submits the registration. Each HTTP callback and the XPGWifiSDK callback only
 * posts a message code to mHandler, and the handler starts the next step: server registration,
 * then registerUser, then saving the password, then handing name and password back through
 * setResult. The countdown value count and the field texts are shared state, read at the moment
 * each message is handled.
 */
package com.garvatia.naturegas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.bean.ResponsStatus;
import com.garvatia.naturegas.bean.UserLogin;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public class GasRegisterActivity extends BaseGizActivity implements View.OnClickListener{

	/**
	 * Message codes posted by the HTTP and SDK callbacks and dispatched by mHandler's switch; each
	 * value must stay distinct, or two steps would run the same branch.
	 */
	private static final int MSG_PHONE_UNEXIST = 1;
	private static final int MSG_PHONE_EXIST = 2;
	private static final int MSG_GET_CODE_COUNT = 3;
	private static final int MSG_GET_CODE_SEND_SUC = 4;
	private static final int MSG_GET_CODE_SEND_FAIL = 5;
	private static final int MSG_REGISTER_SUC = 6;
	private static final int MSG_REGISTER_FAIL = 7;
	private static final int MSG_GIZ_REGISTER_SUC = 8;
	private static final int MSG_GIZ_REGISTER_FAIL = 9;
	private static final int MSG_DELETE_USER = 10;
	private static final int MSG_SAVE_PWD_SUC = 11;
	private static final int MSG_SAVE_PWD_FAIL = 12;
	private static final int MSG_CODE_INVALID = 15;
	
	private EditText et_phone; //手机号码
	private EditText et_pwd; //密码
	private EditText et_confirm_pwd; //确认密码
	private EditText et_code; //验证码输入框
	
	private TextView tv_phone; //手机号码
	private TextView tv_pwd; //密码
	private TextView tv_confirm_pwd; //确认密码
	/**
	 * The notice text the layout gives the confirmation field, captured in initView so it can be
	 * restored after the mismatch message has overwritten the same TextView.
	 */
	private CharSequence confirmPwdNotice;
	
	private ImageButton ib_back; //返回图标
	private TextView tv_back; //返回
	private Button btn_code,btn_finish; 
	/**
	 * Obtained in initData and passed to every request method, so it is null until onCreate has
	 * run.
	 */
	private AsyncHttpClient client = null;
	/**
	 * Seconds left in the code countdown; the end of the countdown, a send failure and an expired
	 * code all reset it to 180.
	 */
	private int count = 180;
	/**
	 * Delay in milliseconds between countdown ticks.
	 */
	private static final int S = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_register_new);
		
		// initView must come first, because initListener dereferences the view fields it assigns.
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks and any queued step messages, so the handler does not
		// touch views or start requests after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	
	private void initData() {
		client = HttpHelper.getInstance(GasRegisterActivity.this);		
	}



	private void initListener() {
		et_phone.addTextChangedListener(new PhoneEditChangedListener());
		et_pwd.addTextChangedListener(new PwdEditChangedListener());
		et_confirm_pwd.addTextChangedListener(new ConfirmPwdEditChangedListener());
		et_code.addTextChangedListener(new CodeEditChangedListener());
		et_confirm_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) { //确认密码获得焦点时校验
				// Runs the same checks as ConfirmPwdEditChangedListener whenever the field gains
				// focus, so the confirmation is re-judged after the password above it has been
				// edited.
				if(hasFocus){
					String confirmPwd = et_confirm_pwd.getText().toString();
					String pwd = et_pwd.getText().toString();
					int length = confirmPwd.length();
					// A confirmation is rejected for length outside 6 to 20 inclusive or when
					// utils.isValidPwd fails. For example, a 5-character entry fails on length
					// before any comparison with the password.
					if(length>20||length<6||!utils.isValidPwd(confirmPwd)){
						et_confirm_pwd.setBackground(getResources().getDrawable(R.drawable.edittext_invalid));
						tv_confirm_pwd.setText(confirmPwdNotice);
						tv_confirm_pwd.setVisibility(View.VISIBLE);
						setBtnClicked(btn_finish, false);
						return;
					}
					if(!confirmPwd.equals(pwd)){ //两次密码不一致
						et_confirm_pwd.setBackground(getResources().getDrawable(R.drawable.edittext_invalid));
						tv_confirm_pwd.setText("与输入密码不一致");
						tv_confirm_pwd.setVisibility(View.VISIBLE);
						setBtnClicked(btn_finish, false);
					}else{
						et_confirm_pwd.setBackground(getResources().getDrawable(R.drawable.edittext_valid));
						tv_confirm_pwd.setVisibility(View.INVISIBLE);
						String code = et_code.getText().toString();
						// The passwords match, so the finish button is enabled only when the code
						// is not empty by utils.checkNull.
						if(utils.checkNull(code)){
							setBtnClicked(btn_finish, false);
						}else{
							setBtnClicked(btn_finish, true);
						}
					}
				}
			}
		});
		btn_code.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		
	}



	private void initView() {
		
		ib_back = (ImageButton) findViewById(R.id.register_iv_back);
		tv_back = (TextView) findViewById(R.id.register_tv_title);
		et_phone = (EditText) findViewById(R.id.et_input_phone);
		et_pwd = (EditText) findViewById(R.id.et_input_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_input_pwd_confrim);
		et_code = (EditText) findViewById(R.id.et_input_code);
		
		tv_phone = (TextView) findViewById(R.id.tv_intput_pwd_phone);
		tv_pwd = (TextView) findViewById(R.id.tv_intput_pwd_notice);
		tv_confirm_pwd = (TextView) findViewById(R.id.tv_intput_pwd_confrim_notice);
		confirmPwdNotice = tv_confirm_pwd.getText();
		
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_finish = (Button) findViewById(R.id.btn_register_finish);
	}
	/**
	 * Governs only btn_code: a phone accepted by utils.authPhone enables it and hides the phone
	 * notice, anything else disables it.
	 */
	class PhoneEditChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String phone = et_phone.getText().toString();
			
			if(utils.authPhone(phone)){
				et_phone.setBackground(getResources().getDrawable(R.drawable.edittext_valid));
				tv_phone.setVisibility(View.INVISIBLE);
				setBtnClicked(btn_code, true);
				
			}else{
				et_phone.setBackground(getResources().getDrawable(R.drawable.edittext_invalid));
				tv_phone.setVisibility(View.VISIBLE);
				setBtnClicked(btn_code, false);
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	/**
	 * Re-judges the password on every edit and decides btn_finish from all four fields.
	 */
	class PwdEditChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String pwd = et_pwd.getText().toString();
			int length = pwd.length();
			// An invalid password disables finish and returns at once, so the other fields are not
			// consulted.
			if(length>20||length<6||!utils.isValidPwd(pwd)){
				et_pwd.setBackground(getResources().getDrawable(R.drawable.edittext_invalid));
				tv_pwd.setVisibility(View.VISIBLE);
				setBtnClicked(btn_finish, false);
				return;
			}else{
				et_pwd.setBackground(getResources().getDrawable(R.drawable.edittext_valid));
				tv_pwd.setVisibility(View.INVISIBLE);
				String code = et_code.getText().toString();
				String phone = et_phone.getText().toString();
				// Finish is enabled only when phone and code are non-empty and the confirmation
				// equals the password exactly.
				if(utils.checkNull(phone)||utils.checkNull(code)||!pwd.equals(et_confirm_pwd.getText().toString())){
					setBtnClicked(btn_finish, false);
				}else{
					setBtnClicked(btn_finish, true);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	/**
	 * Shows the format notice or the mismatch message under the confirmation field, and sets
	 * btn_finish from the match and the code.
	 */
	class ConfirmPwdEditChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String confirmPwd = et_confirm_pwd.getText().toString();
			String pwd = et_pwd.getText().toString();
			int length = confirmPwd.length();
			// The format check runs before the match check, so a short entry shows the layout
			// notice and not the mismatch text.
			if(length>20||length<6||!utils.isValidPwd(confirmPwd)){
				et_confirm_pwd.setBackground(getResources().getDrawable(R.drawable.edittext_invalid));
				tv_confirm_pwd.setText(confirmPwdNotice);
				tv_confirm_pwd.setVisibility(View.VISIBLE);
				setBtnClicked(btn_finish, false);
				return;
			}
			if(!confirmPwd.equals(pwd)){ //两次密码不一致
				et_confirm_pwd.setBackground(getResources().getDrawable(R.drawable.edittext_invalid));
				tv_confirm_pwd.setText("与输入密码不一致");
				tv_confirm_pwd.setVisibility(View.VISIBLE);
				setBtnClicked(btn_finish, false);
			}else{
				et_confirm_pwd.setBackground(getResources().getDrawable(R.drawable.edittext_valid));
				tv_confirm_pwd.setVisibility(View.INVISIBLE);
				String code = et_code.getText().toString();
				if(utils.checkNull(code)){
					setBtnClicked(btn_finish, false);
				}else{
					setBtnClicked(btn_finish, true);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
	/**
	 * Recomputes btn_finish from every field whenever the code changes, using the same password
	 * rules as the other watchers.
	 */
	class CodeEditChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String code = et_code.getText().toString();
			String phone = et_phone.getText().toString();
			String pwd = et_pwd.getText().toString();
			// Any problem with phone or password disables finish before the code is examined; only
			// an otherwise-valid form with a non-empty code enables it.
			if(utils.checkNull(phone)||utils.checkNull(pwd)||pwd.length()>20||pwd.length()<6||!utils.isValidPwd(pwd)||!pwd.equals(et_confirm_pwd.getText().toString())){
				setBtnClicked(btn_finish, false);
				
			}else if(utils.checkNull(code)){
				setBtnClicked(btn_finish, false);
			}else{
				setBtnClicked(btn_finish, true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	//机智云注册结果
	@Override
	protected void didRegisterUser(int error, String errorMessage, String uid,
			String token) {
		System.out.println("didRegisterUser:"+errorMessage);
		// An error value of 0 counts as success; the handler then saves the password on the
		// server.
		if(error==0){
			System.out.println("didRegisterUser suc");
			mHandler.sendEmptyMessage(MSG_GIZ_REGISTER_SUC);
		}else{
			System.out.println("didRegisterUser fail");
			mHandler.sendEmptyMessage(MSG_GIZ_REGISTER_FAIL);
			// On an exact match of this SDK message, both the failure toast and the delete request
			// are queued, in that order.
			String strAlreadyExists = "username alreay exists!";
			if(strAlreadyExists.equals(errorMessage)){
				mHandler.sendEmptyMessage(MSG_DELETE_USER);
			}
			
		}
	}



	@Override
	public void onClick(View v) {
		// Dispatches on the view id: both back controls close the screen, and the two buttons
		// start the request chains.
		int id = v.getId();
		switch (id) {
		case R.id.register_iv_back:
			finish();//返回登陆界面
			break;
		case R.id.register_tv_title:
			finish();//返回登陆界面
			break;
		// The phone is not re-validated here; the button is enabled only after
		// PhoneEditChangedListener accepts the number.
		case R.id.btn_code://获取验证码前先验证手机号码是否已注册
			System.out.println("btn_code clicked");
			String phone = et_phone.getText().toString();
			StringBuilder getCodeUrl_builder = new StringBuilder();
			getCodeUrl_builder.append("http://api.example:8880/newGasWeb/finduser");
			getCodeUrl_builder.append("?type=");
			getCodeUrl_builder.append("3");
			getCodeUrl_builder.append("&sPhone=");
			getCodeUrl_builder.append(phone);
			String getCodeUrl = getCodeUrl_builder.toString();
			// The reply is parsed in checkPhoneExist, which posts MSG_PHONE_EXIST or
			// MSG_PHONE_UNEXIST.
			checkPhoneExist(client, this, getCodeUrl);
			break;
		// Sends phone, password and code in one type 2 request; on success register posts
		// MSG_REGISTER_SUC, which starts the SDK registration.
		case R.id.btn_register_finish://注册
			System.out.println("btn_finish clicked");
			String phoneNum = et_phone.getText().toString();
			String pwdNum = et_pwd.getText().toString();
			String code = et_code.getText().toString();
			StringBuilder builder = new StringBuilder();
			builder.append("http://api.example:8880/newGasWeb/finduser");
			builder.append("?type=");
			builder.append("2");
			builder.append("&sPhone=");
			builder.append(phoneNum);
			builder.append("&sPass=");
			builder.append(pwdNum);
			builder.append("&sCode=");
			builder.append(code);
			
			String registerUrl = builder.toString();
			register(client, this, registerUrl);
			break;
		
		default:
			break;
		}
	}
	/**
	 * Created on the thread that constructs the activity, so every step the callbacks post runs
	 * there, in the order the messages arrive.
	 */
	private Handler mHandler = new Handler(){
		

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PHONE_EXIST://手机号码被注册
				//提示该号码已经被注册，不能再注册
				utils.showToast(GasRegisterActivity.this, "手机号码已被注册！");
				break;
			// Requests the code with type 1 and starts the countdown at the same time. The first
			// tick is scheduled one second later, so the button shows "180s" until then.
			case MSG_PHONE_UNEXIST://手机号码没有被注册
				//发送验证码
				String phone = et_phone.getText().toString();
				StringBuilder getCodeUrl_builder = new StringBuilder();
				getCodeUrl_builder.append("http://api.example:8880/newGasWeb/finduser");
				getCodeUrl_builder.append("?type=");
				getCodeUrl_builder.append("1");
				getCodeUrl_builder.append("&sPhone=");
				getCodeUrl_builder.append(phone);
				String getCodeUrl = getCodeUrl_builder.toString();
				btn_code.setText(count+"s");
				
				mHandler.sendEmptyMessageDelayed(MSG_GET_CODE_COUNT,S);
				getCode(client, GasRegisterActivity.this,getCodeUrl);
				// Disabled so that no second request can start while the countdown runs.
				setBtnClicked(btn_code, false);
				break;
			// Each tick decrements count and reschedules itself. From 180 the button shows 179s,
			// then 178s, and the tick that reaches 0 (about 180 seconds after the start) restores
			// the phone field and the button and resets count instead of rescheduling.
			case MSG_GET_CODE_COUNT:
				//验证码倒计时
				et_phone.setEnabled(false);//设置注册手机号码不能编辑
				count--;
				btn_code.setText(count+"s");
				// The tick returns here without scheduling another one, which ends the countdown.
				if(count==0){
					et_phone.setEnabled(true);
					mHandler.removeMessages(MSG_GET_CODE_COUNT);
					btn_code.setText("获取验证码");
					count= 180;
					setBtnClicked(btn_code, true);
					return;
				}
				mHandler.sendEmptyMessageDelayed(MSG_GET_CODE_COUNT,S); //1s后继续倒计时
				
				break;
			case MSG_GET_CODE_SEND_SUC://验证码发送成功
				utils.showToast(GasRegisterActivity.this, "验证码发送成功！");
				break;
			// Cancels the countdown in progress and resets count so that the next request starts
			// again from 180. checkPhoneExist also posts this code on a failure, before any
			// countdown has begun.
			case MSG_GET_CODE_SEND_FAIL://验证码发送失败
				et_phone.setEnabled(true);
				btn_code.setText("获取验证码");
				setBtnClicked(btn_code, true);
				mHandler.removeMessages(MSG_GET_CODE_COUNT);
				count= 180;
				utils.showToast(GasRegisterActivity.this, "验证码发送失败！");
				break;
			// Handles the expired-code reply from register the same way as a send failure, so a
			// fresh code can be requested at once.
			case MSG_CODE_INVALID://验证码过期，失败
				utils.showToast(GasRegisterActivity.this, "验证码过期");
				et_phone.setEnabled(true);
				btn_code.setText("获取验证码");
				setBtnClicked(btn_code, true);
				mHandler.removeMessages(MSG_GET_CODE_COUNT);
				count= 180;
				break;
			// Server registration succeeded; the phone and password are read from the fields now
			// and passed to registerGizWits, whose result arrives in didRegisterUser.
			case MSG_REGISTER_SUC://验证码确定，且输入正确
				String nameSuc = et_phone.getText().toString();
				String pwdSuc = et_pwd.getText().toString();
				registerGizWits(nameSuc,pwdSuc);
				
				break;
			case MSG_REGISTER_FAIL://验证码确定，输入错误
				utils.showToast(GasRegisterActivity.this, "注册失败");
				break;
			// Saves the password under the phone with a type 5 request, sending it in the sTemp1
			// parameter; saveGizPwd posts MSG_SAVE_PWD_SUC or MSG_SAVE_PWD_FAIL.
			case MSG_GIZ_REGISTER_SUC://机智云注册成功
				
				utils.showToast(GasRegisterActivity.this, "注册成功");
				//保存机智云密码
				String phoneName = et_phone.getText().toString();
				String phonePwd = et_pwd.getText().toString();
				StringBuilder savePwd_builder = new StringBuilder();
				savePwd_builder.append("http://api.example:8880/newGasWeb/finduser");
				savePwd_builder.append("?type=");
				savePwd_builder.append("5");
				savePwd_builder.append("&sPhone=");
				savePwd_builder.append(phoneName);
				savePwd_builder.append("&sTemp1=");
				savePwd_builder.append(phonePwd);
				String savePwd = savePwd_builder.toString();
				saveGizPwd(client, GasRegisterActivity.this, savePwd);
				break;
			case MSG_GIZ_REGISTER_FAIL://机智云注册失败
				utils.showToast(GasRegisterActivity.this, "注册失败");
				break;
			// Reached only through didRegisterUser's already-exists branch; sends phone and
			// password with type 4, and deleteRegisterUser shows its result directly.
			case MSG_DELETE_USER://删除已经注册用户
				String phoneNum = et_phone.getText().toString();
				String pass= et_pwd.getText().toString();
				StringBuilder registerDeleteUrl_builder = new StringBuilder();
				registerDeleteUrl_builder.append("http://api.example:8880/newGasWeb/finduser");
				registerDeleteUrl_builder.append("?type=");
				registerDeleteUrl_builder.append("4");
				registerDeleteUrl_builder.append("&sPhone=");
				registerDeleteUrl_builder.append(phoneNum);
				registerDeleteUrl_builder.append("&sPass=");
				registerDeleteUrl_builder.append(pass);
				String registerDeleteUrl = registerDeleteUrl_builder.toString();
				deleteRegisterUser(client,GasRegisterActivity.this, registerDeleteUrl);
				break;
			// Last step of the chain: returns the phone and password under the extras "name" and
			// "pwd" with RESULT_OK, then closes the screen.
			case MSG_SAVE_PWD_SUC://保存机智云密码成功
				utils.showToast(GasRegisterActivity.this, "保存成功！");
				Intent data = new Intent();
				String username = et_phone.getText().toString();
				String password = et_pwd.getText().toString();
				data.putExtra("name", username);
				data.putExtra("pwd", password);
				GasRegisterActivity.this.setResult(RESULT_OK, data);
				finish();
				break;
			case MSG_SAVE_PWD_FAIL://保存机智云密码失败
				utils.showToast(GasRegisterActivity.this, "保存失败！");
				break;
			default:
				break;
			}
		}
		
		
	};
	
	/**
	 * 设置按钮显示效果
	 * @param btn
	 * @param isValid
	 */
	private void setBtnClicked(Button btn,boolean isValid){
		
		// The order differs by branch: a button is disabled before its disabled drawable is
		// applied, and an enabled one gets its drawable before setEnabled(true).
		if(!isValid){
			btn.setEnabled(false);
			btn.setBackground(getResources().getDrawable(R.drawable.shape_juxing_zhijiao_huise));
		}else{
			
			btn.setBackground(getResources().getDrawable(R.drawable.shape_juxing_zhijiao_baise));
			btn.setEnabled(true);
		}
	}
	/**
	 * 去掉URL中的参数部分（参数中含有密码，不能输出到日志）
	 * @param url
	 */
	private static String withoutQuery(String url){
		// Cuts the string at the first '?', so "a/b?c=d" becomes "a/b", and a string without '?'
		// is returned unchanged.
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}
/*****************************************网络请求****************************************/
	/**
	 * 保存机智云密码
	 * @param client
	 * @param context
	 * @param url
	 */
	private void saveGizPwd(AsyncHttpClient client,final Context context,String url){
		// Timeouts only show a toast and other failures do nothing, so a failed save posts no
		// message and the screen stays open.
		System.out.println("saveGizPwd url:"+withoutQuery(url));
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error instanceof ConnectTimeoutException){
					utils.showToast(context, "服务器异常");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Any status other than 200 is ignored without a message.
				if(statusCode==200){
					
					InputStream inputStream = new ByteArrayInputStream(responseBody);
					String JsonStr = Utils.convertStreamToString(inputStream);
					System.out.println("saveGizPwd onSuccess:"+JsonStr);
					Gson gson = new Gson();
					// The reply is parsed as ResponsStatus, and its isT flag alone chooses between
					// the success and failure codes.
					ResponsStatus responsStatus = gson.fromJson(JsonStr, ResponsStatus.class);
					if(responsStatus.isT()){
						mHandler.sendEmptyMessage(MSG_SAVE_PWD_SUC);
					}else{
						mHandler.sendEmptyMessage(MSG_SAVE_PWD_FAIL);
					}
				}
			}
		});
	}
	/**
	 * 获取验证码
	 * @param client
	 * @param context
	 * @param url
	 */
	private void getCode(AsyncHttpClient client,final Context context,String url){
		// Any failure, timeout or not, posts MSG_GET_CODE_SEND_FAIL, which stops the countdown
		// that MSG_PHONE_UNEXIST started.
		System.out.println("getCode url:"+url);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error instanceof ConnectTimeoutException){
					utils.showToast(context, "服务器异常");
				}
				mHandler.sendEmptyMessage(MSG_GET_CODE_SEND_FAIL);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode==200){
					
					InputStream inputStream = new ByteArrayInputStream(responseBody);
					String JsonStr = Utils.convertStreamToString(inputStream);
					System.out.println("getCode onSuccess:"+JsonStr);
					Gson gson = new Gson();
					ResponsStatus responsStatus = gson.fromJson(JsonStr, ResponsStatus.class);
					if(responsStatus.isT()){
						mHandler.sendEmptyMessage(MSG_GET_CODE_SEND_SUC);
						
					}else{
						mHandler.sendEmptyMessage(MSG_GET_CODE_SEND_FAIL);
					}
				}
			}
		});
	}
	/**
	 * 注册并且激活
	 * @param client
	 * @param context
	 * @param url
	 */
	private void register(AsyncHttpClient client,final Context context,String url){
		// A transport failure posts MSG_REGISTER_FAIL; a negative reply is sorted by its error
		// string below.
		System.out.println("register url:"+withoutQuery(url));
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error instanceof ConnectTimeoutException){
					utils.showToast(context, "服务器异常");
				}
				mHandler.sendEmptyMessage(MSG_REGISTER_FAIL);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode==200){
					
					InputStream inputStream = new ByteArrayInputStream(responseBody);
					String JsonStr = Utils.convertStreamToString(inputStream);
					System.out.println("register onSuccess:"+JsonStr);
					Gson gson = new Gson();
					ResponsStatus responsStatus = gson.fromJson(JsonStr, ResponsStatus.class);
					if(responsStatus.isT()){
						//注册功能
						mHandler.sendEmptyMessage(MSG_REGISTER_SUC);
						
					}else{
						//提示注册失败
						String errorStr = responsStatus.getErrStr();
						// Exact string equality with the server's expired-code text routes to
						// MSG_CODE_INVALID, which resets the code button; any other error text
						// gives the generic failure.
						if("验证码已经过期".equals(errorStr)){
							mHandler.sendEmptyMessage(MSG_CODE_INVALID);
						}else{
							mHandler.sendEmptyMessage(MSG_REGISTER_FAIL);
						}
						
					}
				}
			}
		});
	}
	/**
	 * 机智云注册
	 */
	private void registerGizWits(String name,String pwd){
		// Returns at once; the outcome comes back asynchronously through didRegisterUser.
		XPGWifiSDK.sharedInstance().registerUser(name,pwd);
	}
	/**
	 * 删除机智云已经注册过的用户
	 * @param client
	 * @param context
	 * @param url
	 */
	private void deleteRegisterUser(AsyncHttpClient client,final Context context,String url){
		// Ends the chain with a toast: neither reply nor failure posts a handler message.
		System.out.println("deleteRegisterUser url:"+withoutQuery(url));
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error instanceof ConnectTimeoutException){
					utils.showToast(context, "服务器异常");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode==200){
					
					InputStream inputStream = new ByteArrayInputStream(responseBody);
					String JsonStr = Utils.convertStreamToString(inputStream);
					System.out.println("deleteRegisterUser onSuccess:"+JsonStr);
					Gson gson = new Gson();
					ResponsStatus responsStatus = gson.fromJson(JsonStr, ResponsStatus.class);
					if(responsStatus.isT()){
						//提示删除成功
						utils.showToast(GasRegisterActivity.this, "删除成功!");
						
					}else{
						//提示删除失败
						utils.showToast(GasRegisterActivity.this, "删除失败!");
					}
				}
			}
		});
	}
	/**
	 * 验证手机号码是否被注册
	 * @param client
	 * @param context
	 * @param url
	 */
	private void checkPhoneExist(AsyncHttpClient client,final Context context,String url){
		// The reply is parsed as UserLogin: isT true means the phone is already registered, so no
		// code is requested.
		System.out.println("checkPhoneExist url:"+url);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error instanceof ConnectTimeoutException){
					utils.showToast(context, "服务器异常");
				}
				// A failed lookup reuses the send-failure code, which re-enables the code button
				// and shows the send-failure toast.
				mHandler.sendEmptyMessage(MSG_GET_CODE_SEND_FAIL);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode==200){
					
					InputStream inputStream = new ByteArrayInputStream(responseBody);
					String JsonStr = Utils.convertStreamToString(inputStream);
					System.out.println("checkPhoneExist onSuccess:"+JsonStr);
					Gson gson = new Gson();
					UserLogin userLogin = gson.fromJson(JsonStr, UserLogin.class);
					if(userLogin.isT()){
						mHandler.sendEmptyMessage(MSG_PHONE_EXIST);
						
					}else{
						mHandler.sendEmptyMessage(MSG_PHONE_UNEXIST);
					}
				}
			}
		});
	}
}
