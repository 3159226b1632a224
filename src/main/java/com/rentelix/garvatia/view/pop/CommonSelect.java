/*
 * A PopupWindow with one WheelView listing items, under a title taken from a string resource.
 * Submit passes the selected item's text to OnSubmitListener.getTime and then dismisses; cancel
 * only dismisses. The popup is full width, as tall as its content, and focusable.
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
import com.rentelix.garvatia.view.wheels.ArrayWheelAdapter;
import com.rentelix.garvatia.view.wheels.WheelView;

/**
 * 通用单项选择弹出框：一个滚轮列出items，提交选中项的文字。
 */
@SuppressLint("ViewConstructor")
public class CommonSelect extends PopupWindow implements View.OnClickListener {

	private OnSubmitListener mListener;
	private String[] mItems;
	private WheelView channel;

	/**
	 * The wheel's adapter and onClick both index into this same items array, and title is a string
	 * resource id.
	 */
	public CommonSelect(Activity context, String[] items, int title) {
		super();
		mItems = items;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.channelselect, null);
		TextView midText = (TextView) menuView.findViewById(R.id.midText);
		midText.setText(title);
		channel = (WheelView) menuView.findViewById(R.id.channel);
		channel.setViewAdapter(new ArrayWheelAdapter(context, items));
		channel.setVisibleItems(5);
		Button btn_submit = (Button) menuView.findViewById(R.id.submit);
		Button btn_cancel = (Button) menuView.findViewById(R.id.cancel);
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		this.setContentView(menuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus plus a background drawable lets back presses and outside touches dismiss the
		// popup.
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xffe7e5e5));
		this.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;

		case R.id.submit:// 提交选中项
			// The listener receives the item's text, not its index. With an empty array nothing is
			// reported, but the popup still closes.
			if (mListener != null && mItems.length > 0) {
				mListener.getTime(mItems[channel.getCurrentItem()]);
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
