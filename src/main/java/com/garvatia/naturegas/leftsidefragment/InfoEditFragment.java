/*
 * Lets the user change their display name. initView inflates the layout and routes every click to
 * onClick, and initData fills the name field from Constant.USER_NAME. Saving checks the trimmed
 * name, then requestUrl sends it with Constant.iUID as an asynchronous GET and reads the JSON
 * reply as a ResponsStatus. When the server accepts it, the callback posts MSG_PWD_TRUE to
 * mHandler, which stores the name globally, posts an EventTakePicSucess and leaves the screen.
 * Other clicks open an image picker or GasUserInfoEditActivity.
 */
package com.garvatia.naturegas.leftsidefragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.GasUserInfoEditActivity;
import com.garvatia.naturegas.R;
import com.garvatia.naturegas.bean.ResponsStatus;
import com.garvatia.naturegas.util.Constant;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.event.EventTakePicSucess;
import com.rentelix.garvatia.ui.SelectPicPopupWindow;
import com.rentelix.garvatia.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public class InfoEditFragment extends BaseFragment implements View.OnClickListener {

	private EditText et_usename, et_oldpwd, et_setpwd, et_confirmpwd;
	private TextView tv_back;
	private Button btn_save;
	private ImageButton ib_back;
	private View parentView;
	private ImageView iv_pic;
	/**
	 * Message code handled by mHandler; onSuccess sends the literal 0, which matches this value.
	 */
	private final static int MSG_PWD_TRUE = 0;
	private RelativeLayout rl_modifyPwd;
	private AsyncHttpClient client = HttpHelper.getInstance(ct);

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the fragment, so the
	 * network callback hands the global update and navigation to that thread through this handler.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MSG_PWD_TRUE:
				// Reads the field when the message is handled, not the value sent in the request,
				// and trims it the same way as the save path.
				Constant.USER_NAME = et_usename.getText().toString().trim();
				// Posted before backPress so EventBus subscribers on the default bus receive it,
				// with an empty string and 2 as its arguments.
				EventBus.getDefault().post(new EventTakePicSucess("", 2));
				backPress();
				break;
			}
		}
	};
	@Override
	public View initView(LayoutInflater inflater) {

		// Inflated without a parent, so the view is returned detached and the fragment machinery
		// attaches it.
		parentView = inflater.inflate(R.layout.nature_gas_leftside_info_edit,
				null);
		ib_back = (ImageButton) parentView
				.findViewById(R.id.info_edit_iv_back);
		tv_back = (TextView) parentView.findViewById(R.id.info_edit_tvtitle);
		et_usename = (EditText) parentView
				.findViewById(R.id.info_edit_add_et_usename);
		et_oldpwd = (EditText) parentView
				.findViewById(R.id.info_edit_add_et_oldpwd);
		et_setpwd = (EditText) parentView
				.findViewById(R.id.info_edit_add_et_setpwd);
		et_confirmpwd = (EditText) parentView
				.findViewById(R.id.info_edit_add_et_confirmpwd);
		btn_save = (Button) parentView.findViewById(R.id.info_edit_btn_save);
		iv_pic = (ImageView) parentView.findViewById(R.id.iv_theme_pic);
		rl_modifyPwd = (RelativeLayout) parentView.findViewById(R.id.info_edit_rl_devicecontrol);
		// Listeners can only be set once the views above have been looked up from the inflated
		// layout.
		initListener();
		return parentView;
	}

	private void initListener() {
		ib_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		iv_pic.setOnClickListener(this);
		rl_modifyPwd.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		et_usename.setText(Constant.USER_NAME);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.info_edit_iv_back:
		// The back icon and the title share one branch, so tapping either leaves the screen.
		case R.id.info_edit_tvtitle:
			backPress();
			break;
		case R.id.iv_theme_pic:
			// Passes request code 0, written as 0x000.
			SelectPicPopupWindow.pickImage(getActivity(), 0x000);
			break;
		case R.id.info_edit_rl_devicecontrol:
			Intent intent = new Intent();
			intent.setClass(getActivity(), GasUserInfoEditActivity.class);
			startActivity(intent);
			break;
		case R.id.info_edit_btn_save:
			String sName = et_usename.getText().toString().trim();
			// Checks run in order (empty, longer than 10, then isNameValid); the first failure
			// shows a toast and breaks out of the switch, so no request is sent. Example: "  abc
			// " trims to "abc", length 3, and only isNameValid decides.
			if(sName.length() < 1){
				utils.showToast(ct, "用户名不能为空！");
				break;
			} else if (sName.length() > 10) {
				utils.showToast(ct, "用户名称长度不能大于10！");
				break;
			} else if(!utils.isNameValid(sName)){
				utils.showToast(ct, "用户名称不符合规格！");
				break;
			}
			// The trimmed name and the global Constant.iUID are appended to the query string as
			// they are.
			String url = "http://gasweb.example:8880/newGasWeb/app/users?type=5&sName=" + sName + "&iUID=" + Constant.iUID;
			requestUrl(client, ct, url, 3);
			break;
		}
	}
	
	/**
	 * Returns at once; the outcome arrives later in one of the two callbacks, which only toast or
	 * post to mHandler.
	 */
	public void requestUrl(AsyncHttpClient asyncHttpClient, final Context ct, String url, final int type){
        asyncHttpClient.get(url,
            new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    // A connect timeout gets its own message; any other failure, including non-2xx
                    // replies routed here, gets the generic failure toast.
                    if(error instanceof ConnectTimeoutException) {
                        utils.showToast(ct, "服务器异常");
                    } else {
                        utils.showToast(ct, "修改失败！");
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {

                    // Only status 200 is parsed; any other success code ends the callback with no
                    // message.
                    if (statusCode == 200) {

                        final String JsonStr = Utils.convertStreamToString((new ByteArrayInputStream(responseBody)));
                        System.out.println("onSuccess:" + JsonStr);
                        Gson gson = new Gson();
                        ResponsStatus status = gson.fromJson(JsonStr, ResponsStatus.class);
                        // On success the handler message is queued before the toast, so the screen
                        // closes after the update is applied.
                        if(status.isT()){
                        	mHandler.sendEmptyMessage(0);
                        	utils.showToast(ct, "修改成功！");
                        } else {
                        	utils.showToast(ct, "修改失败！");
                        }
						
                    }

                }
            });
	}

}
