/*
 * Callback that receives the chosen value as display text; both popups call getTime when submit is
 * pressed.
 */
package com.rentelix.garvatia.view.pop;

/**
 * 弹出选择框点“确定”时的回调，参数为选中的文字（日期、时间段或选项）。
 */
public interface OnSubmitListener {

	void getTime(String time);
}
