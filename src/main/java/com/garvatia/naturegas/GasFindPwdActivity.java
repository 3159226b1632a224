/*
 * Runs a password-reset screen for the phone number passed in the "phone" intent extra, keeping
 * the server account and the account driven through mCenter in step. Pressing the code button
 * looks the phone up, stores its current password in oldPwd, then requests an SMS code and starts
 * a 180-second countdown on the button. Finishing sends the new password and code to the server,
 * logs into mCenter with oldPwd, changes the password there, and then saves the new password back
 * to the server. Each HTTP and mCenter callback posts a message to mHandler, which starts the next
 * step on the UI thread. If a later step fails, the earlier changes are reset to oldPwd, and the
 * two rollback flags stop those resets from restarting the chain.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.bean.ResponsStatus;
import com.garvatia.naturegas.bean.UserLogin;
import com.garvatia.naturegas.util.Constant;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public class GasFindPwdActivity extends BaseGizActivity implements
		View.OnClickListener {
	/**
	 * Message codes posted to mHandler by the HTTP and mCenter callbacks; each what value selects
	 * one branch of handleMessage.
	 */
	private static final int MSG_PHONE_UNEXIST = 1;
	private static final int MSG_PHONE_EXIST = 2;
	private static final int MSG_GET_CODE_COUNT = 3;
	private static final int MSG_GET_CODE_SEND_SUC = 4;
	private static final int MSG_GET_CODE_SEND_FAIL = 5;
	private static final int MSG_RESET_PWD_SUC = 6;
	private static final int MSG_RESET_PWD_FAIL = 7;
	private static final int MSG_SAVE_PWD_SUC = 8;
	private static final int MSG_SAVE_PWD_FAIL = 9;
	private static final int MSG_GIZ_CHANGE_PWD_SUC = 10;
	private static final int MSG_GIZ_CHANGE_PWD_FAIL = 11;
	private static final int MSG_CODE_INVALID = 15;
	/**
	 * Countdown tick length in milliseconds for sendEmptyMessageDelayed, so each
	 * MSG_GET_CODE_COUNT arrives about one second after the one before it.
	 */
	private static final int S = 1000;
	private ImageView iv_back;
	private TextView tv_back;
	private EditText et_pwd;
	private EditText et_confirm_pwd;
	private EditText et_code;
	private Button btn_code;
	private TextView tv_pwd;
	private TextView tv_confirm_pwd;
	private CharSequence confirmPwdNotice;
	private Button btn_finish;
	private TextView tv_phone;
	private String phoneNum = "";
	/**
	 * Password the server returned for this phone at lookup (the first user's sTemp1). It stays
	 * empty until the code button's lookup succeeds, which is why finishing is refused while it is
	 * empty, and every rollback restores it.
	 */
	private String oldPwd = "";
	/** 正在把服务器密码恢复为原密码：恢复成功后不再重试机智云修改 */
	private boolean isRollBack = false;
	/** 正在把机智云密码恢复为原密码 */
	private boolean isGizRollBack = false;
	/**
	 * Client obtained from HttpHelper in initData; all four request methods run on it.
	 */
	private AsyncHttpClient client = null;
	/**
	 * Seconds left before the code button re-enables. It is reset to 180 whenever the countdown
	 * ends, a code request fails or the code expires.
	 */
	private int count = 180;

	/**
	 * initView must run before initData and initListener, because both use the view fields it
	 * fills.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_find_pwd_new);
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		et_pwd.addTextChangedListener(new PwdEditChangedListener());
		et_confirm_pwd.addTextChangedListener(new ConfirmPwdEditChangedListener());
		et_code.addTextChangedListener(new CodeEditChangedListener());
	}

	private void initData() {
		client = HttpHelper.getInstance(this);
		final Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, and phoneNum then holds null.
		phoneNum = intent.getStringExtra("phone");
		tv_phone.setText("您的电话号码是:" + phoneNum);
	}

	/**
	 * Drives the reset chain on the UI thread: the callbacks only post codes, and each branch here
	 * updates the views or starts the next request.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PHONE_UNEXIST:
				utils.showToast(GasFindPwdActivity.this, "手机号码不存在");
				break;
			case MSG_PHONE_EXIST:
				// After a successful lookup, this shows the full count, schedules the first tick,
				// requests the code and locks the button in one pass, so the button cannot be
				// tapped again while the request runs.
				final String getcodeUrl = "http://server.example:8880/newGasWeb/finduser?type=1&sPhone="
						+ phoneNum;
				btn_code.setText(count + "s");
				mHandler.sendEmptyMessageDelayed(MSG_GET_CODE_COUNT, S);
				getCode(client, GasFindPwdActivity.this, getcodeUrl);
				setBtnClicked(btn_code, false);
				break;
			// With count at 180 the first tick shows "179s". After the 180th tick count reaches 0,
			// the button is re-enabled and the counter reset; otherwise the next tick is queued.
			case MSG_GET_CODE_COUNT:
				count--;
				btn_code.setText(count + "s");
				if (count == 0) {
					setBtnClicked(btn_code, true);
					btn_code.setText("获取验证码");
					count = 180;
					// Drops any tick still queued so the countdown stops here.
					mHandler.removeMessages(MSG_GET_CODE_COUNT);
				} else {
					setBtnClicked(btn_code, false);
					mHandler.sendEmptyMessageDelayed(MSG_GET_CODE_COUNT, S);
				}
				break;
			case MSG_GET_CODE_SEND_SUC:
				utils.showToast(GasFindPwdActivity.this, "验证码发送成功！");
				break;
			// Stops the countdown and restores the button so the user can ask again. This branch
			// also runs when the phone lookup fails with a non-timeout error.
			case MSG_GET_CODE_SEND_FAIL:
				btn_code.setText("获取验证码");
				setBtnClicked(btn_code, true);
				mHandler.removeMessages(MSG_GET_CODE_COUNT);
				count = 180;
				utils.showToast(GasFindPwdActivity.this, "验证码发送失败！");
				break;
			// The server has accepted a password. After the user's own reset, this logs into
			// mCenter with the old password so it can be changed there. After a rollback reset, it
			// clears the flag and the chain stops.
			case MSG_RESET_PWD_SUC:
				if (isRollBack) {
					isRollBack = false;
					break;
				}
				System.out.println("phoneNum:"+phoneNum);
				loginGiz(phoneNum,oldPwd);
				break;
			case MSG_RESET_PWD_FAIL:
				utils.showToast(GasFindPwdActivity.this, "重置密码失败！");
				break;
			case MSG_CODE_INVALID:
				utils.showToast(GasFindPwdActivity.this, "验证码过期");
				btn_code.setText("获取验证码");
				setBtnClicked(btn_code, true);
				mHandler.removeMessages(MSG_GET_CODE_COUNT);
				count = 180;
				break;
			// Final success: returns the new password to the caller as the "pwd" extra with
			// RESULT_OK and closes the screen.
			case MSG_SAVE_PWD_SUC:

				utils.showToast(GasFindPwdActivity.this, "重置密码成功！");
				Intent data = new Intent();
				String pwd = et_pwd.getText().toString();
				data.putExtra("pwd", pwd);
				setResult(RESULT_OK, data);
				finish();

				break;
			// The server refused to store the new password after mCenter had already changed it.
			// This resets the server to oldPwd with the entered code and changes mCenter back from
			// the new password to oldPwd. Both flags are set before their calls, so the resulting
			// callbacks end the chain instead of restarting it.
			case MSG_SAVE_PWD_FAIL:
				final String code = et_code.getText().toString();
				final String url = "http://server.example:8880/newGasWeb/finduser?type=2&sPhone="
						+ phoneNum + "&sPass=" + oldPwd + "&sCode=" + code;
				isRollBack = true;
				restUserPwd(client, GasFindPwdActivity.this, url);
				isGizRollBack = true;
				resetPwdGiz(Constant.GIZ_TOKEN, et_pwd.getText().toString(), oldPwd);
				utils.showToast(GasFindPwdActivity.this, "重置密码失败！");
				break;

			// mCenter now has the new password, so it is stored on the server as sTemp1 (type=5),
			// the same field the lookup reads oldPwd from.
			case MSG_GIZ_CHANGE_PWD_SUC:
				// 在giz上修改密码成功
				String phonePwd = et_pwd.getText().toString();
				final String saveGizUrl = "http://server.example:8880/newGasWeb/finduser?type=5&sPhone="
						+ phoneNum + "&sTemp1=" + phonePwd;
				saveGizPwd(client, GasFindPwdActivity.this, saveGizUrl);
				break;
			// Reached when the mCenter login or password change fails after the server already
			// took the new password. Only the server is reset to oldPwd, and isRollBack makes its
			// success end quietly.
			case MSG_GIZ_CHANGE_PWD_FAIL:
				// 在giz上修改密码失败
				final String codeMsg = et_code.getText().toString();

				final String pwdUrl = "http://server.example:8880/newGasWeb/finduser?type=2&sPhone="
						+ phoneNum + "&sPass=" + oldPwd + "&sCode=" + codeMsg;
				isRollBack = true;
				restUserPwd(client, GasFindPwdActivity.this, pwdUrl);
				utils.showToast(GasFindPwdActivity.this, "重置密码失败！");

				break;

			default:
				break;
			}
		}

	};

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.find_pwd_iv_back);
		tv_back = (TextView) findViewById(R.id.find_pwd_tvtitle);
		et_pwd = (EditText) findViewById(R.id.et_input_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_input_pwd_confrim);
		et_code = (EditText) findViewById(R.id.et_input_phone);
		btn_code = (Button) findViewById(R.id.btn_find_pwd_code);
		tv_pwd = (TextView) findViewById(R.id.tv_intput_pwd_notice);
		tv_confirm_pwd = (TextView) findViewById(R.id.tv_intput_pwd_confrim_notice);
		// Keeps the layout's original notice text so the confirm watcher can restore it after
		// showing the mismatch message.
		confirmPwdNotice = tv_confirm_pwd.getText();
		btn_finish = (Button) findViewById(R.id.btn_find_pwd_login);

		tv_phone = (TextView) findViewById(R.id.tv_intput_phone_notice);
	}

	/**
	 * Sets a button's enabled state and its background drawable together, so its look always
	 * matches whether taps are accepted.
	 */
	private void setBtnClicked(Button btn, boolean isValid) {
		if (!isValid) {
			btn.setEnabled(false);
			btn.setBackground(getResources().getDrawable(
					R.drawable.shape_juxing_zhijiao_huise));
		} else {
			btn.setEnabled(true);
			btn.setBackground(getResources().getDrawable(
					R.drawable.shape_juxing_zhijiao_baise));
		}
	}

	/**
	 * Requests the SMS code (type=1). A connect timeout only shows a toast and leaves the
	 * countdown running. Any other failure, or a response whose isT() is false, posts
	 * MSG_GET_CODE_SEND_FAIL. A success callback with a status other than 200 does nothing.
	 */
	private void getCode(AsyncHttpClient asyncHttpClient, final Context ct,
			final String url) {
		System.out.println("getCode url:" + url);
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				} else {
					mHandler.sendEmptyMessage(MSG_GET_CODE_SEND_FAIL);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					final String JsonStr = Utils
							.convertStreamToString(new ByteArrayInputStream(
									responseBody));
					System.out.println("getCode onSuccess:" + JsonStr);
					Gson gson = new Gson();
					ResponsStatus responsStatus = gson.fromJson(JsonStr,
							ResponsStatus.class);
					if (responsStatus.isT()) {
						mHandler.sendEmptyMessage(MSG_GET_CODE_SEND_SUC);
					} else {
						mHandler.sendEmptyMessage(MSG_GET_CODE_SEND_FAIL);
					}

				}
			}
		});
	}

	/**
	 * Looks the phone up (type=3). When found, it stores the first returned user's sTemp1 in
	 * oldPwd before posting MSG_PHONE_EXIST, so oldPwd is set before the code request starts.
	 * Non-timeout failures reuse MSG_GET_CODE_SEND_FAIL, which only resets the button.
	 */
	private void checkPhoneExist(AsyncHttpClient asyncHttpClient,
			final Context ct, final String url) {
		System.out.println("checkPhoneExist url:" + url);
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				} else {
					mHandler.sendEmptyMessage(MSG_GET_CODE_SEND_FAIL);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					final String JsonStr = Utils
							.convertStreamToString(new ByteArrayInputStream(
									responseBody));
					Gson gson = new Gson();
					UserLogin userLogin = gson.fromJson(JsonStr,
							UserLogin.class);
					if (userLogin.isT()) {
						oldPwd = userLogin.getUsers().get(0).getsTemp1();
						mHandler.sendEmptyMessage(MSG_PHONE_EXIST);
					} else {
						mHandler.sendEmptyMessage(MSG_PHONE_UNEXIST);

					}

				}
			}
		});
	}

	/**
	 * Starts the mCenter login; the result arrives later in didUserLogin.
	 */
	private void loginGiz(String name,String pwd){
		mCenter.cLogin(name, pwd);
	}
	
	/**
	 * The first password is the one currently set and the second is the one to set. The rollback
	 * call passes them in the opposite order from the normal change in didUserLogin, to undo it.
	 */
	private void resetPwdGiz(String token, String oldPassword, String newPassword) {
		mCenter.cChangeUserPassword(token, oldPassword, newPassword);
	}

	/**
	 * On success, stores uid and token in the shared Constant fields, then uses that token to
	 * change the mCenter password from oldPwd to the entered one. A failed login is handled the
	 * same way as a failed change.
	 */
	@Override
	protected void didUserLogin(int error, String errorMessage, String uid,
			String token) {
		if (error == 0) {
			System.out.println("didUserLogin--------suc");
			Constant.GIZ_UID = uid;
			Constant.GIZ_TOKEN = token;
			
			final String newPassword = et_pwd.getText().toString();
			resetPwdGiz(Constant.GIZ_TOKEN, oldPwd, newPassword);
			
			
		} else {
			System.out.println("didUserLogin--------fail");
			mHandler.sendEmptyMessage(MSG_GIZ_CHANGE_PWD_FAIL);
		}
	}
	

	/**
	 * The rollback check runs first, so the result of the undo started in MSG_SAVE_PWD_FAIL,
	 * success or failure, is consumed here and posts no further message.
	 */
	@Override
	protected void didChangeUserPassword(int error, String errorMessage) {
		if (isGizRollBack) {
			isGizRollBack = false;
			return;
		}
		if (error == 0) {
			System.out.println("didChangeUserPassword--------suc");
			mHandler.sendEmptyMessage(MSG_GIZ_CHANGE_PWD_SUC);
		} else {
			System.out.println("didChangeUserPassword--------fail");
			mHandler.sendEmptyMessage(MSG_GIZ_CHANGE_PWD_FAIL);
		}
	}

	/**
	 * Saves the new password on the server (type=5). Unlike the other requests, a connect timeout
	 * also posts MSG_SAVE_PWD_FAIL, so every failure starts the rollback.
	 */
	private void saveGizPwd(AsyncHttpClient asyncHttpClient, final Context ct,
			final String url) {
		// Logs only the part of the URL before '?', which leaves the phone and password query out
		// of the output.
		System.out.println("saveGizPwd url:" + url.split("\\?")[0]);
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				}
				mHandler.sendEmptyMessage(MSG_SAVE_PWD_FAIL);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					final String JsonStr = Utils
							.convertStreamToString(new ByteArrayInputStream(
									responseBody));
					System.out.println("saveGizPwd onSuccess:" + JsonStr);
					Gson gson = new Gson();
					ResponsStatus responsStatus = gson.fromJson(JsonStr,
							ResponsStatus.class);
					if (responsStatus.isT()) {
						mHandler.sendEmptyMessage(MSG_SAVE_PWD_SUC);
					} else {
						mHandler.sendEmptyMessage(MSG_SAVE_PWD_FAIL);
					}

				}
			}
		});
	}

	/**
	 * Sends type=2 with a password and the code, both for the user's reset and for restoring
	 * oldPwd. A false isT() carrying the server's code-expired text posts MSG_CODE_INVALID; any
	 * other false result posts MSG_RESET_PWD_FAIL.
	 */
	private void restUserPwd(AsyncHttpClient asyncHttpClient, final Context ct,
			final String url) {
		System.out.println("restUserPwd url:" + url.split("\\?")[0]);
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				} else {
					mHandler.sendEmptyMessage(MSG_RESET_PWD_FAIL);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					final String JsonStr = Utils
							.convertStreamToString(new ByteArrayInputStream(
									responseBody));
					System.out.println("restUserPwd onSuccess:" + JsonStr);
					Gson gson = new Gson();
					ResponsStatus responsStatus = gson.fromJson(JsonStr,
							ResponsStatus.class);
					if (responsStatus.isT()) {
						mHandler.sendEmptyMessage(MSG_RESET_PWD_SUC);
					} else {
						final String errorStr = responsStatus.getErrStr();
						if ("验证码已经过期".equals(errorStr)) {
							mHandler.sendEmptyMessage(MSG_CODE_INVALID);
						} else {
							mHandler.sendEmptyMessage(MSG_RESET_PWD_FAIL);
						}

					}

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_pwd_iv_back:
			finish();
			break;
		case R.id.find_pwd_tvtitle:
			finish();
			break;
		// Runs the lookup first; the code itself is requested only from the MSG_PHONE_EXIST
		// branch.
		case R.id.btn_find_pwd_code:
			final String isPhoneExistUrl = "http://server.example:8880/newGasWeb/finduser?type=3&sPhone="
					+ phoneNum;
			checkPhoneExist(client, this, isPhoneExistUrl);

			break;
		case R.id.btn_find_pwd_login:
			System.out.println("btn_finish clicked");
			final String pwdNum = et_pwd.getText().toString();
			final String code = et_code.getText().toString();

			final String resetPwdUrl = "http://server.example:8880/newGasWeb/finduser?type=2&sPhone="
					+ phoneNum + "&sPass=" + pwdNum + "&sCode=" + code;
			// Refuses to go on until a lookup has filled oldPwd, because the mCenter login and
			// every rollback need it.
			if (utils.checkNull(oldPwd)) {
				utils.showToast(this, "请先获取验证码");
				break;
			}
			// Clears a flag that may be left set by a rollback whose reset never succeeded, so
			// this reset by the user is not taken for a rollback.
			isRollBack = false;
			restUserPwd(client, GasFindPwdActivity.this, resetPwdUrl);

			break;

		}
	}

	/**
	 * Requires the password to be 6 to 20 characters and accepted by utils.isValidPwd. Finish is
	 * enabled only when the code is also non-empty and the confirmation matches. For example,
	 * "abc123" (6 characters) passes the length check, while "abc12" (5) marks the field invalid
	 * and disables finish.
	 */
	class PwdEditChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			final String pwd = et_pwd.getText().toString();
			final int length = pwd.length();
			if (length <= 20 && length >= 6 && utils.isValidPwd(pwd)) {
				et_pwd.setBackground(getResources().getDrawable(
						R.drawable.edittext_valid));
				tv_pwd.setVisibility(View.INVISIBLE);
				final String code = et_code.getText().toString();
				final String confrimPwd = et_confirm_pwd.getText().toString();
				if (!utils.checkNull(code) && !utils.checkNull(confrimPwd) && confrimPwd.equals(pwd)) {
					setBtnClicked(btn_finish, true);
				} else {
					setBtnClicked(btn_finish, false);
				}

			} else {
				et_pwd.setBackground(getResources().getDrawable(
						R.drawable.edittext_invalid));
				tv_pwd.setVisibility(View.VISIBLE);
				setBtnClicked(btn_finish, false);
			}
		}
	}

	/**
	 * Applies the same length and isValidPwd check to the confirmation. If it is valid but differs
	 * from the password, the notice switches to the mismatch text; if its length is invalid, the
	 * saved original notice comes back.
	 */
	class ConfirmPwdEditChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			final String confirmPwd = et_confirm_pwd.getText().toString();
			final String pwd = et_pwd.getText().toString();
			int length = confirmPwd.length();
			if (length <= 20 && length >= 6 && utils.isValidPwd(confirmPwd)) {
				if (!confirmPwd.equals(pwd)) {
					et_confirm_pwd.setBackground(getResources().getDrawable(
							R.drawable.edittext_invalid));
					tv_confirm_pwd.setText("与输入密码不一致");
					tv_confirm_pwd.setVisibility(View.VISIBLE);
					setBtnClicked(btn_finish, false);
				} else {
					et_confirm_pwd.setBackground(getResources().getDrawable(
							R.drawable.edittext_valid));
					tv_confirm_pwd.setVisibility(View.INVISIBLE);
					final String code = et_code.getText().toString();
					if (!utils.checkNull(code) && !utils.checkNull(pwd)) {
						setBtnClicked(btn_finish, true);
					} else {
						setBtnClicked(btn_finish, false);
					}

				}

			} else {
				et_confirm_pwd.setBackground(getResources().getDrawable(
						R.drawable.edittext_invalid));
				tv_confirm_pwd.setText(confirmPwdNotice);
				tv_confirm_pwd.setVisibility(View.VISIBLE);
				setBtnClicked(btn_finish, false);
			}
		}
	}

	/**
	 * An empty code always disables finish. Otherwise this repeats the full password rules, so
	 * finish is enabled the same way whichever of the three fields was edited last.
	 */
	class CodeEditChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			final String code = et_code.getText().toString();
			if (utils.checkNull(code)) {
				setBtnClicked(btn_finish, false);
			} else {
				final String pwd = et_pwd.getText().toString();
				final String confrimPwd = et_confirm_pwd.getText().toString();
				if (!utils.checkNull(pwd) && !utils.checkNull(confrimPwd) && pwd.equals(confrimPwd)
						&& pwd.length() >= 6 && pwd.length() <= 20 && utils.isValidPwd(pwd)) {
					setBtnClicked(btn_finish, true);
				} else {
					setBtnClicked(btn_finish, false);
				}
			}
		}
	}
}
