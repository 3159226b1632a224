/*
 * Lists the users registered to the device serial stored in the "userInfo" preferences and lets a
 * swipe on a row delete one. initView reads the serial and login name; initData closes the side
 * menu and starts getUserList. Each network call runs on its own thread: it sends an HTTP GET,
 * parses the JSON with Gson, and posts a message to the handler. The handler builds the adapter
 * and swipe menu, or shows toasts. The fragment's userList is the same list object the adapter
 * reads, so a removal in the handler shows up once notifyDataSetChanged is called.
 */
package com.rentelix.garvatia.ui.fragment.silde.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.rentelix.net.webJson.WebJson;
import com.rentelix.net.webJson.WebJson2;
import com.rentelix.net.webJson.webActionType;
import com.rentelix.net.webJson.webType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserDeleteFragment extends BaseFragment {

	protected final static int MESSAGE_GETUSERLIST_SUCCESS = 0;
	protected final static int MESSAGE_GETUSERLIST_ERROR = 1;
	protected final static int MESSAGE_DELETE_SUCCESS = 2;
	protected final static int MESSAGE_DELETE_ERROR = 3;

	private View view;
	private String sn;
	private SharedPreferences sp;
	private String user;
	/**
	 * One HTTP client, shared by the list thread and every delete thread.
	 */
	private DefaultHttpClient client = new DefaultHttpClient();
	private Gson gson = new Gson();
	private List<webType> userList ;
	private SwipeMenuListView mSwipeMenuListView;
	private UserDeleteAdapter mAdapter;
	/**
	 * Written by the getUserList thread; its data list is what the handler receives as userList.
	 */
	private WebJson2 webJson;
	/**
	 * Unused; deleteUser keeps its result in locals.
	 */
	private boolean b1 = false;
	private String errStr1 = "";
	private TextView mTitle;
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_user_delete, null);
		
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		mTitle.setText("删除用户");
		
		// The "sn" value is put into every request URL unencoded. A null here is concatenated as
		// the text "null".
		sp = ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sn = sp.getString("sn", null);
		// Keeps only the text before the first comma of the stored value, e.g. "admin,abc" gives
		// "admin". The adapter compares each row against it to mark the logged-in user.
		user = sp.getString("userinfo", "").split(",")[0];
		
		
		//返回
		view.findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Undoes what initData set up: the fragment leaves the back stack, the
				// current-fragment marker is cleared and the side menu is reopened.
				getFragmentManager().popBackStack();
				ConstantValue.currentFragment = null;
				mListener.onOpenMenu() ;  
			}
		});
		
		
		mSwipeMenuListView = (SwipeMenuListView) view.findViewById(R.id.swipemenulistView);
		return view;
	}

	
	/**
	 * 删除用户
	 * @param position 列表中的位置
	 * @param user 用户名
	 */
	protected void deleteUser(final int position, final String user) {
		new Thread() {
			public void run() {
				boolean b1 = false;
				String errStr1 = "";
				try {
					// The name is URL-encoded and then "+" is replaced, so a space reaches the
					// server as "%20". For example, "a b" becomes "a+b" and then "a%20b".
					HttpGet httpGet1 = new HttpGet(ConstantValue.getInstance().deleteUserUrl + "sn="+ sn + "&user=" + URLEncoder.encode(user, "UTF-8").replace("+", "%20"));
					HttpResponse response1 = client.execute(httpGet1);
					
					Log.i("tagdebug", "ConstantValue.deleteUserUrl:"+ ConstantValue.getInstance().deleteUserUrl + "sn="+ sn + "&user=" + user);
					if (response1.getStatusLine().getStatusCode() == 200) {
						Log.i("tagdebug", "response1：访问服务器成功-终端请求删除用户");
						InputStream content1 = response1.getEntity().getContent();
						String contentString1 = Utils.convertStreamToString(content1);
						Log.i("tagdebug", "contentString1=" + contentString1);
						WebJson webJson = gson.fromJson(contentString1, WebJson.class);
						if (webJson.getAct() == webActionType.actbackdeluser) {
							// The reply counts as a success when ret is "true" or type is "1".
							// Every other outcome gives the same "delete failed" text.
							if (webJson.getRet().equals("true") || webJson.getType().equals("1")) {
								b1 = true;
								// The entry is removed by the handler, on the list's own thread,
								// where the list view is told at once.
							} else {
								if (webJson.getType().equals("0")) {
									errStr1 = "用户删除失败";
									b1 = false;
								} else {
									errStr1 = "用户删除失败";
									b1 = false;
								}
							}
						} else {
							errStr1 = "服务器返回错误";
							b1 = false;
						}

					} else {
						errStr1 = "访问服务器失败";
						b1 = false;
					}

					Log.i("tagdebug", "errStr1=" + errStr1);
					Log.i("tagdebug", "b1=" + b1);
					if (b1) {
						handler.obtainMessage(MESSAGE_DELETE_SUCCESS, position, 0, user).sendToTarget();
					} else {
						Message message = Message.obtain();
						message.what = MESSAGE_DELETE_ERROR;
						message.obj = errStr1;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(MESSAGE_DELETE_ERROR, "访问服务器失败").sendToTarget();
				}
			}

		}.start();

	}
	@Override
	public void initData(Bundle savedInstanceState) {
		
		// The side menu stays closed while this fragment is shown. The back button reopens it.
		mListener.onCloseMenu();  
		getUserList();
		
	}

	
	/**
	 * Used only by the getUserList thread. Each path sets b before it is read at the end of the
	 * try block.
	 */
	private boolean b = false;
	private String errStr = "";

	/**
	 * 获取用户列表
	 */
	private void getUserList() {
		new Thread() {
			public void run() {
				try {
					HttpGet httpGet1 = new HttpGet(ConstantValue.getInstance().getUsersUrl + "sn=" + sn);
					HttpResponse response = client.execute(httpGet1);
					
					Log.i("tagdebug", "ConstantValue.getUsersUrl:"+ ConstantValue.getInstance().getUsersUrl + "sn=" + sn);
					if (response.getStatusLine().getStatusCode() == 200) {
						Log.i("tagdebug", "response1：访问服务器成功-获取用户列表");
						InputStream content = response.getEntity().getContent();
						String contentString = Utils.convertStreamToString(content);
						Log.i("tagdebug", "contentString1=" + contentString);
						webJson = gson.fromJson(contentString, WebJson2.class);
						if (webJson.getAct() == webActionType.actbackgetusers) {
							// Same success rule as the delete reply: ret "true" or type "1".
							if (webJson.getRet().equals("true") || webJson.getType().equals("1")) {
								b = true;
								Log.i("tagdebug", "webJson.getData().size()=" + webJson.getData().size());
								
							} else {
								if (webJson.getType().equals("0")) {
									errStr = "没有数据";
									b = false;
								} else {
									errStr = "没有数据";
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

					Log.i("tagdebug", "errStr=" + errStr);
					Log.i("tagdebug", "b=" + b);
					if (b) {
						Message message = Message.obtain();
						message.what = MESSAGE_GETUSERLIST_SUCCESS;
						message.obj = webJson.getData();
						Log.i("tagdebug", "webJson.getData().size():" + webJson.getData().size());
						handler.sendMessage(message);
					} else {
						Message message = Message.obtain();
						message.what = MESSAGE_GETUSERLIST_ERROR;
						message.obj = errStr;
						handler.sendMessage(message);
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.obtainMessage(MESSAGE_GETUSERLIST_ERROR, "访问服务器失败").sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(MESSAGE_GETUSERLIST_ERROR, "访问服务器失败").sendToTarget();
				} catch (RuntimeException e) {
					e.printStackTrace();
					handler.obtainMessage(MESSAGE_GETUSERLIST_ERROR, "服务器返回错误").sendToTarget();
				}
			}

		}.start();
	}

	/**
	 * Created with no Looper argument, so it runs messages on the looper of the thread that
	 * constructs the fragment. That is where list and view updates happen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_GETUSERLIST_SUCCESS:
				
				// The cast list is the same object that the adapter and the delete lookup work on.
				userList = (List<webType>) msg.obj;
				Log.i("tagdebug", "userList.size():" + userList.size());
				
				mAdapter = new UserDeleteAdapter(userList);
				mSwipeMenuListView.setAdapter(mAdapter);
				
				// The creator adds a single item, so index 0 is the only case handled in the click
				// listener.
				SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						// create "delete" item 删除
						SwipeMenuItem deleteMenuItem = new SwipeMenuItem(getActivity().getApplicationContext());
						deleteMenuItem.setWidth(Utils.dp2px(ct, 90)); // set width of "delete" item

						deleteMenuItem.setTitle("删除"); // set title of "delete" item
						deleteMenuItem.setTitleSize(18); // set size of title
						deleteMenuItem.setTitleColor(Color.WHITE); // set color of title
						deleteMenuItem.setBackground(R.color.light_red); // set background of "delete" item
						
						menu.addMenuItem(deleteMenuItem); // 添加删除按钮
					

					}

				};
				mSwipeMenuListView.setMenuCreator(menuCreator);
				mSwipeMenuListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

						switch (index) {
						
						case 0:  //删除
							// Rows whose iType is "1" only get a warning toast. Any other row gets
							// a confirmation dialog before any request is sent.
							if (userList.get(position).getiType().equals("1")) {  
								JlkjToast.showToast(ct, "您不能删除授权用户！", Toast.LENGTH_SHORT);
								
							} else {
								
								CustomDialog.Builder builder = new CustomDialog.Builder(ct);
								builder.setMessage("提示\n是否删除用户?");  
								builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {  //确定     
										// 删除
										deleteUser(position,userList.get(position).getsName());
										dialog.dismiss();
										
									}
								});
								builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {   //取消
										dialog.dismiss();
									}
								});
								
								CustomDialog dialogDelete = builder.create();
								dialogDelete.show();
								
							}
							break;
						
						}
						// false : close the menu; true : not close the menu
						return false;
					}
				});
				
				break;
			case MESSAGE_GETUSERLIST_ERROR:
				String strError = (String) msg.obj;
				JlkjToast.showToast(ct, strError, Toast.LENGTH_SHORT);
				break;
				
			case MESSAGE_DELETE_SUCCESS:
				JlkjToast.showToast(ct, "删除成功", Toast.LENGTH_SHORT);
				// Removes the first entry whose name equals the one the delete thread sent back,
				// not the entry at arg1. So the removed row is the deleted user even if rows moved
				// meanwhile.
				for (int i = 0; i < userList.size(); i++) {
					if (userList.get(i).getsName().equals(msg.obj)) {
						userList.remove(i);
						break;
					}
				}
				// This is needed because the adapter holds the same list. Without it the removed
				// row would stay on screen until the next layout.
				mAdapter.notifyDataSetChanged(); // 删除后刷新列表
				Log.i("tagdebug", "userList.size():=" + userList.size());
				break;
				
			case MESSAGE_DELETE_ERROR:
				String strError1 = (String) msg.obj;
				JlkjToast.showToast(ct, strError1, Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	class UserDeleteAdapter extends BaseAdapter {
		
		/**
		 * The same list object as the fragment's userList, not a copy.
		 */
		private List<webType> userList;

		public UserDeleteAdapter(List<webType> userList) {
			super();
			this.userList = userList;
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the webType entry. Callers must look rows up in
			// userList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and its holder only when there is no view to recycle. Recycled rows
			// reuse the holder stored as their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ct, R.layout.listview_item, null);
				holder.mTextUserName = (TextView) convertView.findViewById(R.id.textitem);
				holder.mIconDetail = (ImageView) convertView.findViewById(R.id.icondetail);
				holder.mTextCurrentUser = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mTextUserName.setText(userList.get(position).getsName());

			// The logged-in user's row shows the extra label, no left padding and the check icon.
			// Every other row has 17 px left padding and the online icon. Both branches set all
			// three views, so a recycled row never keeps a stale state.
			if (userList.get(position).getsName().equals(user)) { // 当前登录用户
				holder.mTextCurrentUser.setVisibility(View.VISIBLE);
				holder.mTextUserName.setPadding(0, 0, 0, 0);
				holder.mIconDetail.setImageDrawable(ct.getResources().getDrawable(R.drawable.checkbox_ok));

			} else {
				holder.mTextUserName.setPadding(17, 0, 0, 0);
				holder.mTextCurrentUser.setVisibility(View.GONE);
				holder.mIconDetail.setImageDrawable(ct.getResources().getDrawable(R.drawable.icon_user_online));

			}

			return convertView;
		}
	}

	/**
	 * Caches a row's three child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView mTextUserName;
		ImageView mIconDetail;
		TextView mTextCurrentUser;
	}

}
