/*
 * Runs a camera QR-code scanner and turns an 18-character code, scanned or typed by hand, into a
 * hardware entry added to the shared lists in Declare. start() opens the camera once a preview
 * surface exists, and stop() releases it before a decoded result is handled in handleDecode. The
 * first 16 characters are looked up in Declare.getHmachinesList(). An unknown code leads to a
 * confirm dialog that sends an Add_Sd request, and the receiver registered in onCreate handles
 * actAdd_sd broadcasts by passing their payload on. A known code, or that payload, goes to
 * initHmachine, which asks for a device name, builds an hmachineType, files it by subtype through
 * addToMain and finishes with result 100.
 */
package com.garvatia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.garvatia.base.BaseActivity;
import com.garvatia.ercode.CameraManager;
import com.garvatia.ercode.CaptureActivityHandler;
import com.garvatia.ercode.InactivityTimer;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.garvatia.widget.CloudLed;
import com.garvatia.widget.TipsToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomEditDialog;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.communication.GetWayAccess;
import com.rentelix.net.sendJson.SendFunction;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.machinetypeType;

import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErcodeScanActivity extends BaseActivity implements SurfaceHolder.Callback{
	/**
	 * Created by initCamera after the camera driver opens, and nulled by stop() and onPause, so it
	 * is null whenever the camera is closed.
	 */
	private CaptureActivityHandler handler;
	private ErcodeScanView viewfinderView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; start() uses it to choose between
	 * opening the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null in start(), together with characterSet, before both are handed to a new
	 * CaptureActivityHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * False when the ringer is silent or vibrate-only; checked both when the player is prepared
	 * and when the beep is played.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	private Button mErcode_scan;				//二维码扫描
	private Intent intent;
	private String iaid;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it stays active while the activity
	 * is paused.
	 */
	private BroadcastReceiver receiver;
	private Context mContext;
	CloudLed m_led;
	private int screenWidth;					//屏幕宽度 
	private GetWayAccess getWayAccess;
	
	/**
	 * Static, so one toast instance is reused by every call to showTips, across instances of the
	 * activity.
	 */
	private static TipsToast tipsToast;			//自定义提示框

	String  photo_path = ""; 

	private SendFunction sendFunction;
	/**
	 * Created by scanNewSignal and dismissed either by its cancel button or by the receiver's
	 * actAdd_sd branch.
	 */
	private AlertDialog dialog;				//扫描到新的硬件Dialog
	ImageView image_erweima;
	Button btn_deng;
	/**
	 * Static torch state, kept across instances of the activity and flipped after every click on
	 * the light button.
	 */
	public static boolean isOpen=false;
	private Button mSure,mCancle;
	private Button mScanByhand;				//手动输入二维码数据
	private View mDialogView;
	private Dialog mDialog;
	private ImageView mBack;
	private TextView mUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_news_code_scan);	
		getWayAccess = new GetWayAccess(ErcodeScanActivity.this);
		sendFunction = new SendFunction();
		// Registered here, before either dialog can send a request.
		initReceiver();
		intent=getIntent();
		iaid=intent.getStringExtra("iAid");
		mContext = ErcodeScanActivity.this;
		// CameraManager must be initialised before onResume calls start(), which leads to
		// CameraManager.get().
		CameraManager.init(getApplication());
		initControl();
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	private void initControl(){
		viewfinderView = (ErcodeScanView) this.findViewById(R.id.viewfinder_view);
		surfaceView = (SurfaceView) this.findViewById(R.id.preview_view);
		image_erweima = (ImageView) this.findViewById(R.id.image_erweima);
		btn_deng=(Button) this.findViewById(R.id.btn_deng);
		btn_deng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("----------isOpen3="+isOpen);
				// Off: switch the light on. On: switch it off and restore the scan_light
				// background. The flag flips after either branch.
				if(isOpen==false){
					CameraManager.get().openLight();
					System.out.println("----------isOpen1="+isOpen);				
				}else {
					CameraManager.get().offLight();
					btn_deng.setBackgroundResource(R.drawable.scan_light);
					System.out.println("----------isOpen2="+isOpen);	
				}
				isOpen=!isOpen;
			}
		});
		mBack = (ImageView) this.findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mErcode_scan = (Button) this.findViewById(R.id.ercode_scan);
		// Reruns start(), which reopens the camera after handleDecode has stopped it.
		mErcode_scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				start();
			}
		});
		
		initScanByhand();
		
		//获取屏幕尺寸
		DisplayMetrics  dm=new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        screenWidth=dm.widthPixels;  
	}
	
	/**
	 * 手动输入二维码
	 */
	private void initScanByhand(){
		mScanByhand = (Button) this.findViewById(R.id.ercode_scan_by_hand);
		mScanByhand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showScanByHandDialog();
			}
		});
	}
	
	/**
	 * onResume Handler初始化或声音及振动量初始化
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reopens the camera and re-reads the ringer mode, pairing with the camera
		// release in onPause.
		start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Same teardown as stop(): the handler is quit and nulled before the driver closes, so the
		// next initCamera builds a fresh one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}
	
	
	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private String resultString="";
	/**
	 * Public entry for a decoded result. Beep, vibration and stop() come first, so the camera is
	 * released before any dialog opens. The text is also stored as the RESULT_OK result. Only
	 * 18-character texts go further; any other length ends here with the camera stopped.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		stop();
		resultString = result.getText();
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", resultString);
		resultIntent.putExtras(bundle);
		this.setResult(RESULT_OK, resultIntent);
		System.out.println("resultString:"+resultString);
		if(resultString.length()==18){
			// For an 18-character code, characters 0 to 15 are the hardware code and characters 16
			// and 17 are left over for the type.
			String mac = resultString.substring(0, 16); //MAC 地址
			hmachineType newSign = isNewSingal(mac);
			// No unassigned entry matches, so the code is treated as new hardware and the user is
			// asked before an add request is sent.
			if(null == newSign){
				scanNewSignal(resultString);
			}else{
				String mname = newSign.getsHCode();
				// Rebuilds the payload initHmachine parses: "true#" + 16-character code + 2 type
				// digits + "#" + DID. For sHType "0014" this appends "14", which initHmachine
				// turns back into "0014".
				String imid = newSign.getsHType().substring(2, 4);
				String dateStr = "true#"+mname+imid+"#"+newSign.getsDID();
				initHmachine(dateStr);
			}
		}
	}
	
	/**
	 * 判断是否是新的物联网硬件
	 * @param mac
	 * @return
	 */
	private hmachineType isNewSingal(String mac){
		// Returns the first entry whose iAID is "0" and whose sHCode equals the given code.
		// Returns null when none matches, including when the list is empty.
		List<hmachineType> list = Declare.getHmachinesList();
		for (hmachineType hmachineType : list) {
			if(hmachineType.getiAID().equals("0") && hmachineType.getsHCode().equals(mac)){
				return hmachineType;
			}
		}
		return null;
	}
	
	/**
	 * 扫描到新的物联网硬件进行此操作
	 */
	private void scanNewSignal(String mac){
		// Builds a non-cancelable dialog and stores it in the dialog field. Cancel only dismisses
		// it. Confirm sends Add_Sd with the whole string passed in and leaves the dialog open for
		// the receiver's actAdd_sd branch to close.
		View view = View.inflate(mContext, R.layout.dailog_erweima_tip, null);
		Button queding = (Button) view.findViewById(R.id.btn_queding);
		Button quxiao = (Button) view.findViewById(R.id.btn_quxiao);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext,android.app.AlertDialog.THEME_HOLO_LIGHT);
		builder.setView(view);
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.show();
		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWayAccess.sendJson(sendFunction.Add_Sd(mac));
			}
		});
	}
	
	private SurfaceView surfaceView;
	
	/**SurfaceView初始化二维码Handler*/
	private void start() {
		// With a live surface the camera opens at once; otherwise the activity registers as the
		// holder callback and surfaceCreated opens the camera.
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal turns the beep off, while vibration is switched on
		// regardless.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}
	
	/**
	 * 停止二维码扫描，同时关闭相机驱动
	 */
	private void stop(){
		// The handler is quit and nulled before the driver closes, so initCamera can create a new
		// handler later.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		
	}
	
	/**
	 * Broadcast
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals(ConstantValue.sBroadCastflag)){
					// The flag defaults to 0 when the extra is absent.
					int Flage = intent.getIntExtra(ConstantValue.sflag, 0);
					String sdate = intent.getStringExtra(ConstantValue.sBroadCastdate);
					if(Flage==actType.actAdd_sd){
						// Add reply: close the new-hardware dialog and pass the payload to
						// initHmachine, which expects the same "true#code#DID" layout that
						// handleDecode builds for known hardware.
						dialog.dismiss();
						initHmachine(sdate);
					}else if(Flage==actType.actDelete_sd){
						// A limit of -1 keeps trailing empty fields, so "true#name#" still gives
						// three parts. data[1] is the name shown in the toast.
						String[] data = sdate.split("#", -1);
						if(data[0].equals("true")){
							JlkjToast.showToast(mContext, data[1] + "删除成功");
						}else{
							JlkjToast.showToast(mContext, data[1] + "删除失败");
						}
					}
				}
             }          
        }; 
        IntentFilter myIntentFilter = new IntentFilter();   
        myIntentFilter.addAction(ConstantValue.sBroadCastflag);   
        registerReceiver(receiver, myIntentFilter);
	}
	
	/**手动输入二维码数据*/
	private void showScanByHandDialog(){
		final CustomEditDialog.Builder customBuilder = new CustomEditDialog.Builder(
				mContext);
		customBuilder.setTitle("提示\n\n请输入二维码数据")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String msg = customBuilder.getMessage();
						// Accepts only lowercase letters and digits. Checks run in the order
						// empty, length 18, format, so "ABCDEFGHIJKLMNOPQR" passes the length
						// check and fails only on the format check.
						Pattern p = Pattern.compile("^[0-9a-z]+$");
						Matcher m = p.matcher(msg);
						if("".equals(msg)){
							JlkjToast.showToast(mContext, "二维码数据不能为空！");
						}else if(msg.length()!=18){
							JlkjToast.showToast(mContext, "二维码数据长度错误！");
						}else if(!m.matches()){
							JlkjToast.showToast(mContext, "二维码数据格式错误！");
						}else{
							// A valid entry follows the same path as a decoded code in
							// handleDecode, without touching the camera.
							String mac = msg.substring(0, 16); //MAC 地址
							hmachineType newSign = isNewSingal(mac);
							if(null == newSign){
								System.out.println("is new machine");
								scanNewSignal(msg);
							}else{
								System.out.println("is not new machine");
								String mname = newSign.getsHCode();
								String imid = newSign.getsHType().substring(2, 4);
								String dateStr = "true#"+mname+imid+"#"+newSign.getsDID();
								initHmachine(dateStr);
							}
						}
						// Runs after every outcome, including rejected input, so a bad entry also
						// closes the dialog.
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		customBuilder.create().show();
	}
	
	/**硬件添加到后台*/
	private void initHmachine(final String date){
		if(date.length() == 18){
		}
		// A first field other than "true" shows the add-failed toast with field 1.
		String[] data = date.split("#", -1);
		if(data[0].equals("true")){
			final String sHCode = data[1].substring(0, 16);
			final String did = data[2]; //硬件DID号
			System.out.println("from gate id:"+did);
			// Everything after the 16-character code becomes the type suffix with "00" in front: a
			// suffix of "14" gives sHType "0014".
			String imid = data[1].substring(16, data[1].length());
			final String sHType = "00"+imid;
			final CustomEditDialog.Builder customBuilder = new CustomEditDialog.Builder(
					mContext);
			customBuilder.setTitle("发现设备节点"+"\n\n请输入设备名称")
			.setPositiveButton("添加", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.i("tagzhang", dialog.toString());
					if(!TextUtils.isEmpty(customBuilder.getMessage())){
						
						// Checks run in order: non-empty name, no duplicate of any existing
						// sMName, allowed characters, at most 8 characters. Each failure shows a
						// toast and returns without dismissing.
						List<hmachineType> list = Declare.getHmachinesList();
						String mName;
						for (hmachineType hmac : list) {
							mName = hmac.getsMName();
							if(customBuilder.getMessage().equals(mName)){
								JlkjToast.showToast(mContext, "设备名已存在");
								return;
							}
						}
						
						Pattern p = Pattern.compile("^[a-zA-Z0-9\u4e00-\u9fa5]+$");
						Matcher m = p.matcher(customBuilder.getMessage());
						if(!m.matches()){
							JlkjToast.showToast(mContext, "设备名称只能为字母,数字,中文");
							return;
						}
						if(customBuilder.getMessage().length() > 8){
							JlkjToast.showToast(mContext, "设备名称不能超过8个字符");
							return;
						}
						System.out.println("sHType:"+sHType);
						// For types 0014 to 0016 the user picks the subtype. The positive button
						// files the entry as "2" (appliances map) and the negative button as "1"
						// (lights map).
						if(sHType.equals("0014") || sHType.equals("0015") || sHType.equals("0016")){ //插座类型
							// Closes the name dialog before the choice appears. The captured
							// builder still supplies the typed name.
							dialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setCancelable(false).setTitle("插座或开关设备").setMessage("请选择设备从属系统类型").setPositiveButton("智能家电", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									machinetypeType mType = getMachineTypeByHType(sHType);
									// Nothing is added when no machinetypeType matches sHType.
									if(mType!=null){
										hmachineType hType = new hmachineType();
										hType.setsHCode(sHCode);
										hType.setsMName(customBuilder.getMessage());
										hType.setiSubType("2");
										hType.setsHType(sHType);
										hType.setiAID(iaid);
										hType.setiControl(mType.getiControl());
										hType.setiMTID(mType.getiMTID());
										hType.setiLearn(mType.getiLearn());
										hType.setiNO("0");
										hType.setsBrand("无");
										hType.setsModel("无");
										hType.setsFCode("无");
										// did must be a decimal integer string, otherwise parseInt
										// throws NumberFormatException before the entry is added.
										hType.setsDID(Utils.convertData(Integer.parseInt(did)));
										hType.setSdFID("0");
										// The entry goes into the shared hardware list first and
										// then into a subtype map. backPress then ends the
										// activity with result 100.
										Declare.getHmachinesList().add(hType);
										addToMain(hType);
										dialog.dismiss();
										backPress();
									}
								}
							});
							builder.setNegativeButton("智能灯光", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									machinetypeType mType = getMachineTypeByHType(sHType);
									if(mType!=null){
										hmachineType hType = new hmachineType();
										hType.setsHCode(sHCode);
										hType.setsMName(customBuilder.getMessage());
										hType.setiSubType("1");
										hType.setsHType(sHType);
										hType.setiAID(iaid);
										hType.setiControl(mType.getiControl());
										hType.setiMTID(mType.getiMTID());
										hType.setiLearn(mType.getiLearn());
										hType.setiNO("0");
										hType.setsBrand("无");
										hType.setsModel("无");
										hType.setsFCode("无");
										hType.setsDID(Utils.convertData(Integer.parseInt(did)));
										System.out.println("智能灯光 id:"+Utils.convertData(Integer.parseInt(did)));
										hType.setSdFID("0");
										Declare.getHmachinesList().add(hType);
										addToMain(hType);
										dialog.dismiss();
										backPress();
									}
								}
							});
							AlertDialog buildDialog = builder.create();
							buildDialog.show();
						}else{			//其它型号 
							// Other types copy subtype, control, type id and learn values from the
							// matching machinetypeType.
							machinetypeType mType = getMachineTypeByHType(sHType);
							if(mType!=null){
								hmachineType hType = new hmachineType();
								hType.setsHCode(sHCode);
								hType.setsMName(customBuilder.getMessage());
								hType.setiSubType(mType.getiSubType());
								hType.setsHType(sHType);
								hType.setiAID(iaid);
								hType.setiControl(mType.getiControl());
								hType.setiMTID(mType.getiMTID());
								hType.setiLearn(mType.getiLearn());
								hType.setiNO("0");
								hType.setsBrand("无");
								hType.setsModel("无");
								hType.setsFCode("无");
								hType.setsDID(Utils.convertData(Integer.parseInt(did)));
								hType.setSdFID("0");
								Declare.getHmachinesList().add(hType);
								addToMain(hType);
								dialog.dismiss();
								backPress();
							}else{
								// With no matching type the entry is still added, with "无"
								// placeholders. Its subtype "无" matches none of addToMain's
								// branches, so it goes only into the hardware list.
								hmachineType hType = new hmachineType();
								hType.setsHCode(sHCode);
								hType.setsMName(customBuilder.getMessage());
								hType.setiSubType("无");
								hType.setsHType(sHType);
								hType.setiAID(iaid);
								hType.setiControl("无");
								hType.setiMTID("无");
								hType.setiLearn("无");
								hType.setiNO("0");
								hType.setsBrand("无");
								hType.setsModel("无");
								hType.setsFCode("无");
								hType.setsDID(Utils.convertData(Integer.parseInt(did)));
								hType.setSdFID("0");
								Declare.getHmachinesList().add(hType);
									addToMain(hType);
								dialog.dismiss();
								backPress();
							}
							
						}
						
					}else{
						JlkjToast.showToast(mContext, "设备名称不能为空");
					}
				}
			})
			.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			customBuilder.create().show();
		}else{
			JlkjToast.showToast(mContext, data[1] + "添加失败");
		}
		
	}
	
	/**添加到主界面*/
	private void addToMain(hmachineType hMachineType){
		// Files the entry, keyed by its hardware code, by subtype: "1" lights, "2" appliances, "3"
		// security. Any other value is put in no map.
		String sSub =hMachineType.getiSubType();
		String sCode = hMachineType.getsHCode();		//MAC
		if(sSub.equals("1")){
			Declare.getLights_map().put(sCode, hMachineType);
		}else if(sSub.equals("2")){
			Declare.getAppliances_map().put(sCode, hMachineType);
		}else if(sSub.equals("3")){
			Declare.getSecurity_map().put(sCode, hMachineType);
		}
	}
	
	/**返回上层*/
	private void backPress(){
		// Result 100 replaces the RESULT_OK set in handleDecode, so the caller receives 100 after
		// a device is added.
		this.setResult(100);
		finish();
	}
	
	/**通过硬件类型获取设备类型*/
	private machinetypeType getMachineTypeByHType(String sHType){
		// Linear search that returns the first entry whose sHType equals the argument, or null.
		List<machinetypeType> list = Declare.machinetypeList;
		for (machinetypeType mType : list) {
			if(sHType.equals(mType.getsHType())){
				return mType;
				
			}
		}
		return null;
	}
	
	/**
	 * 打开相机驱动
	 */ 
	private void initCamera(SurfaceHolder surfaceHolder) {
		// Either exception leaves the driver unopened and returns before a handler is created, so
		// no decoding runs until the next start().
		try {
			CameraManager.get().openDriver(surfaceHolder);			
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Keeps the existing handler if the camera is opened again while one is still present.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// If start() registered the callback more than once before the surface existed, this guard
		// makes initCamera run only once for that surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here. The camera is released in onPause or stop().
		hasSurface = false;

	}

	public ErcodeScanView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		// Null while the camera is stopped or failed to open.
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// Created once per activity, and later start() calls reuse the prepared player. An
		// IOException leaves it null, which silences the beep.
		if (playBeep && mediaPlayer == null) {
			// The volume on STREAM_SYSTEM is not adjustable, and users found it
			// too loud,
			// so we now play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			// The beep plays only if the player was prepared. Vibration lasts VIBRATE_DURATION,
			// 200 ms.
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding after each play lets the same prepared player start again on the next
			// decode.
			mediaPlayer.seekTo(0);
		}
	};
	
	public static boolean getUrl(String url){
		String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
		Pattern patt = Pattern.compile(regex);
		Matcher matcher = patt.matcher(url);
		boolean isMatch = matcher.matches();
		return isMatch;
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the image_erweima view. The event is still
		// passed to super.
		image_erweima.setVisibility(View.GONE);
		return super.onTouchEvent(event);
	}
	private void showTips(int toastIcon,String tips){
    	// The first call creates the toast from the application's base context. Later calls reuse
    	// it, cancelling it first on API levels below 14. Icon and text are set after show() on
    	// every call.
    	if(tipsToast!=null){
    		if(Build.VERSION.SDK_INT < 14)
    			tipsToast.cancel();
    	}else{
    		tipsToast=TipsToast.makeText_2(getApplication().getBaseContext(), tips,1);
    	}
    	
    	tipsToast.show();
    	tipsToast.setIcon(toastIcon);
    	tipsToast.setText(tips);
    }
}
