/*
 * Drives a password-reset screen in two network steps: a phone number and a locally generated
 * four-digit code unlock a request for an SMS code, then the SMS code and a new password are sent
 * to set the password. Clicks arrive in onClick, which checks the fields and builds a GET query
 * for sendMsgCode or findPWD. Both requests go through the AsyncHttpClient set up in initData, and
 * each JSON reply is parsed into ResponsStatus, whose isT() decides success. On success the
 * callbacks post to one of two Handlers, which either lock the phone field and SMS button after a
 * code is sent or close the activity once the password is set.
 */
package com.garvatia.naturegas;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.garvatia.naturegas.bean.ResponsStatus;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Acts as its own click listener, so every button is routed through one switch on the view id.
 */
public class FindPwdActivity extends FragmentActivity implements View.OnClickListener {

	private ImageButton ib_back;
	private EditText et_phone, et_code, et_msg_code, et_setpwd, et_confirmpwd;
	private Button btn_code, btn_msg_code, btn_save;
	/**
	 * Stays null until initData runs in onCreate, then is shared by both requests.
	 */
	private AsyncHttpClient client = null;
	/**
	 * The what value that mHandler treats as the signal to close the screen.
	 */
	private static final int MSG_SET_PWD_SUCCESS = 0;// 设置密码成功
	private static final int MSG_SEND_MSG_SUCCESS = 1;// 发送短信验证码成功

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nature_gas_login_find_pwd);
		// Views must be found before initListener attaches listeners, and the client must exist
		// before any click can send a request.
		initView();
		initData();
		initListener();

	}

	private void initData() {
		client = HttpHelper.getInstance(this);

	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.find_pwd_iv_back);
		et_phone = (EditText) findViewById(R.id.find_pwd_et_phone);
		btn_code = (Button) findViewById(R.id.find_pwd_btn_code);
		btn_msg_code = (Button) findViewById(R.id.find_pwd_btn_msg_code);
		et_code = (EditText) findViewById(R.id.find_pwd_et_code);
		// The button's label is the expected code, so the typed code is later compared against
		// this text.
		btn_code.setText(getCode());
		et_msg_code = (EditText) findViewById(R.id.find_pwd_msg_code);
		et_setpwd = (EditText) findViewById(R.id.find_pwd_et_setpwd);
		et_confirmpwd = (EditText) findViewById(R.id.find_pwd_et_confirmpwd);
		btn_save = (Button) findViewById(R.id.find_pwd_btn_save);
	}

	private void initListener() {
		ib_back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_msg_code.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_pwd_iv_back:
			finish();
			break;
		case R.id.find_pwd_btn_code:
			// Tapping the code button shows a new code, so a code typed for the old one no longer
			// matches.
			btn_code.setText(getCode());

			break;
		// The checks run in order and only the first failure is shown; the code comparison is
		// exact and untrimmed, so "1234 " does not match "1234".
		case R.id.find_pwd_btn_msg_code:// 点击发送短信验证码按钮
			// 验证图形验证码是否正确
			if (!et_code.getText().toString()
					.equals(btn_code.getText().toString())) {

				utils.showToast(this, "请输入正确的图形验证码！");

			} else if (!utils.authPhone(et_phone.getText().toString().trim())) {
				utils.showToast(this, "请输入正确的手机号码！");
			} else {

				// 访问后台数据
				String url = "http://192.168.30.13:8080/gasWeb/finduser?type=6&sPhone="
						+ et_phone.getText().toString().trim();
				// The phone format is checked only on this path; after a successful send the phone
				// field is disabled, so the save step reuses the same number.
				sendMsgCode(client, this, url);
			}

			break;
		// Only the length is checked here, so "12345" is rejected while any six or more characters
		// pass on.
		case R.id.find_pwd_btn_save:
			// 判断短信验证码长度是否小于6位
			if (et_msg_code.getText().toString().trim().length() < 6) {
				utils.showToast(this, "请输入正确的短信验证码！");
			} // 判断密码输入是否长度小于6
			else if (et_setpwd.getText().toString().trim().length() < 6) {
				utils.showToast(this, "请输入6位以上的新密码！");
			} // 确认密码是否与设置密码一致
			else if (!et_setpwd.getText().toString().trim()
					.equals(et_confirmpwd.getText().toString().trim())) {
				utils.showToast(this, "2次输入的密码不一致！");
			} else {
				// 设置新密码
				String url_findpwd = "http://newgasweb.example:8880/newGasWeb/finduser?type=2&sPhone="
						+ et_phone.getText().toString().trim() + "&sPass="
						+ Uri.encode(et_setpwd.getText().toString().trim()) + "&sCode="
						+ et_msg_code.getText().toString().trim();
				// The password is trimmed and passed through Uri.encode so characters such as & or
				// = stay inside the sPass value; the phone and SMS code are only trimmed.
				findPWD(client, this, url_findpwd);

			}
			break;
		default:
			break;
		}
	}

	/*
	 * 生成四随机位验证码
	 */
	public static String getCode() {
		// Each of the four passes appends one digit from 0 to 9, so the result runs from "0000" to
		// "9999" with leading zeros kept.
		String strReturn = "";
		String[] str = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		for (int i = 0; i < 4; i++) {
			Random rd = new Random();
			strReturn += str[rd.nextInt(str.length)];
		}
		return strReturn;

	}

	/**
	 * 根据手机号发送验证码
	 * 
	 * @param asyncHttpClient
	 *            网络请求客户端
	 * @param ct
	 *            上下文对象
	 * @param url
	 *            链接
	 */
	public void sendMsgCode(AsyncHttpClient asyncHttpClient, final Context ct,
			String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A connect timeout gets its own message; every other failure gets the network
				// message.
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				} else {
					utils.showToast(ct, "请求失败，请检查网络！");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A success callback with any status other than 200 ends here without a toast.
				if (statusCode == 200) {
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					System.out.println("onSuccess:" + JsonStr);
					Gson gson = new Gson();
					ResponsStatus status = gson.fromJson(JsonStr,
							ResponsStatus.class);

					// A true isT() means the SMS code was sent; any other reply is reported as an
					// unknown phone number.
					if (status.isT()) {

						// 0 is the only what value that SendMSG_Handler acts on.
						SendMSG_Handler.sendEmptyMessage(0);
						utils.showToast(ct, "短信验证码发送成功！");
					} else {

						utils.showToast(ct, "手机号码不存在！");
					}

				}
			}
		});
	}

	/**
	 * 根据手机号和短信验证码设置新密码
	 * 
	 * @param asyncHttpClient
	 *            网络请求客户端
	 * @param ct
	 *            上下文对象
	 * @param url
	 *            链接
	 */
	public void findPWD(AsyncHttpClient asyncHttpClient, final Context ct,
			String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				} else {
					utils.showToast(ct, "请求失败，请检查网络！");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					System.out.println("onSuccess:" + JsonStr);
					Gson gson = new Gson();
					ResponsStatus status = gson.fromJson(JsonStr,
							ResponsStatus.class);

					// The success toast is shown before the post to mHandler, which then finishes
					// the activity.
					if (status.isT()) {

						utils.showToast(ct, "密码设置成功！");
						mHandler.sendEmptyMessage(MSG_SET_PWD_SUCCESS);

					} else {

						utils.showToast(ct, "密码设置失败！");
					}

				}
			}
		});
	}

	/**
	 * 处理消息
	 */
	private Handler SendMSG_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Locking the phone field keeps the number the SMS was sent to the same as the one
				// used when saving.
				et_phone.setEnabled(false);
				btn_msg_code.setEnabled(false);
				btn_msg_code.setTextColor(getResources().getColor(
						R.color.darker_gray));
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Closes the screen on MSG_SET_PWD_SUCCESS and ignores every other what value.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SET_PWD_SUCCESS:
				finish();
				break;

			default:
				break;
			}
		};
	};

}
