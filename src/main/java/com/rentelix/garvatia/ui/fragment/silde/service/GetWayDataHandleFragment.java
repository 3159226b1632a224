/*
 * Shows a gateway maintenance menu and displays the gateway's clock. Tapping the second entry
 * opens GatewayTimeSettingFragment on the back stack. A broadcast carrying actGet_time with a
 * non-empty time string opens a dialog and starts a Handler runnable, which advances that time by
 * one second each second while the dialog stays showing. initData closes the side menu, and the
 * back button pops this screen and reopens the menu.
 */
package com.rentelix.garvatia.ui.fragment.silde.service;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.adapter.ListViewAdapter;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.net.action.actType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 网关数据处理
 */
public class GetWayDataHandleFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListSetting;
	private TextView mTitle;
	private ImageView mIv_back;
	private View view;
	private List<String> settingsList;
	private ListViewAdapter adapter;
	private List<Integer> positions = new ArrayList<>();
	/**
	 * Recreated on every broadcast, whether or not a dialog is then shown.
	 */
	CustomDialog.Builder builder2 = null;
	TextView v = null;

	/**
	 * The runnable reads this dialog; it is assigned before the runnable is first posted.
	 */
	Dialog dialog2 = null;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.settings, null);
		bindViews();
		receiveBroadCast = MyReceiveBroadCast;
		initBroadCast();
		return view;
	}

	private BroadcastReceiver MyReceiveBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			builder2 = new CustomDialog.Builder(ct);
			String action = intent.getAction();
			// Only this action with type actGet_time and non-empty text opens the dialog. Any
			// other broadcast just replaces builder2.
			if (action.equals(ConstantValue.sBroadCastflag)) {
				intType = intent.getIntExtra(ConstantValue.sflag, 0);
				message = intent
						.getStringExtra(ConstantValue.sBroadCastdate);

				if (actType.actGet_time == intType) {
					Log.i("tagzhang", "广播信息：intType:" + intType + "/n"
							+ "message:" + message);

					if (!TextUtils.isEmpty(message)) {
						builder2.setTitle("网关时间");
						builder2.setMessage(message);
						builder2.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Pressing OK stops the pending tick. If the dialog is
										// closed another way, the isShowing check ends the chain
										// instead.
										handler.removeCallbacks(runnable);
										dialog.dismiss();
									}
								});
						// messageTemp is the value the runnable advances, so each new reply
						// restarts the clock from the gateway's time.
						messageTemp = message;
						dialog2 = builder2.create();
						dialog2.show();
						// Pending ticks are removed first, so several replies still leave only one
						// chain of ticks.
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 1000);
					}
				}
			}
		}
	};


	Handler handler=new Handler();    
	/**
	 * Time text in yyyy-MM-dd HH:mm:ss form that each tick parses, advances and shows.
	 */
	String messageTemp = message;
	// 每秒把网关时间加一秒并刷新对话框内容
    Runnable runnable=new Runnable() {
        public void run() {
        	try{
        		System.out.println("messageTemp:" + messageTemp);
        		System.out.println("message:" + message);
				// Rescheduled before parsing so a malformed time does not stop the once-per-second
				// tick, for as long as the dialog is shown.
				if (!dialog2.isShowing()) return;
				handler.postDelayed(this,  1000);  
        		// Each tick parses the text, adds a second and writes it back into the dialog's
        		// message view. For example, 12:00:59 becomes 12:01:00.
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		Date date = sdf.parse(messageTemp);
        		messageTemp = sdf.format(addOneSecond(date)); 
        		((TextView) dialog2.findViewById(R.id.message)).setText(messageTemp);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }  
    };  
    
    /**
     * Calendar carries into minutes, hours and days, so 23:59:59 rolls to 00:00:00 of the next
     * day; it uses the default time zone.
     */
    public static Date addOneSecond(Date date) {  
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.SECOND, 1);
        return c.getTime();  
    }
    
	private void bindViews() {
		// Runs first because the adapter below is built from settingsList.
		initSettingList();
		mListSetting = (ListView) view.findViewById(R.id.list_setting);
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		mTitle.setText("网关数据处理");
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mIv_back.setOnClickListener(this);
		// positions holds only index 1, the 网关时间设置 entry, and is handed to the adapter.
		positions.add(1);
		adapter = new ListViewAdapter(ct, settingsList);
		adapter.isHideIcon = true;
		adapter.positions = positions;
		mListSetting.setAdapter(adapter);
		mListSetting.setOnItemClickListener(this);

	}

	/**
	 * 设置列表
	 */
	private void initSettingList() {
		settingsList = new ArrayList<String>();
		settingsList.clear();
		settingsList.add("恢复网关出厂设置");
		settingsList.add("网关时间设置");
		settingsList.add("网关时间获取");

	}
	@Override
	public void initData(Bundle savedInstanceState) {
		// Paired with onOpenMenu in the back-button handler.
		mListener.onCloseMenu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			getFragmentManager().popBackStack();
			ConstantValue.currentFragment = null;
			mListener.onOpenMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		CustomDialog.Builder builder = new CustomDialog.Builder(ct);
		switch (position) {
		case 0:
			builder.setMessage("提示\n是否恢复网关出厂设置?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			Dialog dialog1 = builder.create();
			dialog1.show();
			break;

		case 1:
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// The four animations apply to enter, exit, pop-enter and pop-exit in that order.
			transaction.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right, R.anim.slide_out_right_exit,
					R.anim.slide_in_left_exit);
			transaction
					.replace(R.id.main_layout,
							new GatewayTimeSettingFragment());
			// Adding the transaction to the back stack lets back return to this menu.
			transaction.addToBackStack(null).commit();
			break;

		default:
			break;
		}
	}
}
