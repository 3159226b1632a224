/*
 * Runs the user registration screen: it collects a gateway SN, email, user name, phone number,
 * password and SMS code, checks them locally, then calls the server over HTTP on background
 * threads. Requesting an authorization code calls the phone-check endpoint; on success the screen
 * starts a 180-second countdown and locks the SN and phone fields. Registering sends every field,
 * with the password MD5-hashed, to the register endpoint. If the phone-registration box is ticked,
 * the worker thread then reads the gateway's security settings and appends the phone number to
 * them. Worker threads report results only through `handler`, which updates the UI on the main
 * thread.
 */
package com.rentelix.garvatia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.utils.MD5;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.net.webJson.WebJson;
import com.rentelix.net.webJson.WebJson3;
import com.rentelix.net.webJson.webActionType;
import com.rentelix.net.webJson.webType2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class RegistActivity extends Activity implements View.OnClickListener {
	private EditText et_username, et_password, et_input_sn, et_telphone,et_msgcode,et_mail;
	private ImageView iv_back;
	private TextView tv_title;
	private CheckBox showpsw, observe, phone_regist;
	private Button getauthcode,bt_regist;
	private boolean isShowPsw = false;
	/**
	 * Main-thread handler used only to post the `regUser` and `countDown` runnables; `onDestroy`
	 * removes any pending `countDown` from it.
	 */
	private Handler mHandler = new Handler();
	private CountDownTimer mCountdownTimer = null;
	private String strUserName, strPassword, strInputSN,strPhoneNumber,strMsgCode,authtel,strMail;
	 
	/**
	 * Message codes for `handler`. Codes 4 and 6 are sent by the security-setting methods, but the
	 * switch only reacts to 5.
	 */
	private static final int MESSAGE_AUTHCODE_SUCCESS = 0;
	private static final int MESSAGE_AUTHCODE_ERROR = 1;
	private static final int MESSAGE_REGIST_SUCCESS = 2;
	private static final int MESSAGE_REGIST_ERROR = 3;
	private static final int MESSAGE_GETSAFESET_SUCCESS = 4;
	private static final int MESSAGE_GETSAFESET_ERROR = 5;
	private static final int MESSAGE_SETSAFESET_SUCCESS = 6;
	private static final int MESSAGE_SETSAFESET_ERROR = 7;
	/**
	 * Ties the register button to the terms checkbox: registering is possible only while the box
	 * is ticked.
	 */
	private CompoundButton.OnCheckedChangeListener observeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (!isChecked) {
				bt_regist.setEnabled(false);
			} else {
				bt_regist.setEnabled(true);
			}
		}
	};
	/**
	 * Each flag and its error string hold one request's outcome. `b1`/`errStr1` are for
	 * registration, `b`/`errStr` for the auth code, `b4`/`errStr4` for reading security settings
	 * and `b3`/`errStr3` for writing them. They are written on worker threads and read again on
	 * the same thread.
	 */
	private boolean b1 = false, b = false,b3,b4;
	private String errStr1 = "",errStr = "",errStr3,errStr4;
	/**
	 * Posted on the main thread, so it can disable the button before the network call moves to a
	 * new thread. The button is made clickable again only by the success or error message.
	 */
	Runnable regUser = new Runnable() {
		
		@Override
		public void run() {
			bt_regist.setClickable(false);
			new Thread() {
				public void run() {
					try {
						// The logged line masks the password with asterisks; the request itself
						// carries the MD5 hash.
						Log.i("tagdev","ConstantValue.regUserUrl:"+ConstantValue.getInstance().regUserUrl+"data="+strInputSN+","+
								strMail+","+strPhoneNumber+","+strUserName +","+
								"***"+","+strMsgCode);
					// The server expects one comma-separated `data` value in this exact order: SN,
					// email, phone, user name, password hash, SMS code. `HttpGet` throws
					// `IllegalArgumentException` for a URI it cannot parse, which the last catch
					// reports as a data-format error.
					HttpGet get1 = new HttpGet(
							ConstantValue.getInstance().regUserUrl + "data=" + strInputSN+","+
									strMail+","+strPhoneNumber+","+strUserName +","+
									MD5.GetMD5Code(strPassword)+","+strMsgCode);
					HttpResponse response1 = client.execute(get1);
					if (response1.getStatusLine().getStatusCode() == 200) {
						Log.i("tagdev", "response1：访问服务器成功-终端请求注册用户信息");
						InputStream in1 = response1.getEntity().getContent();
						String r1 = Utils.convertStreamToString(in1);
						Log.i("tagdev", "contentString1=" + r1);
						WebJson jsonUser = gson.fromJson(r1, WebJson.class);
						// A reply with any action other than the register acknowledgement is
						// treated as a server error, whatever its `ret` says.
						if (jsonUser.getAct() == webActionType.actbackreguser) {

							// `ret` "true" means success; otherwise `type` 0–8 picks the message
							// shown, and unknown types fall back to the network-failure text.
							if (jsonUser.getRet().equals("true")) {
								b1 = true;
							} else if (jsonUser.getType().equals("0")) {
								errStr1 = "数据格式错误";
								b1 = false;
							} else if (jsonUser.getType().equals("1")) {
								errStr1 = "验证码不存在";
								b1 = false;
							} else if (jsonUser.getType().equals("2")) {
								errStr1 = "验证码过期";
								b1 = false;
							} else if (jsonUser.getType().equals("3")) {
								errStr1 = "sn不存在";
								b1 = false;
							} else if (jsonUser.getType().equals("4")) {
								errStr1 = "用户名重复";
								b1 = false;
							} else if (jsonUser.getType().equals("5")) {
								errStr1 = "邮箱号码重复";
								b1 = false;
							} else if (jsonUser.getType().equals("6")) {
								errStr1 = "手机号码重复";
								b1 = false;
							} else if (jsonUser.getType().equals("7")) {
								errStr1 = "数据写入失败";
								b1 = false;
							} else if (jsonUser.getType().equals("8")) {
								errStr1 = "网络连接失败，请重新提交";
								b1 = false;
							} else {
								errStr1 = "网络连接失败，请重新提交";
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
					Log.i("tagdev", "errStr13=" + errStr1);
					Log.i("tagdev", "b13=" + b1);

					// The success message finishes the activity, but this thread keeps running.
					// The security-setting calls below still use the SN and phone number already
					// copied into the fields.
					if (b1) {
						handler.sendEmptyMessage(MESSAGE_REGIST_SUCCESS);
						// `phone_regist` is read from the worker thread; ticking it makes the new
						// phone number a security alert number on the gateway.
						if (phone_regist.isChecked()) {
						getSafeSet();
						}
					} else { // 出错
						Message msg1 = Message.obtain();
						msg1.what = MESSAGE_REGIST_ERROR;
						msg1.obj = errStr1;
						handler.sendMessage(msg1);
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Each failure path goes through `sendRegistError`, so the register button is
					// re-enabled on the main thread.
					sendRegistError("访问服务器失败");
				} catch (IOException e) {
					e.printStackTrace();
					sendRegistError("访问服务器失败");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					sendRegistError("数据格式错误");
				}
			}
		}.start();
			
		}
	};
	/**
	 * Runs on the main thread after a successful auth-code request. It blocks further requests
	 * until the timer's `onFinish` makes the button clickable again.
	 */
	Runnable countDown = new Runnable() {
		
		@Override
		public void run() {
			getauthcode.setClickable(false);// 倒计时的时候
			// The extra millisecond makes the first tick's whole-second count 180. Example: the
			// first tick gives `180001 / 1000 - 1` = 179, shown as "179s".
			mCountdownTimer = new CountDownTimer(180000 + 1, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Subtracting 1 makes the label reach 0 on the last tick before `onFinish`.
					// When `millisUntilFinished` drops below 2000, `seconds` is 0, so the label
					// resets and the SN and phone fields unlock.
					int seconds = (int) (millisUntilFinished / 1000) - 1;
					if (seconds > 0) {
						getauthcode.setText(seconds + "s");

					} else {
						getauthcode.setText("获取授权码");
						et_input_sn.setEnabled(true);
						et_input_sn.setFocusableInTouchMode(true);
						et_telphone.setEnabled(true);
						et_telphone.setFocusableInTouchMode(true);
					}
				}

				@Override
				public void onFinish() {
					// Re-enables the request button only at `onFinish`, after the label has
					// already been reset on the final tick.
					getauthcode.setClickable(true);
				}
			}.start();
			
		}
	};

	/**
	 * One client is shared by the registration, auth-code and security-setting threads.
	 */
	private DefaultHttpClient client = createClient();

	/**
	 * Wraps the default client's parameters and scheme registry in a
	 * `ThreadSafeClientConnManager`, so the shared client can serve requests from more than one
	 * thread at once.
	 */
	private static DefaultHttpClient createClient() {
		DefaultHttpClient base = new DefaultHttpClient();
		HttpParams params = base.getParams();
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				base.getConnectionManager().getSchemeRegistry()), params);
	}
	/**
	 * Created while the activity is constructed on the main thread, so `handleMessage` runs on the
	 * UI thread. This is why worker threads send messages here instead of touching views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_AUTHCODE_SUCCESS:
				
				// Starts the countdown and freezes the SN and phone fields, so the SMS code stays
				// tied to the SN/phone pair that was checked.
				mHandler.postDelayed(countDown, 0);// 防止倒计时的时候重复点击
				et_input_sn.setFocusable(false);
				et_input_sn.setEnabled(false);
				et_telphone.setFocusable(false);
				et_telphone.setEnabled(false);
				
				
				// `authtel` is set by the worker thread before it sends this message, so the toast
				// shows the number the server returned.
				JlkjToast.showToast(getApplicationContext(),"已发送至主人手机"+authtel+"！",
						0);
				break;
			case MESSAGE_AUTHCODE_ERROR:

				String errorStr = (String) msg.obj;
				JlkjToast.showToast(getApplicationContext(), errorStr, 0);

				break;

			case MESSAGE_REGIST_SUCCESS:
				JlkjToast.showToast(getApplicationContext(), "注册成功！",
						0);
				bt_regist.setClickable(true);
				// Closes the screen once registration succeeds; a security-setting request started
				// after this message may still be running.
				RegistActivity.this.finish();

				break;
			case MESSAGE_REGIST_ERROR:

				String errorStr1 = (String) msg.obj;
				JlkjToast.showToast(getApplicationContext(), errorStr1, 0);
				bt_regist.setClickable(true);
				break;
			case MESSAGE_GETSAFESET_ERROR:
				JlkjToast.showToast(getApplicationContext(), (String) msg.obj, 0);
				break;

			default:
				break;
			}

		}
	};
	
    /**
     * First entry of this list is the gateway's current security settings, read by `getSafeSet` on
     * the worker thread.
     */
    private List<webType2> data ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		initData();
	}

	/**
	 * Looks up every view and attaches listeners; it must run after `setContentView` in
	 * `onCreate`, or `findViewById` finds nothing.
	 */
	private void initData() {

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.userreigst);
		et_username = (EditText) findViewById(R.id.et_input_username);
		et_telphone = (EditText) findViewById(R.id.et_input_telphone);
		et_password = (EditText) findViewById(R.id.et_password);
		et_msgcode = (EditText) findViewById(R.id.et_msgcode);
		et_input_sn = (EditText) findViewById(R.id.et_input_sn);
		et_mail = (EditText) findViewById(R.id.et_input_mail);
		showpsw = (CheckBox) findViewById(R.id.showpsw);
		getauthcode = (Button) findViewById(R.id.getauthcode);
		bt_regist = (Button) findViewById(R.id.regist);
		showpsw.setOnClickListener(this);
		getauthcode.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
		observe = (CheckBox) findViewById(R.id.observe);
		phone_regist = (CheckBox) findViewById(R.id.phone_regist);
		findViewById(R.id.termsofservice).setOnClickListener(this);
		findViewById(R.id.securitysetting).setOnClickListener(this);
		
		observe.setOnCheckedChangeListener(observeCheckedChangeListener);
	}
	/**
	 * Copies trimmed input into the string fields the worker threads read. The SN is upper-cased,
	 * so "ab12" is sent as "AB12".
	 */
	private void getmsg(){
		strInputSN = et_input_sn.getText().toString().trim().toUpperCase();
		strMail = et_mail.getText().toString().trim();
		strUserName = et_username.getText().toString().trim();
		strPhoneNumber = et_telphone.getText().toString().trim();
		strPassword = et_password.getText().toString().trim();
		strMsgCode = et_msgcode.getText().toString().trim();
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.regist:
			// Checks run in a fixed order and only the first failure is shown. The user name may
			// have at most 10 characters. The password must be 6–16 ASCII letters or digits, so
			// "abc12" fails and "abc123" passes.
			getmsg();
			
			if (TextUtils.isEmpty(strInputSN)) {
				JlkjToast.showToast(getApplicationContext(), "SN不能为空", 0);
			} else if (TextUtils.isEmpty(strMail)) {

				JlkjToast.showToast(getBaseContext(), "邮箱不能为空", 0);
			} else if (!Utils.authMail(strMail)) {
				JlkjToast.showToast(getBaseContext(), "邮箱格式不正确", 0);

			} else if (TextUtils.isEmpty(strUserName)) {

				JlkjToast.showToast(getBaseContext(), "用户名不能为空", 0);
			} else if (strUserName.length() > 10) {

				JlkjToast.showToast(getBaseContext(), "用户名长度不能超过10位", 0);
			} else if (TextUtils.isEmpty(strPhoneNumber)) {

				JlkjToast.showToast(getBaseContext(), "手机号不能为空", 0);
			} else if (!Utils.authPhone(strPhoneNumber)) {

				JlkjToast.showToast(getBaseContext(), "手机号码格式不正确", 0);
			}

			else if (TextUtils.isEmpty(strPassword)) {

				JlkjToast.showToast(getBaseContext(), "密码不能为空", 0);
			} else if (!strPassword.matches("^[0-9A-Za-z]{6,16}$")) {

				JlkjToast.showToast(getBaseContext(), "您输入的密码格式不正确", 0);
			} else if (TextUtils.isEmpty(strMsgCode)) {
				JlkjToast.showToast(getApplicationContext(), "验证码不能为空", 0);
			} else {
				// Reached only when every field passed; `regUser` then runs on the main thread via
				// `mHandler`.
				mHandler.post(regUser);
			}
			break;
		case R.id.showpsw:
			if (isShowPsw) {
				isShowPsw = false;
				et_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// Moves the caret back to the end of the password after the input type changes.
				et_password.setSelection(et_password.getText().length());
			} else {
				isShowPsw = true;
				et_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				et_password.setSelection(et_password.getText().length());
			}
			break;
		case R.id.getauthcode:

			// Uses the same checks as registration except the SMS code, which the user does not
			// have yet.
			getmsg();
			
			if (TextUtils.isEmpty(strInputSN)) {
				JlkjToast.showToast(getApplicationContext(), "SN不能为空", 0);
			} else if (TextUtils.isEmpty(strMail)) {

				JlkjToast.showToast(getBaseContext(), "邮箱不能为空", 0);
			} else if (!Utils.authMail(strMail)) {
				JlkjToast.showToast(getBaseContext(), "邮箱格式不正确", 0);

			} else if (TextUtils.isEmpty(strUserName)) {

				JlkjToast.showToast(getBaseContext(), "用户名不能为空", 0);
			} else if (strUserName.length() > 10) {

				JlkjToast.showToast(getBaseContext(), "用户名长度不能超过10位", 0);
			} else if (TextUtils.isEmpty(strPhoneNumber)) {

				JlkjToast.showToast(getBaseContext(), "手机号不能为空", 0);
			} else if (!Utils.authPhone(strPhoneNumber)) {

				JlkjToast.showToast(getBaseContext(), "手机号码格式不正确", 0);
			}

			else if (TextUtils.isEmpty(strPassword)) {

				JlkjToast.showToast(getBaseContext(), "密码不能为空", 0);
			} else if (!strPassword.matches("^[0-9A-Za-z]{6,16}$")) {

				JlkjToast.showToast(getBaseContext(), "您输入的密码格式不正确", 0);
			} else {
			getAuthCode();
			}
			break;
		case R.id.termsofservice:
			Intent intent_service = new Intent(getApplicationContext(),WebActivity.class);
			// Both legal pages come from the configured host on port 8080. The `Type` extra (1 =
			// service terms, 2 = security page) tells `WebActivity` which page it is showing.
			intent_service.putExtra("web", "http://"+ConstantValue.host+":8080/web/services.html");
			intent_service.putExtra("Type", 1);
			startActivity(intent_service);
			break;
		case R.id.securitysetting:
			Intent intent_security = new Intent(getApplicationContext(),WebActivity.class);
			intent_security.putExtra("web", "http://"+ConstantValue.host+":8080/web/security.html");
			intent_security.putExtra("Type", 2);
			startActivity(intent_security);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	Gson gson = new Gson();
	
	/**
	 * Runs on whichever thread calls it; here that is the registration worker thread. It reads the
	 * gateway's security settings and, unless the phone number is refused, calls `setSaftSet` to
	 * store them with the new number added.
	 */
	public void getSafeSet(){
		try{
			// 获取安防设置
			HttpGet getSafe = new HttpGet(
					ConstantValue.getInstance().userGetSafeUrl + "sn=" + strInputSN);
			HttpResponse response = client.execute(getSafe);
			Log.i("tagdev", "ConstantValue.userGetSafeUrl:"+ConstantValue.getInstance().userGetSafeUrl
					+ "sn=" + strInputSN);
			if (response.getStatusLine().getStatusCode() == 200) {
				Log.i("tagdev", "response1：访问服务器成功-网关获取安防设置");
				InputStream in1 = response.getEntity().getContent();
				String r1 = Utils.convertStreamToString(in1);
				Log.i("tagdev", "contentString1=" + r1);
				WebJson3 jsonUser = gson.fromJson(r1, WebJson3.class);
				if (jsonUser.getAct() == webActionType.actbackusergetsafe) {

					// Both type "0" and type "1" count as a valid read; any other type is reported
					// as having no data.
					if (jsonUser.getType().equals("0") || jsonUser.getType()
							.equals("1")) {
						b4 = true;

						data = jsonUser.getData();
						if (data != null && !data.isEmpty()) {
							// A null phone list is treated as empty so the checks below don't
							// fail.
							if (data.get(0).getsTel() == null) data.get(0).setsTel("");
							// This is a substring match, so a number that appears inside a longer
							// stored entry also counts as already present. The early return sends
							// no result message.
							if (data.get(0).getsTel()
									.contains(strPhoneNumber)) {
								JlkjToast.showToast(RegistActivity.this, "不能重复添加安防手机号！",
										0);
								return;
							}
							// 安防手机号以"$"分隔
							String[] num = data.get(0).getsTel().split("\\$");
							// Numbers are stored joined by "$". Example: "a$b$c$d" splits into 4
							// entries, which is already the limit, so no fifth number is added.
							if (num.length >= 4) {
								JlkjToast.showToast(RegistActivity.this, "安防手机号已达上限",
										0);
								return;
							}
							
							// Avoids a leading "$" when the stored list is empty. Example: ""
							// becomes "138…", while "a" becomes "a$138…".
							String telEmail = TextUtils.isEmpty(data.get(0)
									.getsTel()) ? strPhoneNumber : (data.get(0)
							.getsTel() + "$" + strPhoneNumber);
							setSaftSet(data.get(0).getsEmail(), telEmail);

						} else {
							// With no settings record, a new one is written with an empty email
							// and only the new phone number.
							setSaftSet("", strPhoneNumber);
						}

					} else {
						errStr4 = "无数据";

						b4 = false;
					}
				} else {
					errStr4 = "服务器返回错误";

					b4 = false;
				}
			} else {
				errStr4 = "访问服务器失败";

				b4 = false;
			}
			Log.i("tagdev", "errStr4=" + errStr4);
			Log.i("tagdev", "b4=" + b4);
			if (b4) {
				Message msg1 = Message.obtain();
				msg1.what = MESSAGE_GETSAFESET_SUCCESS;
				// The success message carries the first settings entry, or null when the server
				// returned none.
				msg1.obj = data == null || data.isEmpty() ? null : data.get(0);
				handler.sendMessage(msg1);
			} else { // 出错
				Message msg1 = Message.obtain();
				msg1.what = MESSAGE_GETSAFESET_ERROR;
				msg1.obj = errStr4;
				handler.sendMessage(msg1);
			}
		}catch(Exception e){
			e.printStackTrace();
			Message msg1 = Message.obtain();
			msg1.what = MESSAGE_GETSAFESET_ERROR;
			msg1.obj = "设置失败";
			handler.sendMessage(msg1);
		}
	}
	
	
	
	/**
	 * Runs on the caller's thread and stores the phone list and email for the SN. `ret` "true" or
	 * `type` "1" counts as success; any exception is only printed, and no message is sent.
	 */
	public void setSaftSet(final  String mail,final String phone){
		try{
			// 提交安防设置
			HttpGet post = new HttpGet(
					ConstantValue.getInstance().userPostSafeUrl + "sn=" + strInputSN
							+ "&tel=" + phone
							+ "&email=" + mail);
			HttpResponse response1;
			response1 = client.execute(post);
			Log.i("tagdev", "ConstantValue.userPostSafeUrl:"+ConstantValue.getInstance().userPostSafeUrl
					+ "sn=" + strInputSN
					+ "&tel=" + phone
					+ "&email=" + mail);
			if (response1.getStatusLine().getStatusCode() == 200) {
				Log.i("tagdev", "response1：访问服务器成功-网关请求安防设置");
				InputStream in1 = response1.getEntity().getContent();
				String r1 = Utils
						.convertStreamToString(in1);
				Log.i("tagdev", "contentString1=" + r1);
				WebJson json1 = gson.fromJson(
						r1, WebJson.class);
				if (json1
						.getAct() == webActionType.actbackuserpostsafe) {
					if (json1.getRet().equals(
							"true")
							|| json1.getType().equals("1")) {
						b3 = true;

					} else if (json1.getType()
							.equals("0")) {
						errStr3 = "设置失败";

						b3 = false;
					} else {
						errStr3 = "设置失败";

						b3 = false;
					}
				} else {
					errStr3 = "服务器返回错误";

					b3 = false;
				}
			} else {
				errStr3 = "访问服务器失败";

				b3 = false;
			}

			Log.i("tagdev", "errStr3=" + errStr3);
			Log.i("tagdev", "b3=" + b3);
			
			if (b3) {
				
				Message msg1 = Message.obtain();
				msg1.obj = mail;
				msg1.what = MESSAGE_SETSAFESET_SUCCESS;
				handler.sendMessage(msg1);
			} else{ // 出错
				Message msg1 = Message.obtain();
				msg1.obj = errStr3;
				msg1.what = MESSAGE_SETSAFESET_ERROR;
				handler.sendMessage(msg1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops pending and running countdown callbacks, so no timer tick updates views after the
		// activity is gone.
		mHandler.removeCallbacks(countDown);
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Reports a registration failure through `handler`, so the toast and the re-enabled register
	 * button happen on the main thread.
	 */
	private void sendRegistError(String err) {
		Message msg1 = Message.obtain();
		msg1.what = MESSAGE_REGIST_ERROR;
		msg1.obj = err;
		handler.sendMessage(msg1);
	}
	


	/**
	 * Asks the server to check the SN/phone pair and send an SMS code. On success the number that
	 * received the code is kept in `authtel` for the toast.
	 */
	protected void getAuthCode() {

		new Thread() {
			public void run() {

				try {
					// The server expects `data` as "SN,phone".
					HttpGet get = new HttpGet(ConstantValue.getInstance().checkTel
							+ "data=" + strInputSN
							+ "," + strPhoneNumber);
					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() == 200) {

						Log.i("tagdev", "response1：访问服务器成功-终端请求验证手机号码正确性");
						InputStream in = response.getEntity()
								.getContent();
						String r = Utils.convertStreamToString(in);
						Log.i("tagdev", "contentString1=" + r);
						WebJson json = gson.fromJson(r,
								WebJson.class);

						// The reply must be the check-phone acknowledgement; `type` then picks the
						// error text, and unlisted types show a generic server error.
						if (json.getAct() == webActionType.actbackchecktel) {
							if (json.getRet().equals("true")) {
								b = true;
								
								authtel = json.getAuthtel();
								
							} else if (json.getType().equals("0")) {
								errStr = "SN不存在";
								b = false;
							} else if (json.getType().equals("1")) {
								errStr = "未获得授权手机号码";
								b = false;
							} else if (json.getType().equals("2")) {
								errStr = "验证码短信发送失败";
								b = false;
							}else if (json.getType().equals("4")) {
								errStr = "手机号已经存在";
								b = false;
							}else if (json.getType().equals("5")) {
								errStr = "用户名已经存在";
								b = false;
							}else if (json.getType().equals("5")) {
								errStr = "邮箱已经存在";
								b = false;
							} else {
								errStr = "服务器返回错误";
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
					Log.i("tagdev", "errStr12=" + errStr);
					Log.i("tagdev", "b12=" + b);
					// A success message starts the countdown on the main thread; an error message
					// carries the text to show.
					if (b) {
						handler.sendEmptyMessage(MESSAGE_AUTHCODE_SUCCESS);
					} else { // 出错
						Message msg = Message.obtain();
						msg.what = MESSAGE_AUTHCODE_ERROR;
						msg.obj = errStr;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a JSON or null failure from parsing the reply, is
					// reported as a failure to reach the server.
					handler.obtainMessage(MESSAGE_AUTHCODE_ERROR, "访问服务器失败").sendToTarget();
				}
			}
		}.start();

	}

}
