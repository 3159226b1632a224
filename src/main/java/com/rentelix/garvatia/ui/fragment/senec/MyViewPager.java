/*
 * Adds nothing to LazyViewPager; the two constructors let it be created in code or inflated from
 * XML.
 */
package com.rentelix.garvatia.ui.fragment.senec;

import android.content.Context;
import android.util.AttributeSet;

import com.rentelix.garvatia.view.LazyViewPager;

/**
 * 设置界面（区域设备、情景、红外）按区域分页用的ViewPager。
 */
public class MyViewPager extends LazyViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
