/*
 * Lets a signed-in user change their password and then returns to the side menu. initView inflates
 * the layout and binds the widgets, reading the stored serial and user name from the "userInfo"
 * preferences. onClick either toggles one of three password fields between masked and visible, or
 * validates the input and starts a worker thread. The worker sends the MD5 hashes of the old and
 * new passwords in one HTTP GET and maps the JSON reply to a success flag or an error text. It
 * posts the result to a Handler, which shows a toast on the main thread.
 */
package com.rentelix.garvatia.ui.fragment.silde.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.MD5;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.net.webJson.WebJson;
import com.rentelix.net.webJson.webActionType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//修改密码
public class ChangePswFragment extends BaseFragment implements OnClickListener {

	/**
	 * Serial read from preferences at bind time; null if the "sn" key was never stored.
	 */
	private String sn;
	/**
	 * First comma-separated field of the stored "userinfo" string.
	 */
	private String user;
	private View view;
	private TextView mTitle;
	private EditText et_old_password;
	private EditText et_new_password;
	private EditText et_renew_password;
	private CheckBox showOldPsw;
	private CheckBox showNewPsw;
	private CheckBox reShowNewPsw;
	/**
	 * Visibility flags start false, matching fields that start masked, so the first click on a
	 * checkbox reveals its field.
	 */
	private boolean isShowOldPsw = false;
	private boolean isShowNewPsw = false;
	private boolean isShowReNewPsw = false;
	private Button modifyuserpwd;
	private SharedPreferences sp;
	/**
	 * Filled by getPWD on the UI thread before the worker starts, then read by the worker to build
	 * the request.
	 */
	private String strOldPwd;
	private String strNewPwd;
	private String strReNewPwd;
	private DefaultHttpClient client = new DefaultHttpClient();
	private Gson gson = new Gson();
	/**
	 * Result fields written only by the worker thread and read back by it before posting to the
	 * handler.
	 */
	private String errStr = "";
	private boolean b = false;
	protected static final int MESSAGE_MODIFYUSERPWD_SUCCESS = 0;
	protected static final int MESSAGE_MODIFYUSERPWD_ERROR = 1;

	/**
	 * Bound to the looper of the thread that builds the fragment, so handleMessage runs there
	 * rather than on the worker.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_MODIFYUSERPWD_SUCCESS:
				JlkjToast.showToast(ct, "密码修改成功", Toast.LENGTH_SHORT);
				// On success it reuses the back button's click handler, so leaving after a change
				// and tapping back follow one path.
				view.findViewById(R.id.iv_back).performClick();
				break;
			case MESSAGE_MODIFYUSERPWD_ERROR:
				// The error message always carries a String in obj, from either the reply parser
				// or the IOException catch blocks.
				String strError = (String) msg.obj;
				JlkjToast.showToast(ct, strError, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.changepsw, null);
		bindViews();
		return view;
	}

	private void bindViews() {
		view.findViewById(R.id.iv_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStack();
						ConstantValue.currentFragment = null;
						mListener.onOpenMenu();
					}
				});
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		mTitle.setText(R.string.changepsw);

		et_old_password = (EditText) view.findViewById(R.id.et_old_password);
		et_new_password = (EditText) view.findViewById(R.id.et_new_password);
		et_renew_password = (EditText) view.findViewById(R.id.et_renew_password);
		showOldPsw = (CheckBox) view.findViewById(R.id.showoldpsw);
		showNewPsw = (CheckBox) view.findViewById(R.id.shownewpsw);
		reShowNewPsw = (CheckBox) view.findViewById(R.id.reshownewpsw);
		modifyuserpwd = (Button) view.findViewById(R.id.modifyuserpwd);
		// If "userinfo" is absent, "".split(",") yields [""], so user becomes an empty string
		// rather than null.
		sp = ct.getSharedPreferences("userInfo", ct.MODE_PRIVATE);
		sn = sp.getString("sn", null);
		user = sp.getString("userinfo", "").split(",")[0];

		showOldPsw.setOnClickListener(this);
		showNewPsw.setOnClickListener(this);
		reShowNewPsw.setOnClickListener(this);
		modifyuserpwd.setOnClickListener(this);
		
	}

	/**
	 * Trims all three fields, so "  abc123 " is compared and validated as "abc123".
	 */
	protected void getPWD() {
		strNewPwd = et_new_password.getText().toString().trim();
		strOldPwd = et_old_password.getText().toString().trim();
		strReNewPwd = et_renew_password.getText().toString().trim();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mListener.onCloseMenu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showoldpsw:

			if (isShowOldPsw) {
				// Changing the input type moves the cursor, so each branch then places it back at
				// the end of the text.
				et_old_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				et_old_password.setSelection(et_old_password.getText().length());
			} else {
				// The visible variant is set without TYPE_CLASS_TEXT, while the masked variant
				// adds it.
				et_old_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				et_old_password.setSelection(et_old_password.getText().length());
			}
			isShowOldPsw = !isShowOldPsw;
			break;
		case R.id.shownewpsw:
			if (isShowNewPsw) {
				et_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				et_new_password.setSelection(et_new_password.getText().length());
			} else {
				et_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				et_new_password.setSelection(et_new_password.getText().length());
			}
			isShowNewPsw = !isShowNewPsw;
			break;
		case R.id.reshownewpsw:
			if (isShowReNewPsw) {
				et_renew_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				et_renew_password.setSelection(et_renew_password.getText().length());

			} else {
				et_renew_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				et_renew_password.setSelection(et_renew_password.getText().length());
			}
			isShowReNewPsw = !isShowReNewPsw;
			break;
		case R.id.modifyuserpwd:
			modifyUserPWD();
			break;
		}

	}

	/**
	 * Checks run in order and only the first failing one is reported. For example, old "abc123"
	 * with new "abc123" in both fields passes the match check but is rejected as identical to the
	 * old password. Only input that passes every check starts the network thread.
	 */
	private void modifyUserPWD() {
		getPWD();
		if (TextUtils.isEmpty(strOldPwd)) {
			JlkjToast.showToast(ct, "原密码不能为空", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(strNewPwd)) {
			JlkjToast.showToast(ct, "新密码不能为空", Toast.LENGTH_SHORT);
		} else if (!strNewPwd.equals(strReNewPwd)) {
			JlkjToast.showToast(ct, "两次新密码不一致", Toast.LENGTH_SHORT);
		} else if (strOldPwd.equals(strNewPwd)) {
			JlkjToast.showToast(ct, "原密码与新密码不能设置相同", Toast.LENGTH_SHORT);
		} else if (!strNewPwd.matches("^[0-9A-Za-z]{6,16}$")) {
			JlkjToast.showToast(ct, "您输入的密码格式不对", Toast.LENGTH_SHORT);
		} else {
			Thread modifyPWD_thread = new Thread(modifyPWD);
			modifyPWD_thread.start();
		}
	}

	Runnable modifyPWD = new Runnable() {

		@Override
		public void run() {
			try {
				// URLEncoder turns a space into "+" but a literal "+" into "%2B", so the replace
				// changes only spaces. For example, "a b" becomes "a+b" and then "a%20b".
				// Passwords travel only as MD5 codes.
				HttpGet get1 = new HttpGet(ConstantValue.getInstance().changUserPassUrl + "sn=" + sn + "&user=" + URLEncoder.encode(user, "UTF-8").replace("+", "%20") + "&" + "oldPWD=" + MD5.GetMD5Code(strOldPwd) + "&" + "newPWD=" + MD5.GetMD5Code(strNewPwd));
				HttpResponse response1 = client.execute(get1);
				Log.i("tagdev", "ConstantValue.changUserPassUrl:"+ConstantValue.getInstance().changUserPassUrl + "sn=" + sn + "&user=" + user);
				if (response1.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Log.i("tagdev", "response1：访问服务器成功-修改用户密");
					InputStream content1 = response1.getEntity().getContent();
					String contentString1 = Utils.convertStreamToString(content1);
					Log.i("tagdev", "contentString1=" + contentString1);
					WebJson webJson = gson.fromJson(contentString1, WebJson.class);
					// The reply counts only if its action matches the change-password
					// acknowledgement; any other action is treated as a server error.
					if (webJson.getAct() == webActionType.actbackchanguserpass) {
						// Either ret equal to "true" or type "4" is accepted as success.
						if (webJson.getRet().equals("true") || webJson.getType().equals("4")) {
							// 成功
							b = true;

						} else {
							// Type codes 0 to 3 map to the serial-not-found, user-not-found,
							// wrong-old-password and change-failed messages; any other code also
							// gives change-failed.
							if (webJson.getType().equals("0")) {
								errStr = "SN不存在";
								b = false;
							} else if (webJson.getType().equals("1")) {
								errStr = "用户名不存在";
								b = false;
							} else if (webJson.getType().equals("2")) {
								errStr = "原密码错误";
								b = false;
							} else if (webJson.getType().equals("3")) {
								errStr = "修改失败";
								b = false;
							} else {
								errStr = "修改失败";
								b = false;
							}

						}

					} else {
						errStr = "服务器返回错误";
						b = false;
					}
				} else {
					errStr = "访问服务器失败";
					b = false;
				}
				Log.i("tagdev", "errStr=" + errStr);
				Log.i("tagdev", "b=" + b);
				// Exactly one message is posted per request, so the UI shows one toast for each
				// attempt.
				if (b) {
					handler.sendEmptyMessage(MESSAGE_MODIFYUSERPWD_SUCCESS);
				} else {
					Message message = Message.obtain();
					message.obj = errStr;
					message.what = MESSAGE_MODIFYUSERPWD_ERROR;
					handler.sendMessage(message);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Protocol and I/O failures both report the same "server access failed" text that
				// a non-200 status gives.
				handler.obtainMessage(MESSAGE_MODIFYUSERPWD_ERROR, "访问服务器失败").sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				handler.obtainMessage(MESSAGE_MODIFYUSERPWD_ERROR, "访问服务器失败").sendToTarget();
			}
		}
	};

}
