/*
 * Draws a pill-shaped slider, paints a fill behind the knob, and reports the knob position as
 * 0–100 progress to an OnSildingListener. Touches first pass through dispatchTouchEvent, which
 * drops presses that miss the knob and keeps long-press, moved and released flags. Accepted
 * touches reach handerTouchEvent, which drags the knob by setting x_last. Release calls reslease,
 * which starts a ScrollerCompat animation, and computeScroll copies the scroller position back
 * into x_last and progress each frame. The knob size r is set to the view height in onDraw, so
 * touch geometry is only meaningful after a draw, and a Handler runnable sweeps a white highlight
 * across the label every 100 ms.
 */
package com.rentelix.garvatia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ScrollerCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.tts.KeyToneHelper;

/**
 * Needed because dispatchDraw calls onDraw directly, which lint reports as a wrong call.
 */
@SuppressLint("WrongCall")
public class DragControllerView extends RelativeLayout {
	public static final String TAG = "DragControllerView";
	private int mExampleColor = Color.RED;
	private float mExampleDimension = 0;

	private int mLastMotionX;
	private int mLastMotionY;
	/**
	 * Distance in pixels, on either axis from the down point, beyond which dispatchTouchEvent
	 * marks the gesture as moved.
	 */
	private final static int TOUCH_SLOP = 25;

	private ScrollerCompat mScroller;
	/**
	 * Holds 0 when idle, STATE_DRAGGING after a down on the knob, STATE_MOVE_DRAGGING after the
	 * first move, and STATE_OUTSIDE when the down missed the knob; reslease resets it to 0.
	 */
	private int mDragState;
	private final static int STATE_DRAGGING = 1;
	private final static int STATE_MOVE_DRAGGING = 2;
	private final static int STATE_OUTSIDE = 3;

	private final static String LOGTAG = "XGD";

	/**
	 * x_last is the knob's left edge in pixels, normally from 0 to width - r, and it drives
	 * drawing, progress and every scroll start point.
	 */
	private float y_last;
	private float x_last;
	private Canvas canvas;
	private Path mPath;
	private Path mPathTextAnima;
	private Path mPathState;
	private Paint paint_state;

	private LinearGradient shader_stateFouse;
	private LinearGradient shader_stateDisable;

	/**
	 * onSliding receives live progress during drags and scroller frames, and onSlided receives the
	 * settled value on release.
	 */
	public interface OnSildingListener {
		void onSliding(int progress);

		void onLeft();

		void onRight();

		void onSlided(int progress);
	}

	OnSildingListener onSildingListener;
	/**
	 * Last reported position as a percentage of the knob's travel.
	 */
	public int progress;

	public void setOnSildingListener(OnSildingListener onSildingListener) {
		this.onSildingListener = onSildingListener;
	}

	public void startTextAnima() {
		if (isTextAnimable)
			handler.post(mRunnable_textanimation);
	}

	public boolean isTextAnimable() {
		return isTextAnimable;
	}

	public void setTextAnimable(boolean isTextAnimable) {
		this.isTextAnimable = isTextAnimable;
	}

	/**
	 * The scroller is aborted only when the view is clickable, but the text highlight is stopped
	 * either way.
	 */
	private void cancel() {
		if (isClickable())
			mScroller.abortAnimation();
		stopTextAnima();
	}

	/**
	 * Also asks ancestors to stop intercepting this gesture before cancelling.
	 */
	public void stopTextAnim() {
		requestDisallowInterceptTouchEvent(true);
		cancel();
	}

	public void stopTextAnima() {
		handler.removeCallbacks(mRunnable_textanimation);
	}

	/**
	 * Quintic ease-out, (t-1)^5 + 1; at t = 0.5 it gives 0.96875, so most of the travel happens
	 * early.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	/**
	 * Travel is width - height because the knob is as wide as the view is tall; with width 300 and
	 * height 60 a scroller x of 120 gives 120 / 240 * 100 = 50.
	 */
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			x_last = mScroller.getCurrX();
			y_last = mScroller.getCurrY();
			progress = (int) (x_last / (float) (getWidth() - getHeight()) * 100);
			if (onSildingListener != null)
				onSildingListener.onSliding(progress);
			invalidate();
		}
	}

	private void saveInitialMotion(float x, float y) {
		x_down = x;
		y_down = y;
	}

	float x_down;
	float y_down;

	private void saveLastMotion(float x, float y) {
		x_last = x;
		y_last = y;
	}

	/**
	 * getCurrentButtonDrawable picks one of these labels on every draw from the knob position.
	 */
	public String SLIDE_OFF = " < 滑动关闭";
	public String SLIDE_ON = "滑动开启 > ";
	public String SLIDE_ING = "滑动调节  ";
	private String mExampleString = SLIDE_OFF;

	int COLOR_BLUE_LIGHT = 0xfff7c3b5;

	private TextPaint mTextPaint;
	private float mTextWidth;
	private float mTextHeight;
	private Drawable mExampleDrawable;

	private Drawable mDrawable_button_on, mDrawable_button_slid_ing, mDrawable_button_slid_off;
	private Drawable mDrawable_background_button;

	private Paint mMaskPaint; // 默认的Mask paint  
	/**
	 * Starting state, readable from attribute index 20, which setCheck animates toward.
	 */
	private boolean check = true;

	public boolean isCheck() {
		return check;
	}

	/**
	 * The scroll is posted instead of run inline, so it starts on a later main-thread turn and
	 * uses the width and height the view has by then.
	 */
	public void setCheck(boolean check) {
		this.check = check;
		if (check)
			handler.post(str_runnable);
		else
			handler.post(stl_runnable);
	}

	Runnable str_runnable = new Runnable() {

		@Override
		public void run() {
			scrolltoRight();
		}
	};

	Runnable stl_runnable = new Runnable() {

		@Override
		public void run() {
			scrolltoleft();
		}
	};

	/**
	 * Knob diameter in pixels, assigned from getHeight() in each onDraw and 0 before the first
	 * draw.
	 */
	int r = 0;

	public DragControllerView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public DragControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);

	}

	public DragControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);

	}

	RectF mContentRect = new RectF(), mTextAnimaRect = new RectF();

	/**
	 * Created on the constructing thread's looper, so every posted runnable here runs on that
	 * thread.
	 */
	Handler handler = new Handler();

	/**
	 * offset grows by offset / 10 + 10 per tick (0, 10, 21, 33, …), so it speeds up, and it wraps
	 * to 0 past maxoffset; the runnable reposts itself before invalidating, so it loops until
	 * stopTextAnima removes it.
	 */
	Runnable mRunnable_textanimation = new Runnable() {

		@Override
		public void run() {
			offset += offset / 10 + 10;
			if (offset > maxoffset)
				offset = 0;
			handler.postDelayed(this, 100);
			postInvalidate();
		}
	};

	/**
	 * Reads the SlideControllerView styleable by index and registers this view as the callback of
	 * each drawable it loads.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {

		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlideControllerView, defStyle,
				0);
		// A string attribute replaces the default label only until the first draw, because
		// getCurrentButtonDrawable overwrites it.
		if (a.getString(0) != null)
			mExampleString = a.getString(0);
		mExampleColor = a.getColor(2, mExampleColor);

		// Use getDimensionPixelSize or getDimensionPixelOffset when dealing with  
		// values that should fall on pixel boundaries.  
		mExampleDimension = a.getDimension(1, mExampleDimension);
		if (a.hasValue(3)) {
			mExampleDrawable = a.getDrawable(3);
			mExampleDrawable.setCallback(this);

		}
		if (a.hasValue(5)) {
			mDrawable_button_on = a.getDrawable(5);
			mDrawable_button_on.setCallback(this);
		}

		if (a.hasValue(21)) {
			mDrawable_button_slid_ing = a.getDrawable(21);
			mDrawable_button_slid_ing.setCallback(this);
		}

		if (a.hasValue(6)) {
			mDrawable_button_slid_off = a.getDrawable(6);
			mDrawable_button_slid_off.setCallback(this);
		}
		if (a.hasValue(4)) {
			mDrawable_background_button = a.getDrawable(4);
			mDrawable_background_button.setCallback(this);
		}
		if (a.hasValue(20)) {
			check = a.getBoolean(20, check);

		}
		a.recycle();
		// Set up a default TextPaint object  
		mTextPaint = new TextPaint();
		mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.LEFT);

		// Set up a default Mask paint object  
		mMaskPaint = new Paint();
		mMaskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mMaskPaint.setAntiAlias(true);
		mMaskPaint.setDither(true);

		mMaskPaint.setColor(0xcccccc);
		mPath = new Path();
		mPathTextAnima = new Path();
		mPathState = new Path();
		paint_state = new Paint();
		mScroller = ScrollerCompat.create(getContext(), sInterpolator);
		// Update TextPaint and text measurements from attributes  
		invalidateTextPaintAndMeasurements();
		// A software layer makes the Path clipping in onDraw run on the software canvas instead of
		// hardware acceleration.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		keyToneHelper = new KeyToneHelper(context);
	}

	private int maxoffset = 0;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The highlight wraps once its offset passes the measured width.
		maxoffset = getMeasuredWidth();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		startTextAnima();
	}

	private KeyToneHelper keyToneHelper;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return handerTouchEvent(event);

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopTextAnima();
		// Removes a pending long-press so it cannot fire after detach.
		removeCallbacks(longPressRunnable);
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		switch (screenState) {
		case SCREEN_STATE_ON:
			startTextAnima();
			break;
		default:
			stopTextAnima();
			break;
		}
	}

	/**
	 * Only x is tested, and y is ignored: with x_last 100 and r 60, any x from 40 to 160 counts as
	 * on the knob.
	 */
	public boolean check_InCircle(float x, float y) {
		Log.d(LOGTAG, "x = " + x + ", y = " + y);
		return !(x < x_last - r) && !(x > x_last + r);
	}

	private boolean isMoved;
	private boolean isReleased;

	public boolean isMoved() {
		return isMoved;
	}

	public boolean isReleased() {
		return isReleased;
	}

	public int getmCounter() {
		return mCounter;
	}

	/**
	 * mCounter only decreases, once per press on the knob, so this is true from the first press
	 * while the finger is still down and has not moved past TOUCH_SLOP; the long-press runnable
	 * can check it when it fires.
	 */
	public boolean isLongPressable() {
		return mCounter <= 0 && isMoved == false && isReleased == false;
	}

	private int mCounter;

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	/**
	 * Gatekeeper ahead of onTouchEvent: a down that misses the knob returns false, so this view
	 * receives no further events of that gesture.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		final int action = MotionEventCompat.getActionMasked(ev);

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (check_InCircle(x, y)) {
				Log.d(LOGTAG, "In Circle!!");
				mDragState = STATE_DRAGGING;
				mLastMotionX = x;
				mLastMotionY = y;
				mCounter--;
				isReleased = false;
				isMoved = false;
				// Any earlier long-press check is removed, and a new one is scheduled only for a
				// single-pointer press.
				if (longPressRunnable != null) {
					removeCallbacks(longPressRunnable);
					if (ev.getPointerCount() == 1)
						postCheckForLongTouch(ev.getX(), ev.getY());
				}
			} else {
				Log.d(LOGTAG, "Not In Circle!!");
				mDragState = STATE_OUTSIDE;
				// touches outside the button are not dispatched at all
				return handled;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// isMoved latches true once the finger strays beyond TOUCH_SLOP and stays true until
			// the next down on the knob.
			if (!isMoved && (Math.abs(mLastMotionX - (int) x) > TOUCH_SLOP || Math.abs(mLastMotionY - (int) y) > TOUCH_SLOP)) {
				isMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			isReleased = true;
			break;
		}
		// Passing the event on to super lets it reach onTouchEvent and then handerTouchEvent.
		handled = super.dispatchTouchEvent(ev);
		return handled;
	}

	private void postCheckForLongTouch(float x, float y) {
		// The coordinates are ignored; the runnable fires after 2000 ms unless removed first.
		postDelayed(longPressRunnable, 2000L);
	}

	private Runnable longPressRunnable;

	public void setLongPressRunnable(Runnable r) {
		this.longPressRunnable = r;
	}

	/**
	 * While isEnable is false, every event is consumed but ignored; the clamped x on down is used
	 * only for the knob test.
	 */
	private boolean handerTouchEvent(final MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);

		if (isEnable)
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				Log.d(LOGTAG, "ACTION_DOWN");
				requestDisallowInterceptTouchEvent(true);
				cancel();
				// Record start position
				float x = ev.getX();
				float y = ev.getY();

				if (x > getWidth() - r) {
					x = getWidth() - r;
				}
				if (x <= 0) {
					x = 0;
				}

				if (check_InCircle(x, y)) {
					Log.d(LOGTAG, "In Circle!!");
					mDragState = STATE_DRAGGING;
				} else {
					Log.d(LOGTAG, "Not In Circle!!");
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				Log.d(LOGTAG, "MotionEvent.ACTION_MOVE");
				// The first move only switches to STATE_MOVE_DRAGGING, and later moves reposition
				// the knob.
				if (mDragState == STATE_MOVE_DRAGGING) {
					float x = ev.getX();
					float y = ev.getY();
					// Subtracting r / 2 centres the knob under the finger: a finger at 150 with r
					// 60 gives x 120, clamped to 0…width - r, so with width 300 progress is 120 /
					// 240 * 100 = 50.
					x -= r / 2;
					if (x > getWidth() - r) {
						x = getWidth() - r;
					}
					if (x <= 0) {
						x = 0;
					}
					saveLastMotion(x, y);
					int i_cur_progress = (int) (x / (float) (getWidth() - r) * 100);
					if (onSildingListener != null)
						onSildingListener.onSliding(i_cur_progress);
					DragControllerView.this.invalidate();
					mDragState = STATE_MOVE_DRAGGING;
				} else if (mDragState == STATE_DRAGGING) {
					mDragState = STATE_MOVE_DRAGGING;
				}
				break;
			}

			case MotionEvent.ACTION_UP: {

				Log.d(LOGTAG, "MotionEvent.ACTION_UP");
				if (mDragState == STATE_DRAGGING) {
				}
				// reslease runs on every up, whatever the drag state.
				reslease();
			}
				break;

			case MotionEvent.ACTION_CANCEL:
				cancel();
			}
		return true;

	}

	/**
	 * This override does not call super, so only the flag read by handerTouchEvent changes.
	 */
	@Override
	public void setEnabled(boolean isEnable) {
		this.isEnable = isEnable;
	}

	private boolean isEnable = true;

	/**
	 * A clickable view that was dragged snaps to the nearer end, for example width 300 with x_last
	 * 160 goes right, while a non-clickable view stays put and reports proportional progress.
	 */
	private void reslease() {
		if (isClickable() && mDragState == STATE_MOVE_DRAGGING) {
			if (x_last > getWidth() / 2) {
				scrolltoRight();
				// x_last is set to the target at once; the scroller captured its start before
				// this, and computeScroll replaces x_last on each animation frame.
				saveLastMotion(getWidth() - r, y_last);
				// onSlided and the key tone fire only when progress actually changes to the end
				// value.
				if (onSildingListener != null && progress != 100) {
					progress = 100;
					onSildingListener.onSlided(100);
					keyToneHelper.playKeyTone();
				}
			} else {
				scrolltoleft();
				saveLastMotion(0, y_last);
				if (onSildingListener != null && progress != 0) {
					progress = 0;
					onSildingListener.onSlided(0);
					keyToneHelper.playKeyTone();
				}
			}
		} else if (!isClickable()) {
			progress = (int) (x_last / (float) (getWidth() - r) * 100);

			if (onSildingListener != null) {
				onSildingListener.onSlided(progress);
				keyToneHelper.playKeyTone();
			}
		}
		// Restarts the highlight that cancel stopped on down and returns the drag state to idle.
		startTextAnima();
		mDragState = 0;
	}

	public void scrolltoleft() {
		// Scrolls horizontally from the current x_last back to 0.
		mScroller.startScroll((int) x_last, (int) y_last, 0 - (int) x_last, 0);
		invalidate();
	}

	public void scrolltoRight() {
		// The target width - height equals width - r once a draw has set r.
		mScroller.startScroll((int) x_last, (int) y_last, (getWidth() - getHeight() - (int) x_last), 0);
		System.out.println("getHeight():" + getHeight());
		System.out.println("getWidth():" + getWidth());
		System.out.println("x_last:" + x_last);
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * The ends use the dedicated scroll methods, and any other value goes through scrolltoMid.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		if (progress == 0) {
			scrolltoleft();
		} else if (progress == 100) {
			scrolltoRight();
		} else {
			scrolltoMid(progress);
		}
	}

	public void scrolltoMid(int progress) {
		// With width 300, height 60 and progress 25, dx is 240 * 0.25 = 60, and x_last takes that
		// target before the animation runs.
		int dx = (int) ((getWidth() - getHeight()) * (progress / 100.0));
		mScroller.startScroll((int) x_last, (int) y_last, dx - (int) x_last, 0);
		x_last = dx;
		invalidate();
	}

	/**
	 * x_last is zeroed before scrolling, so the scroll distance is 0 and the knob jumps to the
	 * left end.
	 */
	public void changeBgToGray() {
		x_last = 0;
		scrolltoleft();
		invalidate();
	}

	public void changeBgToOrange() {
		// x_last is set to the right end first, so when r equals the height the scroll distance is
		// 0 and the knob jumps there.
		x_last = getWidth() - r;
		scrolltoRight();
		invalidate();
	}

	private void invalidateTextPaintAndMeasurements() {
		mTextPaint.setTextSize(mExampleDimension);
		mTextPaint.setColor(mExampleColor);
		mTextWidth = mTextPaint.measureText(mExampleString);

		Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		// fontMetrics.bottom, the depth below the baseline, is what onDraw uses to centre the text
		// baseline vertically.
		mTextHeight = fontMetrics.bottom;
	}

	private int offset = 0;
	boolean isTextAnimable = true;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Calling onDraw here runs the slider painting after the children, even when the layout is
		// flagged to skip its own onDraw.
		onDraw(canvas);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		r = getHeight();
		mPath.reset();
		// Draw backGropund
		mContentRect.set(0, 0, getWidth(), getHeight());
		mPath.addRoundRect(mContentRect, r / 2, r / 2, Path.Direction.CCW);
		// REPLACE discards any earlier clip, so the track is clipped only to the rounded view
		// outline.
		canvas.clipPath(mPath, Region.Op.REPLACE);
		canvas.drawColor(0xffc0c0c0);
		canvas.save();
		// Draw Press
		mPathState.reset();
		// The fill reaches x_last + r, the knob's right edge.
		mContentRect.set(0, 0, x_last + r, getHeight());
		mPathState.addRoundRect(mContentRect, r / 2, r / 2, Path.Direction.CCW);
		canvas.clipPath(mPathState, Region.Op.REPLACE);
		// Both gradients are built once, sized to the first draw, and are not rebuilt if the size
		// changes later.
		if (shader_stateFouse == null) {
			shader_stateFouse = new LinearGradient(0, 0, getWidth(), getHeight(), 0xffe1e1e1, COLOR_BLUE_LIGHT,
					Shader.TileMode.CLAMP);
			shader_stateDisable = new LinearGradient(0, 0, getWidth(), getHeight(), 0xffe1e1e1, 0x88e1e1e1,
					Shader.TileMode.CLAMP);
		}
		// At the left end the fill uses the paler gradient.
		if (x_last <= 0) {
			paint_state.setShader(shader_stateDisable);
		} else {
			paint_state.setShader(shader_stateFouse);
		}
		canvas.drawRect(0, 0, x_last + r, getHeight(), paint_state);
		canvas.restore();
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();

		int contentWidth = getWidth() - paddingLeft - paddingRight;
		int contentHeight = getHeight() - paddingTop - paddingBottom;

		// Draw the text.  
		mTextPaint.setColor(mExampleColor);
		// Text is centred horizontally and vertically, using the width measured for the current
		// label.
		canvas.drawText(mExampleString, paddingLeft + (contentWidth - mTextWidth) / 2,
				paddingTop + (contentHeight + mTextHeight) / 2, mTextPaint);
		canvas.save();
		mTextPaint.setColor(0xffffffff);
		mPathTextAnima.reset();
		// The highlight window starts at offset + r, is width / 6 wide, and grows downward by
		// offset / 10; the same label drawn in white inside it gives a sweeping shine.
		mTextAnimaRect.set(offset + r, getHeight() / 2 - mTextHeight * 4, getWidth() / 6 + offset + r, getHeight() / 2
				+ mTextHeight + offset / 10);
		mPathTextAnima.addRoundRect(mTextAnimaRect, r / 2, r / 3, Path.Direction.CCW);
		canvas.clipPath(mPathTextAnima);
		canvas.drawText(mExampleString, paddingLeft + (contentWidth - mTextWidth) / 2,
				paddingTop + (contentHeight + mTextHeight) / 2, mTextPaint);
		canvas.restore();
		// Draw the background_button


		if (mDrawable_background_button != null) {
			mDrawable_background_button.getIntrinsicWidth();
			// The background drawable fills the knob's square, inset by the view padding.
			mDrawable_background_button.setBounds((int) x_last + paddingLeft, getHeight() / 2 - r / 2 + paddingTop, r
					+ (int) x_last - paddingRight, getHeight() / 2 + getHeight() / 2 - paddingBottom);
			mDrawable_background_button.draw(canvas);

		}

		Drawable drawable = getCurrentButtonDrawable();
		// The knob drawable keeps its intrinsic size and is centred at x_last + r / 2.
		if (drawable != null) {
			drawable.getIntrinsicWidth();
			// Draw the button.  
			drawable.setBounds((int) x_last + r / 2 - drawable.getIntrinsicWidth() / 2, getHeight() / 2
					- drawable.getIntrinsicHeight() / 2, (int) x_last + r / 2 + drawable.getIntrinsicWidth() / 2,
					getHeight() / 2 + drawable.getIntrinsicHeight() / 2);
			drawable.draw(canvas);

		}

	}

	/**
	 * As a side effect this sets the label for the knob position and remeasures it; since the text
	 * is drawn before this call, a label change shows on the next frame.
	 */
	private Drawable getCurrentButtonDrawable() {
		Drawable mDrawable;
		if (x_last <= 0) {
			mDrawable = mDrawable_button_slid_off;
			mExampleString = SLIDE_ON;
		} else if (x_last >= getWidth() - r) {
			mDrawable = mDrawable_button_on;
			mExampleString = SLIDE_OFF;
		} else {
			mDrawable = mDrawable_button_slid_ing;
			mExampleString = SLIDE_ING;
		}
		mTextWidth = mTextPaint.measureText(mExampleString);
		return mDrawable;
	}

	/**
	 * Repaints the track and fill with the given shader onto the canvas kept from the last onDraw,
	 * then requests a redraw.
	 */
	private void changeBg(LinearGradient shader) {
		mPath.reset();
		// Draw backGropund
		mContentRect.set(0, 0, getWidth(), getHeight());
		mPath.addRoundRect(mContentRect, r / 2, r / 2, Path.Direction.CCW);
		canvas.clipPath(mPath, Region.Op.REPLACE);
		canvas.drawColor(0xffc0c0c0);
		canvas.save();
		// Draw Press
		mPathState.reset();
		mContentRect.set(0, 0, x_last + r, getHeight());
		mPathState.addRoundRect(mContentRect, r / 2, r / 2, Path.Direction.CCW);
		canvas.clipPath(mPathState, Region.Op.REPLACE);
		paint_state.setShader(shader);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint_state);

		canvas.save();
		invalidate();
	}

	public String getExampleString() {
		return mExampleString;
	}

	/**
	 * Each of these setters remeasures the text so the centring stays right.
	 */
	public void setExampleString(String exampleString) {
		mExampleString = exampleString;
		invalidateTextPaintAndMeasurements();
	}

	public int getExampleColor() {
		return mExampleColor;
	}

	public void setExampleColor(int exampleColor) {
		mExampleColor = exampleColor;
		invalidateTextPaintAndMeasurements();
	}

	public float getExampleDimension() {
		return mExampleDimension;
	}

	public void setExampleDimension(float exampleDimension) {
		mExampleDimension = exampleDimension;
		invalidateTextPaintAndMeasurements();
	}

	public Drawable getExampleDrawable() {
		return mExampleDrawable;
	}

	public void setExampleDrawable(Drawable exampleDrawable) {
		mExampleDrawable = exampleDrawable;
	}

	/**
	 * The drawable setters do not invalidate, so changes appear on the next draw.
	 */
	public void setmDrawable_button_on(Drawable mDrawable_button_on) {
		this.mDrawable_button_on = mDrawable_button_on;
	}

	public void setmDrawable_button_slid_ing(Drawable mDrawable_button_slid_ing) {
		this.mDrawable_button_slid_ing = mDrawable_button_slid_ing;
	}

	public void setmDrawable_button_slid_off(Drawable mDrawable_button_slid_off) {
		this.mDrawable_button_slid_off = mDrawable_button_slid_off;
	}

}
