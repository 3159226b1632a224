/*
 * Draws a pill-shaped slider whose button sits at horizontal offset x_last, over a grey track, a
 * bitmap-shaded fill and an optional centred label with a sweeping highlight band.
 * dispatchTouchEvent screens each gesture and fires the tap callback and key tone on release.
 * onTouchEvent moves x_last while dragging when isCanDrag is set, and reslease then snaps to an
 * end or reports the progress. Progress is 0–100, taken from x_last over width minus height;
 * setProgress, setChecked and the scrollto methods animate x_last through a ScrollerCompat that
 * computeScroll reads back. Touch handling and scroll steps call Utils.isNetworkAvailable first
 * and show a toast instead of acting when it returns false.
 */
package com.rentelix.garvatia.view.drag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.tts.KeyToneHelper;

/**
 * Rounded slider control: a draggable button over a background whose filled part follows the drag.
 */
@SuppressLint("WrongCall")
public class DragControllerView extends RelativeLayout {
    public static final String TAG = "DragControllerView";
    /**
     * Label drawn in the centre; while it is null, no text is drawn and the highlight runnable
     * stops rescheduling itself.
     */
    private String mExampleString;
    private int mExampleColor = Color.WHITE;
    private float mExampleDimension = 32;
    private Drawable mExampleDrawable;
    private Drawable mButton_icon_on;
    private Drawable mButton_icon_off;
    /**
     * Icon currently drawn on the button, swapped between the on and off icons by drag and scroll
     * progress.
     */
    private Drawable mButtonDrawable;
    private Drawable mDrawable_background_button;
    private TextPaint mTextPaint;
    private float mTextWidth;
    private float mTextHeight;
    private Path mPath;//背景显示的裁剪区域
    private Path mPathState;//拉动部分显示的裁剪区域
    /**
     * Its alpha follows progress (0–255); it starts at 0, so the drag-mode fill is invisible until
     * progress sets it.
     */
    private Paint paint_state;//画笔
    /**
     * When true, onTouchEvent moves the button and the fill is clipped to the button position;
     * when false the fill covers the whole track.
     */
    private boolean isCanDrag = false;
    /**
     * Selects release behaviour in reslease: true snaps the button to either end, false reports
     * the exact drag progress.
     */
    private boolean isChecked = false;
    /**
     * A down on the button gives STATE_DRAGGING, the first move turns it into STATE_MOVE_DRAGGING,
     * a down off the button gives STATE_OUTSIDE, a cancel after moving gives STATE_UP, and
     * reslease resets to 0.
     */
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_MOVE_DRAGGING = 2;
    private static final int STATE_OUTSIDE = 3;
    private static final int STATE_UP = 4;
    private int mDragState;
    /**
     * Static, so a change here recolours the track of every instance on its next draw.
     */
    public static int backgroundColor = 0xffbebebe;
    /**
     * Set to the view height in each onDraw and used as the button diameter, with r/2 as the
     * corner radius; it stays 0 until the first draw, so touch and scroll maths before then treat
     * the button as zero-width.
     */
    int r = 0;
    /**
     * Reused for every rectangle in onDraw so drawing allocates no new RectF.
     */
    RectF mContentRect = new RectF();
    /**
     * Left edge of the button in pixels, kept between 0 and width - r by the touch code; y_last
     * only feeds the scroller's start y.
     */
    private float x_last = 0;
    private float y_last = 0;

    /**
     * Decoded once in init; drawn with CLAMP tiling, so areas beyond the bitmap repeat its edge
     * pixels.
     */
    Bitmap shaderBitmap;//Shader

    private ScrollerCompat mScroller;
    /**
     * Quintic ease-out, (t-1)^5 + 1: t = 0 gives 0, t = 0.5 gives 0.96875 and t = 1 gives 1, so
     * most of the movement happens early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private OnSildingListener onSildingListener;

    /**
     * onSliding fires on each drag move and each scroll animation step; onSlided fires once when a
     * drag is released.
     */
    public interface OnSildingListener {
        void onSliding(int progress);

        void onSlided(int progress);
    }

    private OnSocketClickListener onSocketClickListener;

    /**
     * Fired on release inside the button when the gesture did not turn into a drag.
     */
    public interface OnSocketClickListener {
        void onClick();
    }

    public void setOnSocketClickListener(OnSocketClickListener onSocketClickListener) {
        this.onSocketClickListener = onSocketClickListener;
    }

    public void setOnSildingListener(OnSildingListener onSildingListener) {
        this.onSildingListener = onSildingListener;
    }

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

    private KeyToneHelper keyToneHelper;

    /**
     * Styleable values are read by position (0 text, 1 size, 2 colour, 3 drawable, 4 background
     * button, 5 on icon, 6 off icon, 7 can-drag, 8 checked, 9 show background button), so this
     * depends on the attribute order in SlideControllerView.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        Log.d(TAG, "init");
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SlideControllerView, defStyle, 0);
        // Keeps the current value (null) when the attribute is absent.
        mExampleString = a.getString(0) == null ? mExampleString : a.getString(0);
        mExampleColor = a.getColor(2, mExampleColor);
        // Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
        // values that should fall on pixel boundaries.
        mExampleDimension = a.getDimension(1, mExampleDimension);

        if (a.hasValue(3)) {
            mExampleDrawable = a.getDrawable(3);
            mExampleDrawable.setCallback(this);
        }

        if (a.hasValue(5)) {
            mButton_icon_on = a.getDrawable(5);
            mButton_icon_on.setCallback(this);
        }

        if (a.hasValue(6)) {
            mButton_icon_off = a.getDrawable(6);
            mButton_icon_off.setCallback(this);
        }

        if (a.hasValue(4)) {
            mDrawable_background_button = a.getDrawable(4);
            mDrawable_background_button.setCallback(this);
        }

        if (a.hasValue(7)) {
            isCanDrag = a.getBoolean(7, isCanDrag);
        }

        if (a.hasValue(8)) {
            isChecked = a.getBoolean(8, isChecked);
        }

        if (a.hasValue(9)) {
            isShowBackgroundButton = a.getBoolean(9, isShowBackgroundButton);
        }

        a.recycle();

        // Set up a default TextPaint object
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mPath = new Path();
        mPathTextAnima = new Path();

        mPathState = new Path();
        paint_state = new Paint();
        paint_state.setAlpha(0);

        // Update TextPaint and text measurements from attributes
        invalidateTextPaintAndMeasurements();

        // Software layer so the path clipping in onDraw, including Region.Op.REPLACE, runs on a
        // software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mScroller = ScrollerCompat.create(getContext(), sInterpolator);

        shaderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cell03);
        // Draggable views start with the off icon and others with the on icon; either may be null
        // when its attribute is missing.
        mButtonDrawable = (isCanDrag ? mButton_icon_off : mButton_icon_on);

        keyToneHelper = new KeyToneHelper(context);
    }

    /**
     * Caches the label width and uses the font-metrics bottom (below the baseline) as the height
     * that onDraw uses for vertical centring.
     */
    private void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(mExampleDimension);
        mTextPaint.setColor(mExampleColor);
        if (mExampleString != null) {
            System.out.println("mExampleString:" + mExampleString);
            mTextWidth = mTextPaint.measureText(mExampleString);
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            mTextHeight = fontMetrics.bottom;
        } else {
            mTextWidth = 0f;
            mTextHeight = 0f;
        }
    }

    /**
     * Runs during drawing while the scroller is active and copies its position into x_last; for
     * width 300 and height 60, an x of 120 gives progress 120/240*100 = 50. When
     * Utils.isNetworkAvailable returns false it shows the toast and skips invalidate, so the
     * animation gets no further frame from here.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            if (Utils.isNetworkAvailable(getContext())) {
                x_last = mScroller.getCurrX();
                y_last = mScroller.getCurrY();
                progress = (int) ((x_last / (getWidth() - getHeight())) * 100);
                if (onSildingListener != null) {
                    onSildingListener.onSliding(progress);
                }
                invalidate();
            } else {
                JlkjToast.showToast(getContext(), "网络异常,操作无效");
            }
        }
    }

    /**
     * A RelativeLayout without a background normally skips onDraw, so it is called here directly
     * before the children are drawn on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        onDraw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The shimmer offset wraps once it passes this value.
        maxoffset = getMeasuredWidth();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Layers from bottom to top: grey track, shaded fill, label, highlight band, background
        // button, button icon.
        super.onDraw(canvas);
        //背景显示
        r = getHeight();
        mPath.reset();
        mContentRect.set(0, 0, getWidth(), getHeight());
        mPath.addRoundRect(mContentRect, r / 2, r / 2, Path.Direction.CCW);
        // REPLACE discards any clip inherited from the parent, so everything after is limited to
        // the rounded track.
        canvas.clipPath(mPath, Region.Op.REPLACE);
        canvas.drawColor(backgroundColor);

        canvas.save();
        if (isCanDrag) {
            //裁剪已拉动部分---保留左半圆及上下矩形
            mPathState.reset();
            // The fill extends to the button's right edge (x_last + r), so at x_last 0 and r 60 it
            // is just the 60-pixel circle under the button.
            mContentRect.set(0, 0, x_last + r, getHeight());
            mPathState.addRoundRect(mContentRect, r / 2, r / 2, Path.Direction.CCW);
            canvas.clipPath(mPathState, Region.Op.REPLACE);
            BitmapShader shader = new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint_state.setShader(shader);
            canvas.drawRect(0, 0, x_last + r, getHeight(), paint_state);
        } else {
            mPathState.reset();
            mContentRect.set(0, 0, getWidth(), getHeight());
            mPathState.addRoundRect(mContentRect, r / 2, r / 2, Path.Direction.CCW);
            canvas.clipPath(mPathState, Region.Op.REPLACE);
            BitmapShader shader = new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint_state.setShader(shader);
            // paint_state is shared with drag mode, so after this the fill stays fully opaque
            // there until a drag or scroll sets alpha again.
            paint_state.setAlpha(255);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint_state);
        }
        // Returns to the track clip saved before the fill, so the label is clipped to the rounded
        // track.
        canvas.restore();


        // Draw the text.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        if (mExampleString != null) {
            //文字绘制
            mTextPaint.setColor(mExampleColor);
            // Centred horizontally; the baseline sits at (contentHeight + bottom)/2, e.g. height
            // 60, no padding and bottom 8 give y = 34.
            canvas.drawText(mExampleString, paddingLeft + (contentWidth - mTextWidth) / 2,
                    paddingTop + (contentHeight + mTextHeight) / 2, mTextPaint);

            canvas.save();
            if (isTextAnimable) {
                mTextPaint.setColor(Color.WHITE);
                //增加自裁剪偏移
                mPathTextAnima.reset();
                // Band starts one button-width right of offset and is width/6 wide (50 pixels for
                // width 300); its bottom grows by offset/10 as it sweeps.
                mTextAnimaRect.set(offset + r, getHeight() / 2 - mTextHeight * 4, getWidth() / 6 + offset + r, getHeight() / 2 + mTextHeight + (offset / 10));
                mPathTextAnima.addRoundRect(mTextAnimaRect, r / 2, r / 3, Path.Direction.CCW);
                // Default INTERSECT clip, so the white copy of the label appears only where the
                // band overlaps the track.
                canvas.clipPath(mPathTextAnima);

                canvas.drawText(mExampleString, paddingLeft + (contentWidth - mTextWidth) / 2,
                        paddingTop + (contentHeight + mTextHeight) / 2, mTextPaint);
                canvas.restore();
            }
        }

        if (mDrawable_background_button != null) {
            mDrawable_background_button.getIntrinsicWidth();
            // Moves with the button: left x_last + paddingLeft, right x_last + r - paddingRight,
            // and, since r equals the height, top paddingTop and bottom height - paddingBottom.
            mDrawable_background_button.setBounds((int) x_last + paddingLeft,
                    getHeight() / 2 - r / 2 + paddingTop,
                    r + (int) x_last - paddingRight,
                    getHeight() / 2 + getHeight() / 2 - paddingBottom);

            if (!isCanDrag) {
                mDrawable_background_button.setAlpha(0);
            } else {
                mDrawable_background_button.setAlpha(255);
            }
            if (isShowBackgroundButton) {
                mDrawable_background_button.setAlpha(255);
            } else {
                mDrawable_background_button.setAlpha(0);
            }
            mDrawable_background_button.draw(canvas);
        }

        if (mButtonDrawable != null) {
            int intrinsicWidth = mButtonDrawable.getIntrinsicWidth();
            // Square of the icon's intrinsic width, centred on the button; x_last 100, r 60 and
            // width 40 give 110..150.
            mButtonDrawable.setBounds((int) x_last + r / 2 - intrinsicWidth / 2,
                    getHeight() / 2 - intrinsicWidth / 2,
                    (int) x_last + r / 2 + intrinsicWidth / 2,
                    getHeight() / 2 + intrinsicWidth / 2);
            mButtonDrawable.draw(canvas);
        }
    }

    /**
     * Bound to the looper of the thread that built the view, normally the main thread, so runnable
     * posts reach the UI.
     */
    Handler handler = new Handler();

    /**
     * Stops the highlight sweep when a drag starts; reslease restarts it.
     */
    private void cancel() {
        stopTextAnima();
    }


    private boolean isTextAnimable = false;

    /**
     * Each call posts the runnable again, so two calls run two chains that advance offset twice
     * per 100 ms until stopTextAnima removes them all.
     */
    public void startTextAnima() {
        handler.post(mRunnable_textanimation);
    }

    public void stopTextAnima() {
        handler.removeCallbacks(mRunnable_textanimation);
    }

    /**
     * Only sets the flag; if it is false when the runnable runs, the chain stops and needs another
     * startTextAnima.
     */
    public void setTextAnima(boolean isTextAnimable) {
        this.isTextAnimable = isTextAnimable;
    }

    private int offset = 0;
    private int maxoffset = 0;
    RectF mTextAnimaRect = new RectF();
    private Path mPathTextAnima;
    Runnable mRunnable_textanimation = new Runnable() {
        @Override
        public void run() {
            if (isTextAnimable && mExampleString != null) {
                // Step grows with offset: 0, 10, 21, 33, 46 and so on, restarting at 0 once it
                // passes the measured width.
                offset += (offset / 10) + 10;
                if (offset > maxoffset) {
                    offset = 0;
                }
                handler.postDelayed(this, 100);
                postInvalidate();
            }
        }
    };

    /**
     * When true the background button is drawn opaque under the icon, otherwise transparent.
     */
    private boolean isShowBackgroundButton = true;

    /**
     * Runs before onTouchEvent. A down outside the button's hit band returns false, so this view
     * receives no more events from that gesture. Without network the toast is shown but the event
     * still goes to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (Utils.isNetworkAvailable(getContext())) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (!check_InCircle(x, y)) {
                        Log.d(TAG, "Not In Circle!!");
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // mDragState here still holds the state from the last move, because super,
                    // which reaches reslease and its reset to 0, runs after this switch.
                    if (check_InCircle(x, y) && mDragState != STATE_OUTSIDE) {
                        if (onSocketClickListener != null && mDragState != STATE_MOVE_DRAGGING) {
                            onSocketClickListener.onClick();
                        }
                        // After a drag in slider mode reslease plays the tone itself.
                        if (isChecked || mDragState != STATE_MOVE_DRAGGING) {
                            keyToneHelper.playKeyTone();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            JlkjToast.showToast(getContext(), "网络异常,操作无效");
        }

        return super.dispatchTouchEvent(ev);
    }


    /**
     * Starts the sweep for views inflated from XML; views built in code need startTextAnima.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        startTextAnima();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending posts so the handler stops invalidating a detached view.
        stopTextAnima();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        if (isCanDrag) {
            if (Utils.isNetworkAvailable(getContext())) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Passed up to the parents so a scrolling container does not take over the
                        // drag.
                        requestDisallowInterceptTouchEvent(true);
                        cancel();
                        float x = ev.getX();
                        float y = ev.getY();
                        // Clamps the touch x into the button's range before the hit test.
                        if (x > (getWidth() - r)) {
                            x = getWidth() - r;
                        }
                        if (x < 0) {
                            x = 0;
                        }
                        if (check_InCircle(x, y)) {
                            Log.d(TAG, "onTouchEvent:ACTION_DOWN IN CIRCLE");
                            mDragState = STATE_DRAGGING;
                        } else {
                            Log.d(TAG, "onTouchEvent:ACTION_DOWN NOT IN CIRCLE");
                            mDragState = STATE_OUTSIDE;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.d(TAG, "MotionEvent.ACTION_MOVE");
                        if (mDragState == STATE_MOVE_DRAGGING) {
                            float x_move = ev.getX();
                            float y_move = ev.getY();
                            // The finger holds the button's centre: finger at 200 with r 60 puts
                            // the left edge at 170, then clamps it to 0..width - r.
                            x_move -= r / 2;

                            if (x_move >= (getWidth() - r)) {
                                x_move = getWidth() - r;
                            }
                            if (x_move <= 0) {
                                x_move = 0;
                            }

                            saveLastMotion(x_move, y_move);
                            // With width 300 and r 60, x 170 gives progress 170/240*100 = 70, and
                            // the alpha below is 178.
                            int i_cur_progress = (int) ((x_move / (getWidth() - r)) * 100);
                            if (onSildingListener != null) {
                                onSildingListener.onSliding(i_cur_progress);
                            }
                            int alpha = (int) (255 * (i_cur_progress / 100.0));
                            paint_state.setAlpha(alpha);
                            // Up to 25 the off icon fades as progress rises (progress 20 gives
                            // alpha 51, icon alpha 204); above 25 the on icon grows more opaque.
                            // Both icons must be set.
                            if (i_cur_progress <= 25) {
                                mButtonDrawable = mButton_icon_off;
                                mButtonDrawable.setAlpha(255 - alpha);
                            } else {
                                mButtonDrawable = mButton_icon_on;
                                mButtonDrawable.setAlpha(alpha);
                            }
                            invalidate();
                            mDragState = STATE_MOVE_DRAGGING;

                        } else if (mDragState == STATE_DRAGGING) {
                            // The first move only changes the state; the button starts to follow
                            // from the second move.
                            mDragState = STATE_MOVE_DRAGGING;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "MotionEvent.ACTION_UP");
                        reslease();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Log.d(TAG, "MotionEvent.ACTION_CANCEL");
                        // Cancel does not call reslease, so the button stays where it was left and
                        // no onSlided is sent.
                        if (mDragState == STATE_MOVE_DRAGGING) {
                            mDragState = STATE_UP;
                        }
                        break;
                }
            } else {
                JlkjToast.showToast(getContext(), "网络异常,操作无效");
            }
        }

        return true;
    }

    /**
     * Tests only x, against a band 2r wide from x_last - r to x_last + r; x_last 100 and r 60
     * accept 40..160.
     */
    private boolean check_InCircle(float x, float y) {
        Log.d(TAG, "x = " + x + ", y = " + y);
        if (x < x_last - r || x > x_last + r) return false;
        else return true;
    }

    private void saveLastMotion(float x, float y) {
        x_last = x;
        y_last = y;
    }

    private int progress;

    /**
     * Needs the view to be laid out, since the target comes from width and r.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        scrolltoMid(progress);

    }

    public void scrolltoMid(int progress) {
        // Target left edge: width 300, r 60 and progress 50 give 120. x_last is set at once, but
        // computeScroll overwrites it with animated positions.
        int dx = (int) ((getWidth() - r) * (progress / 100.0));

        mScroller.startScroll((int) x_last, (int) y_last, dx - (int) x_last, 0);
        x_last = dx;

        int alpha = (int) (255 * (progress / 100.0));
        paint_state.setAlpha(alpha);
        if (progress <= 25) {
            mButtonDrawable = mButton_icon_off;
            mButtonDrawable.setAlpha(255 - alpha);
        } else {
            mButtonDrawable = mButton_icon_on;
            mButtonDrawable.setAlpha(alpha);
        }

        invalidate();
    }

    /**
     * x_last is not set here; it reaches width - r through computeScroll as the scroll runs.
     */
    public void scrolltoRight() {
        mScroller.startScroll((int) x_last, (int) y_last, (getWidth() - r) - (int) x_last, 0);
        paint_state.setAlpha(255);
        mButtonDrawable = mButton_icon_on;
        mButtonDrawable.setAlpha(255);
        invalidateTextPaintAndMeasurements();
        invalidate();
    }

    public void scrolltoleft() {
        // x_last is set to 0 at once, while the scroller still animates from the old position.
        mScroller.startScroll((int) x_last, (int) y_last, 0 - (int) x_last, 0);
        saveLastMotion(0, y_last);
        paint_state.setAlpha(0);
        mButtonDrawable = mButton_icon_off;
        mButtonDrawable.setAlpha(255);
        invalidateTextPaintAndMeasurements();
        invalidate();
    }

    private void reslease() {
        // In snap mode the button's left edge is compared with half the width (width 300 gives
        // x_last > 150 goes right); onSlided fires only when progress actually changes.
        if (isChecked && mDragState == STATE_MOVE_DRAGGING) {
            if (x_last > (getWidth() / 2)) {
                scrolltoRight();
                if (onSildingListener != null && progress != 100) {
                    progress = 100;
                    onSildingListener.onSlided(100);
                }
            } else {
                scrolltoleft();
                if (onSildingListener != null && progress != 0) {
                    progress = 0;
                    onSildingListener.onSlided(0);
                }
            }
        } else if (!isChecked) {

            // Reports the exact position; the key tone is played only when a listener is set.
            progress = (int) ((x_last / (getWidth() - r)) * 100);
            if (onSildingListener != null) {
                onSildingListener.onSlided(progress);
                keyToneHelper.playKeyTone();
            }
        }
        startTextAnima();
        mDragState = 0;
    }

    /**
     * Does not swap the button icon; the icon changes at the next drag or scroll.
     */
    public void setCanDrag(boolean isCanDrag) {
        this.isCanDrag = isCanDrag;
        invalidate();
    }

    public boolean isCanDrag() {
        return isCanDrag;
    }

    /**
     * Animates to an end without changing isChecked and without calling onSlided.
     */
    public void setChecked(boolean isChecked) {
        if (isChecked) {
            scrolltoRight();
        } else {
            scrolltoleft();
        }
    }

    public boolean isCheceked() {
        return isChecked;
    }

    /**
     * Sets the release mode that reslease and dispatchTouchEvent read.
     */
    public void setCanChecked(boolean isChecked) {
        this.isChecked = isChecked;
        invalidate();
    }

    /**
     * Gets the example string attribute value.
     *
     * @return The example string attribute value.
     */
    public String getmExampleString() {
        return mExampleString;
    }

    /**
     * Sets the view's example string attribute value. In the example view, this string
     * is the text to draw.
     *
     * @param mExampleString The example string attribute value to use.
     */
    public void setmExampleString(String mExampleString) {
        this.mExampleString = mExampleString;
        // Re-measures because onDraw centres the label with the cached width and height.
        invalidateTextPaintAndMeasurements();
        invalidate();
    }

    /**
     * Gets the example color attribute value.
     *
     * @return The example color attribute value.
     */
    public int getmExampleColor() {
        return mExampleColor;
    }

    /**
     * Sets the view's example color attribute value. In the example view, this color
     * is the font color.
     *
     * @param mExampleColor The example color attribute value to use.
     */
    public void setmExampleColor(int mExampleColor) {
        this.mExampleColor = mExampleColor;
        invalidateTextPaintAndMeasurements();
        invalidate();
    }

    /**
     * Gets the example dimension attribute value.
     *
     * @return The example dimension attribute value.
     */
    public float getmExampleDimension() {
        return mExampleDimension;
    }

    /**
     * Sets the view's example dimension attribute value. In the example view, this dimension
     * is the font size.
     *
     * @param mExampleDimension The example dimension attribute value to use.
     */
    public void setmExampleDimension(float mExampleDimension) {
        this.mExampleDimension = mExampleDimension;
        invalidateTextPaintAndMeasurements();
        invalidate();
    }

    /**
     * 按钮“开”状态的图标
     *
     * @return mButton_icon_on
     */
    public Drawable getmButton_icon_on() {
        return mButton_icon_on;
    }

    public void setmButton_icon_on(Drawable mButton_icon_on) {
        this.mButton_icon_on = mButton_icon_on;
        // Same choice as init: the off icon for draggable views, the on icon otherwise.
        mButtonDrawable = (isCanDrag ? mButton_icon_off : mButton_icon_on);
        invalidate();
    }

    public Drawable getmButton_icon_off() {
        return mButton_icon_off;
    }

    public void setmButton_icon_off(Drawable mButton_icon_off) {
        this.mButton_icon_off = mButton_icon_off;
        mButtonDrawable = (!isCanDrag ? mButton_icon_on : mButton_icon_off);
        invalidate();
    }

}
