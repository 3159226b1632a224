/*
 * Builds a toast with its own view: an icon above white text on a translucent black background,
 * centred on screen. Only makeText_2 creates the icon and text views. setIcon and setText
 * therefore work only on toasts made by makeText_2; with the plain constructor both fields stay
 * null.
 */
package com.garvatia.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的提示
 */
public class TipsToast extends Toast {

	private ImageView icon;
	private TextView text;

	public TipsToast(Context context) {
		super(context);
	}

	public static TipsToast makeText_2(Context context, CharSequence msg, int duration) {
		TipsToast toast = new TipsToast(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 0xCC alpha gives about 80% opacity.
		layout.setBackgroundColor(0xCC000000);
		layout.setPadding(24, 24, 24, 24);
		toast.icon = new ImageView(context);
		toast.text = new TextView(context);
		toast.text.setTextColor(0xFFFFFFFF);
		toast.text.setText(msg);
		layout.addView(toast.icon);
		layout.addView(toast.text);
		toast.setView(layout);
		// Centres the toast with no offset.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		return toast;
	}

	public void setIcon(int iconResId) {
		icon.setImageResource(iconResId);
	}

	@Override
	public void setText(CharSequence s) {
		// Changes the custom TextView rather than Toast's default text.
		text.setText(s);
	}
}
