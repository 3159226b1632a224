/*
 * Records a new gesture in two passes: the first pattern of at least four dots is kept as a
 * string, and a matching second pattern is stored as its MD5 under "gesture" in the "soundswitch"
 * preferences, the same key UnlockGesturePasswordActivity reads.
 */
package com.rentelix.garvatia.ui.pattern;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.utils.MD5;

import java.util.List;

/**
 * 设置手势密码：画两次相同的手势（至少连4个点）后保存；返回键放弃时结果为100
 */
public class CreateGesturePasswordActivity extends Activity implements LockPatternView.OnPatternListener {

	private LockPatternView lockView;
	private TextView text;
	private String first;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_create);
		lockView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		text = (TextView) findViewById(R.id.gesturepwd_create_text);
		text.setText(R.string.lockpattern_recording_intro_header);
		lockView.setOnPatternListener(this);
		// Result 100 stands until a confirmed save replaces it with RESULT_OK, so leaving any
		// other way reports 100.
		setResult(100);
	}

	@Override
	public void onPatternDetected(List<Integer> pattern) {
		// A too-short drawing keeps any first pattern already recorded, so the user only redraws
		// the current step.
		if (pattern.size() < 4) {
			lockView.setWrong(true);
			text.setText(R.string.lockpattern_recording_incorrect_too_short);
			return;
		}
		String s = LockPatternView.patternToString(pattern);
		if (first == null) {
			first = s;
			lockView.clearPattern();
			text.setText(R.string.lockpattern_need_to_confirm);
		} else if (first.equals(s)) {
			getSharedPreferences("soundswitch", Context.MODE_PRIVATE).edit().putString("gesture", MD5.GetMD5Code(s))
					.commit();
			JlkjToast.showToast(this, getString(R.string.lockpattern_pattern_confirmed_header), 0);
			setResult(RESULT_OK);
			finish();
		} else {
			// A mismatch forgets the first pattern, so the next drawing starts over as the first
			// of two.
			first = null;
			lockView.setWrong(true);
			text.setText(R.string.lockpattern_need_to_unlock_wrong);
		}
	}
}
