/*
 * Shows a full-width popup with four wheels (start hour, start minute, end hour and end minute)
 * and turns their positions into an HH:mm-HH:mm string. All four wheels share one change listener.
 * That listener rebuilds the whole string from every wheel, so the stored result follows the
 * latest position of each. Pressing submit hands the string to the OnSubmitListener and closes the
 * popup. Cancel closes it without a callback.
 */
package com.rentelix.garvatia.view.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.view.wheels.NumericWheelAdapter;
import com.rentelix.garvatia.view.wheels.OnWheelChangedListener;
import com.rentelix.garvatia.view.wheels.WheelView;

/**
 * 选择时间段弹出框类
 */
@SuppressLint("ViewConstructor") 
public class TimerSelect2 extends PopupWindow implements View.OnClickListener {

	private OnSubmitListener mListener;
	private TextView mTextInMid;

	/**
	 * Starts as 00:00-00:00 and is rewritten by updateTimes on each wheel change. A value passed
	 * to setResult is replaced by the next wheel change.
	 */
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
	private Activity mContext;
	private View mMenuView;
	private Button btn_submit, btn_cancel;
	private WheelView starthour;
	private WheelView startmin;
	private WheelView endhour;
	private WheelView endmin;
	private MonthNumbericAdapter hourAdapter;
	private MonthNumbericAdapter minAdapter;
	private ViewFlipper viewfipper;
	private String strsh,strsm,streh,strem;

	private String[] dateType;

	public TimerSelect2(Activity context, OnSubmitListener onsubmitListener,
			int title) {
		super();
		mContext = context;
		mListener = onsubmitListener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.timerselect2, null);
		mTextInMid = (TextView) mMenuView.findViewById(R.id.textinmid);
		mTextInMid.setTextColor(context.getResources().getColor(R.color.text_black));
		mTextInMid.setText(title);
		result = "00:00-00:00";
		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		starthour = (WheelView) mMenuView.findViewById(R.id.starthour);
		startmin = (WheelView) mMenuView.findViewById(R.id.startmin);
		endhour = (WheelView) mMenuView.findViewById(R.id.endhour);
		endmin = (WheelView) mMenuView.findViewById(R.id.endmin);
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);

		// 设置按钮监听
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// 设置滚轮
		dateType = mContext.getResources().getStringArray(R.array.date);
		// The range is 0 to 23 and starts at index 0, so a wheel's item index equals the hour it
		// shows. The minute adapter below does the same for 0 to 59. Entries 3 and 4 of the date
		// array are passed to setTextType for the two kinds.
		hourAdapter = new MonthNumbericAdapter(context, 00, 23, 00);
		hourAdapter.setTextType(dateType[3]);
		starthour.setViewAdapter(hourAdapter);
		starthour.addChangingListener(changedListener);
		minAdapter = new MonthNumbericAdapter(context, 00, 59, 00);
		minAdapter.setTextType(dateType[4]);
		startmin.setViewAdapter(minAdapter);
		startmin.addChangingListener(changedListener);
		// The end wheels reuse the start wheels' adapters rather than new ones, so both hour
		// wheels show the same items, as do both minute wheels.
		endhour.setViewAdapter(hourAdapter);
		endmin.setViewAdapter(minAdapter);
		endhour.addChangingListener(changedListener);
		endmin.addChangingListener(changedListener);
		starthour.setVisibleItems(5);
		startmin.setVisibleItems(5);
		endhour.setVisibleItems(5);
		endmin.setVisibleItems(5);

		// 设置样式
		viewfipper.addView(mMenuView);
		viewfipper.setFlipInterval(6000000);
		// 设置弹出窗体的View
		this.setContentView(viewfipper);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xe7e5e5);
		this.setBackgroundDrawable(dw);
		// 刷新状态
		this.update();
	}

	// 改变时间监听
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Ignores which wheel moved and its old and new values. It reads all four wheels, so
			// the result stays consistent whichever one changed.
			updateTimes(starthour, startmin, endhour, endmin);
		}
	};
	// 改变时间方法
	private void updateTimes(WheelView starthour, WheelView startmin,
			WheelView endhour, WheelView endmin) {
		// Pads a single-digit index with a leading zero. For example, hour index 7 and minute
		// index 5 give 07 and 05, while two-digit values pass unchanged. The parameters shadow the
		// fields with the same wheel objects.
		strsh = (new StringBuilder().append(starthour.getCurrentItem()).toString().length()==1)?("0"+starthour.getCurrentItem()):(new StringBuilder().append(
				starthour.getCurrentItem()).toString());
		strsm = (new StringBuilder().append(startmin.getCurrentItem()).toString().length()==1)?("0"+startmin.getCurrentItem()):(new StringBuilder().append(
				startmin.getCurrentItem()).toString());
		streh = (new StringBuilder().append(endhour.getCurrentItem()).toString().length()==1)?("0"+endhour.getCurrentItem()):(new StringBuilder().append(
				endhour.getCurrentItem()).toString());
		strem = (new StringBuilder().append(endmin.getCurrentItem()).toString().length()==1)?("0"+endmin.getCurrentItem()):(new StringBuilder().append(
				endmin.getCurrentItem()).toString());
		// 最后提交的字符串
		result = strsh + ":" + strsm + "-" + streh+":"+ strem;
	}

	// 时间滚轮适配器
	private class MonthNumbericAdapter extends NumericWheelAdapter {
		int currentValue;
		int currentItem;

		/** Constructor */
		public MonthNumbericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(18);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setGravity(Gravity.CENTER);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public CharSequence getItemText(int index) {
			// Records the index last asked for. This follows drawing order, not the wheel's
			// selection.
			currentItem = index;
			return super.getItemText(index);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;

		case R.id.submit:// 提交
			// Delivers the last computed range. If no wheel was moved, this is the default
			// 00:00-00:00.
			mListener.getTime(result);
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Replaces the listener given to the constructor; submit uses whichever was set last.
	 */
	public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
		mListener = onSubmitListener;
	}
}
