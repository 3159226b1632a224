/*
 * Checks a drawn gesture by comparing its MD5 with the "gesture" value saved by
 * CreateGesturePasswordActivity; a match sets ConstantValue.isLogined and closes the screen, and a
 * mismatch turns the grid red. The forget link clears the stored gesture, calls
 * App.getApp().exit() and opens LoginActivity.
 */
package com.rentelix.garvatia.ui.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.App;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.ui.LoginActivity;
import com.rentelix.garvatia.utils.MD5;

import java.util.List;

/**
 * 手势解锁：手势正确后回到原界面；忘记手势时关闭手势锁并重新登录
 */
public class UnlockGesturePasswordActivity extends Activity implements LockPatternView.OnPatternListener {

	private LockPatternView lockView;
	private TextView failTip;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_unlock);
		sp = getSharedPreferences("soundswitch", Context.MODE_PRIVATE);
		lockView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		failTip = (TextView) findViewById(R.id.gesturepwd_unlock_failtip);
		lockView.setOnPatternListener(this);
		findViewById(R.id.gesturepwd_unlock_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets "soundswitch3" to 0 and removes "gesture" in one synchronous commit before
				// leaving.
				sp.edit().putInt("soundswitch3", 0).remove("gesture").commit();
				App.getApp().exit();
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
		});
	}

	@Override
	public void onPatternDetected(List<Integer> pattern) {
		// With no gesture stored getString yields null, and equals(null) is false, so every
		// attempt fails.
		if (MD5.GetMD5Code(LockPatternView.patternToString(pattern)).equals(sp.getString("gesture", null))) {
			ConstantValue.isLogined = true;
			finish();
		} else {
			lockView.setWrong(true);
			failTip.setText(R.string.lockpattern_need_to_unlock_wrong);
		}
	}

	/**
	 * Returning true for the back key consumes it; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 未解锁时不能返回
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
