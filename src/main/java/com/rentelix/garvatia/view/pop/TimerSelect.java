/*
 * A PopupWindow with year, month and day WheelViews that opens on today's date. The wheels hold
 * 0-based positions, and the date is rebuilt from them as minYear plus the year position, month
 * position plus 1, and day position plus 1. A shared change listener on the year and month wheels
 * rebuilds the day wheel for that month's length. Submit sends getResult() to the listener, which
 * may be null at construction and set later.
 */
package com.rentelix.garvatia.view.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.view.wheels.NumericWheelAdapter;
import com.rentelix.garvatia.view.wheels.OnWheelChangedListener;
import com.rentelix.garvatia.view.wheels.WheelView;

import java.util.Calendar;

/**
 * 选择日期弹出框类：年、月、日三个滚轮，默认今天，提交“2015年3月5日”这样的文字。
 */
@SuppressLint("ViewConstructor")
public class TimerSelect extends PopupWindow implements View.OnClickListener {

	/** 年滚轮的范围：今年前后各YEARS年 */
	private static final int YEARS = 10;

	private OnSubmitListener mListener;
	private View mMenuView;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private int minYear;
	private String[] dateType;

	public TimerSelect(Activity context, OnSubmitListener onsubmitListener, int title) {
		super();
		mListener = onsubmitListener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.timerselect, null);
		TextView textInMid = (TextView) mMenuView.findViewById(R.id.textinmid);
		textInMid.setText(title);
		year = (WheelView) mMenuView.findViewById(R.id.year);
		month = (WheelView) mMenuView.findViewById(R.id.month);
		day = (WheelView) mMenuView.findViewById(R.id.day);
		Button btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		// R.array.date的前三项为年、月、日的单位
		dateType = context.getResources().getStringArray(R.array.date);
		Calendar now = Calendar.getInstance();
		// Worked example: in the current year Y the wheel spans Y-10 to Y+10, which is 21 entries,
		// and position 10 is Y.
		minYear = now.get(Calendar.YEAR) - YEARS;
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, minYear, minYear + 2 * YEARS);
		yearAdapter.setTextType(dateType[0]);
		year.setViewAdapter(yearAdapter);
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, 12);
		monthAdapter.setTextType(dateType[1]);
		month.setViewAdapter(monthAdapter);
		year.setCurrentItem(YEARS);
		// Calendar.MONTH is 0-based, like the wheel, so January is position 0 and shows as 1.
		month.setCurrentItem(now.get(Calendar.MONTH));
		// This runs after the year and month positions are set, because it reads them. The change
		// listeners are attached only afterwards, so this initial setup does not trigger extra
		// rebuilds.
		updateDays(context);
		// Day of month minus 1 gives the 0-based wheel position.
		day.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);
		year.addChangingListener(changedListener);
		month.addChangingListener(changedListener);
		year.setVisibleItems(5);
		month.setVisibleItems(5);
		day.setVisibleItems(5);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xffe7e5e5));
		this.update();
	}

	// 年或月改变时，日滚轮换成该月的天数
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateDays(mMenuView.getContext());
		}
	};

	private void updateDays(Context context) {
		Calendar calendar = Calendar.getInstance();
		// clear() removes the time fields so that set(year, month, 1) names an exact day.
		// getActualMaximum then gives 28 to 31, for example 29 for February in a leap year.
		calendar.clear();
		calendar.set(minYear + year.getCurrentItem(), month.getCurrentItem(), 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, maxDays);
		dayAdapter.setTextType(dateType[2]);
		// Read before the adapter is swapped. If day 31 is selected and the month changes to a
		// 30-day month, min(30, 29) gives position 29, which is the 30th.
		int current = Math.min(day.getCurrentItem(), maxDays - 1);
		day.setViewAdapter(dayAdapter);
		day.setCurrentItem(current);
	}

	/** 选中的日期，如“2015年3月5日” */
	public String getResult() {
		// Each number is followed by its unit from R.array.date, with the month and day positions
		// shifted up by 1.
		return (minYear + year.getCurrentItem()) + dateType[0] + (month.getCurrentItem() + 1) + dateType[1]
				+ (day.getCurrentItem() + 1) + dateType[2];
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;

		case R.id.submit:// 提交
			if (mListener != null) {
				mListener.getTime(getResult());
			}
			dismiss();
			break;

		default:
			break;
		}
	}

	public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
		mListener = onSubmitListener;
	}
}
