/*
 * Sends user feedback, a contact number and free text, to the server as one GET request. The save
 * button validates that both fields are non-empty, starts the request, hides the keyboard and
 * leaves the screen at once. The result toast comes later from the asynchronous callback.
 */
package com.garvatia.naturegas.leftsidefragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.garvatia.naturegas.bean.ResponsStatus;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 意见反馈
 * 
 */
public class FeedbackSettingFragment extends BaseFragment implements View.OnClickListener {

	private View parentView;
	private ImageButton ib_back; // 返回

	private EditText et_phone;

	private EditText et_content;

	private Button ib_save;
	private TextView tv_back; // 标题

	/**
	 * One client is obtained when the fragment object is created and reused for each submission.
	 */
	private AsyncHttpClient client = HttpHelper.getInstance(ct);

	@Override
	public View initView(LayoutInflater inflater) {
		parentView = inflater.inflate(R.layout.nature_gas_leftside_more_setting_feedback, null);
		ib_back = (ImageButton) parentView.findViewById(R.id.feedback_iv_back);
		tv_back = (TextView) parentView.findViewById(R.id.product_manager_tvtitle);

		ib_save = (Button) parentView.findViewById(R.id.more_setting_feedback_btn_save);
		et_phone = (EditText) parentView.findViewById(R.id.more_setting_feedback_phone);
		et_content = (EditText) parentView.findViewById(R.id.more_setting_feedback_content);
		initListener();
		return parentView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	private void initListener() {
		ib_back.setOnClickListener(this);
		ib_save.setOnClickListener(this);
		tv_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.product_manager_tvtitle:
			backPress();
			break;
		case R.id.feedback_iv_back:
			backPress();
			break;
		case R.id.more_setting_feedback_btn_save:
			String phone = et_phone.getText().toString().trim();
			String content = et_content.getText().toString().trim();

			// The URL is built before validation runs, and both user-typed values are passed
			// through Uri.encode so spaces, '&' or non-ASCII text stay within their query
			// parameters.
			String url = "http://gasservice.example:8880/newGasWeb/garvatia/informations?type=1&sPhone=" + Uri.encode(phone) + "&sContent=" + Uri.encode(content);
			if (isValid(phone, content)) {
				feedBack(client, ct, url);
				// Hides the keyboard for both fields before backPress removes this screen.
				utils.hideInputDevice(ct, et_phone);
				utils.hideInputDevice(ct, et_content);
				backPress();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The ct parameter shadows the inherited field and is captured final, so the callback's toasts
	 * use the context passed in even after the screen has closed.
	 */
	private void feedBack(AsyncHttpClient asyncHttpClient, final Context ct, String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only a 200 status is parsed. The toast then depends on the reply's isT flag.
				if (statusCode == 200) {
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					System.out.println("feedBack onSuccess:" + JsonStr);
					Gson gson = new Gson();
					ResponsStatus bean = gson.fromJson(JsonStr, ResponsStatus.class);
					if (bean.isT()) {
						utils.showToast(ct, "您的意见提交成功，我们会尽快和您联系");
					} else {
						utils.showToast(ct, "您的意见提交失败");
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
					utils.showToast(ct, "服务器异常");
				} else {
					utils.showToast(ct, "您的意见提交失败");
				}
			}

		});
	}

	private boolean isValid(String phone, String content) {
		boolean result = true;
		// The phone is checked first, then the content, and only the first empty field is
		// reported. The inputs were trimmed, so blank input counts as empty.
		if (("").equals(phone)) {
			result = false;
			utils.showToast(ct, "联系方式不能为空");
		} else if (("").equals(content)) {
			result = false;
			utils.showToast(ct, "请填写您的意见");
		}
		return result;
	}

}
