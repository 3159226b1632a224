/*
 * Adds a member to the current home. It reads a name, phone number and password, checks them on
 * the device, and then sends a single GET request to the server. The checks run in a fixed order:
 * all fields filled and both passwords matching, then the phone format, then a length of at least
 * six characters, then whether the number already appears in the in-memory home user list. The
 * server's JSON reply becomes a success or failure toast, and the screen stays open either way.
 */
package com.garvatia.naturegas.leftsidefragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.garvatia.naturegas.bean.ResponsStatus;
import com.garvatia.naturegas.bean.Users;
import com.garvatia.naturegas.util.Constant;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.checkbox.SwitchButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 账户管理 的添加成员
 * 
 */
public class AddMemberFragment extends BaseFragment implements View.OnClickListener {

	private View parentView;
	private ImageButton ib_back; // 返回

	private EditText et_userName; // 用户名
	private EditText et_userPhone; // 手机号
	private SwitchButton sb_control; // 设备控制

	/**
	 * Tracks the device-control switch as a string flag, "1" when checked and "0" otherwise. It
	 * starts at "0" to match an untouched switch.
	 */
	private String isControl = "0"; // 控制位

	private Button btn_save; // 保存
	private EditText et_userPWd; // 设置密码
	private EditText et_confirmPwd; // 确认密码

	/**
	 * The client is fetched once, when the fragment object is built, and every add request from
	 * this screen reuses it.
	 */
	private AsyncHttpClient clent = HttpHelper.getInstance(ct);

	@Override
	public View initView(LayoutInflater inflater) {
		parentView = inflater.inflate(R.layout.nature_gas_leftside_member_manager_add, null);
		ib_back = (ImageButton) parentView.findViewById(R.id.member_manager_iv_back);

		et_userName = (EditText) parentView.findViewById(R.id.member_manager_add_et_username);
		et_userPhone = (EditText) parentView.findViewById(R.id.member_manager_add_et_phonenum);
		sb_control = (SwitchButton) parentView.findViewById(R.id.member_manager_add_device_control_switch);
		btn_save = (Button) parentView.findViewById(R.id.member_manager_btn_save);

		et_userPWd = (EditText) parentView.findViewById(R.id.member_manager_add_et_setpwd);
		et_confirmPwd = (EditText) parentView.findViewById(R.id.member_manager_add_et_confirmpwd);

		initListener();
		return parentView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	private void initListener() {
		ib_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		sb_control.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isControl = "1";

				} else {
					isControl = "0";
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.member_manager_iv_back:
			backPress();
			break;
		case R.id.member_manager_btn_save:

			String name = et_userName.getText().toString().trim();// 名称
			String phone = et_userPhone.getText().toString().trim(); // 手机号
			String pwd = et_userPWd.getText().toString().trim(); // 密码
			String confimPwd = et_confirmPwd.getText().toString().trim(); // 确认密码
			// When checkValid fails it has already shown a toast for the specific field, so the
			// generic toast in the else branch appears after it.
			if (checkValid(name, phone, pwd, confimPwd)) {
				if (utils.authPhone(phone)) {
					// The check is greater than 5, so "12345" is rejected and "123456" passes,
					// giving a minimum of six characters.
					if (pwd.length() > 5) {

						// The duplicate check only uses the locally cached Constant.homeUsersList
						// and makes no server request, so a number missing from that list reaches
						// the server.
						if (isPhoneExist(phone)) {
							utils.showToast(ct, "该手机号码已经被注册,请输入新的手机号码");
							return;
						}
						// The password and name go through Uri.encode so spaces or '&' cannot
						// break the query string. The phone is appended as entered after authPhone
						// has accepted it.
						String url = "http://gasservice.example:8880/newGasWeb/users?type=1" + "&sPhone=" + phone + "&sPass=" + Uri.encode(pwd) + "&sName=" + Uri.encode(name) + "&iHID=" + Constant.iHID;
						addMember(clent, ct, url);
					} else {
						utils.showToast(ct, "密码至少6位");
					}

				} else {
					utils.showToast(ct, "手机号码不合法");
				}

			} else {
				utils.showToast(ct, "请输入完整");
			}
			break;
		default:
			break;
		}
	}

	// 用户表中是否存在该手机号码
	private boolean isPhoneExist(String phone) {
		// Scans every entry with no early exit and returns true if any user's phone equals the
		// input. An empty list gives false.
		boolean isExist = false;
		for (int i = 0; i < Constant.homeUsersList.size(); i++) {
			Users user = Constant.homeUsersList.get(i);
			if (phone.equals(user.getsPhone())) {
				isExist = true;
			}
		}
		return isExist;
	}

	private void addMember(AsyncHttpClient asyncHttpClient, final Context ct, String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only a 200 status is parsed. Any other success code produces no toast.
				if (statusCode == 200) {
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					System.out.println("addMember onSuccess:" + JsonStr);
					Gson gson = new Gson();
					ResponsStatus bean = gson.fromJson(JsonStr, ResponsStatus.class);
					// The toast depends only on the isT flag in the ResponsStatus reply, not on
					// the HTTP status.
					if (bean.isT()) {
						utils.showToast(ct, "数据添加成功");
					} else {
						utils.showToast(ct, "数据添加失败");
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A connection timeout is reported as a server problem. Every other failure shows
				// the generic add-failed message.
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				} else {
					utils.showToast(ct, "数据添加失败");
				}
			}

		});
	}

	// 校验输入是否完整、两次密码是否一致，不通过时提示
	private boolean checkValid(String name, String phone, String pwd, String confimPwd) {
		// Checks run in order and stop at the first failure, so only one toast is shown. For
		// example, an empty name together with an empty phone reports only the name. Password
		// mismatch is checked last, only after all four fields are non-empty.
		boolean isValid = true;
		if (utils.checkNull(name)) {
			utils.showToast(ct, "用户名不能为空");
			isValid = false;
		} else if (utils.checkNull(phone)) {
			utils.showToast(ct, "手机号码不能为空");
			isValid = false;
		} else if (utils.checkNull(pwd)) {
			utils.showToast(ct, "密码不能为空");
			isValid = false;
		} else if (utils.checkNull(confimPwd)){
			utils.showToast(ct, "请输入确认密码");
			isValid =false;
			
		} else if (!pwd.equals(confimPwd)){
			utils.showToast(ct, "请重新输入确认密码");
			isValid =false;
		}
		return isValid;
	}

}
