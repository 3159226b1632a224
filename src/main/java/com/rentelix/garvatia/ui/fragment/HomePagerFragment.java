/*
 * Runs the home tab: a rotating ticker of device states and online counts, a warning indicator, a
 * strip of user avatars, and a camera video panel. initData builds the user list and starts a
 * background HTTP fetch whose result is posted back to the handler to build the avatar adapter.
 * resumePager sends message 1 at 500 ms, which sorts devices into light, appliance and security
 * lists, and starts statu_online at 600 ms, which reads those lists every 5 seconds; pausePager
 * cancels it. Video starts from the start button, from EventBus events tagged 100, or from a
 * proxy-address broadcast, and player callbacks post runnables that switch the panel between its
 * playing and idle states.
 */
package com.rentelix.garvatia.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.adapter.hListViewAdapter;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.event.Event;
import com.rentelix.garvatia.event.EventFragmentChange;
import com.rentelix.garvatia.interf.OnDoubleClickListener;
import com.rentelix.garvatia.ui.MainActivity;
import com.rentelix.garvatia.ui.fragment.silde.setting.HorizontalListView;
import com.rentelix.garvatia.utils.PowerManagerUtils;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.AutoTextView;
import com.rentelix.garvatia.view.WaveView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.communication.GetWayAccess;
import com.rentelix.net.sendJson.SendFunction;
import com.rentelix.net.table.SaveWarning;
import com.rentelix.net.table.cameraType;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.webJson.WebJson2;
import com.rentelix.net.webJson.webActionType;
import com.rentelix.net.webJson.webType;
import com.rentelix.plyaer.util.OnPlayListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HomePagerFragment extends BaseFragment implements OnClickListener {
	/**
	 * Chooses which category the online ticker shows next. It is also posted as the index when the
	 * online row is tapped.
	 */
	int typeCount=0;
	private View view;
	private ImageView vvVideoView;
	private LinearLayout ll_status;
	private HorizontalListView gv_users;
	/**
	 * One entry per user string in ConstantValue.users, split on commas.
	 */
	private List<String[]> listUsers;
	private hListViewAdapter adapter;
	/**
	 * Users fetched by getUserPhotoUrl on a background thread, with their avatar addresses
	 * rewritten.
	 */
	private List<webType> data;
	/**
	 * Filled by getStat; statu_online and the online-count methods iterate this list and the next
	 * two.
	 */
	private ArrayList<hmachineType> mac_appliances;
	private ArrayList<hmachineType> mac_lights;
	private ArrayList<hmachineType> mac_securitys;
	private ImageView mIv_close_camera;
	private AutoTextView online_data;
	private AutoTextView running_data;
	private AutoTextView online_type;
	private AutoTextView running_type;
	private WaveView wv_1;
	private WaveView wv_2;
	private WaveView wv_3;
	private RelativeLayout mRl_video;
	private RelativeLayout rl_user_head;
	private Button start_tcp_living;
	/**
	 * Scratch array of map entries used by the latest getMacFromMap call.
	 */
	private Object[] obj_arrays;
	private RelativeLayout rl_video_close_full;
	private ImageView icon_fullscreen;
	private ImageView icon_video_close;
	private SharedPreferences sp;
	private Runnable statu_online = new Runnable() {
		public void run() {
			// Reposting before the body keeps a 5-second cadence; only pausePager stops it, by
			// removing this runnable.
			handler.postDelayed(this, 5 * 1000);
			String macFromMap = getMacFromMap();
			if (macFromMap != null) {
				// The pick has the form mac#value; a value ending in ",0" is shown as 掉线 without
				// looking up the device type.
				String[] mac_val = macFromMap.split("#");
				String name = getNameByMac(mac_val[0]);
				String stautByType="";
				if (mac_val[1].endsWith(",0")) {
					 stautByType = "掉线";
				} else {
					stautByType = getStatuByMacAndVal(mac_val[0],mac_val[1]);					
				}
				// A pick from the SafeH map whose code has no entry in the device list gets a null
				// name, so the running ticker keeps its previous text.
				if (!TextUtils.isEmpty(name)) {
					running_data.setText(stautByType);
					running_type.setText(name);
					running_type.next();
					running_data.next();
				}
			}
			
			// Cycles the online count through lights, appliances and security, shown as
			// online/total, e.g. 3 lit of 5 lights reads "3/5".
			switch (typeCount % 3) {
			case 0:
				online_data.setText(getLightsOnlineSize()+ "/" + mac_lights.size());
				online_type.setText("灯光");
				break;

			case 1:
				online_data.setText(getAppliancesOnlineSize() + "/"+ mac_appliances.size());
				online_type.setText("家电");
				break;

			case 2:
				online_data.setText(getsecuritysOnlineSize() + "/"+ mac_securitys.size());
				online_type.setText("安防");
				break;

			default:
				break;
			}
			// After the first run typeCount stays between 1 and 3: after case 2 it is 2, 2%3 is 2
			// and then 3; next time 3%3 is 0 and case 0 shows again. The stored value is therefore
			// the shown case plus one.
			typeCount %= 3;
			typeCount++;
		}
	};
	/**
	 * Static, so shared by all instances; getVVideoView sets it and the close icon reads and
	 * clears it.
	 */
	private static boolean videoswitch=false;//视频默认关闭
	/**
	 * Auto-hides the overlay with the fullscreen and close icons; a single tap schedules it 5
	 * seconds ahead.
	 */
	Runnable video_close_full_runnable=new Runnable() {
		
		@Override
		public void run() {
			if(rl_video_close_full.isShown()){
				rl_video_close_full.setVisibility(View.GONE);
			}
		}
	};
	OnDoubleClickListener vv_doubleClickListener=new OnDoubleClickListener() {
		@Override
		public void OnSingleClick(View v) {
			// Cancels the pending hide from an earlier tap, so each tap restarts the full 5-second
			// window.
			handler.removeCallbacks(video_close_full_runnable);
			if(rl_video_close_full.isShown()){
				rl_video_close_full.setVisibility(View.GONE);
			}else {
				rl_video_close_full.setVisibility(View.VISIBLE);
			}
			handler.postDelayed(video_close_full_runnable, 5*1000);
		}

		@Override
		public void OnDoubleClick(View v) {
			// A double tap, or the fullscreen icon, requests the opposite orientation; any other
			// orientation value leaves it unchanged.
			if (ct.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
     		   	android.util.Log.i("info", "landscape");//横屏
			} else if (ct.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				android.util.Log.i("info", "portrait");//竖屏
			}
			
		}
		
	};
	/**
	 * Tags every EventFragmentChange this fragment posts; onEvent reacts only to events carrying
	 * 100.
	 */
	private int requestCode = 100;
	private Runnable runnable=new Runnable() {
		public void run() {
			// Runs on the handler after the background fetch has filled data, so the adapter is
			// built on the handler's thread.
			adapter = new hListViewAdapter(ct, listUsers,data,gv_users);
			gv_users.setAdapter(adapter);
		};
	};
	/**
	 * Static flag cleared in onPause; the receiver ignores all broadcasts while it is false.
	 */
	private static boolean isResume=true;
	/**
	 * Each callback posts a runnable to the fragment's handler, so the view changes run on the
	 * handler's thread rather than the player's.
	 */
	OnPlayListener onPlayListener=new OnPlayListener() { 
		
		@Override
		public void onStop() {
			handler.post(stop_runnable);
		}
		
		@Override
		public void onStart() {
			handler.post(start_runnable);
		}
		
		@Override
		public void onReleaseAll() {
		}
		
		@Override
		public void onError(int type) {
			errorType=type;
			System.out.println("play error:"+type);
			handler.post(error_runnable);
		}
		
		@Override
		public void isOnPlaying(boolean isOnPlaying) {
			
		}
	};
	private SurfaceView mSurfaceView;
	private int errorType;
	Runnable stop_runnable=new Runnable() {
		
		@Override
		public void run() {
			// Releases the power lock that start_runnable acquires when playback begins.
			PowerManagerUtils.release(ct);
			
		}
	};
	Runnable start_runnable=new Runnable() {
		
		@Override
		public void run() {
			// The first frame has arrived, so the spinner shown by start_play_runnable is hidden.
			progressBar.setVisibility(View.GONE);
			PowerManagerUtils.acquire(ct);
		}
	};
	Runnable error_runnable=new Runnable() {
		
		@Override
		public void run() {
			JlkjToast.showToast(ct, "打开摄像头失败", Toast.LENGTH_SHORT);
			// A failed open returns the panel to its idle state, re-enabling the start button.
			handler.post(end_play_runnable);
		}
	};
	private TextView warning_type;
	private TextView warning_data;
	private ImageView image_icon;
	private ProgressBar progressBar;
	private BroadcastReceiver MyReceiveBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the app's own flag action is handled, and only while the fragment is resumed;
			// the integer extra picks the branch and the string extra carries its payload.
			if (action.equals(ConstantValue.sBroadCastflag)&&isResume) {
				intType = intent.getIntExtra(ConstantValue.sflag, 0);
				message = intent.getStringExtra(ConstantValue.sBroadCastdate);
				if (actType.actGet_camera_proxy_addr==intType) {//tcp服务器广播摄像机地址
					Log.i("tagzhang", "广播信息：intType:"+intType+"/n"+"message:"+message);
					String[] msg = message.split("#", -1);
					String strTCPIP = msg[0];
					int iTCPPort = Integer.parseInt(msg[1]);
					String sn = msg[2];
					String cid = msg[3];
					if (MainActivity.jlPlayer!=null) {
						MainActivity.jlPlayer.setOnPlayListener(onPlayListener);
						MainActivity.jlPlayer.play(vvVideoView, strTCPIP, iTCPPort, sn, cid);
					}
					
				}
				if (actType.actSecurity_warning == intType) {
					System.out.println("onReceive:intType:-----告警高");
					image_icon.setVisibility(View.VISIBLE);
					warning_data.setText("高");
					warning_type.setText("告警");
				}
				if (actType.actSecurity_warning_A == intType) {
					System.out.println("onReceive:intType:-----告警低");
					// A low warning is shown only while the label still reads 无, so an existing
					// high level is not replaced by a low one.
					if (warning_data.getText().equals("无")) {
						
						image_icon.setVisibility(View.VISIBLE);
						warning_data.setText("低");
						warning_type.setText("告警");
					}
				}
				// 用户登录或注销
				if (actType.userLoginOrLogout == intType) {
					// The payload is flag#states, with states separated by commas; the adapter
					// exists only after the user fetch has finished.
					String strFlag = message.split("#")[0];
					String[] strState = message.split("#")[1].split(",", -1);
					if (adapter != null) {
						adapter.updateUsers(strFlag, strState);
					}
				}
			}
		}
	};

	@Override
	public View initView(LayoutInflater inflater) {
		Log.i("HomePagerFragment", "initView");
		view = inflater.inflate(R.layout.fragment_homepager, null);
		sp = ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
		bindViews();
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			ll_status.setVisibility(View.VISIBLE);
			rl_user_head.setVisibility(View.VISIBLE);
			//竖屏
			EventBus.getDefault().post(new EventFragmentChange(-3,requestCode));
			icon_fullscreen.setImageResource(R.drawable.icon_fullscreen);
			bindViews();
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ll_status.setVisibility(View.GONE);
			rl_user_head.setVisibility(View.GONE);
			//横屏
			EventBus.getDefault().post(new EventFragmentChange(-2,requestCode));
			icon_fullscreen.setImageResource(R.drawable.icon_launch_fullscreen);
		}
	}
	@SuppressWarnings("deprecation")
	private void startWave(){
		if (wv_1!=null&&wv_2!=null&&wv_3!=null) {
			wv_1.start();
			wv_2.start();
			wv_3.start();
		}
	}
	@SuppressWarnings("deprecation")
	private void stopWave(){
		if (wv_1!=null&&wv_2!=null&&wv_3!=null) {
			wv_1.stop();
			wv_2.stop();
			wv_3.stop();
		}
	}
	/**
	 * Hands the video image view to a caller and marks the video as externally held, so the close
	 * icon posts -6 instead of closing the players. start_play_runnable runs later on the handler.
	 */
	public ImageView getVVideoView() {
		handler.post(start_play_runnable);
		progressBar.setVisibility(View.INVISIBLE);
		videoswitch=true;
		return vvVideoView;
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 rebuilds the category lists before the waves start and the loading
			// indicator is hidden; statu_online depends on those lists.
			switch (msg.what) {
			case 1:
				getStat();
				startWave();
				showLoading(false);
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void onResume() {
		// Resumes the pager only when the home tab is the current page; the receiver is registered
		// on every resume.
		if (MainPagerFragment.currentIndex==0) {
			isResume=true;
			resumePager(false);
		}
		receiveBroadCast=MyReceiveBroadCast;
		initBroadCast();
		super.onResume();
		Log.i("HomePagerFragment", "onResume");
	}
	@Override
	public void resumePager(boolean isSwitchTab) {
		showLoading(true);
		handler.sendEmptyMessageDelayed(1, 500);
		if (my_statu_online==null&&MainPagerFragment.currentIndex==0) {
			my_statu_online=statu_online;
			handler.postDelayed(my_statu_online, 600);
		}
	}
	private Runnable my_statu_online;
	@Override
	public void onDestroyView() {
		Log.i("HomePagerFragment", "onDestroyView");
		super.onDestroyView();
	}
	@Override
	public void pausePager() {
		stopWave();
		// Clearing the reference lets the next resumePager schedule the ticker again.
		handler.removeCallbacks(my_statu_online);
		my_statu_online=null;
	}
	@Override
	public void onPause() {
		// Cleared before anything else, so broadcasts arriving during the pause are ignored.
		isResume=false;
		super.onPause();
		pausePager();
		Log.i("HomePagerFragment", "onPause");
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("HomePagerFragment", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		Log.i("HomePagerFragment", "onStart");
		// onEvent receives events only between onStart and onStop.
		EventBus.getDefault().register(this);
		super.onStart();

	}

	@Override
	public void onStop() {
		Log.i("HomePagerFragment", "onStop");
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	@Override
	public void onDetach() {
		Log.i("HomePagerFragment", "onDetach");
		super.onDetach();
	}

	// 随机取一个设备的MAC地址及其状态值，格式为 mac#值
	public String getMacFromMap() {
		String macFromMap = null;
		int type = (int) (Math.random() * 4);
		if (type == 0) {
			// 获取灯光状态
			int random_type = (int) (Math.random() * Declare.getLights_map().size());
			Set<Map.Entry<String, hmachineType>> array_type = Declare.getLights_map().entrySet();
			if (Declare.getLights_map().size() != 0) {
				obj_arrays = array_type.toArray();
				// A map entry prints as key=value, so the key is the text before the first "=".
				String[] array_val = obj_arrays[random_type].toString().split("=", -1);
				String mac_type = array_val[0];
				String type_val = Declare.getHmachineType_map().get(mac_type);
				macFromMap = mac_type + "#" + type_val;
			}
		} else if (type == 1) {
			//家电状态
			int random_type = (int) (Math.random() * Declare.getAppliances_map().size());
			Set<Map.Entry<String, hmachineType>> array_type = Declare.getAppliances_map().entrySet();
			if (Declare.getAppliances_map().size() != 0) {
				obj_arrays = array_type.toArray();
				String[] array_val = obj_arrays[random_type].toString().split("=", -1);
				String mac_type = array_val[0];
				String type_val = Declare.getHmachineType_map().get(mac_type);
				macFromMap = mac_type + "#" + type_val;
			}
		} else if (type == 2) {
			//安防状态
			int random_type = (int) (Math.random() * Declare.getSecurity_map().size());
			Set<Map.Entry<String, hmachineType>> array_type = Declare.getSecurity_map().entrySet();
			if (Declare.getSecurity_map().size() != 0) {
				obj_arrays = array_type.toArray();
				String[] array_val = obj_arrays[random_type].toString().split("=", -1);
				String mac_type = array_val[0];
				String type_val = Declare.getHmachineType_map().get(mac_type);
				macFromMap = mac_type + "#" + type_val;
			}
		} else if (type == 3) {
			int random_type = (int) (Math.random() * Declare.getSafeH_map().size());
			Set<Map.Entry<String, String>> array_type = Declare.getSafeH_map().entrySet();
			if (Declare.getSafeH_map().size() != 0) {
				obj_arrays = array_type.toArray();
				String[] array_val = obj_arrays[random_type].toString().split("=", -1);
				String mac_type = array_val[0];
				String type_val = Declare.getSafeH_map().get(mac_type);
				macFromMap = mac_type + "#" + type_val;
			}
		}
		return macFromMap;
	}

	// 获取在线灯光数量
	public int getLightsOnlineSize() {
		int a = 0;
		for (hmachineType hm : mac_lights) {
			String mac = hm.getsHCode();
			String mac_val = Declare.getHmachineType_map().get(mac);
			if (mac_val == null) {
				continue;
			} else {
				if (mac_val.contains("开")) {
					a++;
				}
			}

		}
		return a;
	}

	// 获取在线家电数量
	public int getAppliancesOnlineSize() {
		int a = 0;
		for (hmachineType hm : mac_appliances) {
			String mac = hm.getsHCode();
			String mac_val = Declare.getHmachineType_map().get(mac);
			if (mac_val == null) {
				continue;
			} else {
				if (mac_val.contains("开")) {
					a++;
				}
			}

		}
		return a;
	}

	// 获取安防正常数量
	public int getsecuritysOnlineSize() {
		int a = 0;
		for (hmachineType hm : mac_securitys) {
			String mac = hm.getsHCode();
			String mac_val = Declare.getSafeH_map().get(mac);
			if (mac_val == null) {
				continue;
			} else {
				if (mac_val.contains("1")) {
					a++;
				}
			}
		}
		return a;
	}

	// 通过mac和val获取智能设备的状态
	public String getStatuByMacAndVal(String strCode, String strValue) {
		for (hmachineType hm : Declare.getHmachinesList()) {
			if (!strCode.equals(hm.getsHCode())) {
				continue;
			}

			if ("0016".equals(hm.getsHType())|| "0015".equals(hm.getsHType()) || "0014".equals(hm.getsHType())
					|| "0017".equals(hm.getsHType()) 
					|| "0018".equals(hm.getsHType()) 
					||"0019".equals(hm.getsHType())
					|| "0011".equals(hm.getsHType())) {
				return strValue.contains("开") ? "开" : (strValue.contains("暂停") ? "暂停" : "关");
			} else if ("000d".equals(hm.getsHType()) || "000e".equals(hm.getsHType())) {
				return strValue.contains("超标") ? "超标" : "正常";
			} else if ("0003".equals(hm.getsHType()) || "000c".equals(hm.getsHType())) {
				return strValue.split(",")[0];
			} else if ("0004".equals(hm.getsHType())) {
				if (strValue.contains("关")) {
					return "关";
				} else if (strValue.contains("开")) {
					// Drops the last two characters and appends 级, e.g. "3,开" has length 3, keeps
					// "3" and returns "3级". A 0004 value with neither 关 nor 开 falls through to the
					// next device.
					String substring = strValue.substring(0, strValue.length() - 2);
					return substring + "级";
				}
			}
		}
		return "";
	}

	// 通过mac获取名称
	public String getNameByMac(String strCode) {
		for (hmachineType hm : Declare.getHmachinesList()) {
			if(strCode.equals(hm.getsHCode())){
				return hm.getsMName();
			}
		}
		return null;
	}

	private void bindViews() {
		progressBar= (ProgressBar) view.findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.INVISIBLE);
		ll_status = (LinearLayout) view.findViewById(R.id.LL_status);
		rl_user_head = (RelativeLayout) view.findViewById(R.id.rl_user_head);
		gv_users = (HorizontalListView) view.findViewById(R.id.gv_users);
		vvVideoView = (ImageView) view.findViewById(R.id.iv_video);
		mSurfaceView = (SurfaceView) view.findViewById(R.id.Sur_Player);
		// Puts the surface above the window and makes its pixel format transparent, so only what
		// the player draws covers the layout beneath.
		mSurfaceView.setZOrderOnTop(true);
		mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		wv_1 = (WaveView) view.findViewById(R.id.wv_1);
		wv_2 = (WaveView) view.findViewById(R.id.wv_2);
		wv_3 = (WaveView) view.findViewById(R.id.wv_3);
		start_tcp_living = (Button) view.findViewById(R.id.start_tcp_living);
		mRl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
		mIv_close_camera = (ImageView) view.findViewById(R.id.iv_close_camera);
		online_data = (AutoTextView) view.findViewById(R.id.online_data);
		online_type = (AutoTextView) view.findViewById(R.id.online_type);
		running_data = (AutoTextView) view.findViewById(R.id.running_data);
		running_type = (AutoTextView) view.findViewById(R.id.running_type);
		online_data.setText("正在加载...");
		online_type.setText("正在加载...");
		running_data.setText("正在加载...");
		running_type.setText("正在加载...");
		image_icon = (ImageView) view.findViewById(R.id.icon);
		warning_data = (TextView) view.findViewById(R.id.warning_data);
		warning_type = (TextView) view.findViewById(R.id.warning_type);
		// An unread B warning sets the high level and stops the scan. An unread A sets the low
		// level but keeps scanning, so a later unread B still overrides it.
		List<SaveWarning> saveWarning = Declare.getSaveWarning();
		for (SaveWarning warning : saveWarning) {
			if (!warning.isWarningRead()) {
				if (warning.getWarningType().equalsIgnoreCase("B")) {
					image_icon.setVisibility(View.VISIBLE);
					warning_data.setText("高");
					warning_type.setText("告警");
					break;
				}else if (warning.getWarningType().equalsIgnoreCase("A")) {
					
					image_icon.setVisibility(View.VISIBLE);
					warning_data.setText("低");
					warning_type.setText("告警");
				}
			}
		}
		rl_video_close_full = (RelativeLayout) view.findViewById(R.id.rl_video_close_full);
		icon_fullscreen = (ImageView) view.findViewById(R.id.icon_fullscreen);
		icon_video_close = (ImageView) view.findViewById(R.id.icon_video_close);
		setListeners();
	}

	/**
	 * Tapping the online row posts typeCount, the ticker's next category. Tapping the warning row
	 * posts -1 and then closes the video through the close icon. The image view and surface share
	 * one single/double-tap listener.
	 */
	private void setListeners() {
		start_tcp_living.setOnClickListener(this);
		mIv_close_camera.setOnClickListener(this);
		view.findViewById(R.id.rl_online).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("HomePagerFragment", "typeCount:"+typeCount);
				EventBus.getDefault().post(new EventFragmentChange(typeCount, requestCode));
				
			}
		});
		view.findViewById(R.id.rl_warning).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new EventFragmentChange(-1, requestCode));
				icon_video_close.performClick();
				
			}
		});
		Utils.registerDoubleClickListener(vvVideoView, vv_doubleClickListener);
		Utils.registerDoubleClickListener(mSurfaceView, vv_doubleClickListener);
		icon_fullscreen.setOnClickListener(this);
		icon_video_close.setOnClickListener(this);
	}

	// 按灯光、家电、安防分类统计智能设备
	@SuppressWarnings("unused")
	private void getStat() {
		mac_lights = new ArrayList<hmachineType>();
		mac_appliances = new ArrayList<hmachineType>();
		mac_securitys = new ArrayList<hmachineType>();
		// 灯光数据
		for (hmachineType hm : Declare.getHmachinesList()) {
			if ("0".equals(hm.getiAID())) {
				continue;
			} else if("1".equals(hm.getiSubType())||"0016".equals(hm.getsHType())&&"1".equals(hm.getiSubType()) || "0015".equals(hm.getsHType())&&"1".equals(hm.getiSubType())||"0014".equals(hm.getsHType())&&"1".equals(hm.getiSubType())){
				mac_lights.add(hm);
			}
			if(!"0".equals(hm.getiAID())&&"2".equals(hm.getiSubType())){
				if("0001".equals(hm.getsHType())||"0006".equals(hm.getsHType())||"0013".equals(hm.getsHType())){
					// 这些类型不计入家电
				}else{
					mac_appliances.add(hm);
				}
				
			} 
			if("0".equals(hm.getiAID())){
				continue;
			} else if (!"0".equals(hm.getiAID())&&"3".equals(hm.getiSubType())){
				mac_securitys.add(hm);
			}
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) { 
		Log.i("HomePagerFragment", "initData");
		listUsers = new ArrayList<String[]>();
		getUserPhotoUrl();
		if (ConstantValue.users != null) {
			for (int i = 0; i < ConstantValue.users.length; i++) {
				String[] name_state = ConstantValue.users[i].split(",", -1);
				listUsers.add(name_state);
			}
		}
	}

	/**
	 * Runs the request off the main thread, appending the sn saved in userInfo. On status 200 it
	 * parses the body and accepts it when act is actbackgetusers and ret is "true" or type is "1".
	 * Other statuses, a type of "0" and I/O errors leave data untouched, so no adapter is built.
	 */
	private void getUserPhotoUrl() {
		new Thread() {
			public void run() {
				Gson gson = new Gson();
				try {
					// 获取SharedPreferences里面的数据(sn号)
					SharedPreferences sp = ct.getSharedPreferences("userInfo", ct.MODE_PRIVATE);
					String sn = sp.getString("sn", null);
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(ConstantValue.getInstance()
							.getUsersUrl+"sn=" + sn);
					HttpResponse response = client.execute(request);
					Log.i("tagzhang", "ConstantValue.getUsersUrl:"+ConstantValue.getInstance().getUsersUrl+"sn="+sn);
					if (response.getStatusLine().getStatusCode() == 200) {
						Log.i("tagzhang", "response1：访问服务器成功-获取用户列表");
						InputStream is = response.getEntity().getContent();
						String contentString = Utils.convertStreamToString(is);
						Log.i("tagzhang", "contentString1=" + contentString);
						WebJson2 webJson = gson.fromJson(contentString,
								WebJson2.class);
						if (webJson.getAct() == webActionType.actbackgetusers) {
							String strRet = webJson.getRet();
							String type = webJson.getType();
							if (strRet.equals("true") || type.equals("1")) {
								// 成功
								data = webJson.getData();
								for (webType temp : data) {
									// Replaces the placeholder host in each avatar address with
									// ConstantValue.host.
									temp.setsAvatar(temp.getsAvatar().replace(
											"resource.vendor.example",
											ConstantValue.host));
								}
								Log.i("tagzhang", "webJson.getData().size()="
										+ webJson.getData().size());
								// Adapter creation is posted because this runs on the worker
								// thread.
								handler.post(runnable);
							} else if (type.equals("0")) {
								// 失败

							}
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	public void onEvent(Event event){
		if (event.getRequestCode()==100) {
			System.out.println("home paper:"+event.getIndex());
			// A non-negative index is a position in the camera list. The camera's brand decides
			// whether the P2P camera or the shared jlPlayer plays it, and an unknown cid stops
			// after the play UI is shown. Negative indexes are commands: -5 closes, -1 shows the
			// play UI, -2 stops both players, -3 rebinds the P2P camera to the image view, and -4
			// resets the panel.
			if (event.getIndex()>=0) {
				progressBar.setVisibility(View.VISIBLE);
				handler.post(start_play_runnable);
				cameraType cameraType = getCameraTypeByCid(Declare.getCameraList().get(event.getIndex()).getiCID());
				if (cameraType==null) {
					return;
				}
				if ("wangshiwuyou".equals(cameraType.getsCBrand())) {
					String uuid = cameraType.getExt1();
					System.out.println("home paper play uuid:"+uuid);
					ConstantValue.wswyp2pCamera.play(uuid, vvVideoView,onPlayListener);
				} else{
					String stream = cameraType.getsSStream();
					System.out.println("home paper: is not wangshiwuyou");
					if (MainActivity.jlPlayer!=null) {						
						MainActivity.jlPlayer.setOnPlayListener(onPlayListener);
						MainActivity.jlPlayer.play(vvVideoView, stream);
					}
				}
			}
			if (event.getIndex()==-5) {
				icon_video_close.performClick();
			}else if (event.getIndex()==-1) {
				handler.post(start_play_runnable);
			}else if (event.getIndex()==-2) {
				if (MainActivity.jlPlayer!=null) {					
					MainActivity.jlPlayer.closePlayer();
				}
				ConstantValue.wswyp2pCamera.stopPlay();
			}else if (event.getIndex()==-3) {
				vvVideoView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				mIv_close_camera.setVisibility(View.GONE);
				start_tcp_living.setVisibility(View.INVISIBLE);
				start_tcp_living.setEnabled(false);
				mRl_video.setBackgroundResource(R.color.black);
				System.out.println("home paper:-3");
				ConstantValue.wswyp2pCamera.changedImageView(vvVideoView);
			}
			else if (event.getIndex()==-4) {
				handler.post(end_play_runnable);
			}
		}		
	}
	/**
	 * Switches the panel to the playing state. Disabling the start button ignores further taps
	 * until end_play_runnable enables it again.
	 */
	Runnable start_play_runnable=new Runnable() {
		
		@Override
		public void run() {

			vvVideoView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			mIv_close_camera.setVisibility(View.GONE);
			start_tcp_living.setVisibility(View.INVISIBLE);
			start_tcp_living.setEnabled(false);
			mRl_video.setBackgroundResource(R.color.black);
		}
	};
	/**
	 * Restores the idle panel, hides both video surfaces and posts -4 so listeners know playback
	 * ended.
	 */
	Runnable end_play_runnable=new Runnable() {
		
		@Override
		public void run() {
			if (progressBar.isShown()) {
				progressBar.setVisibility(View.GONE);
			}
			start_tcp_living.setVisibility(View.VISIBLE);
			start_tcp_living.setEnabled(true);
			mRl_video.setBackgroundResource(R.drawable.image);
			vvVideoView.setVisibility(View.GONE);
			mSurfaceView.setVisibility(View.GONE);
			EventBus.getDefault().post(new EventFragmentChange(-4, requestCode));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close_camera:
			progressBar.setVisibility(View.GONE);
			handler.post(end_play_runnable);
			if (MainActivity.jlPlayer!=null) {					
				MainActivity.jlPlayer.closePlayer();
			}
			ConstantValue.wswyp2pCamera.stopPlay();
			break;
		case R.id.start_tcp_living:
			String defalutCameraCid = sp.getString("defaultCid", "");
			System.out.println("start_tcp_living:"+defalutCameraCid);
			if (Declare.getCameraList().size()==0) {
				JlkjToast.showToast(getActivity(),"您还未添加任何摄像头", Toast.LENGTH_LONG);
			}else{
				EventBus.getDefault().post(new EventFragmentChange(-5, requestCode));
				handler.post(start_play_runnable);
				String currentCid="";
				if (TextUtils.isEmpty(defalutCameraCid)) {
					currentCid = Declare.getCameraList().get(0).getiCID();
				}else {
					currentCid = defalutCameraCid;
				}	
				cameraType cameraType = getCameraTypeByCid(currentCid);
				String scBrand = cameraType != null ? cameraType.getsCBrand() : null;
				String uuid = cameraType != null ? cameraType.getExt1() : null;
				if ("wangshiwuyou".equals(scBrand)) {
					ConstantValue.wswyp2pCamera.play(uuid, vvVideoView,onPlayListener);
				} else if(ConstantValue.isInnerOrOuter) {//true
					new GetWayAccess(ct).sendJson(new SendFunction().Get_Transpond_IP(currentCid));
					Log.i("tagzhang", "Declare.getCameraList().get(0).getiCID():"+Declare.getCameraList().get(0).getiCID());
				} else {
					if (cameraType!=null) {
						String stream = cameraType.getsSStream();
						if (MainActivity.jlPlayer!=null) {							
							MainActivity.jlPlayer.setOnPlayListener(onPlayListener);
							MainActivity.jlPlayer.play(vvVideoView, stream);
						}
					}
				}
			}
			break;
		case R.id.icon_video_close:
			// Video handed out by getVVideoView is released by posting -6; otherwise the players
			// are closed through the close-camera handler. The overlay is hidden and landscape
			// returns to portrait either way.
			if (videoswitch) {
				EventBus.getDefault().post(new EventFragmentChange(-6, requestCode));
				videoswitch=false;
			}else {				
				mIv_close_camera.performClick();
			}
			handler.post(video_close_full_runnable);
			if (ct.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case R.id.icon_fullscreen:
			vv_doubleClickListener.OnDoubleClick(v);
			break;
		default:
			break;
		}
	}
	/**
	 * Returns the first camera whose cid equals the argument, or null when the cid is empty or
	 * unmatched.
	 */
	private cameraType getCameraTypeByCid(String currentCid){
		for (cameraType cameraType : Declare.getCameraList()) {
			if (!TextUtils.isEmpty(currentCid)&&cameraType.getiCID().equals(currentCid)) {
				return cameraType;
			}
		}
		return null;
	}
	/**
	 * Reports playback by whether the image view is shown, which requires it and all its ancestors
	 * to be visible.
	 */
	public boolean isHomeVideoPlaying(){
		return vvVideoView.isShown();
	}
}
