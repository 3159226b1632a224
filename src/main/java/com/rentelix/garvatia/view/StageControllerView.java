/*
 * A pill-shaped slider switch drawn on a canvas: a grey rounded clip, a gradient state fill,
 * centered text, a white copy of that text clipped to the knob square, and knob drawables placed
 * at x_last. init reads the text, its color and size, four drawables and the initial check and
 * unable flags from attributes once. setCheck moves x_last, fires onLeft or onRight and fades the
 * view in, while computeScroll copies the scroller position into x_last and reports progress as a
 * percentage. dispatchDraw calls onDraw after the children, so this drawing sits above any child
 * views.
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
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ScrollerCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.garvatia.naturegas.R;

@SuppressLint("WrongCall")
public class StageControllerView extends RelativeLayout {
    //region 兼容
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    //endregion

    int COLOR_BLUE_LIGHT =  0xF7C3B5;
    //region 关系

    private boolean check = true,unable=false;
    /**
     * Percentage of x_last over getRightestX, updated only while the scroller runs.
     */
    public int progress;
    /**
     * Left edge of the knob square in pixels; 0 is leftmost and getRightestX() is rightmost.
     */
    private float x_last;
    //endregion
    //region 动画
    AlphaAnimation mAlphaAnimation=new AlphaAnimation(0.5F, 1.0F);
    private Drawable mDrawable_button_slid_off;
    private Drawable mDrawable_background_button;
    private Drawable mDrawable_button_on;
    private Drawable mDrawable_button_slid_unbale;
    private Paint mMaskPaint,paint_state;
    private Path mPath,mPathTextAnima,mPathState;
    private ScrollerCompat mScroller;
    private LinearGradient shader_stateFouse,shader_stateDisable;
    //endregion
    //region 字符串
    private float mTextWidth;
    private float mTextHeight;
    private TextPaint mTextPaint;
    private int mExampleColor = Color.RED;
    private String mExampleString = "SLIDE_OFF";
    private float mExampleDimension=24;
    //endregion
    //region 绘图
     int r = 0;
    RectF mContentRect = new RectF();
    RectF mTextAnimaRect = new RectF();
    private int offset = 0;
    //endregion

    //region 构造
    public StageControllerView(Context context) {
        super(context);
        init(null, 0);
    }

    public StageControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public StageControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    //endregion

    public boolean isCheck() {
        return check;
    }

    /**
     * Disabled puts the knob at 0 and fires onLeft. Enabled puts it at getRightestX whichever way
     * check points, and only the listener call differs: onLeft for false, onRight for true.
     */
    public void setCheck(boolean check) {
        this.check = check;
        if(!isEnabled()){
            x_last = 0;
            if(onSildingListener!=null)
                onSildingListener.onLeft();
        }else{
            if(!isCheck()){
                x_last = getRightestX();
                if(onSildingListener!=null)
                    onSildingListener.onLeft();
            }else {
                x_last = getRightestX();
                if(onSildingListener!=null)
                    onSildingListener.onRight();
            }
        }
        // The duration is set on every call, then the fade starts and invalidate redraws with the
        // new x_last.
        mAlphaAnimation.setDuration(1000);
        startAnimation(mAlphaAnimation);
        invalidate();
    }

    /**
     * Only attributes that are present override the field defaults, and each drawable takes this
     * view as its callback so its invalidations redraw the view.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SlideControllerView, defStyle, 0);

        if(a.hasValue(0)){
            mExampleString = a.getString(0);
        }
        mExampleColor = a.getColor(2, mExampleColor);
        mExampleDimension = a.getDimension(1, mExampleDimension);

        if(a.hasValue(5)){
            mDrawable_button_on = a.getDrawable(5);
            mDrawable_button_on.setCallback(this);
        }
        if(a.hasValue(6)){
            mDrawable_button_slid_off = a.getDrawable(6);
            mDrawable_button_slid_off.setCallback(this);
        }
        if(a.hasValue(4)){
            mDrawable_background_button = a.getDrawable(4);
            mDrawable_background_button.setCallback(this);
        }
        if(a.hasValue(23)){
            mDrawable_button_slid_unbale = a.getDrawable(23);
            mDrawable_button_slid_unbale.setCallback(this);
        }

        if(a.hasValue(20)){
            // check stays true when attribute 20 is absent.
            check = a.getBoolean(20,check);
        }
        if(a.hasValue(22)){
            unable = a.getBoolean(22,unable);
        }

        a.recycle();

        // Set up a default TextPaint object
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        mMaskPaint = new Paint();
        mMaskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setDither(true);
        mMaskPaint.setColor(0x00CCCCCC);

        mPath = new Path();
        mPathTextAnima = new Path();
        mPathState = new Path();

        paint_state = new Paint();

        // The scroller uses the ease-out interpolator above, and computeScroll reads its position.
        mScroller = ScrollerCompat.create(getContext(), sInterpolator);

        // Update TextPaint and text measurements from attributes
        invalidateTextPaintAndMeasurements();
        // A software layer renders every clipPath call made in onDraw in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Enabled state comes only from the unable attribute, so calling setEnabled does not change
     * what drawing and touch handling see.
     */
    @Override @ViewDebug.ExportedProperty
    public boolean isEnabled() {
        return !unable;
    }

    /**
     * After each measure the knob goes to width minus height when enabled, or to 0 otherwise,
     * replacing any earlier position.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        x_last =0;
        if(isEnabled()){
            x_last = getMeasuredWidth() - getMeasuredHeight();
            invalidate();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Returning false without calling super keeps touch events from this view's listeners, its
     * onTouchEvent and its children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
      return super.onInterceptTouchEvent(ev);
    }

    /**
     * Reports the event as handled only when enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      return isEnabled();

    }

    /**
     * Down stops any running scroll and blocks parent interception; up toggles check; cancel stops
     * the scroll; after up or cancel, parents may intercept again.
     */
    private boolean handerTouchEvent(MotionEvent ev){
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                requestDisallowInterceptTouchEvent(true);
                cancel();
            } break;
            case MotionEvent.ACTION_UP: {
                reslease();
                requestDisallowInterceptTouchEvent(false);
            } break;
            case MotionEvent.ACTION_CANCEL: {
                cancel();
                requestDisallowInterceptTouchEvent(false);
            }
            break;
        }
        return true;
    }

    private int getRightestX(){
        return getWidth()-r;
    }
    private void reslease(){
        setCheck(!check);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public static interface OnSildingListener {
        public void onSliding(int progress);

        void onSlided(int progress);

        void onLeft();

        void onRight();
    }

    OnSildingListener onSildingListener;

    public void setOnSildingListener(OnSildingListener onSildingListener) {
        this.onSildingListener = onSildingListener;
    }

    /**
     * The scroll is aborted only when the view is clickable.
     */
    private void cancel() {
        if (isClickable())
            mScroller.abortAnimation();
    }

    /**
     * Example: width 200 and r 50 give a rightmost x of 150, so a scroller at 75 yields (75 / 150)
     * * 100 = 50.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            x_last = mScroller.getCurrX();
            progress = (int) ((x_last / getRightestX())*100);
            if (onSildingListener != null)
                onSildingListener.onSliding(progress);
            invalidate();
        }
    }

    /**
     * Children draw first and then onDraw is called directly, which is the call the WrongCall
     * suppression covers.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        onDraw(canvas);
    }

    /**
     * mTextHeight keeps only the font's bottom metric, the depth below the baseline, which onDraw
     * uses to place the baseline.
     */
    private void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(mExampleDimension);
        mTextPaint.setColor(mExampleColor);
        mTextWidth = mTextPaint.measureText(mExampleString);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mTextHeight = fontMetrics.bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        {

            // Setting r to the height makes the knob square and the corner radius half the height,
            // giving a full pill.
            r = getHeight();
            //背景裁剪
            mPath.reset();
            mContentRect.set(0,0,getWidth(),getHeight());
            mPath.addRoundRect(mContentRect,r/2,r/2, Path.Direction.CCW);
            // REPLACE discards the earlier clip, so the grey fill covers exactly the pill.
            canvas.clipPath(mPath, Region.Op.REPLACE);
            canvas.drawColor(0xFFC0C0C0);

            canvas.save();                              //新建
            {
                //状态背景裁剪
                mPathState.reset();
                // getRightestX() + r equals the full width, so the state gradient fills the whole
                // pill.
                mContentRect.set(0,0,getRightestX()+r,getHeight());
                mPathState.addRoundRect(mContentRect,r/2,r/2, Path.Direction.CCW);
                canvas.clipPath(mPathState, Region.Op.REPLACE);

                //绘制状态颜色
                if(shader_stateFouse==null){
                    shader_stateFouse = new LinearGradient(0,0,getWidth(),getHeight(),
                            COLOR_BLUE_LIGHT|0x88000000,
                            COLOR_BLUE_LIGHT|0xff000000, Shader.TileMode.CLAMP);
                    shader_stateDisable = new LinearGradient(0,0,getWidth(),getHeight(),
                            0xF7C3B5,
                            0x00CCCCCC, Shader.TileMode.CLAMP);
                }
                if(isCheck())
                    paint_state.setShader(shader_stateFouse);
                else
                    paint_state.setShader(shader_stateDisable);
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint_state);
            }
            canvas.restore();                           //删除

            // Draw the text.
            // 绘制文本
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            int paddingRight = getPaddingRight();
            int paddingBottom = getPaddingBottom();

            int contentWidth = getWidth() - paddingLeft - paddingRight;
            int contentHeight = getHeight() - paddingTop - paddingBottom;

            mTextPaint.setColor(mExampleColor);
            // The baseline sits (contentHeight + bottom) / 2 below the top padding; for example,
            // height 60, no padding and bottom 6 put it at y 33.
            canvas.drawText(mExampleString,
                    paddingLeft + (contentWidth - mTextWidth) / 2,
                    paddingTop + (contentHeight + mTextHeight) / 2,
                    mTextPaint);
            canvas.save();                              //新建
            {
                // Clipping to the knob square redraws the same text in white only where the knob
                // covers it.
                canvas.clipRect(x_last, 0, x_last + r, getHeight());
                mTextPaint.setColor(Color.WHITE);
                canvas.drawText(mExampleString,
                        paddingLeft + (contentWidth - mTextWidth) / 2,
                        paddingTop + (contentHeight + mTextHeight) / 2,
                        mTextPaint);
            }
            canvas.restore();                           //删除
            if (mDrawable_background_button != null) {
                // This is 0 because r equals the height; the bottom edge below loses a pixel on
                // odd heights, since 61 gives 30 + 30 = 60.
                int draw_button_top = getHeight() / 2 - r / 2;
                mDrawable_background_button.getIntrinsicWidth();
                mDrawable_background_button.setBounds((int) x_last + paddingLeft,
                        draw_button_top + paddingTop,
                        (int) x_last + r - paddingRight,
                        getHeight() / 2 + getHeight() / 2 - paddingBottom);
                // Alpha 0 hides the knob background while disabled.
                if (!isEnabled())
                    mDrawable_background_button.setAlpha(0x00);
                else
                    mDrawable_background_button.setAlpha(0xff);
                mDrawable_background_button.draw(canvas);
            }


            // The knob drawable is centered on the square at x_last using its intrinsic size.
            Drawable drawable = getCurrentButtonDrawable();
            if(drawable!=null){
                paddingLeft = (int)x_last+r/2-drawable.getIntrinsicWidth()/2;
                paddingTop = getHeight()/2-drawable.getIntrinsicHeight()/2;
                paddingRight = (int)x_last+r/2+drawable.getIntrinsicWidth()/2;
                paddingBottom = getHeight()/2+drawable.getIntrinsicHeight()/2;
                drawable.getIntrinsicWidth();
                drawable.setBounds(paddingLeft,paddingTop,paddingRight,paddingBottom);
                drawable.draw(canvas);
            }

        }
    }
    /**
     * Disabled gives the unable drawable and checked gives slid_off. Unchecked gives the on
     * drawable only once x_last has reached the rightmost position, and otherwise null, so no knob
     * is drawn.
     */
    private Drawable getCurrentButtonDrawable(){
        Drawable mDrawable = null;
        if(!isEnabled()){
            mDrawable = mDrawable_button_slid_unbale;
        }else{
            if(isCheck()){
                mDrawable = mDrawable_button_slid_off;
            }else if(x_last>=getRightestX()){
                mDrawable = mDrawable_button_on;
            }
        }
        return mDrawable;
    }
    /**
     * This and the other drawable setters store the drawable without setting a callback or
     * invalidating, so it appears at the next redraw.
     */
    public void setmDrawable_button_unable(Drawable mDrawable_button_unable) {
        this.mDrawable_button_slid_unbale = mDrawable_button_unable;
    }

    /**
     * Gets the example string attribute value.
     * @return The example string attribute value.
     */
    public String getExampleString() {
        return mExampleString;
    }

    /**
     * Sets the view's example string attribute value. In the example view, this string
     * is the text to draw.
     * @param exampleString The example string attribute value to use.
     */
    public void setExampleString(String exampleString) {
        // Re-measuring keeps the centering in onDraw matched to the new text width.
        mExampleString = exampleString;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example color attribute value.
     * @return The example color attribute value.
     */
    public int getExampleColor() {
        return mExampleColor;
    }

    /**
     * Sets the view's example color attribute value. In the example view, this color
     * is the font color.
     * @param exampleColor The example color attribute value to use.
     */
    public void setExampleColor(int exampleColor) {
        mExampleColor = exampleColor;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example dimension attribute value.
     * @return The example dimension attribute value.
     */
    public float getExampleDimension() {
        return mExampleDimension;
    }

    /**
     * Sets the view's example dimension attribute value. In the example view, this dimension
     * is the font size.
     * @param exampleDimension The example dimension attribute value to use.
     */
    public void setExampleDimension(float exampleDimension) {
        // A new size changes both the measured width and the bottom metric before the redraw.
        mExampleDimension = exampleDimension;
        invalidateTextPaintAndMeasurements();
    }

    public void setmDrawable_button_on(Drawable mDrawable_button_on) {
        this.mDrawable_button_on = mDrawable_button_on;
    }

    public void setmDrawable_button_slid_off(Drawable mDrawable_button_slid_off) {
        this.mDrawable_button_slid_off = mDrawable_button_slid_off;
    }
}
