/*
 * Draws filled circles that grow from the centre and fade while running. start() records a start
 * time, and each onDraw works out every circle's radius and alpha from the elapsed time, then
 * schedules another frame 40 ms later. The loop ends when stop() clears mRunning and the next draw
 * returns before scheduling.
 */
package com.rentelix.garvatia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.garvatia.naturegas.R;

/**
 * 水波纹：start()后从中心一圈圈向外扩散并淡出，stop()停止。颜色取waveview的paintcolor属性。
 */
public class WaveView extends View {

	/** 一圈从中心扩到边缘的时间 */
	private static final long DURATION = 2400;
	/** 同时出现的圈数 */
	private static final int WAVES = 3;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The alpha of the configured colour; each ring fades from this value down to 0.
	 */
	private int mAlpha;
	private boolean mRunning;
	private long mStartTime;

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.waveview);
		int color = a.getColor(R.styleable.waveview_paintcolor, Color.WHITE);
		a.recycle();
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
		mAlpha = Color.alpha(color);
	}

	public void start() {
		// A second start() while running is ignored, so the ring phases do not jump.
		if (!mRunning) {
			mRunning = true;
			mStartTime = SystemClock.uptimeMillis();
			invalidate();
		}
	}

	public void stop() {
		mRunning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mRunning) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Rings reach the edge of the view's shorter side.
		float maxRadius = Math.min(cx, cy);
		long elapsed = SystemClock.uptimeMillis() - mStartTime;
		for (int i = 0; i < WAVES; i++) {
			// Rings are staggered by 2400 / 3 = 800 ms. At elapsed 1000 ms, ring 0 is at fraction
			// 0.417, with 41.7% of maxRadius and 58% alpha. Ring 1 is at 0.083, and ring 2 is
			// skipped because it has not started yet. t % DURATION sends each ring back to the
			// centre after 2400 ms.
			long t = elapsed - i * DURATION / WAVES;
			if (t < 0) {
				continue;
			}
			float fraction = (t % DURATION) / (float) DURATION;
			mPaint.setAlpha((int) (mAlpha * (1 - fraction)));
			canvas.drawCircle(cx, cy, maxRadius * fraction, mPaint);
		}
		postInvalidateDelayed(40);
	}
}
