/*
 * Shows a live camera picture and camera controls, with the camera kind chosen by the "brand"
 * intent extra through isWhichCamera. Code 0 plays through the shared ConstantValue.wswyp2pCamera
 * object into an ImageView. Code 1 plays through JLPlayer; when ConstantValue.isInnerOrOuter is
 * false it also logs into the device with HCNetSDK, decodes that device's real-time stream with
 * PlayM4 Player onto a SurfaceView, and turns touches into PTZ, zoom and voice-talk calls.
 * Otherwise it asks the gateway for a proxy address and starts playback when a broadcast returns
 * "ip#port#sn#cid". HCNetSDK state lives in the handles m_iLogID, m_iPlayID and m_iPort, where -1
 * means none, and they must be set in that order. The nested GetVideoAccess class speaks a framed
 * TCP protocol with 12-byte headers on its own reader and heartbeat threads.
 */
package com.rentelix.garvatia.ui.fragment.silde.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_POINT_FRAME;
import com.hikvision.netsdk.RealPlayCallBack;
import com.hikvision.netsdk.VoiceDataCallBack;
import com.garvatia.naturegas.R;
import com.renririo.App;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.interf.OnDoubleClickListener;
import com.rentelix.garvatia.utils.DisplayUtil;
import com.rentelix.garvatia.utils.PowerManagerUtils;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.net.action.actType;
import com.rentelix.net.communication.GetWayAccess;
import com.rentelix.net.sendJson.SendFunction;
import com.rentelix.player.JLPlayer;
import com.rentelix.plyaer.util.OnPlayListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;

/**
 * As SurfaceHolder.Callback it moves the decoder's output when the surface is created or
 * destroyed. As RecordReceiver it gets microphone chunks for voice talk. As OnClickListener it
 * handles clicks on the zoom buttons.
 */
public class RealTimeMonitoringActivity extends Activity implements
		SurfaceHolder.Callback, AudioRecordMicView.RecordReceiver, View.OnClickListener {

	private SharedPreferences sp;

	// 注册相机工具类
	private GetWayAccess getWayAccess;
	private SendFunction sendFunction;
	/**
	 * Connection fields read from the launching intent in onCreate. m_port is parsed only for
	 * brand code 1 and stays 0 for any other brand.
	 */
	private String m_IP;
	private int m_port;
	private String m_user;
	private String m_psd;

	/**
	 * Screen width and height in pixels, read once in onCreate. They scale touch coordinates into
	 * the 0–255 range that NET_DVR_POINT_FRAME uses, and they are not read again after a rotation.
	 */
	private int sw;
	private int sh;

	/**
	 * Holder for the PTZ panel; onConfigurationChanged empties it and inflates a new panel on each
	 * orientation change.
	 */
	private ViewGroup ptz_container;
	private ViewGroup titlebar;
	private View voice;
	private TextView mTitle;
	private View mFullScreen;
	private View mCenter;

	private View view1;
	private View view2;

	/**
	 * PlayM4 decoder. initeSdk sets it only when isInnerOrOuter is false, so it stays null on the
	 * proxy path and every HCNetSDK path must check it.
	 */
	private Player m_oPlayerSDK = null;
	private SurfaceView m_osurfaceView = null;
	private NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30 = null;

	/**
	 * Channel used by real play, PTZ and zoom calls. It stays -1 until a login; after that
	 * loginDevice and performView both set it to 1 when the device reports analog channels,
	 * otherwise to dwStartDChan, and never leave it below 1.
	 */
	private int iFirstChannelNo = -1;

	/**
	 * HCNetSDK login handle; loginCamera's worker thread writes it and the main thread reads it.
	 */
	private int m_iLogID = -1;
	/**
	 * Real-play handle; performView starts play only while this is negative and stops play when it
	 * is not.
	 */
	private int m_iPlayID = -1; // return by NET_DVR_RealPlay
	private int m_iPlaybackID = -1;
	/**
	 * Decoder port, taken in processRealData from the first header packet. It is saved with the
	 * instance state so surfaceCreated can reattach the window.
	 */
	private int m_iPort = -1; // play port

	private ImageView vvVideoView;

	private ViewPager viewPager;

	private ArrayList<View> views;

	private final String TAG = "RealTimeMonitoringActivity";

	/**
	 * Voice-talk handle from NET_DVR_StartVoiceCom_MR_V30; onRecord sends data only while it is
	 * non-negative.
	 */
	private int m_sound;
	private boolean m_bRecord = false;// 判断是否是录像状态
	private boolean m_bSoundOn = false;// 判断是否是播放声音（从程序内开始运行时为false播放声音）

	private JLPlayer player;

	/**
	 * Brand code from isWhichCamera: 0 or 1. Any other brand gives -1, and then no playback or
	 * control branch runs.
	 */
	private int cameraBrandInt = -1;// 判断是哪家摄像头	网视物游-->0	海康威视-->1
	private String cameraBrand;
	private String wswyId;
	private String url;
	private String cid;
	private String path;

	private AudioRecordMicView mAudioRecordMicView;
	/**
	 * Talk state, flipped on each release of the mic view; it also sets the mic view's background
	 * in onPageSelected.
	 */
	private boolean isCanRecord = false;

	private GetVideoAccess getVideoAccess;

	/**
	 * InitViewPager must run first, because the arrow buttons and the mic view are looked up
	 * inside view1 and view2, which it inflates. onConfigurationChanged calls this again, so the
	 * pager pages and all listeners are rebuilt and attached to the new views.
	 */
	private void bindViews() {
		InitViewPager();
		m_osurfaceView = (SurfaceView) findViewById(R.id.Sur_Player);
		m_osurfaceView.getHolder().addCallback(this);
		m_osurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);   
		m_osurfaceView.setZOrderOnTop(true);

		vvVideoView = (ImageView) findViewById(R.id.iv_bitmap);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		mPtz = (RelativeLayout) findViewById(R.id.ptz);
		mCenter = findViewById(R.id.center);

		mUp = view1.findViewById(R.id.up);
		mLeft = view1.findViewById(R.id.left);
		mRight = view1.findViewById(R.id.right);
		mDown = view1.findViewById(R.id.down);
		mAudioRecordMicView = (AudioRecordMicView) view2.findViewById(R.id.voice);
		// Recorded microphone chunks come back to this activity through onRecord, and the end of a
		// recording through onOver.
		mAudioRecordMicView.setRecorder(this);
		mAudioRecordMicView.requestFocus();
		mZoomout = findViewById(R.id.zoomout);
		mZoomin = findViewById(R.id.zoomin);
		text1 = (TextView) findViewById(R.id.text_move);
		text2 = (TextView) findViewById(R.id.text_audio);
		mFullScreen = findViewById(R.id.fullscreen);
		ptz_container = (ViewGroup) findViewById(R.id.ptz_container);
		titlebar = (ViewGroup) findViewById(R.id.titlebar);
		titlebar.findViewById(R.id.iv_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		// One-finger lifts on the video become move() and pinches become zoom(); see ZoomListener.
		m_osurfaceView.setOnTouchListener(ZoomListener);

		// Touch handlers send start and stop PTZ commands. The zoom buttons also get click
		// listeners, but those only print.
		mUp.setOnTouchListener(ptzListener);
		mLeft.setOnTouchListener(ptzListener);
		mRight.setOnTouchListener(ptzListener);
		mDown.setOnTouchListener(ptzListener);
		mZoomout.setOnTouchListener(ptzListener);
		mZoomin.setOnTouchListener(ptzListener);

		mZoomout.setOnClickListener(this);
		mZoomin.setOnClickListener(this);
		
	}

	/**
	 * On each finger lift the talk state flips. Brand 0 passes it to the P2P camera's tolk; any
	 * other brand starts or stops local recording, whose chunks reach onRecord. It returns false
	 * so the view still handles the event. onPageSelected calls this again, which replaces the
	 * listener.
	 */
	private void initWswyP2pCameraListener() {
		mAudioRecordMicView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					isCanRecord = !isCanRecord;
					mAudioRecordMicView.changeBg(isCanRecord);
					if (cameraBrandInt == 0) {
						ConstantValue.wswyp2pCamera.tolk(isCanRecord);
					} else if (isCanRecord) {
						mAudioRecordMicView.StartRecord();
					} else {
						mAudioRecordMicView.stopRecord();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Starts P2P playback into vvVideoView. Each callback posts a runnable to handler, which was
	 * built on the thread that created the activity, so the progress bar and finish() calls run
	 * there.
	 */
	private void initWswyP2pCameraData(String uuid,
			String userName, String pwd) {
		ConstantValue.wswyp2pCamera.play(uuid, vvVideoView,
				new OnPlayListener() {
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
						// errorType must be stored before the post, because error_runnable reads
						// the field when it runs.
						errorType = type;
						handler.post(error_runnable);
					}

					@Override
					public void isOnPlaying(boolean isOnPlaying) {

					}
				});
	}

	/**
	 * Builds a two-page pager: page 0 holds the PTZ arrows (view1) and page 1 the talk button
	 * (view2). The same two View objects are reused for the activity's whole life, and the adapter
	 * adds and removes them as pages.
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.ptz_move, null);
		view2 = inflater.inflate(R.layout.ptz_audio, null);
		views.add(view1);
		views.add(view2);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Main-thread handler used by the playback listeners and by loginCamera.
	 */
	Handler handler = new Handler();
	private int errorType;
	private Activity mContext;
	private RelativeLayout mPtz;
	private View mUp;
	private View mDown;
	private View mLeft;
	private View mRight;
	private View mZoomout;
	private View mZoomin;
	private TextView text1;
	private TextView text2;
	private ProgressBar progressBar;
	/**
	 * Listener passed to JLPlayer. It maps start, stop and error to the same runnables as the P2P
	 * listener, and it ignores release and playing-state events.
	 */
	OnPlayListener onPlayListener = new OnPlayListener() {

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
			errorType =type;
			handler.post(error_runnable);
		}

		@Override
		public void isOnPlaying(boolean isOnPlaying) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 销毁播放
	 */
	Runnable stop_runnable = new Runnable() {
		@Override
		public void run() {
			// Undoes the PowerManagerUtils.acquire done in start_runnable when playback stops.
			PowerManagerUtils.release(RealTimeMonitoringActivity.this);
		}
	};
	/**
	 * 启动播放
	 */
	Runnable start_runnable = new Runnable() {

		@Override
		public void run() {
			// On first picture the spinner goes away and PowerManagerUtils.acquire is taken;
			// stop_runnable releases it.
			progressBar.setVisibility(View.GONE);
			PowerManagerUtils.acquire(RealTimeMonitoringActivity.this);
		}
	};
	/**
	 * 错误提示
	 */
	Runnable error_runnable = new Runnable() {
		@Override
		public void run() {
			// Type 1 shows "failed to open stream data" and type 2 shows "failed to read stream
			// data"; any other type shows nothing. Every error closes the screen.
			switch (errorType) {
			case 1:
				JlkjToast.showToast(RealTimeMonitoringActivity.this, "打开流数据失败",
						Toast.LENGTH_SHORT);
				break;
			case 2:
				JlkjToast.showToast(RealTimeMonitoringActivity.this, "读取流数据失败",
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
			finish();
		}
	};
	/**
	 * Loop flags for GetVideoAccess's reader and heartbeat threads; StartTCP sets both and
	 * stopPlay clears both. socketTcp is the connection they share.
	 */
	private boolean isBooleanTCP = false;
	private boolean isSendHeart = false;
	private Socket socketTcp;
	
	/**
	 * The receiver is registered before any gateway request, so the proxy-address reply is not
	 * missed. If init() calls finish() because the SDK failed, onCreate still runs to the end,
	 * since finish() does not return from this method.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		setContentView(R.layout.activity_video);

		sw = getWindowManager().getDefaultDisplay().getWidth();
		sh = getWindowManager().getDefaultDisplay().getHeight();
		getWayAccess = new GetWayAccess(this);
		sendFunction = new SendFunction();

		// 用户信息
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		initBroadCast();
		initTitle();
		init();

		cameraBrand = getIntent().getStringExtra("brand");
		cameraBrandInt = isWhichCamera(cameraBrand);
		m_IP = getIntent().getStringExtra("ip");
		if (cameraBrandInt == 1) {
			// Integer.parseInt throws NumberFormatException when the "isp" extra is missing or not
			// a number.
			m_port = Integer.parseInt(getIntent().getStringExtra("isp"));// 端口号
		}
		m_user = getIntent().getStringExtra("sUser");
		m_psd = getIntent().getStringExtra("sPwd");
		cid = getIntent().getStringExtra("icid");

		bindViews();
		// Both players draw into vvVideoView, so the SurfaceView starts hidden even though the
		// HCNetSDK decoder renders to it.
		m_osurfaceView.setVisibility(View.GONE);
		vvVideoView.setVisibility(View.VISIBLE);

		// A double tap on either view flips the screen between portrait and landscape.
		Utils.registerDoubleClickListener(m_osurfaceView, vv_doubleClickListener);
		Utils.registerDoubleClickListener(vvVideoView, vv_doubleClickListener);

		if (cameraBrandInt == 0) {// 网视物游 摄像头
			wswyId = getIntent().getStringExtra("wangshiwuyou");// 网视物游摄像头标识符
			initWswyP2pCamera(wswyId,
					m_user, m_psd);
		}
		if (cameraBrandInt == 1) {// 海康威视 摄像头
			url = getIntent().getStringExtra("url");// 服务器地址
			player = new JLPlayer(!ConstantValue.isInnerOrOuter,
					onPlayListener);
			
			// Direct mode: play the given URL and also log into the device for PTZ, zoom and talk.
			// Proxy mode: ask the gateway for an address; ReceiveBroadCast starts playback from
			// the reply.
			if (!ConstantValue.isInnerOrOuter) {
				player.play(vvVideoView,url);
				loginCamera(m_IP, m_port, m_user, m_psd, this, m_osurfaceView, progressBar);
			}else {
				new GetWayAccess(this);
				final SendFunction sendFunction = new SendFunction();
				Log.i("tagzhang","sendFunction.Get_Transpond_IP(cameraType.getiCID()):"+sendFunction.Get_Transpond_IP(getIntent().getStringExtra("icid")));
				vvVideoView.post(new Runnable() {// 画面量好尺寸后再要地址，play 要用它的宽高
					@Override
					public void run() {
						// The reply comes back as a broadcast with action type
						// actGet_camera_proxy_addr.
						getWayAccess.sendJson(sendFunction.Get_Transpond_IP(cid));
					}
				});
			}
		}
	}

	/**
	 * Playback must be started before the mic listener is installed; both use the shared
	 * ConstantValue.wswyp2pCamera.
	 */
	private void initWswyP2pCamera(String uuid, String userName, String pwd) {
		initWswyP2pCameraData(uuid, userName, pwd);
		initWswyP2pCameraListener();
	}

	/**
	 * Leaving the screen runs the back button's handler, so playback stops and the activity
	 * finishes instead of staying in the background.
	 */
	@Override
	protected void onStop() {
		titlebar.findViewById(R.id.iv_back).performClick();
		super.onStop();
	}

	private int intType;
	private String message;

	/**
	 * Listens for ConstantValue.sBroadCastflag; onDestroy unregisters the receiver.
	 */
	private void initBroadCast() {
		// 注册广播接收者
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConstantValue.sBroadCastflag);
		registerReceiver(ReceiveBroadCast, myIntentFilter);
	}

	private void initTitle() {
		String title = getIntent().getStringExtra("cameraName");
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(title);
	}

	OnDoubleClickListener vv_doubleClickListener = new OnDoubleClickListener() {

		@Override
		public void OnSingleClick(View v) {
		}

		@Override
		public void OnDoubleClick(View v) {
			// Orientation values other than landscape or portrait leave the screen unchanged.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Log.i("info", "landscape");
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				Log.i("info", "portrait");
			}
		}
	};

	/**
	 * Only actGet_camera_proxy_addr replies are used. The message is split on "#" into ip, port,
	 * sn and cid; for example "h#9000#s#c" plays from host "h" on port 9000. A message with fewer
	 * than four fields throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
	 * NumberFormatException.
	 */
	private BroadcastReceiver ReceiveBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConstantValue.sBroadCastflag)) {
				intType = intent.getIntExtra(ConstantValue.sflag, 0);
				message = intent.getStringExtra(ConstantValue.sBroadCastdate);

				if (actType.actGet_camera_proxy_addr == intType) {// 返回摄像头连接地址
					Log.i("tagzhang","广播信息：intType:"+intType+"/nmessage:"+message);
					String[] strTemp = message.split("#",
							-1);
					String strTCPIP = strTemp[0];
					int iTCPPort = Integer.parseInt(strTemp[1]);
					String sn = strTemp[2];
					// This local cid hides the field of the same name for the rest of the block.
					String cid = strTemp[3];
					if (cameraBrandInt == 1) {
						player.play(vvVideoView, strTCPIP, iTCPPort, sn, cid);
					}

				}
			}
		}
	};

	/**
	 * Tells drags from pinches. A single finger down sets DRAG. A second finger more than 10 px
	 * away sets ZOOM and stores the starting distance. Moves update the current distance and a
	 * RectF whose corners are the two finger positions. On lift, DRAG moves the camera to the lift
	 * point. ZOOM calls zoom() if the final distance is over 10 px; fingers going from 200 px to
	 * 120 px apart give iszoomOut true. The listener returns true, so it consumes every event.
	 */
	View.OnTouchListener ZoomListener = new View.OnTouchListener() {
		private float d1x;
		private float d2y;
		private float dx;
		private float dy;
		private float oldDistance;
		private final int ZOOM = 2;
		private final int DRAG = 1;
		private int mode;
		private float newDist;
		private RectF midPoint = new RectF();

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int pointerCount = event.getPointerCount();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				dx = event.getX();
				dy = event.getY();
				mode = DRAG;
				// Resetting newDist to 0 means a pinch with no move events sends no zoom, because
				// the lift check needs newDist above 10.
				oldDistance = newDist = 0;
				midPoint.setEmpty();
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				if (mode == DRAG) {
					move(event);
				} else if (mode == ZOOM) {
					if (newDist > 10f) {
						boolean iszoomOut = oldDistance > newDist;
						zoom(midPoint, iszoomOut);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDistance = (float) Math.sqrt((event.getX(0) - event.getX(1))
						* (event.getX(0) - event.getX(1))
						+ (event.getY(0) - event.getY(1))
						* (event.getY(0) - event.getY(1)));
				if (oldDistance > 10f) {
					d1x = (event.getX(0) + event.getX(1)) / 2;
					d2y = (event.getY(0) + event.getY(1)) / 2;
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == ZOOM) {
					// With one pointer left, getX(1) can throw; the catch keeps the last distance
					// and rectangle.
					try {
						newDist = (float) Math.sqrt((event.getX(0) - event
								.getX(1))
								* (event.getX(0) - event.getX(1))
								+ (event.getY(0) - event.getY(1))
								* (event.getY(0) - event.getY(1)));
						midPoint.set(event.getX(0), event.getY(0),
								event.getX(1), event.getY(1));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			return true;
		}
	};

	/**
	 * The HCNetSDK and PlayM4 objects are needed only in direct mode; if their setup fails the
	 * activity is finished.
	 */
	public void init() {
		if (!ConstantValue.isInnerOrOuter) {
			if (!initeSdk()) {
				finish();
				return;
			}
		}
		Log.i(TAG, "onCreate");
	}

	/**
	 * Landscape makes the PTZ panel 320 dp wide, full height at the bottom right, and hides it
	 * with the title and spinner. Portrait makes it full width, 280 dp tall, and shows it with the
	 * title. Either way a new R.layout.ptz is inflated into the container, and bindViews then
	 * looks up the views and attaches listeners again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "onConfigurationChanged");

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ptz_container.removeAllViews();
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					DisplayUtil.dip2px(getBaseContext(), 320),
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ptz_container.setLayoutParams(lp1);
			ptz_container.addView(getLayoutInflater().inflate(R.layout.ptz,
					null));
			ptz_container.setVisibility(View.GONE);
			titlebar.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			ptz_container.removeAllViews();
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					DisplayUtil.dip2px(getBaseContext(), 280));
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ptz_container.setLayoutParams(lp1);
			ptz_container.addView(getLayoutInflater().inflate(R.layout.ptz,
					null));
			ptz_container.setVisibility(View.VISIBLE);
			titlebar.setVisibility(View.VISIBLE);
		}
		bindViews();
	}

	/**
	 * The order is NET_DVR_Init, then file logging under /mnt/sdcard/sdklog/, then the PlayM4
	 * instance. Any failure returns false and init() finishes the activity.
	 */
	private boolean initeSdk() {
		// init net sdk
		if (!HCNetSDK.getInstance().NET_DVR_Init()) {
			Log.e(TAG, "HCNetSDK init is failed!");
			return false;
		}
		HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/",
				true);
		m_oPlayerSDK = Player.getInstance();
		if (m_oPlayerSDK == null) {
			Log.e(TAG, "PlayCtrl getInstance failed!");
			return false;
		}
		return true;
	}

	/**
	 * Reports only that the PlayM4 instance was obtained, not that a stream is playing.
	 */
	public boolean isVideoPlaying() {
		return m_oPlayerSDK != null;
	}

	/**
	 * The flag chooses which helper builds the frame, and NET_DVR_PTZSelZoomIn_EX sends it to the
	 * current channel. If there is no login (m_iLogID -1), the SDK call fails and only an error is
	 * logged.
	 */
	public void zoom(RectF e, boolean iszoomin) {
		NET_DVR_POINT_FRAME mNET_DVR_POINT_FRAME;
		if (iszoomin) {
			mNET_DVR_POINT_FRAME = getZoomOutPoint(e);
		} else {
			mNET_DVR_POINT_FRAME = getZoomInPoint(e);
		}
		if (!HCNetSDK.getInstance().NET_DVR_PTZSelZoomIn_EX(m_iLogID,
				iFirstChannelNo, mNET_DVR_POINT_FRAME)) {
			Log.e(TAG, "start NET_DVR_PTZSelZoomIn_EX failed with error code: "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
		} else {
			Log.i(TAG, "start NET_DVR_PTZSelZoomIn_EX succ");
		}
	}

	/**
	 * Sends a zero-size frame at the touch point through the same zoom call, so the camera moves
	 * toward that point.
	 */
	public void move(MotionEvent e) {
		NET_DVR_POINT_FRAME mNET_DVR_POINT_FRAME = moveToCenter(e);
		if (!HCNetSDK.getInstance().NET_DVR_PTZSelZoomIn_EX(m_iLogID,
				iFirstChannelNo, mNET_DVR_POINT_FRAME)) {
			Log.e(TAG, "start NET_DVR_PTZSelZoomIn_EX failed with error code: "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
		} else {
			Log.i(TAG, "start NET_DVR_PTZSelZoomIn_EX succ");
		}
	}

	/**
	 * Both corners are the touch point scaled to 0–255. For sw 1080 and a touch at x 540, 540 *
	 * 255 / 1080 = 127.5, cast to 127.
	 */
	private NET_DVR_POINT_FRAME moveToCenter(MotionEvent e) {
		NET_DVR_POINT_FRAME mNET_DVR_POINT_FRAME = new NET_DVR_POINT_FRAME();
		mNET_DVR_POINT_FRAME.xTop = (int) (e.getX() * 255 / sw);
		mNET_DVR_POINT_FRAME.yTop = (int) (e.getY() * 255 / sh);
		mNET_DVR_POINT_FRAME.xBottom = (int) (e.getX() * 255 / sw);
		mNET_DVR_POINT_FRAME.yBottom = (int) (e.getY() * 255 / sh);
		mNET_DVR_POINT_FRAME.bCounter = 0;
		return mNET_DVR_POINT_FRAME;
	}

	/**
	 * RectF.set keeps the finger order and does not sort, so right and bottom hold the second
	 * finger. Here the top corner comes from the second finger and the bottom corner from the
	 * first, each scaled to 0–255 by screen size.
	 */
	private NET_DVR_POINT_FRAME getZoomOutPoint(RectF e) {
		NET_DVR_POINT_FRAME mNET_DVR_POINT_FRAME = new NET_DVR_POINT_FRAME();
		float x0 = e.right;
		float y0 = e.bottom;
		float x1 = e.left;
		float y1 = e.top;
		System.out.println(x0 + "," + y0 + "|| " + x1 + ", " + y1);
		mNET_DVR_POINT_FRAME.xTop = (int) (x0 * 255 / sw);
		mNET_DVR_POINT_FRAME.yTop = (int) (y0 * 255 / sh);
		mNET_DVR_POINT_FRAME.xBottom = (int) (x1 * 255 / sw);
		mNET_DVR_POINT_FRAME.yBottom = (int) (y1 * 255 / sh);
		mNET_DVR_POINT_FRAME.bCounter = 0;
		return mNET_DVR_POINT_FRAME;
	}

	/**
	 * The top corner comes from right and bottom, which hold the second finger, and the bottom
	 * corner from left and top, which hold the first finger, each scaled to 0–255.
	 */
	private NET_DVR_POINT_FRAME getZoomInPoint(RectF e) {
		NET_DVR_POINT_FRAME mNET_DVR_POINT_FRAME = new NET_DVR_POINT_FRAME();
		float x0 = e.left;
		float y0 = e.top;
		float x1 = e.right;
		float y1 = e.bottom;
		System.out.println(x0 + "," + y0 + "|| " + x1 + ", " + y1);
		mNET_DVR_POINT_FRAME.xTop = (int) (x1 * 255 / sw);
		mNET_DVR_POINT_FRAME.yTop = (int) (y1 * 255 / sh);
		mNET_DVR_POINT_FRAME.xBottom = (int) (x0 * 255 / sw);
		mNET_DVR_POINT_FRAME.yBottom = (int) (y0 * 255 / sh);
		mNET_DVR_POINT_FRAME.bCounter = 0;

		return mNET_DVR_POINT_FRAME;
	}

	/**
	 * Works as a toggle. With no login, loginDevice runs on a new thread so the network login
	 * stays off the UI thread, and the result is posted to handler. On success it waits one
	 * second, then performView starts real play and the exception callback is registered. If
	 * already logged in, the call logs out instead.
	 */
	public void loginCamera(final String m_IP, final int m_port,
			final String m_user, final String m_psw, final Activity context,
			final SurfaceView mSurfaceView, final ProgressBar progressBar) {
		try {
			mContext = context;
			if (m_iLogID < 0) {
				JlkjToast.showToast(context, "正在登录", Toast.LENGTH_SHORT);
				new Thread() {
					public void run() {
						m_iLogID = loginDevice(m_IP, m_port, m_user, m_psw);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (m_iLogID < 0) {
									Log.e(TAG, "This device logins failed!");
									JlkjToast.showToast(context, "连接摄像头失败（ip:"+m_IP+"port:"+m_port+"），请检查网络和摄像头配置",
											Toast.LENGTH_SHORT);
								} else {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											performView(context,mSurfaceView,progressBar);
											ExceptionCallBack oexceptionCbf = getExceptiongCbf();
											if (oexceptionCbf == null) {
												Log.e(TAG, "ExceptionCallBack object is failed!");
											} else if (!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(oexceptionCbf)) {
												Log.e(TAG, "NET_DVR_SetExceptionCallBack is failed!");
											} else {
												Log.i(TAG, "Login sucess ****************************1***************************");
											}
										}
									}, 1000);
								}
							}
						});
					}
				}.start();
			} else {
				logout();
			}
		} catch (Exception err) {
			Log.e(TAG, "error: " + err.toString());
		}
	}

	/**
	 * Works as a three-way toggle. With no login it shows a toast. With no real play and no
	 * playback it starts real play on the first channel. If real play is already running, stopPlay
	 * ends it and also logs out.
	 */
	private void performView(Context context, SurfaceView mSurfaceView,ProgressBar progressBar) {
		try {
			if (m_iLogID < 0) {
				Log.e(TAG, "please login on device first");
				JlkjToast.showToast(context, "连接摄像头失败，无法预览，请返回重试",
						Toast.LENGTH_SHORT);
				return;
			} else if (m_iPlayID < 0) {
				if (m_iPlaybackID >= 0) {
					Log.i(TAG, "Please stop palyback first");
				} else {
					RealPlayCallBack fRealDataCallBack = getRealPlayerCbf(mSurfaceView,progressBar);
					if (fRealDataCallBack == null) {
						Log.e(TAG, "fRealDataCallBack object is failed!");
					} else {
						// The return value of NET_DVR_GetDVRConfig is not checked; if it fills
						// nothing, the zeroed struct gives dwStartDChan 0 and the channel becomes
						// 1. With dwAChanNum 0 and dwStartDChan 33, the channel is 33.
						NET_DVR_IPPARACFG_V40 struIPPara = new NET_DVR_IPPARACFG_V40();
						// 1062: 获取 IP 接入配置 (V40)
						HCNetSDK.getInstance().NET_DVR_GetDVRConfig(m_iLogID,
								1062, 0,
								struIPPara);

						if (struIPPara.dwAChanNum > 0) {
							iFirstChannelNo = 1;
						} else {
							iFirstChannelNo = struIPPara.dwStartDChan;
						}
						if (iFirstChannelNo <= 0) {
							iFirstChannelNo = 1;
						}
						Log.i(TAG, "iFirstChannelNo:" + iFirstChannelNo);
						
						NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
						
						ClientInfo.lChannel = iFirstChannelNo;
						ClientInfo.lLinkMode = 0x80000000;
						ClientInfo.sMultiCastIP = null;
						
						// Each stream packet from the SDK goes through fRealDataCallBack into
						// processRealData.
						m_iPlayID = HCNetSDK
								.getInstance()
								.NET_DVR_RealPlay_V30(
										m_iLogID,ClientInfo,
										fRealDataCallBack, true);
						if (m_iPlayID < 0) {
							Log.e(TAG, "NET_DVR_RealPlay is failed!Err:"
									+ HCNetSDK.getInstance()
											.NET_DVR_GetLastError());
							return;
						} else {
							Log.i(TAG,
									"NetSdk Play sucess ***********************3***************************");
						}
					}
				}
			} else {
				stopPlay();
			}
			
		} catch (Exception err) {
			Log.e(TAG, "error: " + err.toString());
		}
	}

	/**
	 * Toggles decoder sound on m_iPort and does nothing until a port exists. m_bSoundOn changes
	 * only when the PlayM4 call succeeds.
	 */
	private void playSound() {
		try {
			if (m_iPort < 0) {
				Log.e(TAG, "please start preview first");
				return;
			}

			if (!m_bSoundOn) {
				if (!m_oPlayerSDK.playSound(m_iPort)) {
					Log.e(TAG,
							"playSound failed with error code:"
									+ m_oPlayerSDK.getLastError(m_iPort));
					return;
				}
				m_bSoundOn = true;
			} else {
				if (!m_oPlayerSDK.stopSound()) {
					Log.e(TAG,
							"stopSound failed with error code:"
									+ m_oPlayerSDK.getLastError(m_iPort));
					return;
				}

				m_bSoundOn = false;
			}
		} catch (Exception err) {
			Log.e(TAG, "error: " + err.toString());
		}
	}

	/**
	 * The handle is reset only when logout succeeds; after a failure m_iLogID keeps the old value.
	 */
	private void logout() {
		if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) {
			Log.e(TAG, " NET_DVR_Logout is failed!");
			return;
		}
		m_iLogID = -1;
	}

	/**
	 * The order is: stop the network stream, stop the decoder, close its stream, free the port,
	 * then log out. Each failure is logged and the next step still runs, so both handles always
	 * end at -1.
	 */
	public void stopPlay() {
		if (m_iPlayID < 0) {
			Log.e(TAG, "m_iPlayID < 0");
		}

		if (!HCNetSDK.getInstance().NET_DVR_StopRealPlay(m_iPlayID)) {
			Log.e(TAG,
					"StopRealPlay is failed!Err:"
							+ HCNetSDK.getInstance().NET_DVR_GetLastError());
		}

		if (!m_oPlayerSDK.stop(m_iPort)) {
			Log.e(TAG, "stop is failed!");
		}

		if (!m_oPlayerSDK.closeStream(m_iPort)) {
			Log.e(TAG, "closeStream is failed!");
		}
		if (!m_oPlayerSDK.freePort(m_iPort)) {
			Log.e(TAG, "freePort is failed!" + m_iPort);
		}
		m_iPort = -1;
		m_iPlayID = -1;
		logout();

	}

	/**
	 * Returns the login handle, or -1 on failure. On success it also picks iFirstChannelNo with
	 * the same rule performView uses, so PTZ calls have a channel before real play starts.
	 */
	private int loginDevice(String m_IP, int m_port, String m_user, String m_psd) {
		int iLogID = -1;
		m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
		if (null == m_oNetDvrDeviceInfoV30) {
			Log.e(TAG, "HKNetDvrDeviceInfoV30 new is failed!");
			return iLogID;
		}
		String strIP = m_IP;
		int nPort = m_port;
		String strUser = m_user;
		String strPsd = m_psd;
		iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(strIP, nPort,
				strUser, strPsd, m_oNetDvrDeviceInfoV30);
		if (iLogID < 0) {
			Log.e(TAG,
					"NET_DVR_Login is failed!Err:"
							+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			return -1;
		} else {
			Log.i(TAG, "NET_DVR_Login is Successful!");

			NET_DVR_IPPARACFG_V40 struIPPara = new NET_DVR_IPPARACFG_V40();
			HCNetSDK.getInstance().NET_DVR_GetDVRConfig(iLogID,
					1062, 0, struIPPara);
			if (struIPPara.dwAChanNum > 0) {
				Log.d(TAG, "struIPPara.dwAChanNum:" + struIPPara.dwAChanNum);
				iFirstChannelNo = 1;
			} else {
				iFirstChannelNo = struIPPara.dwStartDChan;
			}
			if (iFirstChannelNo <= 0) {
				iFirstChannelNo = 1;
			}
			Log.i(TAG, "iFirstChannelNo:" + iFirstChannelNo);
		}
		return iLogID;
	}

	/**
	 * The callback has an empty body, so SDK exception notices are received and dropped.
	 */
	private ExceptionCallBack getExceptiongCbf() {
		ExceptionCallBack oExceptionCbf = new ExceptionCallBack() {
			public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
			}
		};
		return oExceptionCbf;
	}

	/**
	 * Each packet goes to processRealData with the current channel and stream-open mode 0.
	 */
	private RealPlayCallBack getRealPlayerCbf(final SurfaceView mSurfaceView,final ProgressBar progressBar) {
		RealPlayCallBack cbf = new RealPlayCallBack() {
			public void fRealDataCallBack(int iRealHandle, int iDataType,
					byte[] pDataBuffer, int iDataSize) {
				// 实时流模式
				processRealData(iFirstChannelNo, iDataType, pDataBuffer,
						iDataSize, 0,mSurfaceView,progressBar);
			}
		};
		return cbf;
	}

	/**
	 * Every packet posts a hide of progressBar to mHandler. A type 1 packet (system header) is
	 * handled only while no port is held: it takes a port, sets the stream mode and key, opens the
	 * stream with a 2 * 1024 * 1024 = 2097152 byte buffer, and plays onto the surface. Any other
	 * type is passed to inputData on the current port.
	 */
	public void processRealData(int iPlayViewNo, int iDataType,
			byte[] pDataBuffer, int iDataSize, int iStreamMode,final SurfaceView mSurfaceView,final ProgressBar progressBar) {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		// 1: 系统头数据
		if (1 == iDataType) {
			if (m_iPort >= 0) {
				return;
			}
			m_iPort = m_oPlayerSDK.getPort();
			// The sound toggle is posted before the port check; playSound itself returns when
			// m_iPort is negative.
			if (!m_bSoundOn)
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						playSound();
					}
				});
			if (m_iPort == -1) {
				Log.e(TAG,
						"getPort is failed with: "
								+ m_oPlayerSDK.getLastError(m_iPort));
				return;
			} else {
				Log.i(TAG, "getPort succ with: " + m_iPort);
			}
			if (iDataSize > 0) {
				if (!m_oPlayerSDK.setStreamOpenMode(m_iPort, iStreamMode)) // set stream mode
				{
					Log.e(TAG, "setStreamOpenMode failed");
					return;
				}
				if (!m_oPlayerSDK.setSecretKey(m_iPort, 1,
						"ge_security_3477".getBytes(), 128))
				{
					Log.e(TAG, "setSecretKey failed");
					return;
				}
				if (!m_oPlayerSDK.openStream(m_iPort, pDataBuffer, iDataSize,
						2 * 1024 * 1024)) // open stream
				{
					Log.e(TAG, "openStream failed");
					return;
				}
				if (!m_oPlayerSDK.play(m_iPort, mSurfaceView.getHolder())) {
					Log.e(TAG, "play failed");
					return;
				}else{
					// Uses mContext, which loginCamera set before login, to acquire through
					// PowerManagerUtils once decoding starts.
					PowerManagerUtils.acquire(mContext);
				}
			}
		} else {
			m_oPlayerSDK.inputData(m_iPort, pDataBuffer, iDataSize);
		}
	}


	/**
	 * Frees the decoder port and then shuts down HCNetSDK. onDestroy calls it after stopPlay or
	 * logout, so the SDK is released last.
	 */
	public void Cleanup() {
		m_oPlayerSDK.freePort(m_iPort);
		m_iPort = -1;
		HCNetSDK.getInstance().NET_DVR_Cleanup();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is handled by onBackPressed, so the players are stopped before finish().
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Only the player for the active brand is closed; brand -1 just finishes.
		if (cameraBrandInt == 0 && ConstantValue.wswyp2pCamera != null) {
			ConstantValue.wswyp2pCamera.stopPlay();
		}
		if (cameraBrandInt == 1 && player != null) {
			player.closePlayer();
		}
		finish();
	}

	/**
	 * 语音功能区域
	 * 
	 * @param data
	 * @param length
	 */
	@Override
	public void onRecord(byte[] data, int length) {
		// The first chunk after onOver starts voice talk on the login handle. Later chunks are
		// sent on m_sound while it is non-negative, and the send result is only logged.
		if (!isInitm_oHCNetSDK) {
			VoiceDataCallBack voiceDataCallBack = getVoiceDataCallBack();
			m_sound = HCNetSDK.getInstance().NET_DVR_StartVoiceCom_MR_V30(
					m_iLogID, 1, voiceDataCallBack);
			isInitm_oHCNetSDK = true;
		}
		if (isInitm_oHCNetSDK && HCNetSDK.getInstance() != null && m_sound >= 0) {
			Log.i(TAG,
					""
							+ HCNetSDK.getInstance().NET_DVR_VoiceComSendData(
									m_sound, data, length) + "------"
							+ data.length + "----");
		}
	}

	/**
	 * The body is empty, so audio coming back from the device is dropped.
	 */
	private VoiceDataCallBack getVoiceDataCallBack() {
		VoiceDataCallBack cBack = new VoiceDataCallBack() {
			@Override
			public void fVoiceDataCallBack(int lVoiceComHandle,
					byte[] pRecvDataBuffer, int iBufSize, int byAudioFlag) {
			}
		};
		return cBack;
	}

	@Override
	public void onOver() {
		// Clearing the flag makes the next onRecord start a new talk session.
		if (isInitm_oHCNetSDK && HCNetSDK.getInstance() != null && m_sound >= 0) {
			HCNetSDK.getInstance().NET_DVR_StopVoiceCom(m_sound);
			isInitm_oHCNetSDK = false;
		}
	}

	/**
	 * Native helpers used by GetVideoAccess: initAll once the picture size is known, drawFrameAt
	 * for each video payload into the shared bitmap, and playAudio for each audio payload.
	 */
	public native static void initAll(int imageWidth,int imageLength) ;

	public native static void drawFrameAt(Bitmap bitmap, byte[] data,int imageWidth,int imageLength) ;

	public native static void playAudio(byte[] data) ;

	/**
	 * TCP client for proxy streaming. StartTCP connects and starts a reader thread and a heartbeat
	 * thread. Every message has a 12-byte header: bytes 4–7 give the type and bytes 8–9 give the
	 * payload length, high byte first. Each Thread object can be started only once, so StartTCP
	 * can succeed only once per instance; a second call throws IllegalThreadStateException, which
	 * is caught.
	 */
	public class GetVideoAccess {
		/**
		 * Default size, used until a size reply arrives with the real width and height.
		 */
		private int iWidth = 352;
		private int iHeight = 288;
		private Bitmap bitmap;
		private InetSocketAddress isa = null;
		private Handler msgHandler = new Handler();

		private ImageView vvVideoView;
		private ProgressBar progresssBar;
		private InputStream in;
		private OutputStream outputStream;
		private String sn;
		private String cid;

		/**
		 * Runs on msgHandler's thread and shows the bitmap that drawFrameAt filled in place. The
		 * same Bitmap object is reused for every frame.
		 */
		private Runnable msgRunnable = new Runnable() {
			public void run() {
				vvVideoView.setImageBitmap(bitmap);
				if (progresssBar != null) {
					progresssBar.setVisibility(View.INVISIBLE);
				}
			}
		};

		private int subLen = 0;
	    /**
	     * Waits 5 s, sends the start request, then polls the socket while isBooleanTCP is true.
	     * Each pass reads whatever available() reports; an empty read is skipped, so the loop
	     * keeps polling. Replies are dispatched by the header type bytes.
	     */
	    private Thread _thread = new Thread() {
			@Override
			public void run() {
				try {
					
					Thread.sleep(5000);
					wVideoStart(sn, cid);
					in = socketTcp.getInputStream();
					int h1 = 0, h2 = 0, h3 = 0, h4 = 0;
					while (isBooleanTCP) {
						int i4 = 0;
						int i5 = 0;
						int i6 = 0;
						int i7 = 0;
						byte[] buffer = null;
						
						buffer = new byte[in.available()];
						in.read(buffer);		
						
						if (buffer.length > 0 ) {  // 开始接收音视频数据和广播的数据
							// 有些音频数据和广播数据合在一起返回的，所以在这里将它们分离开
							if (buffer.length >= 12) {
								i4 = (buffer[4] < 0) ? (buffer[4] + 256) : buffer[4];
								i5 = (buffer[5] < 0) ? (buffer[5] + 256) : buffer[5];
								i6 = (buffer[6] < 0) ? (buffer[6] + 256) : buffer[6];
								i7 = (buffer[7] < 0) ? (buffer[7] + 256) : buffer[7];
							}
							Log.i("tagzhang", "i4:"+i4);
							Log.i("tagzhang", "i5:"+i5);
							Log.i("tagzhang", "i6:"+i6);
							Log.i("tagzhang", "i7:"+i7);
							// getVideoInfo
							if (i4 == 28 && i5 == 94 && i6 == 247 && i7 == 198) {
								try {
									Thread.sleep(500);
									getVideoInfo();
									continue;
								} catch (InterruptedException e) {
									e.printStackTrace();
									continue;
								}
							} 
							// 获取 视频 的 高宽 后 的回调 ImageWidth ImageHeight
							if (i4 == 29 && i5 == 55 && i6 == 240 && i7 == 103) {
								if (buffer.length >= 24) {
									h1 = buffer[20];
									h2 = buffer[21];
									h1 = h1 < 0 ? h1 + 256 : h1;
									h2 = h2 < 0 ? h2 + 256 : h2;
									iWidth = h1 * 256 + h2;
									h3 = buffer[22];
									h4 = buffer[23];
									h3 = h3 < 0 ? h3 + 256 : h3;
									h4 = h4 < 0 ? h4 + 256 : h4;
									iHeight = h3 * 256 + h4;
									Log.i("tagzhang", "iWidth:"+iWidth);
									Log.i("tagzhang", "iHeight:"+iHeight);
									bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
								}
								try {
									
									initAll(iHeight,iWidth);
									
									ConstantValue.videoLoadding = false;
									Thread.sleep(1000);
									wGetVideoDatat();//发送获取音视频信息的指令
									continue;
								} catch (InterruptedException e) {
									e.printStackTrace();
									continue;
								}
							}	
							// 音视频数据
							if ((i4 == 238 && i5 == 231 && i6 == 53 && i7 == 17) || (i4 == 228 && i5 == 211 && i6 == 1 && i7 == 23)) {
								Log.i("tagzhang", "音频视频数据进来了");
								int last_buffer_length = 0;// 上次buffer的长度
								byte[] buffer2;
								subLen = 0;
								flag1 = true;
								do {
									if (buffer.length >= 0) {
										Log.i("tagzhang", "buffer.length:"+buffer.length);
										Log.i("tagzhang", "subLen:"+subLen);
										
										if (buffer.length >= 12) {
											h3 = buffer[8];
											h4 = buffer[9];
											h3 = h3 < 0 ? h3 + 256 : h3;
											h4 = h4 < 0 ? h4 + 256 : h4;
											i4 = (buffer[4] < 0) ? (buffer[4] + 256): buffer[4];
											i5 = (buffer[5] < 0) ? (buffer[5] + 256): buffer[5];
											i6 = (buffer[6] < 0) ? (buffer[6] + 256): buffer[6];
											i7 = (buffer[7] < 0) ? (buffer[7] + 256): buffer[7];
											int ilength = h3 * 256 + h4;
											Log.i("tagzhang", "ilength1:"+ilength);
											//数据是 完整的(12 + ilength <= buffer.length)
											if (12 + ilength <= buffer.length) {
												last_buffer_length = buffer.length;// 当前的buffer的长度
												buffer2 = new byte[ilength];// 数据
												System.arraycopy(buffer, 12, buffer2, 0, ilength);
												Log.i("tagzhang", "buffer2.length:"+buffer2.length);
												//画图
												if (i4 == 238 && i5 == 231 && i6 == 53 && i7 == 17) {
													Log.i("tagzhang", "视频数据");

													drawFrameAt(bitmap, buffer2, iHeight, iWidth);
													
													msgHandler.post(msgRunnable);
												} else if (i4 == 228 && i5 == 211 && i6 == 1 && i7 == 23) {
													Log.i("tagzhang", "音频数据");
													playAudio(buffer2);
												}
												subLen = 12 + ilength;
												byte[] dataNext = new byte[buffer.length - subLen];//剩余的数据
												System.arraycopy(buffer, 12 + ilength, dataNext, 0, buffer.length - subLen);
												buffer = dataNext;
												if (buffer.length < 1) {
													flag1 = false;
												}
												Log.i("tagzhang", "数据移除后的buffer.length:"+buffer.length);
												
											}else{
												//长度不足剩余长度，保存起来
												dataSafe = new byte[last_buffer_length - subLen];
												dataSafe = buffer.clone();
												Log.i("tagzhang", "dataSafe.length = "+dataSafe.length);
												flag1 = false;
											}
										}else{
											//长度不足剩余长度，保存起来
											dataSafe = new byte[last_buffer_length - subLen];
											dataSafe = buffer.clone();
											Log.i("tagzhang", "dataSafe.length = "+dataSafe.length);
											flag1 = false;
										}
									}
									Log.i("tagzhang", "flag1 = "+flag1);
								} while (flag1);
							}
							else if(i4 == 42 && i5 == 179 && i6 == 149 && i7 == 140){
								isBooleanTCP = false;
							}
							// 当buffer[]里的数据只获取到一部分的时候，与上次保存的数据组装好再处理
							else {
								byte[] newbuffer = new byte[dataSafe.length + buffer.length];
								System.arraycopy(dataSafe, 0, newbuffer, 0, dataSafe.length);
								System.arraycopy(buffer, 0, newbuffer, dataSafe.length, buffer.length);
								buffer = newbuffer;
								// Reset to an empty array rather than null, so the next merge can
								// read dataSafe.length.
								dataSafe = zerobuffer;
								 int last_buffer_length = 0;// 上次buffer的长度
								 byte[] buffer2;
								subLen = 0;
								flag2 = true;
								do {// 这里是 连接后的数据
									if (buffer.length >= 0) {
										Log.i("tagzhang", "buffer.length:"+buffer.length);
										Log.i("tagzhang", "subLen:"+subLen);
										
										if (buffer.length > 12) {
											h3 = buffer[8];
											h4 = buffer[9];
											h3 = h3 < 0 ? h3 + 256 : h3;
											h4 = h4 < 0 ? h4 + 256 : h4;
											i4 = (buffer[4] < 0) ? (buffer[4] + 256) : buffer[4];
											i5 = (buffer[5] < 0) ? (buffer[5] + 256) : buffer[5];
											i6 = (buffer[6] < 0) ? (buffer[6] + 256) : buffer[6];
											i7 = (buffer[7] < 0) ? (buffer[7] + 256) : buffer[7];
											int ilength = h3 * 256 + h4;
											Log.i("tagzhang", "ilength1:"+ilength);
											if (12 + ilength <= buffer.length) {
												last_buffer_length = buffer.length;// 当前的buffer的长度
												if(ilength > 0){
													buffer2 = new byte[ilength];// 数据
													System.arraycopy(buffer, 12, buffer2, 0, ilength);
													Log.i("tagzhang", "buffer2.length:"+buffer2.length);
													//画图
													if (i4 == 238 && i5 == 231 && i6 == 53 && i7 == 17) {
														Log.i("tagzhang", "视频数据");
	
														drawFrameAt(bitmap, buffer2, iHeight, iWidth);
														
														msgHandler.post(msgRunnable);
													} else if (i4 == 228 && i5 == 211 && i6 == 1 && i7 == 23) {
														Log.i("tagzhang", "音频数据");
														playAudio(buffer2);
													}
													subLen = 12 + ilength;
													byte[] dataNext = new byte[buffer.length - subLen];//剩余的数据
													System.arraycopy(buffer, 12 + ilength, dataNext, 0, buffer.length - subLen);
													buffer = dataNext;
													if (buffer.length < 1) {
														flag2 = false;
													}
												}
												Log.i("tagzhang", "数据移除后的buffer.length:"+buffer.length);
												
											}else{
												//长度不足剩余长度，保存起来
												dataSafe = new byte[last_buffer_length - subLen];
												dataSafe = buffer.clone();
												Log.i("tagzhang", "dataSafe.length = "+dataSafe.length);
												flag2 = false;
											}
										}else{
											//长度不足剩余长度，保存起来
											dataSafe = new byte[last_buffer_length - subLen];
											dataSafe = buffer.clone();
											Log.i("tagzhang", "dataSafe.length = "+dataSafe.length);
											flag2 = false;
										}
									}
									Log.i("tagzhang", "flag2 = "+flag2);
								} while (flag2);
							
							}
						}
					}
				} catch (InterruptedException e1) {
					// An interrupt or I/O error ends the reader. The finally block closes the
					// streams and the socket however the loop ends.
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					try {
						if(in != null) in.close();
						if(outputStream != null) outputStream.close();
						if(socketTcp != null) socketTcp.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		/**
		 * Shared empty array used to clear dataSafe after a merge.
		 */
		private byte[] zerobuffer = new byte[0];
		private byte[] dataSafe;//数据不足保存的变量
		
		/**
		 * Both flags are true from a successful StartTCP until stopPlay; the end message clears
		 * only isBooleanTCP, so this then reports false.
		 */
		public boolean isSocketConnect(){
			return isBooleanTCP && isSendHeart;
		}
		
		/**
		 * Sends the first heartbeat at once and then one every 10 s while isSendHeart is set. An
		 * interrupted sleep is caught and the loop goes on.
		 */
		private Thread _threadHeart = new Thread() {
			@Override
			public void run() {
				while(isSendHeart){
					try {
						sendHeart();
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}				
			}
		};
		/**
		 * Sets the activity's mContext, which StartTCP later uses for PowerManagerUtils.acquire
		 * and onDestroy for release.
		 */
		public GetVideoAccess(Activity context, ImageView vvVideoView,
				ProgressBar progresssBar) {
			this.vvVideoView = vvVideoView;
			this.progresssBar = progresssBar;

			mContext = context;
		}

		/**
		 * Connects with a 10000 ms timeout on the calling thread. Any exception is printed, and
		 * both flags stay false, so no thread starts. On success the output stream and sn and cid
		 * are stored before the threads start, because the reader uses them.
		 */
		public void StartTCP(String strTCPIP, int iTCPPort, String sn,
				String cid) {
			try {
				socketTcp = new Socket();
				isa = new InetSocketAddress(strTCPIP, iTCPPort);
				socketTcp.connect(isa, 10000);

				Log.i("tagzhang", "socketTcp.isConnected():"+socketTcp.isConnected());
				Log.i("tagzhang", "strTCPIP:"+strTCPIP+"port:"+iTCPPort+"sn:"+sn+"cid:"+cid);
				if (socketTcp.isConnected()) {

					outputStream = socketTcp.getOutputStream();

					this.sn = sn;
					this.cid = cid;
					isBooleanTCP = true;
					isSendHeart = true;
					_thread.start();
					_threadHeart.start();
					PowerManagerUtils.acquire(mContext);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Layout: four zero bytes, the type, the sn plus cid length in bytes 8–9, two zero bytes,
		 * the first eight sn bytes at 12–19, then the cid from 20. An 8-byte sn and a 4-byte cid
		 * give length 12 in a 24-byte array. sn must be at least eight bytes, or an
		 * ArrayIndexOutOfBoundsException is thrown before anything is sent.
		 */
		public void wVideoStart(String sn, String cid) {
			Log.i("tagzhang", "wVideoStart:sn:"+sn+"cid:"+cid);
			byte[] bytes_sn = sn.getBytes();
			int sn_length = bytes_sn.length;
			byte[] bytes_cid = cid.getBytes();
			int cid_length = bytes_cid.length;
			
			int ilength = sn_length + cid_length;
			byte bt[] = new byte[ilength + 12];
			// 0 0 0 0 28 94 247 198 0 Length 0 0 ...
			bt[0] = 0;
			bt[1] = 0;
			bt[2] = 0;
			bt[3] = 0;
			
			bt[4] = (byte) 28;
			bt[5] = (byte) 94;
			bt[6] = (byte) 247;
			bt[7] = (byte) 198;
			
			// Length split into high and low bytes: 300 becomes 1 and 44.
			bt[8] = (byte) ((ilength / 256) % 256);
			bt[9] = (byte) (ilength % 256);
			bt[10] = 0;
			bt[11] = 0;
			bt[12] = bytes_sn[0];
			bt[13] = bytes_sn[1];
			bt[14] = bytes_sn[2];
			bt[15] = bytes_sn[3];
			bt[16] = bytes_sn[4];
			bt[17] = bytes_sn[5];
			bt[18] = bytes_sn[6];
			bt[19] = bytes_sn[7];
			for (int i = 0; i < cid_length; i++) {
				bt[i + 20] = bytes_cid[i];
			}

			try {
				// Waits 1 s before writing. A failed write closes the output stream, so later
				// writes on it fail too.
				Thread.sleep(1000);
				outputStream.write(bt);
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if(outputStream != null) outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		/**
		 * A header with payload length 0; the reader's size branch handles the reply.
		 */
		public void getVideoInfo() {
			Log.i("tagzhang", "getVideoInfo");
			byte bt2[] = new byte[12];
			bt2[0] = 0;
			bt2[1] = 0;
			bt2[2] = 0;
			bt2[3] = 0;

			bt2[4] = (byte) 29;
			bt2[5] = (byte) 55;
			bt2[6] = (byte) 240;
			bt2[7] = (byte) 103;

			bt2[8] = 0;
			bt2[9] = 0;
			bt2[10] = 0;
			bt2[11] = 0;
			try {
				outputStream.write(bt2);
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if(outputStream != null) outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}		
		/**
		 * A header with payload length 0, sent every 10 s by _threadHeart. A failure closes the
		 * output stream, as in the other senders.
		 */
		public void sendHeart() {
			Log.i("tagzhang", "sendHeart()");
			byte bt2[] = new byte[12];
			bt2[0] = 0;
			bt2[1] = 0;
			bt2[2] = 0;
			bt2[3] = 0;

			bt2[4] = (byte) 50;
			bt2[5] = (byte) 168;
			bt2[6] = (byte) 176;
			bt2[7] = (byte) 7;

			bt2[8] = 0;
			bt2[9] = 0;
			bt2[10] = 0;
			bt2[11] = 0;
			try {
				outputStream.write(bt2);
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if(outputStream != null) outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		/**
		 * A header with payload length 0, sent after the size reply, after which audio and video
		 * frames arrive.
		 */
		public void wGetVideoDatat() {
			Log.i("tagzhang", "wGetVideoDatat:");
			byte bt2[] = new byte[12];
			bt2[0] = 0;
			bt2[1] = 0;
			bt2[2] = 0;
			bt2[3] = 0;

			bt2[4] = (byte) 47;
			bt2[5] = (byte) 7;
			bt2[6] = (byte) 131;
			bt2[7] = (byte) 146;

			bt2[8] = 0;
			bt2[9] = 0;
			bt2[10] = 0;
			bt2[11] = 0;
			try {
				outputStream.write(bt2);
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if(outputStream != null) outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		/**
		 * Clears both loop flags, so the threads stop at their next check, then closes the input,
		 * output and socket. An IOException on any close skips the closes after it.
		 */
		public void stopPlay() {
			isBooleanTCP = false;
			isSendHeart = false;
			
			try {
				if(in != null){
					Log.i("tagzhang", "in.close()");
					in.close();
				}
				if(outputStream != null){
					Log.i("tagzhang", "outputStream.close()");
					outputStream.close();
				}
				if(socketTcp != null){
					Log.i("tagzhang", "socketTcp.close()");
					socketTcp.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Loop controls for the two splitting loops in the reader; each is set to true on entry
		 * and false when the buffer is used up or holds only part of a frame.
		 */
		private boolean flag1 = true;
		private boolean flag2 = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surface is created" + m_iPort);
		// With no decoder port there is nothing to attach; the port is set after the first header
		// packet or restored from saved state.
		if (-1 == m_iPort) {
			return;
		}
		Surface surface = holder.getSurface();
		if (true == surface.isValid()) {
			if (m_oPlayerSDK != null) {
				// Attaches the decoder's output to the new surface, for example after the view was
				// hidden or rotated.
				if (false == m_oPlayerSDK.setVideoWindow(m_iPort, 0, holder)) {
					Log.e(TAG, "Player setVideoWindow failed!");
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "Player setVideoWindow release!" + m_iPort);
		// The decoder must let go of the surface before it is destroyed; this is skipped when
		// there is no port or no decoder.
		if (-1 == m_iPort || m_oPlayerSDK == null) {
			return;
		}
		if (true == holder.getSurface().isValid()) {
			if (false == m_oPlayerSDK.setVideoWindow(m_iPort, 0, null)) {
				Log.e(TAG, "Player setVideoWindow failed!");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The port is saved so onRestoreInstanceState can restore it for surfaceCreated.
		outState.putInt("m_iPort", m_iPort);
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		m_iPort = savedInstanceState.getInt("m_iPort");
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG, "onRestoreInstanceState");
	}

	@Override
	protected void onDestroy() {
		// Teardown order: unregister the receiver, stop play (which also logs out) or just log
		// out, clean up the SDK, then release through PowerManagerUtils if mContext was ever set.
		App.getApp().removeActivity(this);
		unregisterReceiver(ReceiveBroadCast);
		if (m_iPlayID >= 0) {
			stopPlay();
		} else if (m_iLogID >= 0) {
			logout();
		}
		if (m_oPlayerSDK != null) {
			Cleanup();
		}
		if (mContext != null) {
			PowerManagerUtils.release(mContext);
		}
		super.onDestroy();
	}

	/**
	 * Handler used by processRealData for UI work and the sound toggle.
	 */
	Handler mHandler = new Handler();
	/**
	 * True from the first onRecord that starts voice talk until onOver stops it.
	 */
	boolean isInitm_oHCNetSDK = false;

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * The selected page's tab label gets the theme colour, centred at the bottom; the other
		 * label turns grey (0xff808080) and is placed beside it. Selecting page 1 also refreshes
		 * the mic button background and installs the talk listener again.
		 */
		@Override
		public void onPageSelected(int arg0) {
			if (viewPager.getCurrentItem() == 0) {
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				lp1.setMargins(0, 0, 0,
						DisplayUtil.dip2px(getBaseContext(), 4));
				text1.setLayoutParams(lp1);
				text1.setTextColor(getResources().getColor(R.color.theme));

				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.RIGHT_OF, R.id.text_move);
				lp2.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.text_move);
				lp2.setMargins(DisplayUtil.dip2px(getBaseContext(), 4), 0, 0, 0);
				text2.setLayoutParams(lp2);
				text2.setTextColor(0xff808080);
				text2.requestLayout();
			}
			if (viewPager.getCurrentItem() == 1) {
				mAudioRecordMicView.changeBg(isCanRecord);
				initWswyP2pCameraListener();
				
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				lp2.setMargins(0, 0, 0,
						DisplayUtil.dip2px(getBaseContext(), 4));
				text2.setTextColor(getResources().getColor(R.color.theme));
				text2.setLayoutParams(lp2);

				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.LEFT_OF, R.id.text_audio);
				lp1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.text_audio);
				text1.setLayoutParams(lp1);
				text1.setTextColor(0xff808080);
				text1.requestLayout();
			}
		}

	}

	// 定义一个ViewPager页面适配器
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Pages are the prebuilt views from InitViewPager. instantiateItem returns the view
		 * itself, so isViewFromObject compares by identity.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 参数是页卡
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Only prints which button was clicked; zoom commands for these buttons are sent by
		// ptzListener on touch.
		switch (v.getId()) 
		{
			case R.id.zoomin:
				System.out.println("zoomin");

				break;
			case R.id.zoomout:
				System.out.println("zoomout");

				break;
			default:
				break;
		}
	}

	/**
	 * Brand 1 with a login: a press sends the button's PTZ command with 0 (start), and a release
	 * sends the same command with 1 (stop); other events are ignored. Brand 0: a press maps up,
	 * down, left and right to 3, 4, 2 and 1, and the zoom buttons leave -1, which is passed as is.
	 * Returns true unless an exception is caught.
	 */
	View.OnTouchListener ptzListener = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent e1) {
			try {
				if (cameraBrandInt == 1) 
				{ // 海康威视摄像头
					if (m_iLogID < 0) 
					{
						Log.e(TAG, "please login on a device first");
						return false;
					} 
					else 
					{
						if (e1.getAction() == MotionEvent.ACTION_DOWN) 
						{
							if (v == mUp) 
							{
								// 21: 云台上仰, 0: 开始
								if (!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
										m_iLogID, iFirstChannelNo,
										21, 0)) 
								{
									Log.e(TAG,
											"start PAN_LEFT failed with error code: "
													+ HCNetSDK.getInstance()
															.NET_DVR_GetLastError());
								} 
								else 
								{
									Log.i(TAG,"start PAN_LEFT succ");
								}
							}
							if (v == mDown) 
							{
								// 22: 云台下俯
								if (!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
										m_iLogID, iFirstChannelNo,
										22,
										0)) 
								{
									Log.e(TAG,
											"start PAN_LEFT failed with error code: "
													+ HCNetSDK.getInstance()
															.NET_DVR_GetLastError());
								} 
								else 
								{
									Log.i(TAG, "start PAN_LEFT succ");
								}
							}
							if (v == mLeft) 
							{
								// 23: 云台左转
								if (!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
										m_iLogID, iFirstChannelNo,
										23,
										0)) 
								{
									Log.e(TAG,
											"start PAN_LEFT failed with error code: "
													+ HCNetSDK.getInstance()
															.NET_DVR_GetLastError());
								} 
								else 
								{
									Log.i(TAG,"start PAN_LEFT succ");
								}
							}
							if (v == mRight) 
							{
								// 24: 云台右转
								if (!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
										m_iLogID, iFirstChannelNo,
										24,
										0)) 
								{
									Log.e(TAG,
											"start PAN_LEFT failed with error code: "
													+ HCNetSDK.getInstance()
															.NET_DVR_GetLastError());
								} 
								else 
								{
									Log.i(TAG,"start PAN_LEFT succ");
								}
							}
							if (v == mZoomin) 
							{
								// 11: 焦距变大
								if (!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
										m_iLogID, iFirstChannelNo,
										11,
										0)) 
								{
									Log.e(TAG,
											"start PAN_LEFT failed with error code: "
													+ HCNetSDK.getInstance()
															.NET_DVR_GetLastError());
								} 
								else 
								{
									Log.i(TAG,"start PAN_LEFT succ");
								}
							}
							if (v == mZoomout) 
							{
								// 12: 焦距变小
								if (!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
										m_iLogID, iFirstChannelNo,
										12,
										0)) 
								{
									Log.e(TAG,
											"start PAN_LEFT failed with error code: "
													+ HCNetSDK.getInstance()
															.NET_DVR_GetLastError());
								} 
								else 
								{
									Log.i(TAG,"start PAN_LEFT succ");
								}
							}
						}
						else if (e1.getAction() == MotionEvent.ACTION_UP) 
						{
							// 1: 停止，停的是按下时的那个动作
							int iCommand = v == mUp ? 21 : v == mDown ? 22 : v == mRight ? 24
									: v == mZoomin ? 11 : v == mZoomout ? 12 : 23;
							if (!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
									m_iLogID, iFirstChannelNo,
									iCommand, 1)) 
							{
								Log.e(TAG,
										"stop PAN_LEFT failed with error code: "
												+ HCNetSDK.getInstance()
														.NET_DVR_GetLastError());
							} 
							else 
							{
								Log.i(TAG,"stop PAN_LEFT succ");
							}
						}
					}
				}
				if (cameraBrandInt == 0) {
					
					int direction = -1;// 摄像头移动方向
					
					if (e1.getAction() == MotionEvent.ACTION_DOWN) 
					{
						if (v == mUp) 
						{
							direction = 3;
						}
						if (v == mDown) 
						{
							direction = 4;
						}
						if (v == mLeft) 
						{
							direction = 2;
						}
						if (v == mRight) 
						{
							direction = 1;
						}
						ConstantValue.wswyp2pCamera.ptz(direction);
					}
				}
				return true;
			} catch (Exception err) {
				Log.e(TAG, "error: " + err.toString());
				return false;
			}
		}
	};

	/**
	 * 判断摄像头品牌
	 * 
	 * @param brand
	 *            品牌
	 * @return 返回品牌对应的int值
	 */
	private int isWhichCamera(String brand) {
		// The literal's equals handles a null brand. Matching is exact and case-sensitive, so any
		// other string returns -1.
		int result = -1;
		if ("wangshiwuyou".equals(brand)) {
			result = 0;
		}
		if ("hikvision".equals(brand)) {
			result = 1;
		}
		return result;
	}
}
