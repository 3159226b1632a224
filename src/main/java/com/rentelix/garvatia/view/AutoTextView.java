/*
 * A TextSwitcher whose two child TextViews come from makeView(), styled from the auto3d
 * attributes, which default to 14sp and white. next() installs two Rotate3dAnimation instances as
 * the in and out animations, so later text changes flip vertically. Both animations are created
 * once in the constructor and reused for every switch. Until next() is called, this class sets no
 * switch animation.
 */
package com.rentelix.garvatia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.garvatia.naturegas.R;

/**
 * 翻转切换的文字：setText换成新文字时，旧文字绕水平轴转出，新文字转入。
 * next()之后向上翻。字号、颜色取auto3d的textsize、textcolor属性。
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	/**
	 * Held in pixels. getDimension converts the attribute, and the 14sp default is scaled by
	 * scaledDensity; at scaledDensity 2 it becomes 28px.
	 */
	private float mTextSize;
	private int mTextColor;
	private Rotate3dAnimation mInUp;
	private Rotate3dAnimation mOutUp;

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.auto3d);
		mTextSize = a.getDimension(R.styleable.auto3d_textsize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		mTextColor = a.getColor(R.styleable.auto3d_textcolor, Color.WHITE);
		a.recycle();
		mInUp = new Rotate3dAnimation(true);
		mOutUp = new Rotate3dAnimation(false);
		setFactory(this);
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER);
		// Pixel units, because mTextSize is already converted; passing it as sp would scale it a
		// second time.
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		t.setTextColor(mTextColor);
		t.setSingleLine();
		t.setEllipsize(TextUtils.TruncateAt.END);
		return t;
	}

	/** 之后的切换向上翻 */
	public void next() {
		// Identity checks skip reinstalling the same objects, so next() can be called before every
		// setText at little cost.
		if (getInAnimation() != mInUp) {
			setInAnimation(mInUp);
		}
		if (getOutAnimation() != mOutUp) {
			setOutAnimation(mOutUp);
		}
	}

	/** 绕水平轴转90度并上移半行：转入时从下方转到正面，转出时从正面转到上方 */
	private class Rotate3dAnimation extends Animation {
		private final boolean mTurnIn;
		private float mCenterX;
		private float mCenterY;
		private Camera mCamera;

		/**
		 * A 300 ms accelerating run; with fillAfter false the child returns to an untransformed
		 * state once the switch ends.
		 */
		Rotate3dAnimation(boolean turnIn) {
			mTurnIn = turnIn;
			setDuration(300);
			setInterpolator(new AccelerateInterpolator());
			setFillAfter(false);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			// The framework calls this with the child's size before the first frame, so the pivot
			// is known when applyTransformation runs.
			super.initialize(width, height, parentWidth, parentHeight);
			mCamera = new Camera();
			mCenterX = width / 2f;
			mCenterY = height / 2f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Worked values at interpolatedTime 0.5 with a 40px-tall child: the incoming line is
			// at -45 degrees and 10px off, and the outgoing line is at 45 degrees and -10px. At
			// time 1 the incoming line reaches 0 degrees and 0 offset, while the outgoing line
			// reaches 90 degrees, edge-on and invisible.
			float degrees = mTurnIn ? -90 * (1 - interpolatedTime) : 90 * interpolatedTime;
			float dy = mTurnIn ? mCenterY * (1 - interpolatedTime) : -mCenterY * interpolatedTime;
			Matrix matrix = t.getMatrix();
			// save and restore keep this animation's Camera untransformed between frames.
			mCamera.save();
			mCamera.translate(0, -dy, 0);
			mCamera.rotateX(degrees);
			mCamera.getMatrix(matrix);
			mCamera.restore();
			// Moves the pivot to the child's centre; without these two lines the text would swing
			// about its top-left corner.
			matrix.preTranslate(-mCenterX, -mCenterY);
			matrix.postTranslate(mCenterX, mCenterY);
		}
	}
}
