/*
 * Shows the signed-in user's settings screen: the device serial, the app version, an avatar and a
 * home nickname, plus a menu for renaming the home, changing the password, switching home and, for
 * privileged users, deleting users. initView reads the "userInfo" preferences into sn and user and
 * builds the views. initData then starts background threads that load the avatar, fetch the home
 * name and check the user's rights over HTTP GET. Worker threads pass results back through the
 * handler, either as posted Runnables or as message codes. The fragment is registered on the
 * EventBus from onAttach to onDetach, so the image picker's result reaches onEvent.
 */
package com.rentelix.garvatia.ui.fragment.silde;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.App;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.adapter.ListViewAdapter;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.event.EventTakePicSucess;
import com.rentelix.garvatia.ui.LoginActivity;
import com.rentelix.garvatia.ui.SelectPicPopupWindow;
import com.rentelix.garvatia.ui.fragment.silde.user.ChangePswFragment;
import com.rentelix.garvatia.ui.fragment.silde.user.UserDeleteFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomEditDialog;
import com.rentelix.garvatia.view.CircleImageView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.webJson.WebJson;
import com.rentelix.net.webJson.webActionType;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 用户管理界面
 */
public class UserManagerFragment extends BaseFragment implements View.OnClickListener
{
	private View view;
	private ListView mListView;
	private TextView mTitle,mTv_sn;
	private SharedPreferences sp;
	// 选择头像图片的请求码
	private static final int RequestCode_SelectPic = 0;
	private Gson gson = new Gson();
	private String sn;

	private ListViewAdapter adapter;
	private ImageView mIv_back;
	protected static final int MESSAGE_AUTHUSER_SUCCESS = 0;
	/**
	 * Also used by getHomeName and setHomeName for their failures; the error text travels in
	 * msg.obj and is shown as a toast.
	 */
	protected static final int MESSAGE_AUTHUSER_ERROR = 1;
	private String user;
	protected static final int MESSAGE_GETHOMENAME = 2;
	private CircleImageView mIv_head;
	private List<String> listItems;
	/**
	 * Path of the cached avatar file. initView replaces it with "1-<sn>-<user>.jpg" in the files
	 * dir, e.g. sn "A1" and user "tom" give files/1-A1-tom.jpg.
	 */
	private static String LastPicture = App.getApp().getFilesDir() + "/";
	private static boolean flag = true;
	private String homename = "";
	/**
	 * Built lazily on the first rename click and kept afterwards; the handler reads its text again
	 * once a rename succeeds.
	 */
	private CustomEditDialog.Builder editDialog;
	protected static final int MESSAGE_SETHOMENAME = 3;

	/**
	 * Shared by getHomeName and setHomeName; AuthUser builds its own client for each call.
	 */
	private static DefaultHttpClient client = new DefaultHttpClient();

	/**
	 * b, authflg and errStr are written only by the AuthUser thread; the other request threads
	 * declare their own local b and errStr.
	 */
	private boolean b = false;

	private String authflg = "";

	private String errStr = "";

	
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_usermanager, null);
		
		// 获取数据
		sp = ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sn = (String) sp.getString("sn", null);
		// The "userinfo" preference holds comma-separated fields, and the first one is the user
		// name; chooseSN rewrites this value.
		user = sp.getString("userinfo", "").split(",")[0];
		LastPicture = App.getApp().getFilesDir() + "/" + "1" + "-" + sn + "-" + user + ".jpg";
		if (flag) {
			flag = false;
		}
		bindViews();
		return view;
	}
	
	
	// 得到app版本号 写入 软件描述
	private String getVersion() {
		// 获取包所在的管理者器
		PackageManager packageManager = ct.getPackageManager();
		// 获取包的信息
		PackageInfo packInfo;
		// Returns null when the package lookup fails, and the label then shows that null.
		try {
			packInfo = packageManager.getPackageInfo(ct.getPackageName(), 0);
			String versionName = packInfo.versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void bindViews() {
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mIv_back.setImageResource(R.drawable.sel_icon_menu);
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		mTitle.setText("用户管理");
		mListView = (ListView) view.findViewById(R.id.listview);
		mTv_sn=(TextView) view.findViewById(R.id.tv_sn);
		mTv_sn.setText("本机SN："+sn);
		TextView mTv_version=(TextView) view.findViewById(R.id.tv_version);
		mTv_version.setText("版本："+getVersion());
		
		// Listener switches on the position, so this order fixes the meaning of positions 0 to 2.
		// Position 3 exists only after AuthUser appends the delete item.
		listItems = new ArrayList<String>();
		listItems.clear();
		listItems.add("修改昵称");
		listItems.add("修改密码");
		listItems.add("选择家庭");
		adapter = new ListViewAdapter(ct,listItems);
		mListView.setAdapter(adapter);
		mIv_head = (CircleImageView) view.findViewById(R.id.iv_head);

		setListeners();
	}
	
	private void setListeners() 
	{
		mIv_back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// The back icon shows a menu icon and opens the side menu instead of going back.
				menuOpenListener.onMenuOpen();
			}
		});

		mListView.setOnItemClickListener(new Listener());
		// Avatar taps go to this fragment's own onClick, which opens the image picker.
		mIv_head.setOnClickListener(this);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Each call starts its own thread, so the three results can reach the handler in any
		// order.
		initHead();
		getHomeName();
		AuthUser();
	}
	
	private void initHead() {
		//读取以前的图片
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds=true;  
		// Uses the cached avatar if the file decodes. Otherwise it downloads photoUrl off the main
		// thread and falls back to the default drawable when that also gives null.
		Bitmap SrcBitmap = BitmapFactory.decodeFile(LastPicture);
		if(SrcBitmap != null){
			mIv_head.setImageBitmap(SrcBitmap);
		}else{
			new Thread(){
				public void run() {
					//进行网络请求
					SharedPreferences sp = ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					String photoUrl = sp.getString("photoUrl", null);
					final Bitmap bm = Utils.getPhoto(photoUrl);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(bm != null){
								mIv_head.setImageBitmap(bm);
							}else{
								mIv_head.setImageResource(R.drawable.image_uesr);
							}
						}
					});
				};
			}.start();
		}
	}

	public void chooseSN() {
		// Switching is refused when ConstantValue marks the account as having a single home.
		if(ConstantValue.isSingleSn){
			JlkjToast.showToast(ct, "您只有一个家庭哟，不可切换", 0);
		}else{
			SharedPreferences sp = ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// Keeps the user name, empties the second field and sets the third to false, e.g.
			// "tom,,false".
			String userinfo = user+","+","+"false";
			edit.putString("userinfo", userinfo);
			edit.commit();
			// 另一个家庭的表重新读取，先清空本家庭的（同安全退出）
			Declare.getAreasList().clear();
			Declare.getHmachinesList().clear();
			Declare.getSceneHList().clear();
			Declare.getSceneDList().clear();
			Declare.getSafeDList().clear();
			Declare.getSafeHList().clear();
			Declare.getCameraList().clear();
			Declare.getSpdtMap().clear();
			Declare.getSceneMachineMap().clear();
			Declare.getSaveWarning().clear();
			Declare.getNodeSignal().clear();
			
			// The login screen is started before the host activity finishes, so the user passes
			// through login again.
			Intent intent = new Intent(ct.getApplicationContext(),LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.iv_head:
				SelectPicPopupWindow.pickImage(getActivity(), RequestCode_SelectPic);
				break;

		}
	}
	
	public void AuthUser() 
	{
		new Thread(){
			@Override
			public void run() {
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					// The user name is UTF-8 URL-encoded, and '+' is replaced by "%20" because
					// URLEncoder turns spaces into '+'. For example, "tom lee" becomes
					// "tom%20lee".
					HttpGet get = new HttpGet(ConstantValue.getInstance().checkUser+"sn="+sn+"&user="+URLEncoder.encode(user, "UTF-8").replace("+", "%20"));
					HttpResponse response1 = client.execute(get);
					Log.i("tagzhang", "ConstantValue.checkUser:"+ConstantValue.getInstance().checkUser+"sn="+sn+"&user="+user);
					if (response1.getStatusLine().getStatusCode() == 200) {
						Log.i("tagzhang", "response1：访问服务器成功-获取用户是否为授权用户");
						
						InputStream content1 = response1.getEntity().getContent();
						String contentString1 = Utils.convertStreamToString(content1);
						Log.i("tagzhang", "contentString1="+contentString1);
						WebJson webJson1 = gson.fromJson(contentString1, WebJson.class);
						// A reply counts only if its act is actbackuserpower. Then ret "true"
						// means the user may act, and authflg "1" also adds the delete item on the
						// main thread.
						if (webJson1.getAct() == webActionType.actbackuserpower) {
							if (webJson1.getRet().equals("true")) {
								//可以操作
								authflg=webJson1.getAuthflg();
								b=true;
								if("1".equals(authflg)){
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											listItems.add("删除用户");
											adapter.notifyDataSetChanged();
										}
									});
								}
							} 
							else 
							{
								//不可以操作，查错误原因
								if(webJson1.getType().equals("0")){
									errStr = "SN或用户不存在";
									b = false;
								}
								else if(webJson1.getType().equals("1"))
								{
									errStr = "非授权用户";
									b = false;
								}
								else
								{
									errStr = "非授权用户";
									b = false;
								}
							}
						} 
						else
						{//不是这个协议
							errStr = "服务器返回错误";
							b = false;
						}
					} 
					else 
					{//访问服务器失败
						errStr = "访问服务器失败";
						b = false;
					}
					Log.i("tagzhang", "errStr="+errStr);
					Log.i("tagzhang", "b="+b);
					Log.i("tagzhang", "authflg="+authflg);
					
					// The handler does nothing for success; on failure errStr goes into the
					// message for the toast.
					if (b) 
					{
						handler.sendEmptyMessage(MESSAGE_AUTHUSER_SUCCESS);
					} 
					else 
					{
						Message m = Message.obtain();
						m.what = MESSAGE_AUTHUSER_ERROR;
						m.obj = errStr;
						handler.sendMessage(m); 
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void getHomeName() 
	{
		new Thread(){
			@Override
			public void run() {
				try {
					// These locals shadow the fields of the same name, so this thread leaves
					// AuthUser's state alone and writes only the homename field.
					boolean b = false;
					String errStr = "";
					HttpGet get = new HttpGet(ConstantValue.getInstance().getHomeName+"sn="+sn);
					HttpResponse response1 = client.execute(get);
					Log.i("tagzhang", "ConstantValue.getHomeName:"+ConstantValue.getInstance().getHomeName+"sn="+sn);
					if (response1.getStatusLine().getStatusCode() == 200) {
						Log.i("tagzhang", "response1：访问服务器成功-获取家庭呢称");
						
						InputStream content1 = response1.getEntity().getContent();
						String contentString1 = Utils.convertStreamToString(content1);
						Log.i("tagzhang", "contentString1="+contentString1);
						WebJson webJson1 = gson.fromJson(contentString1, WebJson.class);
						// If act matches but ret is not "true", b stays false, and the error
						// message is sent with errStr still at its initial value.
						if (webJson1.getAct() == webActionType.actbackgethomename) {
							if (webJson1.getRet().equals("true")) {
								//可以操作
								homename = webJson1.getHomename();
								b=true;
							}
						} 
						else
						{//不是这个协议
							errStr = "服务器返回错误";
							b = false;
						}
					} 
					else 
					{//访问服务器失败
						errStr = "访问服务器失败";
						b = false;
					}
					Log.i("tagzhang", "errStr="+errStr);
					Log.i("tagzhang", "b="+b);
					Log.i("tagzhang", "authflg="+authflg);
					
					if (b) 
					{
						handler.sendEmptyMessage(MESSAGE_GETHOMENAME);
					} 
					else 
					{
						Message m = Message.obtain();
						m.what = MESSAGE_AUTHUSER_ERROR;
						m.obj = errStr;
						handler.sendMessage(m); 
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void setHomeName(final String homename) 
	{
		new Thread(){
			@Override
			public void run() {
				try {
					boolean b = false;
					String errStr = "";
					HttpGet get = new HttpGet(ConstantValue.getInstance().setHomeName+"sn="+sn+"&homename="+homename);
					HttpResponse response1 = client.execute(get);
					Log.i("tagzhang", "ConstantValue.setHomeName:"+ConstantValue.getInstance().setHomeName+"sn="+sn+"&homename="+homename);
					if (response1.getStatusLine().getStatusCode() == 200) 
					{
						Log.i("tagzhang", "response1：访问服务器成功-获取家庭呢称");
						
						InputStream content1 = response1.getEntity().getContent();
						String contentString1 = Utils.convertStreamToString(content1);
						Log.i("tagzhang", "contentString1="+contentString1);
						WebJson webJson1 = gson.fromJson(contentString1, WebJson.class);
						
						System.out.println("webJson.getAct():"+webJson1.getAct());
						if (webJson1.getAct() ==  webActionType.actbacksethomename) {
							if (webJson1.getRet().equals("true")) {
								//可以操作
								b=true;
								// The parameter shadows the field, hence the qualified name. The
								// next rename dialog opens with this new name.
								UserManagerFragment.this.homename = homename;
							}
						} 
						else
						{//不是这个协议
							errStr = "服务器返回错误";
							b = false;
						}
					} 
					else 
					{//访问服务器失败
						errStr = "访问服务器失败";
						b = false;
					}
					Log.i("tagzhang", "errStr="+errStr);
					Log.i("tagzhang", "b="+b);
					Log.i("tagzhang", "authflg="+authflg);
					
					// The success text is carried in msg.obj and shown as a toast by the handler,
					// which also relabels the home from the dialog text.
					if (b) 
					{
						Message m = Message.obtain();
						m.what = MESSAGE_SETHOMENAME;
						m.obj = "修改成功";
						handler.sendMessage(m);
					} 
					else 
					{
						// The same error code as AuthUser is used, so failures show as a toast of
						// errStr.
						Message m = Message.obtain();
						m.what = MESSAGE_AUTHUSER_ERROR;
						m.obj = errStr;
						handler.sendMessage(m); 
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	//选择头像图片后的回调事件
	public void onEvent(EventTakePicSucess mTakePicSucess)
	{
		switch (mTakePicSucess.getRequestCode())
		{
			case RequestCode_SelectPic:
				// Takes the bitmap the picker kept. If none is there, the avatar is downloaded
				// again from photoUrl on a worker thread.
				final Bitmap pickBitmap = SelectPicPopupWindow.getLastPickImage();
				if(pickBitmap != null){
					mIv_head.setImageBitmap(pickBitmap);
				}else{
					//从服务器请求
					new Thread(){
						public void run() {
							//进行网络请求
							SharedPreferences sp = ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
							String photoUrl = sp.getString("photoUrl", null);
							final Bitmap bm = Utils.getPhoto(photoUrl);
							// 视图只能在主线程中更新
							handler.post(new Runnable() {
								@Override
								public void run() {
									mIv_head.setImageBitmap(bm);
								}
							});
						}
					}.start();
				}
				break;
		}
	}
	
	/**
	 * Created together with the fragment. Worker threads post here so that view changes are made
	 * on this handler's thread and not on the request threads.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MESSAGE_AUTHUSER_SUCCESS:
					break;
				case MESSAGE_AUTHUSER_ERROR:
					String estr = (String) msg.obj;
					JlkjToast.showToast(ct, estr, 0);
					break;
				case MESSAGE_GETHOMENAME:
					//显示家庭名称
					((TextView)view.findViewById(R.id.tv_username)).setText((homename.equals("") ? sn : homename) + "的家");
					break;
				case MESSAGE_SETHOMENAME:
					String estr2 = (String) msg.obj;
					//显示修改后的家庭名称
					((TextView)view.findViewById(R.id.tv_username)).setText(editDialog.getMessage() + "的家");
					JlkjToast.showToast(ct, estr2, 0);
					break;

			}
		};
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registration here is paired with unregister in onDetach, so events are delivered only
		// while the fragment is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	
	class Listener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			// A transaction is begun on every click, but only positions 1 and 3 add a replace. The
			// other positions leave it empty, and the isEmpty check skips the commit for them.
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			// 设置自定义动画效果
			transaction.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right, R.anim.slide_out_right_exit,
					R.anim.slide_in_left_exit);
			// 如何进行 fragment的展示
			switch (position) {
			case 0:
				//修改昵称
				if(editDialog == null)
				{
					editDialog = new CustomEditDialog.Builder(ct);
				}
				editDialog.setTitle("修改昵称");
				editDialog.setMessage(homename);
				editDialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// The nickname must be 1 to 10 letters, digits or CJK ideographs in U+4E00
						// to U+9FA5. For example, "张三abc" passes, while "a b" fails because of the
						// space.
						Pattern p = Pattern.compile("^[a-zA-Z0-9\u4E00-\u9FA5]+$"); 
						Matcher m = p.matcher(editDialog.getMessage());	
						if(editDialog.getMessage() == null || editDialog.getMessage().trim().equals("") || !m.matches() || editDialog.getMessage().trim().length() > 10){
							JlkjToast.showToast(ct, "昵称必须为1-10个中文，字母或数字", 0);
						}else if(editDialog.getMessage().matches("^[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]$")){
							JlkjToast.showToast(ct, "昵称不允许有特殊字符", 0);
						}else{
							// The dialog closes only on valid input. The request runs in the
							// background, and the title changes when MESSAGE_SETHOMENAME arrives.
							setHomeName(editDialog.getMessage());
							dialog.dismiss();
						}
					}
				});
				editDialog.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomEditDialog updateDialog = editDialog.create();
				updateDialog.show();
				break;
	        case 1:
	            transaction.replace(R.id.main_layout, new ChangePswFragment());
	            break;
			case 2:
				// Switching home leaves this screen through chooseSN, which starts the login flow,
				// rather than through a fragment change.
				chooseSN();
				break;
	        case 3:
	        	
	            // Reachable only when AuthUser appended the fourth item, i.e. authflg was "1".
	            transaction.replace(R.id.main_layout, new UserDeleteFragment());
	            break;
			}

			// 修改昵称与选择家庭不换界面，不入回退栈
			if (!transaction.isEmpty()) {
				// Putting the transaction on the back stack lets the Back key return from the
				// password or delete screen to this one.
				transaction.addToBackStack(null).commit();
			}
		}
	}
}
