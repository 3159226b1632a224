/*
 * Draws a three-by-three grid of dots, numbered 0 to 8 row by row inside a square of side
 * min(width, height) at the top left, and records each dot the finger enters, once each. On lift
 * the listener gets a copy of the sequence; setWrong paints it red until the next touch down
 * clears it.
 */
package com.rentelix.garvatia.ui.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势：手指连过的点按顺序记为 0-8，抬起时交给监听者
 */
public class LockPatternView extends View {

	public interface OnPatternListener {
		void onPatternDetected(List<Integer> pattern);
	}

	private OnPatternListener listener;
	private List<Integer> pattern = new ArrayList<Integer>();
	private boolean wrong;
	private float touchX, touchY;
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(4);
		linePaint.setStrokeWidth(8);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	/** 显示为错误（红色） */
	public void setWrong(boolean wrong) {
		this.wrong = wrong;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		wrong = false;
		invalidate();
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float cx(int i) {
		// Column is i % 3 and row is i / 3: in a 300 by 300 view, dot 5 sits at (250, 150).
		return cellSize() * (i % 3) + cellSize() / 2;
	}

	private float cy(int i) {
		return cellSize() * (i / 3) + cellSize() / 2;
	}

	private int hit(float x, float y) {
		float s = cellSize();
		if (s <= 0 || x < 0 || y < 0 || x >= s * 3 || y >= s * 3) {
			return -1;
		}
		// Example: cell 100 and touch (150, 40) give cell 1 with centre (150, 50); the distance 10
		// is within the hit radius s / 3, about 33, so dot 1 is hit.
		int i = (int) (y / s) * 3 + (int) (x / s);
		float dx = x - cx(i), dy = y - cy(i);
		// The hit radius s / 3 is larger than the drawn radius s / 4, so touches just outside a
		// circle still count.
		return dx * dx + dy * dy <= (s / 3) * (s / 3) ? i : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN falls through into ACTION_MOVE so the dot under the first touch is
			// recorded too.
			clearPattern();
		case MotionEvent.ACTION_MOVE:
			int i = hit(touchX, touchY);
			if (i >= 0 && !pattern.contains(i)) {
				pattern.add(i);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (listener != null && !pattern.isEmpty()) {
				// A copy goes out so the listener's list stays intact when the next touch clears
				// this one; a lift that hit no dot is not reported.
				listener.onPatternDetected(new ArrayList<Integer>(pattern));
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = wrong ? Color.RED : Color.rgb(0x33, 0x99, 0xFF);
		linePaint.setColor(color);
		for (int k = 1; k < pattern.size(); k++) {
			canvas.drawLine(cx(pattern.get(k - 1)), cy(pattern.get(k - 1)), cx(pattern.get(k)), cy(pattern.get(k)),
					linePaint);
		}
		for (int i = 0; i < 9; i++) {
			circlePaint.setColor(pattern.contains(i) ? color : Color.GRAY);
			canvas.drawCircle(cx(i), cy(i), cellSize() / 4, circlePaint);
		}
	}

	/** 手势转为字符串，例如 "0,1,2,5" */
	public static String patternToString(List<Integer> pattern) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(pattern.get(i));
		}
		return sb.toString();
	}
}
