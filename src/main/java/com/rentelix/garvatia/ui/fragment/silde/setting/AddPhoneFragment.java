/*
 * Adds a phone number to the gateway whose "sn" is stored in preferences, by one of two paths
 * chosen by the "sos" argument. On either path the user first asks for a verification code for the
 * typed number, then commits the number with that code. The plain path runs blocking Apache HTTP
 * requests on worker threads that post results to the main-thread handler. On commit it first
 * fetches the current settings, so a number already present is rejected before the code is
 * checked. The sos path uses loopj async requests that feed the same handler the literal codes
 * 1000 to 4000, and a successful sos commit reaches the shared listener only when the user presses
 * back.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.interf.GarvatiaInterface;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.net.webJson.SosAuthCodeBean;
import com.rentelix.net.webJson.WebJson;
import com.rentelix.net.webJson.WebJson3;
import com.rentelix.net.webJson.webActionType;
import com.rentelix.net.webJson.webType2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as the click listener for all three buttons, so onClick dispatches on view id.
 */
public class AddPhoneFragment extends BaseFragment implements
		View.OnClickListener {

	
	/**
	 * Values of msg.what for the handler below. The sos path uses literals 1000 to 4000 instead,
	 * and these do not overlap.
	 */
	private static final int MESSAGE_SETSAFESET_SUCCESS = 3;
	protected static final int MESSAGE_GETSAFESET_SUCCESS = 5;
	private static final int MESSAGE_SETSAFESET_ERROR = 4;
	/**
	 * Read once in initView. If nothing was stored it is null, and string concatenation then puts
	 * the text "null" into every request URL.
	 */
	private String sn;
	private DefaultHttpClient client;
	/**
	 * Written and read only by the UserGetSafe worker thread. getAuthCode declares locals of the
	 * same names that shadow this and ok.
	 */
	private String errStr;
	protected static final int MESSAGE_AUTHCODE_SUCCESS = 0;
	protected static final int MESSAGE_AUTHCODE_ERROR = 1;
	protected static final int MESSAGE_CHECKSAFECODE_ERROR = 2;
	protected static final int MESSAGE_GETSAFESET_ERROR = 6;
	private View view;
	private ImageView mIv_back;
	private TextView mTitle;
	private SharedPreferences sp;
	private EditText et_phone;
	/**
	 * Written only by the addPhoneNumber worker, together with checkOk.
	 */
	protected String errStr2;
	private boolean ok;
	protected boolean checkOk;
	private Button getAuthCode;
	private Button commit;
	private EditText authcode;
	/**
	 * Set in initData. Comparing with "sos".equals means a missing argument (null) selects the
	 * plain path.
	 */
	private String flag = "";
	/**
	 * Used only to post countDown, so onDestroyView can remove it from this same instance.
	 */
	private Handler mHandler = new Handler();
	private CountDownTimer mCountdownTimer = null;

	

	/**
	 * Posted once a code has been sent. It keeps the code button unclickable and counts down on
	 * its label.
	 */
	Runnable countDown = new Runnable() {

		@Override
		public void run() {
			getAuthCode.setClickable(false);
			// 180001 ms with 1000 ms ticks. The extra millisecond makes the first tick read 180
			// whole seconds before the minus one below.
			mCountdownTimer = new CountDownTimer(180001, 1000) {
				public void onTick(long millisUntilFinished) {
					// First tick: 180001 / 1000 = 180, minus 1 shows "179s". Once fewer than 2000
					// ms remain, count is 0 and the label text is restored a second before
					// onFinish runs.
					int count = (int) (millisUntilFinished / 1000) - 1;
					if (count > 0) {
						getAuthCode.setText(count + "s");
					} else {
						getAuthCode.setText("获取授权码");
					}
				}

				public void onFinish() {
					// After a successful code request, this is the only place that makes the
					// button clickable again.
					getAuthCode.setClickable(true);
				}
			}.start();
		}
	};

	private Gson gson = new Gson();

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_setting_addphone, null);
		sp = ct.getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
		// Read after the private "userInfo" preferences are opened.
		sn = sp.getString("sn", null);
		bindViews();
		return view;
	}
	
	private void bindViews(){
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		mTitle.setText("新增号码");
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mIv_back.setOnClickListener(this);
		getAuthCode = (Button) view.findViewById(R.id.getauthcode);
		getAuthCode.setOnClickListener(this);
		commit = (Button) view.findViewById(R.id.commit);
		commit.setOnClickListener(this);
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		authcode = (EditText) view.findViewById(R.id.authcode);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// Paired with onOpenMenu in the back-button branch.
		mListener.onCloseMenu();
		// The fragment must be created with an arguments Bundle. getArguments() returns null
		// otherwise, and this line throws.
		flag =  getArguments().getString("sos");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes a countDown not yet run and stops a running timer, so neither touches views
		// after they are destroyed.
		mHandler.removeCallbacks(countDown);
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getauthcode:// 判断手机号格式是否正确
			// The same empty and format checks are repeated for commit, because either button can
			// be pressed first.
			if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
				JlkjToast.showToast(ct, "手机号码不能为空", Toast.LENGTH_SHORT);
				return;
			}
			if (!Utils.authPhone(et_phone.getText().toString().trim())) {
				JlkjToast.showToast(ct, "手机号码格式不正确", Toast.LENGTH_SHORT);
				return;
			}
			// Disabled before the request so repeated taps send no second request. The
			// countdown's onFinish, or a failed request, re-enables it.
			getAuthCode.setClickable(false);
			if("sos".equals(flag)){
				getAuthCodeBySos();
			}else{
				getAuthCode();
			}
			
			break;
		case R.id.iv_back:
			// commitSuccess is set only by a successful sos commit, so the listener below is
			// called only in that case. It receives the phone field's trimmed text as it reads at
			// the moment back is pressed.
			getFragmentManager().popBackStack();
			ConstantValue.currentFragment = null;
			mListener.onOpenMenu();
			if(commitSuccess){
				System.out.println("modidy sucess");
				System.out.println("phone:"+et_phone.getText().toString().trim());
				GarvatiaInterface.getInstance().getModidySosPhoneListener().modifyPhoneBySos(et_phone.getText().toString().trim());
			}
			break;
		case R.id.commit:
			if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
				JlkjToast.showToast(ct, "手机号码不能为空", Toast.LENGTH_SHORT);
				return;
			}
			if (!Utils.authPhone(et_phone.getText().toString().trim())) {
				JlkjToast.showToast(ct, "手机号码格式不正确", Toast.LENGTH_SHORT);
				return;
			}
			if (TextUtils.isEmpty(authcode.getText().toString().trim())) {
				JlkjToast.showToast(ct, "验证码不能为空", Toast.LENGTH_SHORT);
				return;
			}
			// Plain path: fetch the current settings first. The duplicate check and code
			// submission follow in the handler.
			if("sos".equals(flag)){
				addPhoneBySos();
			}else{
				UserGetSafe();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Runs the request on a worker thread and reports only through handler, so views are touched
	 * on the main thread. An exception is printed and reported as an error message.
	 */
	private void UserGetSafe() {
		new Thread() {
			private List<webType2> data;

			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					// 发起执行get请求
					HttpGet get = new HttpGet(ConstantValue.getInstance().userGetSafeUrl + "sn=" + sn);
					HttpResponse response1 = client.execute(get);
					Log.i("tagzhang", "ConstantValue.userGetSafeUrl:"
							+ ConstantValue.getInstance().userGetSafeUrl + "sn=" + sn);
					// 判断请求是否成功
					if (response1.getStatusLine().getStatusCode() == 200) {
						Log.i("tagzhang", "response1：访问服务器成功-网关获取安防设置");
						// 拿到返回的内容
						InputStream content1 = response1.getEntity().getContent();
						String contentString1 = Utils.convertStreamToString(content1);
						Log.i("tagzhang", "contentString1=" + contentString1);
						WebJson3 webJson = gson.fromJson(contentString1, WebJson3.class);
						// Only the expected action type is accepted. Any other act value is
						// reported as a server error.
						if (webJson.getAct() == webActionType.actbackusergetsafe) {
							// ret "true" or type "1" gives a settings list. Type "0" means success
							// with nothing stored. Any other result is an error. A null ret throws
							// here and is caught as a failure.
							if (webJson.getRet().equals("true")
									||  webJson.getType().equals("1")) {
								ok = true;
								data = webJson.getData();
							}else if (webJson.getType().equals("0")) {
								data = null;
								ok = true;								
							}else {
								errStr = "无数据";
								ok = false;
							}
						} else {
							errStr = "服务器返回错误";
							ok = false;
						}
					} else {
						errStr = "访问服务器失败";
						ok = false;
					}
					Log.i("tagzhang", "errStr=" + errStr);
					Log.i("tagzhang", "b=" + ok);
					if (ok) {// 访问服务器成功
						Message message = Message.obtain();
						message.what = MESSAGE_GETSAFESET_SUCCESS;
						// With null data the handler skips the duplicate check and goes straight
						// to addPhoneNumber.
						if(data==null){
							message.obj=null;
						}else{
							// Only the first entry of the list is passed on. An empty list throws
							// here, and the catch below reports an error to the handler.
							message.obj = data.get(0);	
						}						
						handler.sendMessage(message);
					} else {
						Message message = Message.obtain();
						message.what = MESSAGE_GETSAFESET_ERROR;
						message.obj = errStr;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = MESSAGE_GETSAFESET_ERROR;
					message.obj = "访问服务器失败";
					handler.sendMessage(message);
				} finally {
					// Each call builds its own client, and it is shut down here on success and on
					// failure alike.
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	private void getAuthCode() {
		// Read on the main thread before the worker starts, so the worker never reads the view.
		final String tel = et_phone.getText().toString().trim();
		new Thread() {
			public void run() {
				String errStr = "";
				boolean ok = false;
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpGet get = new HttpGet(
							ConstantValue.getInstance().userPostTelUrl + "sn=" + sn + "&tel=" + tel);
					HttpResponse response = client.execute(get);
					// ret "true" means the SMS was sent. Type "0" and every other result become
					// error texts.
					if (response.getStatusLine().getStatusCode() == 200) {
						String contentString = Utils.convertStreamToString(response.getEntity().getContent());
						Log.i("tagzhang", "contentString=" + contentString);
						WebJson webJson = gson.fromJson(contentString, WebJson.class);
						if (webJson.getAct() == webActionType.actbackuserposttel) {
							if ("true".equals(webJson.getRet())) {
								ok = true;
							} else if ("0".equals(webJson.getType())) {
								errStr = "SN不存在";
							} else {
								errStr = "验证码短信发送失败";
							}
						} else {
							errStr = "服务器返回错误";
						}
					} else {
						errStr = "访问服务器失败";
					}
				} catch (Exception e) {
					e.printStackTrace();
					errStr = "访问服务器失败";
				} finally {
					client.getConnectionManager().shutdown();
				}
				// Sent after the finally block, so each call posts exactly one message. An error
				// re-enables the code button in the handler.
				if (ok) {
					handler.sendEmptyMessage(MESSAGE_AUTHCODE_SUCCESS);
				} else {
					Message message = Message.obtain();
					message.what = MESSAGE_AUTHCODE_ERROR;
					message.obj = errStr;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * tel and code are read by the handler on the main thread and passed in, so the worker reads
	 * no views.
	 */
	private void addPhoneNumber(final String tel, final String code) {
		new Thread() {
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpGet get2 = new HttpGet(
							ConstantValue.getInstance().userPostCheckTelUrl + "sn=" + sn + "&tel=" + tel
									+ "&code=" + code);

					HttpResponse response1 = client.execute(get2);

					// 判断请求是否成功
					if (response1.getStatusLine().getStatusCode() == 200) {
						Log.i("tagzhang", "response1：访问服务器成功-网关请求验证手机验证码");
						// 拿到返回的内容
						InputStream content1 = response1.getEntity().getContent();
						String contentString1 = Utils.convertStreamToString(content1);
						Log.i("tagzhang", "contentString1=" + contentString1);
						WebJson webJson = gson.fromJson(contentString1, WebJson.class);
						if (webJson.getAct() == webActionType.actbackuserpostchecktel) {
							// ret "true" or type "3" counts as success. Types "0", "1" and "2" map
							// to their own texts, and any other type falls back to the same text
							// as type "1".
							if (webJson.getRet().equals("true")
									|| webJson.getType().equals("3")) {
								checkOk = true;
							} else {
								if (webJson.getType().equals("0")) {
									errStr2 = "验证码不存在";
									checkOk = false;
								} else if (webJson.getType().equals("1")) {
									errStr2 = "验证码超时";
									checkOk = false;
								} else if (webJson.getType().equals("2")) {
									errStr2 = "添加失败";
									checkOk = false;
								}else{
									errStr2 = "验证码超时";
									checkOk = false;
								}
							}
						} else {
							errStr2 = "服务器返回错误";
							checkOk = false;
						}

					} else {
						errStr2 = "访问服务器失败";
						checkOk = false;
					}
					Log.i("tagzhang", "errStr2=" + errStr2);
					Log.i("tagzhang", "b2=" + checkOk);
					if (checkOk) {// 访问服务器成功
						// Success makes the handler leave the screen by popping the back stack.
						handler.sendEmptyMessage(MESSAGE_SETSAFESET_SUCCESS);
					} else {
						Message message = Message.obtain();
						message.what = MESSAGE_CHECKSAFECODE_ERROR;
						message.obj = errStr2;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = MESSAGE_CHECKSAFECODE_ERROR;
					message.obj = "访问服务器失败";
					handler.sendMessage(message);
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
	/**
	 * 添加的为求救电话
	 */
	
	private boolean commitSuccess = false;
	
	/**
	 * Types "1", "2" and "3" map to handler codes 2000, 3000 and 4000. A non-200 status or any
	 * other type posts nothing, and onFailure shows a toast only for a connect timeout.
	 */
	private void addPhoneBySos(){
		String phone = et_phone.getText().toString().trim();
		String code = authcode.getText().toString().trim();
		String url = ConstantValue.getInstance().setSOSPhone
				+ "sn=" + sn + "&phone=" + phone+ "&code=" + code;
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// loopj delivers these callbacks on the thread that started the request, here the main
		// thread, which is why commitSuccess and the handler are used directly.
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (error instanceof ConnectTimeoutException) {
				JlkjToast.showToast(ct, "服务器异常", Toast.LENGTH_LONG);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (statusCode == 200) {
				String JsonStr = Utils
						.convertStreamToString(new ByteArrayInputStream(
								responseBody));
				System.out.println("onSuccess:" + JsonStr);
				Gson gson = new Gson();
				SosAuthCodeBean bean = gson.fromJson(JsonStr,
						SosAuthCodeBean.class);
				if ("1".equals(bean.getType())) {
					// Set before the message is sent, so the flag is already true when the success
					// toast shows.
					commitSuccess = true;
					handler.sendEmptyMessage(2000);
				}else if("2".equals(bean.getType())){
					// 验证码超时
					handler.sendEmptyMessage(3000);
				}else if ("3".equals(bean.getType())){
					// 验证码错误
					handler.sendEmptyMessage(4000);
				}

			}
		}

		});
		
		
	}
	
	/**
	 * Sends the phone to the sos code endpoint. Unlike the plain path, a failed request re-enables
	 * the button directly instead of going through the handler.
	 */
	private void getAuthCodeBySos() {
		String phone = et_phone.getText().toString().trim();
		String url = ConstantValue.getInstance().getSOSCheckCode
				+ "sn=" + sn + "&phone=" + phone ;
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				getAuthCode.setClickable(true);
				// Every failure re-enables the button, but only a connect timeout shows a toast.
				if (error instanceof ConnectTimeoutException) {
					JlkjToast.showToast(ct, "服务器异常", Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String JsonStr = Utils
							.convertStreamToString(new ByteArrayInputStream(
									responseBody));
					System.out.println("onSuccess:" + JsonStr);
					Gson gson = new Gson();
					SosAuthCodeBean bean = gson.fromJson(JsonStr,
							SosAuthCodeBean.class);
					// Only type "1" starts the countdown and locks the phone field. Other types
					// make the button clickable again.
					if ("1".equals(bean.getType())) {
						handler.sendEmptyMessage(1000);
					} else {
						getAuthCode.setClickable(true);
					}

				}
			}

		});

	}

	/**
	 * Created during field initialization on the main thread. The no-argument constructor binds it
	 * to that looper, so every case may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_AUTHCODE_SUCCESS:
				// A delay of 0 runs countDown on the next pass of the main loop. The phone field
				// is then locked, so the committed number is the one the code was sent to.
				mHandler.postDelayed(countDown, 0);
				et_phone.setFocusable(false);
				et_phone.setEnabled(false);
				JlkjToast.showToast(ct, "验证码已发送！", Toast.LENGTH_SHORT);
				break;
			case 1000:
				mHandler.postDelayed(countDown, 0);
				et_phone.setFocusable(false);
				et_phone.setEnabled(false);
				JlkjToast.showToast(ct, "验证码已发送！", Toast.LENGTH_SHORT);
				break;
			case MESSAGE_AUTHCODE_ERROR:
				// A failed plain code request ends here, and the button must be made clickable
				// again because no countdown was started.
				getAuthCode.setClickable(true);
				String errorStr = (String) msg.obj;				
				JlkjToast.showToast(ct, errorStr, Toast.LENGTH_SHORT);
				break;
			case MESSAGE_CHECKSAFECODE_ERROR:
				String errorStr2 = (String) msg.obj;
				JlkjToast.showToast(ct, errorStr2, Toast.LENGTH_SHORT);
				break;
			case MESSAGE_SETSAFESET_SUCCESS:
				JlkjToast.showToast(ct, "设置成功", Toast.LENGTH_SHORT);
				// A plain commit leaves the screen itself, while a sos commit (2000) stays until
				// the user presses back.
				getFragmentManager().popBackStack();
				ConstantValue.currentFragment = null;					
				break;
			case 2000:
				JlkjToast.showToast(ct, "设置成功！", Toast.LENGTH_SHORT);
				break;
			case 3000:
				// 验证码超时
				JlkjToast.showToast(ct, "验证码超时！", Toast.LENGTH_SHORT);
				break;
			case 4000:
				// 验证码错误
				JlkjToast.showToast(ct, "验证码输入错误！", Toast.LENGTH_SHORT);
				break;												
			case MESSAGE_GETSAFESET_SUCCESS:
				webType2 security =(webType2)msg.obj;				
				if (security!=null) {
					// Rejects a number that already appears in getsTel() of the first settings
					// entry. Otherwise it submits the code, reading both fields again at this
					// moment.
					if (security.getsTel().contains(et_phone.getText().toString().trim())) {
						JlkjToast.showToast(ct, "不能重复添加安防手机号！", Toast.LENGTH_SHORT);
					}else{
						addPhoneNumber(et_phone.getText().toString().trim(), authcode.getText().toString().trim());
					}
				}else {
					addPhoneNumber(et_phone.getText().toString().trim(), authcode.getText().toString().trim());
				}				
				break;
			case MESSAGE_GETSAFESET_ERROR:
				String errorStr4 = (String) msg.obj;
				JlkjToast.showToast(ct, errorStr4, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

}
