/*
 * Lets the user enter a phone value, a new password and a repeat of it, then sends a password
 * reset as an HTTP GET. Each of the three text watchers rechecks all three fields when its own
 * field changes. So the button state is always decided by the checks of the watcher for the field
 * edited last. Clicking finish builds the URL from the trimmed fields and Constant.iUID. The async
 * handler reports the outcome only through toasts.
 */
package com.garvatia.naturegas;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.bean.ResponsStatus;
import com.garvatia.naturegas.util.Constant;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public class GasUserInfoEditActivity extends FragmentActivity implements View.OnClickListener{
	private EditText et_pwd;
	private EditText et_confirm_pwd;
	private Button btn_finish;
	private ImageButton ib_back;
	private TextView tv_pwd;
	private TextView tv_confirm_pwd;
	private TextView tv_phone;
	private EditText et_phone;
	/**
	 * Keeps the layout's original notice text so it can be put back after the mismatch message has
	 * replaced it.
	 */
	private CharSequence confirmPwdNotice;
	/**
	 * Set in initData from HttpHelper.getInstance and passed to each reset request made from
	 * onClick.
	 */
	private AsyncHttpClient client = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_info_edit_new);
		// initView must run before initListener, because the listeners and watchers use the views
		// it looks up.
		initView();
		initData();
		initListener();
	}
	private void initListener() {
		et_phone.addTextChangedListener(new PhoneEditChangedListener());
		et_pwd.addTextChangedListener(new PwdEditChangedListener());
		et_confirm_pwd.addTextChangedListener(new ConfirmPwdEditChangedListener());
		btn_finish.setOnClickListener(this);
		ib_back.setOnClickListener(this);
	}
	
	
	/**
	 * Every watcher changes the button through here, so enabled state and background drawable
	 * always change together.
	 */
	private void setBtnClicked(Button btn, boolean isValid) {
		if (!isValid) {
			btn.setEnabled(false);
			btn.setBackground(getResources().getDrawable(R.drawable.shape_juxing_zhijiao_huise));
		} else {
			btn.setEnabled(true);
			btn.setBackground(getResources().getDrawable(R.drawable.shape_juxing_zhijiao_baise));
		}
	}
	private void initData() {
		//初始化网络请求客户端
		 client = HttpHelper.getInstance(this);
		
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.find_pwd_iv_back);
		et_pwd = (EditText) findViewById(R.id.et_input_pwd);
		et_confirm_pwd =(EditText) findViewById(R.id.et_input_pwd_confrim);
		et_phone = (EditText) findViewById(R.id.et_input_phone);
		tv_pwd = (TextView) findViewById(R.id.tv_intput_pwd_notice);
		tv_confirm_pwd =(TextView) findViewById(R.id.tv_intput_pwd_confrim_notice);
		// Read before any watcher can call setText, so the captured text is the layout's own
		// notice.
		confirmPwdNotice = tv_confirm_pwd.getText();
		btn_finish = (Button) findViewById(R.id.btn_find_pwd_login);
		tv_phone = (TextView) findViewById(R.id.tv_intput_phone_notice);
	}
	
	//重置用户密码
	private void restUserPwd(AsyncHttpClient asyncHttpClient, final Context ct,String url) {
		System.out.println("restUserPwd request sent");
		// The request runs asynchronously, and the result appears only as a toast shown on ct or
		// on this activity.
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A connect timeout gets its own server-error toast; any other failure is reported
				// as a failed change.
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				} else {
					utils.showToast(ct, "修改失败");
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 is parsed; any other success code shows nothing.
				if (statusCode == 200) {
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					System.out.println("restUserPwd onSuccess:" + JsonStr);
					final Gson gson = new Gson();
					ResponsStatus responsStatus = gson.fromJson(JsonStr, ResponsStatus.class);
					// The JSON body is mapped to ResponsStatus, and isT() alone chooses between
					// the success and failure toasts.
					if(responsStatus.isT()){
						utils.showToast(GasUserInfoEditActivity.this, "修改成功");
					}else{
						utils.showToast(GasUserInfoEditActivity.this, "修改失败");
					}
					
				}
			}
		});
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_pwd_iv_back:
			finish();
			break;
		case R.id.btn_find_pwd_login:// 完成
			
			// Values are trimmed the same way the watchers trimmed them before validating, so the
			// sent text is the validated text.
			String newPass = et_pwd.getText().toString().trim();
			String phone = et_phone.getText().toString().trim();
			// Uri.encode escapes characters such as '&' or spaces so they cannot split the query;
			// the phone value goes into sPass and the new password into newPass.
			String url = "http://gasweb.example:8880/gasWeb/service/users?type=4&sPass=" + Uri.encode(phone)
					+ "&newPass=" + Uri.encode(newPass) + "&iUID=" + Constant.iUID;
			//重置用户密码
			restUserPwd(client,this,url);

			break;
		}

	}

	/**
	 * Runs on each edit of the confirm field, checking its format first and only then whether it
	 * matches the password.
	 */
	class ConfirmPwdEditChangedListener implements TextWatcher {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String confirmPwd = et_confirm_pwd.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			int length = confirmPwd.length();
			// A length outside 6 to 20 fails here, for example 5 or 21 characters, as does
			// anything isValidPwd rejects; the original notice is restored because the mismatch
			// branch may have overwritten it.
			if (length > 20 || length < 6 ||!utils.isValidPwd(confirmPwd)) {
				et_confirm_pwd.setBackground(getResources().getDrawable(
						R.drawable.edittext_invalid));
				tv_confirm_pwd.setText(confirmPwdNotice);
				tv_confirm_pwd.setVisibility(View.VISIBLE);
				setBtnClicked(btn_finish, false);
			} else {
				// Example: with password "abc123" and confirmation "abc124", both pass the format
				// check, so this branch shows the mismatch text.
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
					String phone = et_phone.getText().toString().trim();
					// The phone and password are only checked for being empty here, not for
					// format.
					if (utils.checkNull(pwd)||utils.checkNull(phone)) {
						setBtnClicked(btn_finish, false);
					} else {
						setBtnClicked(btn_finish, true);
					}
				}
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	}
	
	
	class PwdEditChangedListener implements TextWatcher {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String pwd = et_pwd.getText().toString().trim();
			int length = pwd.length();
			// Uses the same 6 to 20 length and isValidPwd rule as the confirm field.
			if (length > 20 || length < 6 ||!utils.isValidPwd(pwd)) {
				et_pwd.setBackground(getResources().getDrawable(
						R.drawable.edittext_invalid));
				tv_pwd.setVisibility(View.VISIBLE);
				setBtnClicked(btn_finish, false);
			} else {
				et_pwd.setBackground(getResources().getDrawable(
						R.drawable.edittext_valid));
				tv_pwd.setVisibility(View.INVISIBLE);
				String confimPwd = et_confirm_pwd.getText().toString().trim();
				String phone = et_phone.getText().toString().trim();
				// The button is enabled only if the confirmation is non-empty, equal to this
				// password and the phone is non-empty.
				if (utils.checkNull(confimPwd)||utils.checkNull(phone)||!confimPwd.equals(pwd)) {
					setBtnClicked(btn_finish, false);
				} else {
					setBtnClicked(btn_finish, true);
				}
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	}
	
	class PhoneEditChangedListener implements TextWatcher {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		    String phone = et_phone.getText().toString().trim();
		    int length = phone.length();
		    String pwd = et_pwd.getText().toString().trim();
		    String confimPwd = et_confirm_pwd.getText().toString().trim();
			// The phone is held to the same isValidPwd rule, and length<21 && length>5 gives the
			// same 6 to 20 bounds.
			if ((!utils.checkNull(phone))&&utils.isValidPwd(phone)&&length<21&&length>5) {
				et_phone.setBackground(getResources().getDrawable(
						R.drawable.edittext_valid));
				tv_phone.setVisibility(View.INVISIBLE);
				
				// The password rules are checked again in full here, because the password's own
				// watcher ran only when that field was last edited.
				if (utils.checkNull(pwd)||utils.checkNull(confimPwd)||!confimPwd.equals(pwd)
						||pwd.length()<6||pwd.length()>20||!utils.isValidPwd(pwd)) {
					setBtnClicked(btn_finish, false);
				} else {
					setBtnClicked(btn_finish, true);
				}
			} else {
				et_phone.setBackground(getResources().getDrawable(
						R.drawable.edittext_invalid));
				tv_phone.setVisibility(View.VISIBLE);
				setBtnClicked(btn_finish, false);
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	}
}
