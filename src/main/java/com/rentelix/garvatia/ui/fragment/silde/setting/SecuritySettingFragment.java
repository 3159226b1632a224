/*
 * Shows and edits a device's alarm contacts, an email plus up to four phone numbers, for the
 * serial number saved under "sn" in the "userInfo" preferences. UserGetSafe fetches the settings
 * on a worker thread and hands the first returned webType2 record to the handler, which stores it
 * in securityData, fills the email text and wires up the swipe-to-delete list. The phone numbers
 * are kept as one "$"-joined string, sTel, which PhoneItemAdapter re-splits on every call.
 * Deleting rebuilds that string and sends it back through UserPostSafe, whose result returns to
 * the handler as a message.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.utils.dialog.CustomEditDialog;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.net.webJson.WebJson;
import com.rentelix.net.webJson.WebJson3;
import com.rentelix.net.webJson.webActionType;
import com.rentelix.net.webJson.webType2;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 安防设置fragment
 */

public class SecuritySettingFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Passed to UserPostSafe to pick the success message: COMPLETE carries the posted email back
	 * to the screen, DELETE only refreshes the list.
	 */
	protected static final int ACTION_COMPLETE = 0;
	protected static final int ACTION_DELETE = 1;

	private ImageView mIv_back;
	private TextView mTv_title;
	private RelativeLayout rl_mail;
	private ImageButton mAddPhone;
	private TextView text_mail;
	private TextView total_phone;
	private SwipeMenuCreator menuCreator;

	private View view;
	private SwipeMenuListView swipemenulistview;
	/**
	 * Null until the first successful load; until then the adapter reports zero rows and the add
	 * and email actions send empty strings.
	 */
	private webType2 securityData;
	private PhoneItemAdapter phoneItemAdapter = new PhoneItemAdapter();
	private String sn;
	private SharedPreferences sp;
	/**
	 * Message codes for the handler; these share values with ACTION_COMPLETE and ACTION_DELETE but
	 * are a separate set.
	 */
	protected static final int MESSAGE_GETSAFESET_SUCCESS = 0;
	protected static final int MESSAGE_GETSAFESET_ERROR = 1;

	protected static final int MESSAGE_SETSAFESET_SUCCESS = 2;
	protected static final int MESSAGE_SETSAFESET_ERROR = 3;
	protected static final int MESSAGE_SETSAFESET_SUCCESS_DELETE = 4;
	/**
	 * Written and read by the worker threads only, to choose which message to post.
	 */
	protected boolean getOk;
	protected String errStr;
	protected boolean postOk;
	protected String postErrStr;
	protected DefaultHttpClient client;
	protected Gson gson = new Gson();

	/**
	 * Runs on the thread that created the fragment, so every view update from the network threads
	 * goes through here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_GETSAFESET_SUCCESS:
				securityData = (webType2) msg.obj;
				String sEmail = securityData.getsEmail();
				text_mail.setText(sEmail);
				// The swipe menu and the adapter are attached only after data arrives, so the list
				// stays empty when loading fails.
				swipemenulistview.setMenuCreator(menuCreator);
				swipemenulistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
						switch (index) {
						case 0:
							CustomDialog.Builder builder = new CustomDialog.Builder(ct);
							builder.setMessage("提示\n是否删除手机号?");
							builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The number is read before sTel is rewritten, since position
									// indexes the old split.
									String tel = phoneItemAdapter.getItem(position);
									String newTels = "";
									// The -1 limit keeps empty pieces, e.g. "111$222$" splits to
									// ["111","222",""], matching how the adapter counts rows.
									String[] split = securityData.getsTel().split("\\$", -1);
									if (split.length >= 0) {
										for (int i = 0; i < split.length; i++) {
											// Drops every entry equal to tel, so duplicates go
											// together; e.g. "111$222$333" minus "222" builds
											// "111$333$".
											if (!split[i].equals(tel)) {
												newTels += split[i] + "$";
											}
										}
										// Strips the trailing "$", so "a$c$" becomes "a$c". If
										// every entry matched, newTels is empty and sTel is
										// cleared.
										if (newTels.length() > 0) {
											securityData.setsTel(newTels.substring(0, newTels.length() - 1));
										} else {
											securityData.setsTel("");
										}

									}
									if (tel.equals(securityData.getsTel())) {
										securityData.setsTel("");
									}
									// Sends the current email with the new list; the local list is
									// refreshed right after, before the server answers.
									UserPostSafe(text_mail.getText().toString().trim(), securityData.getsTel(),
											ACTION_DELETE);
									phoneItemAdapter.notifyDataSetChanged();
									dialog.dismiss();
								}
							});
							builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							CustomDialog dialogDelete = builder.create();
							dialogDelete.show();
							break;
						default:
							break;
						}
						return false;
					}
				});
				swipemenulistview.setAdapter(phoneItemAdapter);

				break;
			case MESSAGE_GETSAFESET_ERROR:
				String strError = (String) msg.obj;
				// Both non-success server replies set "无数据", so a missing record shows no toast
				// while network or format errors do.
				if (!"无数据".equals(strError)) {
					JlkjToast.showToast(ct, strError, 0);
				}
				break;
			case MESSAGE_SETSAFESET_SUCCESS:
				String strSuccess = (String) msg.obj;
				// Shows the email that was just posted, taken from the message rather than from
				// the reply.
				text_mail.setText(strSuccess);
				JlkjToast.showToast(ct, "设置成功", 0);
				break;
			case MESSAGE_SETSAFESET_SUCCESS_DELETE:
				phoneItemAdapter.notifyDataSetChanged();
				JlkjToast.showToast(ct, "删除成功", 0);
				break;

			case MESSAGE_SETSAFESET_ERROR:
				String strError1 = (String) msg.obj;
				JlkjToast.showToast(ct, strError1, 0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_setting_security, null);
		bindViews();
		return view;
	}

	private void bindViews() {
		mTv_title = (TextView) view.findViewById(R.id.tv_title);
		mTv_title.setText("安防设置");
		mAddPhone = (ImageButton) view.findViewById(R.id.addphone);
		mAddPhone.setOnClickListener(this);
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mIv_back.setOnClickListener(this);
		view.findViewById(R.id.underline).setVisibility(View.GONE);// 屏蔽下划线
		rl_mail = (RelativeLayout) view.findViewById(R.id.rl_mail);
		rl_mail.setOnClickListener(this);
		rl_mail.setVisibility(View.GONE);
		text_mail = (TextView) view.findViewById(R.id.text_mail);
		total_phone = (TextView) view.findViewById(R.id.total_phone);

		swipemenulistview = (SwipeMenuListView) view.findViewById(R.id.swipemenulistview);
		menuCreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteMenuItem = new SwipeMenuItem(getActivity().getApplicationContext());
				// Menu item width is 90 dp converted to pixels for this screen.
				deleteMenuItem.setWidth((Utils.dp2px(ct, 90)));
				deleteMenuItem.setTitle("删除");
				deleteMenuItem.setTitleSize(18);
				deleteMenuItem.setTitleColor(Color.WHITE);
				deleteMenuItem.setBackground(R.color.light_red);
				menu.addMenuItem(deleteMenuItem);
			}
		};

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		//设置界面 关闭侧边栏
		mListener.onCloseMenu();
		
		// The serial number saved under "sn" identifies the device in both requests.
		sp = ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sn = sp.getString("sn", null);
		UserGetSafe();
	}

	@Override
	public void onResume() {
		// Re-counts rows from the current securityData each time the screen comes back, e.g. after
		// returning from AddPhoneFragment.
		phoneItemAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private void UserGetSafe() {
		new Thread() {
			private HttpResponse response1;
			private InputStream content;
			private List<webType2> data;

			public void run() {

				try {
					// The client made here is reused by UserPostSafe, so a load runs before any
					// post.
					client = new DefaultHttpClient();
					response1 = client.execute(new HttpGet(ConstantValue.getInstance().userGetSafeUrl + "sn=" + sn));
					Log.i("tagzhang", "ConstantValue.userGetSafeUrl:" + ConstantValue.getInstance().userGetSafeUrl
							+ "sn=" + sn);
					if (response1.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						Log.i("tagzhang", "response1：访问服务器成功-网关获取安防设置");
						content = response1.getEntity().getContent();
						String contentString1 = Utils.convertStreamToString(content);
						Log.i("tagzhang", "contentString1=" + contentString1);
						WebJson3 webJson1 = gson.fromJson(contentString1, WebJson3.class);
						if (webJson1.getAct() == webActionType.actbackusergetsafe) {
							// A reply counts as success when ret is "true" or type is "1"; every
							// other reply with the right act gets the same "无数据" text.
							if (webJson1.getRet().equals("true") || webJson1.getType().equals("1")) {
								getOk = true;
								data = webJson1.getData();
							} else {
								if (webJson1.getType().equals("0")) {
									errStr = "无数据";
									getOk = false;
								} else {
									errStr = "无数据";
									getOk = false;
								}
							}
						} else {
							errStr = "服务器返回错误";
							getOk = false;
						}
					} else {
						errStr = "访问服务器失败";
						getOk = false;
					}
					Log.i("tagzhang", "errStr=" + errStr);
					Log.i("tagzhang", "b=" + getOk);
					if (getOk) {
						Message message = Message.obtain();
						message.what = MESSAGE_GETSAFESET_SUCCESS;
						// Only the first record of the returned list is used.
						message.obj = data.get(0);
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
				}

			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			// Going back also clears the current fragment marker and reopens the side menu that
			// initData closed.
			getFragmentManager().popBackStack();
			ConstantValue.currentFragment = null;
			mListener.onOpenMenu();
			break;
		case R.id.rl_mail:
			String s;
			// Prefills the dialog with the trimmed current email, or nothing.
			s = TextUtils.isEmpty(text_mail.getText().toString().trim()) ? "" : text_mail.getText().toString().trim();
			CustomEditDialog.Builder customBuilder = new CustomEditDialog.Builder(ct);
			customBuilder.setTitle("请输入邮箱").setMessage(s).setBuilder(true)
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An empty entry is posted as-is, clearing the email; a non-empty one
							// must pass Utils.authMail, and on a bad format the dialog stays open.
							if (!customBuilder.getMessage().equals("")) {
								if (Utils.authMail(customBuilder.getMessage())) {
									UserPostSafe(customBuilder.getMessage(),
											securityData == null ? "" : securityData.getsTel(), ACTION_COMPLETE);
									dialog.dismiss();
								} else {
									JlkjToast.showToast(ct, "邮箱格式不正确", 0);
								}
							} else {
								UserPostSafe(customBuilder.getMessage(),
										securityData == null ? "" : securityData.getsTel(), ACTION_COMPLETE);
								dialog.dismiss();
							}
						}
					}).setNegativeButton("返回", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			customBuilder.create().show();
			break;

		case R.id.addphone:
			// The count comes from the adapter, so at four numbers the add screen is not opened.
			if (phoneItemAdapter.getCount() >= 4) {
				JlkjToast.showToast(ct, "您关联的手机号码已经达到4个了", 0);
				break;
			}
			Bundle bundle = new Bundle();
			// Hands the current email and "$"-joined phones to the add screen, or empty strings
			// before any data loaded.
			bundle.putString("email", securityData == null ? "" : securityData.getsEmail());
			bundle.putString("tels", securityData == null ? "" : securityData.getsTel());

			AddPhoneFragment phoneFragment = new AddPhoneFragment();
			phoneFragment.setArguments(bundle);
			FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = supportFragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_out_right_exit,
					R.anim.slide_in_left_exit);
			// Added to the back stack so Back returns to this screen, where onResume refreshes the
			// list.
			transaction.replace(R.id.main_layout, phoneFragment);
			transaction.addToBackStack(null).commit();
			break;
		default:
			break;
		}
	}

	protected void UserPostSafe(final String sMail, final String tels, final int act) {
		new Thread() {
			private InputStream content;
			private HttpResponse response1;

			@Override
			public void run() {

				// Locks on the fragment so posts run one at a time and do not interleave their
				// writes to postOk and postErrStr.
				synchronized (SecuritySettingFragment.this) {
				try {
					// tels goes out as the same "$"-joined string kept in sTel.
					response1 = client.execute(new HttpGet(ConstantValue.getInstance().userPostSafeUrl + "sn=" + sn
							+ "&tel=" + tels + "&email=" + sMail));
					Log.i("tagzhang", "ConstantValue.userPostSafeUrl:" + ConstantValue.getInstance().userPostSafeUrl
							+ "sn=" + sn + "&tel=" + tels + "&email=" + sMail);

					if (response1.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						Log.i("tagzhang", "response1：访问服务器成功-网关请求安防设置");
						content = response1.getEntity().getContent();
						String contentString1 = Utils.convertStreamToString(content);
						Log.i("tagzhang", "contentString1=" + contentString1);
						WebJson webJson1 = gson.fromJson(contentString1, WebJson.class);
						if (webJson1.getAct() == webActionType.actbackuserpostsafe) {
							// Same success rule as the load: ret "true" or type "1"; all other
							// replies with the right act become "设置失败".
							if (webJson1.getRet().equals("true") || webJson1.getType().equals("1")) {
								postOk = true;
							} else {
								if (webJson1.getType().equals("0")) {
									postErrStr = "设置失败";
									postOk = false;
								} else {
									postErrStr = "设置失败";
									postOk = false;
								}
							}
						} else {
							postErrStr = "服务器返回错误";
							postOk = false;
						}
					} else {
						postErrStr = "访问服务器失败";
						postOk = false;
					}
					Log.i("tagzhang", "errStr1=" + postErrStr);
					Log.i("tagzhang", "b1=" + postOk);
					if (postOk) {
						if (act == ACTION_COMPLETE) {
							Message message1 = Message.obtain();
							message1.obj = sMail;
							message1.what = MESSAGE_SETSAFESET_SUCCESS;
							handler.sendMessage(message1);
						} else if (act == ACTION_DELETE) {
							handler.sendEmptyMessage(MESSAGE_SETSAFESET_SUCCESS_DELETE);
						}
					} else {
						Message message1 = Message.obtain();
						message1.obj = postErrStr;
						message1.what = MESSAGE_SETSAFESET_ERROR;
						handler.sendMessage(message1);
					}
				} catch (Exception e) {
					// An exception here is reported as a failed request.
					e.printStackTrace();
					Message message1 = Message.obtain();
					message1.obj = "访问服务器失败";
					message1.what = MESSAGE_SETSAFESET_ERROR;
					handler.sendMessage(message1);
				}
				}

			};
		}.start();
	}

	/**
	 * Caches a row's text views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView mTv_phoneList;
		TextView mTv_phoneNumber;
	}

	class PhoneItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Besides returning the row count, this updates the total_phone label as a side
			// effect.
			int i = 0;

			if (securityData == null) {

			} else {
				if (TextUtils.isEmpty(securityData.getsTel())) {
					total_phone.setText("0");
				} else {
					// The count is the number of "$"-separated pieces, e.g. "111$222" gives 2.
					total_phone.setText(securityData.getsTel().split("\\$", -1).length + "");
					i = securityData.getsTel().split("\\$", -1).length;
				}
			}

			return i;
		}

		@Override
		public String getItem(int position) {
			// Splits sTel again on each call; position must be below getCount.
			return securityData.getsTel().split("\\$", -1)[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ct, R.layout.phoneitem, null);
				holder.mTv_phoneList = (TextView) convertView.findViewById(R.id.phonelist);
				holder.mTv_phoneNumber = (TextView) convertView.findViewById(R.id.phonenumber);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each row shows one piece of sTel; only the number view is filled here.
			holder.mTv_phoneNumber.setText(securityData.getsTel().split("\\$", -1)[position]);

			return convertView;
		}

	}

}
