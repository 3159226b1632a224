/*
 * Shows the set_notice layout; its back button closes the screen.
 */
package com.garvatia.naturegas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * 设置说明：如何让设备进入配置模式
 */
public class SetNoticeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_notice);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so other views never reach this method.
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}
}
