/*
 * Edits up to three phone numbers that receive alarm messages. On open it fetches the saved
 * numbers from the server and fills them into the three fields. Because the fetch is asynchronous,
 * the response is stored in policePhoneList and a Handler message applies it to the views. On
 * save, every non-empty field must pass the phone format check. The numbers are joined with commas
 * and must be non-empty and free of duplicates, and then one update request is sent before leaving
 * the screen. The clear buttons only empty a field, so nothing reaches the server until save.
 */
package com.garvatia.naturegas.leftsidefragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.garvatia.naturegas.bean.PolicePhone;
import com.garvatia.naturegas.bean.PolicePhoneGson;
import com.garvatia.naturegas.util.Constant;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

/**
 * 设置报警信息接收
 * 
 */
public class AlarmInfoRecvSettingFragment extends BaseFragment implements View.OnClickListener {

	private View parentView;

	private ImageButton ib_back; // 返回

	private TextView tv_back; // 标题

	private EditText et_policephone1;

	private EditText et_policephone2; 

	private EditText et_policephone3;

	private ImageButton ib_policephone1;
 
	private ImageButton ib_policephone2;

	private ImageButton ib_policephone3;	

	private Button bt_alarm_btn_save; // 保存按钮

	/**
	 * Set by the network callback just before the handler message is sent. The handler reads it
	 * only after that point, so it is non-null whenever MSG_GET_ALL_POLICEPHONE is handled.
	 */
	private List<PolicePhone> policePhoneList;

	private AsyncHttpClient client = HttpHelper.getInstance(ct);

	private static final int MSG_GET_ALL_POLICEPHONE = 2;
	
	/**
	 * The Handler binds to the thread that builds the fragment. The network callback hands the
	 * list to it instead of touching the EditTexts directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
 
			case MSG_GET_ALL_POLICEPHONE:
				// Only list sizes of exactly 1, 2 or 3 fill any fields. An empty list, or one with
				// more than three entries, leaves all three fields as they were.
				if (policePhoneList.size() == 1) {
					et_policephone1.setText(policePhoneList.get(0).getsPhone());
				}
				if (policePhoneList.size() == 2) {
					et_policephone1.setText(policePhoneList.get(0).getsPhone());
					et_policephone2.setText(policePhoneList.get(1).getsPhone());
				}
				if (policePhoneList.size() == 3) {
					et_policephone1.setText(policePhoneList.get(0).getsPhone());
					et_policephone2.setText(policePhoneList.get(1).getsPhone());
					et_policephone3.setText(policePhoneList.get(2).getsPhone());
				}
				break;

			default:
				break;
			}

		};
	};
 

	@Override
	public View initView(LayoutInflater inflater) {
		parentView = inflater.inflate(R.layout.nature_gas_leftside_more_setting_alarm, null);
		ib_back = (ImageButton) parentView.findViewById(R.id.member_manager_iv_back);

		tv_back = (TextView) parentView.findViewById(R.id.product_manager_tvtitle);

		et_policephone1 = (EditText) parentView.findViewById(R.id.more_setting_policephone1);
		et_policephone2 = (EditText) parentView.findViewById(R.id.more_setting_policephone2);
		et_policephone3 = (EditText) parentView.findViewById(R.id.more_setting_policephone3);

		ib_policephone1 = (ImageButton) parentView.findViewById(R.id.more_setting_ib_policephone1);
		ib_policephone2 = (ImageButton) parentView.findViewById(R.id.more_setting_ib_policephone2);
		ib_policephone3 = (ImageButton) parentView.findViewById(R.id.more_setting_ib_policephone3);

		bt_alarm_btn_save = (Button) parentView.findViewById(R.id.more_setting_alarm_btn_save);

		initListener();

		return parentView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// type=4 with the user id asks for the saved numbers. The reply fills the fields through
		// getPolicePhone and the handler.
		String url = "http://gasservice.example:8880/newGasWeb/garvatia/policephone?type=4&iUID=" + Constant.iUID;
		getPolicePhone(url, client);
	}

	private void initListener() {
		ib_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);

		ib_policephone1.setOnClickListener(this);
		ib_policephone2.setOnClickListener(this);
		ib_policephone3.setOnClickListener(this);
		bt_alarm_btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.member_manager_iv_back:
			backPress();
			break;
		case R.id.product_manager_tvtitle:
			backPress();
			break;

		case R.id.more_setting_ib_policephone1:
			// Clearing only empties the local field. Saving afterwards drops that number from the
			// list sent to the server.
			et_policephone1.setText("");
			break;
		case R.id.more_setting_ib_policephone2:
			et_policephone2.setText("");
			break;
		case R.id.more_setting_ib_policephone3:
			et_policephone3.setText("");
			break;

		case R.id.more_setting_alarm_btn_save:
			String phone1 = et_policephone1.getText().toString().trim();
			String phone2 = et_policephone2.getText().toString().trim();
			String phone3 = et_policephone3.getText().toString().trim();
			String phone = "";
			// Empty fields are skipped. The first non-empty field that fails authPhone stops the
			// save with a toast naming its slot.
			if (phone1 != null && !phone1.equals("")) {

				if (utils.authPhone(phone1)) {
					phone = phone + phone1 + ",";
				} else {
					utils.showToast(ct, "手机号码1格式不正确");
					return;
				}

			}
			if (phone2 != null && !phone2.equals("")) {
				if (utils.authPhone(phone2)) {
					phone = phone + phone2 + ",";
				} else {
					utils.showToast(ct, "手机号码2格式不正确");
					return;
				}
			}
			if (phone3 != null && !phone3.equals("")) {
				if (utils.authPhone(phone3)) {
					// The third number gets no trailing comma, unlike the first two. That comma is
					// only needed when a later number follows.
					phone = phone + phone3 + "";
				} else {
					utils.showToast(ct, "手机号码3格式不正确");
					return;
				}
			}
			// Removes the comma left by an earlier field when the ones after it are empty. For
			// example, "A" with fields 2 and 3 empty builds "A," and becomes "A", while "A" and
			// "C" with field 2 empty gives "A,C".
			if (phone.endsWith(",")) {
				phone = phone.substring(0, phone.length() - 1);
			}

			// An empty string here means all three fields were blank. At least one number must
			// remain.
			if (isPhoneValid(phone)) {
				if (isSamePhone(phone)) {
					String url = "http://gasservice.example:8880/newGasWeb/garvatia/policephone?type=1&&iUID=" + Constant.iUID + "&&sPhone=" + phone;
					// The request is fired and the screen is left right away. The result is
					// handled only inside utils.requestUrl with code 100, so this screen never
					// sees whether the save succeeded.
					utils.requestUrl(client, ct, url, 100);
					backPress();
				} else {
					utils.showToast(ct, "重复号码不能被添加");
				}
			} else {
				utils.showToast(ct, "请至少保持一个预警信息接收号码");
			}

			break;
		default:
			break;
		}
	}
	
	
	/**
	 * @param phone
	 *            逗号分隔的手机号码
	 * @return 没有重复号码时返回 true
	 */
	private boolean isSamePhone(String phone) {
		// Despite the name, this returns true when there are no duplicates. For example, "A,B,A"
		// gives a set of size 2 against 3 items, so it returns false.
		boolean isSame = false;
		String[] array = phone.split(",");
		Set<String> set = new HashSet<String>();
		for (String item : array) {
			set.add(item);
		}

		if (set.size() == array.length) {
			isSame = true;
		}

		return isSame;
	}

	// 号码串非空时有效
	private boolean isPhoneValid(String phone) {
		// Only the exact empty string counts as invalid. Fields were trimmed earlier, so
		// whitespace-only input has already become "".
		boolean result = true;
		if (("").equals(phone)) {
			result = false;
		}
		return result;
	}

	private void getPolicePhone(String url, AsyncHttpClient client) {
		// The loading indicator is hidden in the 200 branch of onSuccess and in onFailure.
		showLoading(true);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					showLoading(false);
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					Gson gson = new Gson();
					System.out.println("getPolicePhone:" + JsonStr);
					PolicePhoneGson bean = gson.fromJson(JsonStr, PolicePhoneGson.class);
					// A reply whose isT flag is false leaves policePhoneList unset and sends no
					// message, so the fields stay empty.
					if (bean.isT()) {
						policePhoneList = bean.getPolicePhone();
						mHandler.sendEmptyMessage(MSG_GET_ALL_POLICEPHONE);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showLoading(false);
			}

		});
	}

}
