/*
 * A ViewPager subclass with no added behaviour. Its nested listener interface declares no methods
 * of its own, so any implementation is also a plain ViewPager.OnPageChangeListener.
 */
package com.rentelix.garvatia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 设置界面里按区域分页的ViewPager，页面切换通过LazyViewPager.OnPageChangeListener通知。
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 页面切换监听（onPageScrolled、onPageSelected、onPageScrollStateChanged），
	 * 可直接交给setOnPageChangeListener。
	 */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}
}
