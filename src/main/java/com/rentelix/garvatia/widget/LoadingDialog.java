package com.rentelix.garvatia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.garvatia.naturegas.R;

/**
 * 加载中对话框：加载图标加一行提示文字，点击外部不消失。
 */
public class LoadingDialog extends Dialog {

	private String message;

	public LoadingDialog(Context context, String message) {
		super(context, R.style.Dialog_bocop);
		this.message = message;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_loding_dialog_layout);
		TextView tv = (TextView) findViewById(R.id.tv);
		tv.setText(message);
	}
}
