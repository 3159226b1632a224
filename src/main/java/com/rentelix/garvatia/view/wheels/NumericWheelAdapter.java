package com.rentelix.garvatia.view.wheels;

import android.content.Context;

/**
 * 数字滚轮adapter：第index项为minValue+index，后面接上单位（setTextType）。
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String textType = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/** 条目文字后的单位，如“时”“分” */
	public void setTextType(String textType) {
		this.textType = textType == null ? "" : textType;
		notifyDataChangedEvent();
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return (minValue + index) + textType;
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
