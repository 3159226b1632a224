/*
 * A ViewPager whose swipe paging can be switched off at runtime. When the flag is false, both
 * touch hooks return false without reaching super.
 */
package com.rentelix.garvatia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主界面的ViewPager，可用setScanScroll关掉手指左右滑动翻页（全屏看视频时）。
 */
public class MyViewPager extends ViewPager {

	private boolean isCanScroll = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** false时不响应滑动翻页，setCurrentItem仍有效 */
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The short-circuit keeps ViewPager from seeing events at all while disabled, so it
		// neither steals touches from children nor starts a drag.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
