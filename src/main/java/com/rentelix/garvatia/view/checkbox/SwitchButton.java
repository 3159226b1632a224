/*
 * A CompoundButton drawn by hand as a rounded pill. The track colour and knob side follow
 * isChecked(), and toggling comes from CompoundButton's own click handling. The default button
 * drawable is removed and super.onDraw is not called, so only this shape shows, with no text.
 */
package com.rentelix.garvatia.view.checkbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点一下切换开/关，开时绿色、圆钮在右，关时灰色、圆钮在左。
 */
public class SwitchButton extends CompoundButton {

	private static final int ON_COLOR = 0xFF4CD964;
	private static final int OFF_COLOR = 0xFFD5D5D5;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(null);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 50x30 dp. resolveSize lets an exact or at-most measure spec override the
		// default.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2;
		mPaint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob is 2px smaller than half the height, leaving a rim; with h 60, the radius is 30
		// and the knob is 28. Centring it one radius in from an end fits it inside the rounded
		// end.
		float knob = radius - 2;
		canvas.drawCircle(isChecked() ? w - radius : radius, radius, knob, mPaint);
	}
}
