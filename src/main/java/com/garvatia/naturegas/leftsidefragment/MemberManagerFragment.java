/*
 * Shows the members of the user's home in a swipe list, with delete by swipe and add by button.
 * initData first binds the adapter to the cached Constant.homeUsersList, then chains two requests:
 * getUserHomes fetches the homes of Constant.iUID and stores the first one's id in Constant.iHID,
 * and getHomeUsers fetches that home's users into Constant.homeUsersList and asks mHandler to
 * rebuild the adapter. A swipe delete calls deleteMember unless the row is the current user, and a
 * successful delete sends MSG_DELETE_REFRESH with that user so the handler drops it from the list.
 * The add button swaps in AddMemberFragment.
 */
package com.garvatia.naturegas.leftsidefragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.garvatia.naturegas.adapter.MemberManagerAdapter;
import com.garvatia.naturegas.bean.GetUserHomes;
import com.garvatia.naturegas.bean.ResponsStatus;
import com.garvatia.naturegas.bean.UserLogin;
import com.garvatia.naturegas.bean.Users;
import com.garvatia.naturegas.util.Constant;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public class MemberManagerFragment extends BaseFragment implements View.OnClickListener {
	private SwipeMenuListView lv_manager;
	private View parentView;
	private ImageButton ib_add, ib_back;
	/**
	 * Message codes for mHandler: remove one row after a delete, or rebind the list after a fetch.
	 */
	private static final int MSG_DELETE_REFRESH = 1;
	private static final int MSG_INIT_MEMBER = 2;
	private SwipeMenuCreator creator;
	private MemberManagerAdapter adapter;
	private AsyncHttpClient clent = HttpHelper.getInstance(ct);
	/**
	 * Set by each swipe delete; deleteMember copies it into its own final variable, so a later tap
	 * cannot change which entry a pending reply removes.
	 */
	private Users user = null; 

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MSG_DELETE_REFRESH:
				// List.remove(Object) drops the first element equal to the user carried in
				// msg.obj, then the list view is refreshed.
				adapter.getList().remove(msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case MSG_INIT_MEMBER:
				// A new adapter is built over the freshly stored global list rather than
				// refreshing the old one.
				adapter = new MemberManagerAdapter(ct, Constant.homeUsersList);
				lv_manager.setAdapter(adapter);
				break;

			default:
				break;
			}
		}
	};
	private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Index 0 is the delete item, the only item the creator adds to each menu.
			switch (index) {
			case 0:
				// The position is looked up in Constant.homeUsersList, the list handed to the
				// adapter in initData and MSG_INIT_MEMBER.
				user = Constant.homeUsersList.get(position);
				if(user != null){
					boolean isMaster = isSelfUser(user);
					if(isMaster){
						utils.showToast(ct, "自己用户不能删除");
					} else {
						String iuid = user.getiUID();
						String url ="http://gasweb.example:8880/newGasWeb/users?type=4&&iUID=" + iuid;
						deleteMember(clent, ct, url);
					}
				}
				break;

			default:
				break;
			}
			return false;
		}
	};
	
	@Override
	public View initView(LayoutInflater inflater) {
		parentView = inflater.inflate(R.layout.nature_gas_leftside_member_manager,null);
		lv_manager = (SwipeMenuListView) parentView.findViewById(R.id.member_manager_lv_list);
		ib_add = (ImageButton) parentView.findViewById(R.id.member_manager_iv_add);
		ib_back = (ImageButton) parentView.findViewById(R.id.member_manager_iv_back);
		initSwipeMenuCreate();
		initListener();
		return parentView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Binding the cached list first shows the last known members while the network chain runs.
		adapter = new MemberManagerAdapter(ct, Constant.homeUsersList);
		lv_manager.setAdapter(adapter);
		lv_manager.setMenuCreator(creator);
		lv_manager.setOnMenuItemClickListener(onMenuItemClickListener);
		// Starts the home lookup; the member fetch only happens from inside its success callback.
		getUserHomes(clent, ct, "http://gasweb.example:8880/newGasWeb/homeuser?type=5&iUID=" + Constant.iUID);
	}

	/**
	 * 取用户的家庭，再取该家庭的成员
	 */
	private void getUserHomes(final AsyncHttpClient asyncHttpClient, final Context ct, String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode == 200){
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					GetUserHomes bean = new Gson().fromJson(JsonStr, GetUserHomes.class);
					// Only the first home is used; if the reply is not ok or has no homes, the
					// chain stops and the cached list stays on screen.
					if(bean.isT() && bean.getHomes().size() > 0){
						Constant.iHID = bean.getHomes().get(0).getiHID();
						getHomeUsers(asyncHttpClient, ct, "http://gasweb.example:8880/newGasWeb/homeuser?type=6&iHID=" + Constant.iHID);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Only connect timeouts are reported; other failures end silently.
				if(error instanceof ConnectTimeoutException){
					utils.showToast(ct, "服务器异常");
				}
			}
		});
	}

	private void getHomeUsers(AsyncHttpClient asyncHttpClient, final Context ct, String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode == 200){
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					UserLogin bean = new Gson().fromJson(JsonStr, UserLogin.class);
					if(bean.isT()){
						// Replaces the global list reference, which the rebuilt adapter then
						// reads.
						Constant.homeUsersList = bean.getUsers();
						mHandler.sendEmptyMessage(MSG_INIT_MEMBER);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error instanceof ConnectTimeoutException){
					utils.showToast(ct, "服务器异常");
				}
			}
		});
	}
	private boolean isSelfUser(Users user){
		boolean result = false;
		// equals is called on Constant.iUID, so a member with a null id compares as not the
		// current user.
		if(Constant.iUID.equals(user.getiUID())){
			result = true;
		}
		return result;
	}

	private void initListener() {
		ib_add.setOnClickListener(this);
		ib_back.setOnClickListener(this);
	}

	private void initSwipeMenuCreate() {
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deteleMenuItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				// The delete button is 90 dp wide, converted to pixels for this screen.
				deteleMenuItem.setWidth(Utils.dp2px(ct, 90));
				deteleMenuItem.setTitle("删除");
				deteleMenuItem.setTitleSize(18);
				deteleMenuItem.setTitleColor(Color.WHITE);
				deteleMenuItem.setBackground(R.color.light_red);
				menu.addMenuItem(deteleMenuItem);
			}
		};
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.member_manager_iv_back:
			backPress();
			break;
		case R.id.member_manager_iv_add:
			enterAddMember();
			break;
		}
	}
	
	private void deleteMember(AsyncHttpClient asyncHttpClient, final Context ct, String url){
		final Users target = user;
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode == 200){
					
					String JsonStr = Utils.convertStreamToString((new ByteArrayInputStream(responseBody)));
					System.out.println("deleteMember onSuccess:" + JsonStr);
					Gson gson = new Gson();
					ResponsStatus bean = gson.fromJson(JsonStr, ResponsStatus.class);
					if(bean.isT()){
						utils.showToast(ct, "数据删除成功");
						// The snapshot taken before the request is sent, so the handler removes
						// exactly the member that was deleted.
						mHandler.obtainMessage(MSG_DELETE_REFRESH, target).sendToTarget();
					} else{
						utils.showToast(ct, "数据删除失败");
					}
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error instanceof ConnectTimeoutException){
					utils.showToast(ct, "服务器异常");
				} else {
					utils.showToast(ct, "数据删除失败");
				}
			}
		});
	}

	private void enterAddMember() {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		AddMemberFragment addMemberFragment = new AddMemberFragment();
		// Replaces whatever fragment sits in this fragment's container; adding to the back stack
		// lets back return to this list.
		transaction.replace(getId(), addMemberFragment);
		transaction.addToBackStack(null).commit();
	}
}
