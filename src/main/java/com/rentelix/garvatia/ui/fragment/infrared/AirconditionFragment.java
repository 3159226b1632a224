/*
 * Remote-control screen for one infrared air conditioner. On start it requests the unit's status
 * and shows the reported power, mode, temperature, fan speed and sweep. After each user change it
 * sends all five values together as one command. The fields power, model, temperature, wind and
 * sweep hold the last known state, shared by the click handlers, control() and handleView(). The
 * flags isControl and isSweepUpdate stop setChecked calls made while showing a report from being
 * sent back as commands. initView must run before initData, because init() and the receiver read
 * bundle.
 */
package com.rentelix.garvatia.ui.fragment.infrared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.net.action.actType;

import io.vov.utils.Log;

public class AirconditionFragment extends BaseFragment implements
        View.OnClickListener {
	private View view;
	private TextView mTv_title;
 
	private ImageView mIv_back;

	private CheckBox mImageButton_open_close;
 
	private ImageButton mImageButton_model;

	private ImageButton mImageButton_aircondition_model;

	private TextView mTv_temperature;

	private ImageButton mImageButton_mark_of_wind;

	private ImageButton mImageButton_temperature_add;
 
	private ImageButton mImageButton_temperature_reduce;

	private CheckBox mImageButton_sweep;

	private ImageButton mImageButton_wind;

	/**
	 * Device code taken from the "sHcode" argument in init(); it goes with every control command.
	 */
	private String mac;

	private Bundle bundle;
	private String power;// 开关
	private String model;// 模式
	private String temperature;// 温度	
	private String wind;// 风速
	private String sweep;// 扫风	
	/**
	 * Rebuilt by control() before every send, so it holds the last command string.
	 */
	private String val;// 红外空调控制方法形参
	
	/**
	 * Set to true only by a touch on the power box and set to false by handleView(). A power
	 * change with no touch before it is therefore not sent.
	 */
	private boolean isControl = true;// 是否已经控制
	/**
	 * True only while handleView() calls setChecked on the sweep box.
	 */
	private boolean isSweepUpdate = false;
	 
	@Override
	public View initView(LayoutInflater inflater) {
		// Inflated with no parent view; the caller of initView attaches the returned view.
		view = inflater.inflate(R.layout.fragment_aircondition_remotecontrol, null);	
		// Read here because bindViews(), init() and the receiver all use the arguments.
		bundle = getArguments();
		bindViews();
		return view;
	}

	private void bindViews() {
		
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mTv_title = (TextView) view.findViewById(R.id.tv_title);
		
		mImageButton_open_close = (CheckBox) view.findViewById(R.id.imageButton_open_close);
		mImageButton_model = (ImageButton) view.findViewById(R.id.imageButton_model);
		mImageButton_aircondition_model = (ImageButton) view.findViewById(R.id.imageButton_aircondition_model);
		mTv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
		mImageButton_mark_of_wind = (ImageButton) view.findViewById(R.id.imageButton_mark_of_wind);
		mImageButton_temperature_add = (ImageButton) view.findViewById(R.id.imageButton_temperature_add);
		mImageButton_temperature_reduce = (ImageButton) view.findViewById(R.id.imageButton_temperature_reduce);
		mImageButton_sweep = (CheckBox) view.findViewById(R.id.imageButton_sweep);
		mImageButton_wind = (ImageButton) view.findViewById(R.id.imageButton_wind);
		
		mTv_title.setText(bundle.getString("sMName"));
		setListeners();
	}

	private void setListeners() {
		mIv_back.setOnClickListener(this);
		// Returning false lets the touch still toggle the box; the listener only marks the next
		// change as made by the user.
		mImageButton_open_close.setOnTouchListener(new View.OnTouchListener() {
 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isControl = true;
				return false;
			}
		});
		mImageButton_open_close
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A checked box is stored as "开" and an unchecked one as "关".
						if (isChecked) {
							power = "开";
						} else {
							power = "关";
						}
						
						if(isControl)
						{
							control();
						}
					}
				});
		//设置为关着的
		mImageButton_open_close.setChecked(false);
		mImageButton_model.setOnClickListener(this);
		mImageButton_temperature_add.setOnClickListener(this);
		mImageButton_temperature_reduce.setOnClickListener(this);
		// A setChecked call from handleView sets isSweepUpdate, so the reported state is not sent
		// back through control().
		mImageButton_sweep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					sweep="扫风";
				}else
				{
					sweep="无";
				}
				if(!isSweepUpdate)
				{
					control();
				}
			}
		});
		mImageButton_wind.setOnClickListener(this);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// The receiver is set and registered before init() sends the status request.
		receiveBroadCast = MyBroadcastReceiver;
		initBroadCast();		
		init();					
	}
	
	private void init()
	{
		mac = bundle.getString("sHcode");
		// The reply comes back as a broadcast of type actStatus_inf_air_response and is passed to
		// handleView().
		getWayAccess.sendJson(sendFunction.Machine_Status(actType.actStatus_inf_air_response, new String[] {mac}));
	}

	/**
	 * Index into the cycle 制冷, 制热, 除湿, 通风. handleView() sets it to the reported mode, so a report
	 * of 除湿 sets 2 and the next click gives 3, which is 通风.
	 */
	private int model_count =0;
	private int wind_count = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
 
		case R.id.iv_back:
			getActivity().finish();
			break;
 
		case R.id.imageButton_model:
			// Starting from 0, the first click gives 1, which selects 制热.
			model_count++;
			switch(model_count%4)
			{
			case 0:
				model ="制冷";
				break;
			case 1:
				model="制热";
				break;
			case 2:
				model="除湿";
				break;
			case 3:
				mImageButton_aircondition_model.setImageResource(R.drawable.ic_wind);
				model="通风";
				break;
			}
			control();
			break;				
		//增温度
		case R.id.imageButton_temperature_add:
			// Parses the first two characters of the display as an integer, so the text must begin
			// with two digits. 26° becomes 27°; at 30 the text stays the same but the command is
			// still sent.
			if(Integer.parseInt(mTv_temperature.getText().toString().subSequence(0, 2).toString())<30)
			{
				mTv_temperature.setText((Integer.parseInt(mTv_temperature.getText().toString().subSequence(0, 2).toString())+1)+"°");	
			}
			// Stored without the degree sign, for example "27".
			temperature = mTv_temperature.getText().toString().subSequence(0, 2).toString();
			control();
			break;
		//减温度
		case R.id.imageButton_temperature_reduce:
			// The lower bound is 18: 18° stays 18°, and the command is still sent.
			if(Integer.parseInt(mTv_temperature.getText().toString().subSequence(0, 2).toString())>18)
			{
				mTv_temperature.setText((Integer.parseInt(mTv_temperature.getText().toString().subSequence(0, 2).toString())-1)+"°");
			}
			
			temperature = mTv_temperature.getText().toString().subSequence(0, 2).toString();
			control();
			break;
		//风速按钮
		case R.id.imageButton_wind:
			// Cycles 小, 中, 大. After a report of 大 the count is 2, and a click gives 3 % 3 = 0,
			// which is 小.
			wind_count++;
			switch(wind_count%3)
			{
			case 0:
				wind ="小";
				break;
			case 1:
				wind="中";
				break;
			case 2:
				wind="大";
				break;			
			}
			control();
			break;	
		default:
			break;
		}
	}
	
	/**
	 * Joins the fields with '#'. A field not yet set is written as "null" by string concatenation,
	 * for example "开#null#null#null#null".
	 */
	private void control()
	{
		val = power+"#"+model+"#"+temperature+"#"+wind+"#"+sweep;
		// The device's answer comes back as a broadcast of type actControl_inf_air and is shown as
		// a toast.
		getWayAccess.sendJson(sendFunction.Machine_Control(actType.actControl_inf_air, mac, val));
		
	}
	
	/**
	 * 处理数据
	 * @param val 开关#模式#温度#风速#扫风
	 */
	protected void handleView(String val)
	{
		// A limit of -1 keeps trailing empty fields, so "开#制冷#26#中#" gives five parts with an
		// empty sweep and is accepted. Any other count is ignored.
		String strArray[] = val.split("#",-1);
		if(strArray.length ==5)
		{
			String re_power = strArray[0];
			String re_model = strArray[1];
			String re_temperature = strArray[2];
			String re_wind = strArray[3];
			String re_sweep = strArray[4];
			
			// Set to false so that the setChecked calls below do not send the reported state back.
			isControl =false;
			// 此条响应的电源参数回调
			if (re_power.equals("开")) {
				mImageButton_open_close.setChecked(true);
			} else if (re_power.equals("关")) {
				mImageButton_open_close.setChecked(false);
			}
			// Stored even when it is neither 开 nor 关, so the next command repeats whatever was
			// reported.
			power = re_power;
			
			// 此条响应的模式参数回调
			if (re_model.equals("制冷")) {
				model_count = 0;
			} else if (re_model.equals("制热")) {
				model_count = 1;
			} else if (re_model.equals("除湿")) {
				model_count = 2;
			}
			else if (re_model.equals("通风")) {
				mImageButton_aircondition_model.setImageResource(R.drawable.ic_wind);
				model_count = 3;
			}
			// Stored even when it matches no known mode; in that case model_count keeps its
			// previous value.
			model = re_model;
			
			// 此条响应的温度参数回调
			if (re_temperature.length() > 0) {
				// An empty temperature leaves the display unchanged, but the field below is still
				// set to the empty string.
				mTv_temperature.setText(re_temperature+"°");
			}
			temperature = re_temperature;
			// 此条响应的风速参数回调
			if (re_wind.equals("小")) {
				wind_count = 0;
			} else if (re_wind.equals("中")) {
				wind_count = 1;
			} else if (re_wind.equals("大")) {
				wind_count = 2;
			}
			wind = re_wind;
			
			// 此条响应的扫风参数回调
		
			isSweepUpdate = true;
			if (re_sweep.equals("无")) {
				mImageButton_sweep.setChecked(false);
			} else if (re_sweep.equals("扫风")) {
				mImageButton_sweep.setChecked(true);
			}
			isSweepUpdate = false;
			sweep = re_sweep;
			
		}
	}	
	//广播接收器
	private BroadcastReceiver MyBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConstantValue.sBroadCastflag))// 判断广播的来源（ConstantValue.sBroadCastflag）
			{
				intType = intent.getIntExtra(ConstantValue.sflag, 0);	
				message=intent.getStringExtra(ConstantValue.sBroadCastdate);
				if (actType.actStatus_inf_air_response == intType) {
					Log.i("tagzhang","红外空调的返回");
					// The message is split as hcode&val, and only the first two parts are used.
					// Reports for other device codes are ignored.
					String array[] = message.split("&",-1);							
					String hcode = array[0];
					String val = array[1];
					if (bundle.getString("sHcode").equals(hcode)) {
						handleView(val);
					}
				} 
				else if (actType.actStatus_inf_air_notice == intType) 
				{
					Log.i("tagzhang","红外空调的推送");
					String array[] = message.split("&",-1);
					String hcode = array[0];
					String val = array[1];
					if (bundle.getString("sHcode").equals(hcode)) 
					{
						
						handleView(val);
					} 
					
				}	
				else if(actType.actControl_inf_air == intType)
				{			
					// Codes "1", "3" and "2" each show a toast; any other reply shows nothing.
					if("1".equals(message))
						JlkjToast.showToast(ct, "命令码已下达", 0);					
					else if("3".equals(message))
						JlkjToast.showToast(ct, "提示\n未下载编码", 0);
					else if("2".equals(message))
						JlkjToast.showToast(ct, "控制失败", 0);
				}
			}
		}
	};
}
