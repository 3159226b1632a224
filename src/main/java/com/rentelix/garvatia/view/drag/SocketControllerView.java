/*
 * A pill-shaped RelativeLayout that draws a grey rounded background, a bitmap fill whose alpha
 * shows state, optional centred text and a round knob icon at x_last. With no socket_type it works
 * as a slider when dragging is enabled: onTouchEvent moves the knob, reports 0–100 progress to
 * OnSildingListener, and on release either snaps to an end through the scroller and computeScroll
 * or reports where the knob stopped. With a numeric socket_type it adds that many check boxes, and
 * the count of checked boxes sets the fill alpha and the knob icon. dispatchTouchEvent runs first
 * on every event, checks the network and records the moved, released and long-press flags.
 */
package com.rentelix.garvatia.view.drag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * WrongCall is suppressed because dispatchDraw calls onDraw directly.
 */
@SuppressLint("WrongCall")
public class SocketControllerView extends RelativeLayout {
    public static final String TAG = "SocketControllerView";
    /**
     * Pill height in pixels, refreshed from getHeight() on every onDraw; it is the knob's diameter
     * and width minus r is the knob's right-most x. It is 0 until the first draw.
     */
    int r;
    /**
     * Moves x_last during a snap to either end; computeScroll reads it on each frame.
     */
    private ScrollerCompat mScroller;
    /**
     * Drawn through a BitmapShader with clamped edges as the fill inside the pill; paint_state's
     * alpha controls how much of it shows.
     */
    Bitmap shaderBitmap;
    private Paint paint_state;// 滑块Paint
    RectF mContentRect = new RectF();// 滑块可绘制区域
    /**
     * Left edge of the knob, kept between 0 and width minus r by the drag code.
     */
    private float x_last;// 滑块上一次位置
    private float y_last;// 滑块上一次位置
    private Path mPath;
    private Path mPathState;
    private Drawable mButtonDrawable;
    private Drawable mButton_icon_on;
    private Drawable mButton_icon_off;
    private Drawable mDrawable_background_button;
    private boolean isCanDrag = false;// 能否拖动
    private boolean isChecked = false;// 是或否状态选择
    private boolean isShowBackgroundButton = true;// 背景按钮令滑块更清晰
    /**
     * Width and height in pixels shared by every check box through one LayoutParams; attribute
     * values replace these defaults.
     */
    private int bw = 90;
    private int bh = 60;
    /**
     * Parsed as the number of check boxes; only "2" and "3" get custom placement in onLayout and
     * stepped icons in setIconAlpha.
     */
    private String socketType; // 插座类型
    /**
     * True lets several boxes be on and makes the checked count drive the fill; false makes the
     * boxes exclusive and enables the per-box background ids.
     */
    private boolean isSocket = true; // 是否单联
    private String button1_checked_text, button2_checked_text,
            button3_checked_text;
    private String button1_unchecked_text, button2_unchecked_text,
            button3_unchecked_text;
    /**
     * Background resource ids indexed by box tag, applied only when isSocket is false; while null
     * the box keeps its selector background.
     */
    private int[] button_checked_bg;
    private int[] button_unchecked_bg;
    /**
     * Passed to TextView.setTextSize(float), so it is in scaled pixels.
     */
    private int button_size = 16;
    private List<CheckBox> checkBoxs;
    /**
     * Indexed by box tag; init fills them from the three per-button attributes, so box i reads
     * slot i.
     */
    private String[] button_checked_text, button_unchecked_text;

    /**
     * Quintic ease-out, f(t) = (t−1)^5 + 1: f(0) = 0, f(0.5) = 0.96875, f(1) = 1, so a snap covers
     * most of its distance early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    /**
     * Last progress sent through onSlided by reslease; in snapping mode it blocks a second 0 or
     * 100 report when the knob is already there.
     */
    private int progress;
    private OnSildingListener onSildingListener;
    /**
     * One of the STATE_ values, or 0 after reslease; DOWN sets DRAGGING or OUTSIDE, and the first
     * MOVE turns DRAGGING into MOVE_DRAGGING.
     */
    private int mDragState;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_MOVE_DRAGGING = 2;
    private static final int STATE_OUTSIDE = 3;
    private static final int STATE_UP = 4;
    private int mLastMotionX;
    private int mLastMotionY;
    private boolean isMoved;
    private boolean isReleased;
    /**
     * Decremented on each DOWN inside the knob band; isLongPressable needs it at or below zero.
     */
    private int mCounter;
    private Runnable longPressRunnable;
    /**
     * Pixel distance from the DOWN point along either axis before a gesture counts as moved.
     */
    private static final int TOUCH_SLOP = 25;
    /**
     * Runs the 500 ms re-enable of the check boxes on the thread that built the view.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so every instance draws the same opaque grey under its fill.
     */
    public static int backgroundColor = 0xffbebebe;

    public SocketControllerView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public SocketControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SocketControllerView(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * Reads attributes first, then builds the text arrays, paints, scroller and fill bitmap, picks
     * the first knob icon, and adds the check boxes last, since they need socketType and the
     * unchecked texts.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Load attributes
        Log.d(TAG, "init");
        mContext = context;
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SlideControllerView, defStyle, 0);

        // Keeps the "" default when the attribute is missing instead of storing null.
        mExampleString = a
                .getString(R.styleable.SlideControllerView_exampleString) == null ? mExampleString
                : a.getString(R.styleable.SlideControllerView_exampleString);
        mExampleColor = a.getColor(
                R.styleable.SlideControllerView_exampleColor, mExampleColor);
        // Use getDimensionPixelSize or getDimensionPixelOffset when dealing
        // with
        // values that should fall on pixel boundaries.
        mExampleDimension = a.getDimension(
                R.styleable.SlideControllerView_exampleDimension,
                mExampleDimension);

        if (a.hasValue(R.styleable.SlideControllerView_exampleDrawable)) {
            mExampleDrawable = a
                    .getDrawable(R.styleable.SlideControllerView_exampleDrawable);
            // The callback lets the drawable invalidate this view when it changes.
            mExampleDrawable.setCallback(this);
        }
        if (a.hasValue(R.styleable.SlideControllerView_button_on)) {
            mButton_icon_on = a
                    .getDrawable(R.styleable.SlideControllerView_button_on);
            mButton_icon_on.setCallback(this);
        }
        if (a.hasValue(R.styleable.SlideControllerView_button_off)) {
            mButton_icon_off = a
                    .getDrawable(R.styleable.SlideControllerView_button_off);
            mButton_icon_off.setCallback(this);
        }
        if (a.hasValue(R.styleable.SlideControllerView_background_button)) {
            mDrawable_background_button = a
                    .getDrawable(R.styleable.SlideControllerView_background_button);
            mDrawable_background_button.setCallback(this);
        }
        if (a.hasValue(R.styleable.SlideControllerView_isCanDrag)) {
            isCanDrag = a
                    .getBoolean(R.styleable.SlideControllerView_isCanDrag,
                            isCanDrag);
        }
        if (a.hasValue(R.styleable.SlideControllerView_isChecked)) {
            isChecked = a.getBoolean(
                    R.styleable.SlideControllerView_isChecked, isChecked);
        }
        if (a.hasValue(R.styleable.SlideControllerView_socketType)) {
            socketType = a
                    .getString(R.styleable.SlideControllerView_socketType);
        }
        if (a.hasValue(R.styleable.SlideControllerView_isShowBackgroundButton)) {
            isShowBackgroundButton = a
                    .getBoolean(
                            R.styleable.SlideControllerView_isShowBackgroundButton,
                            isShowBackgroundButton);
        }
        if (a.hasValue(R.styleable.SlideControllerView_button_width)) {
            // getDimension returns pixels as a float; the cast drops the fraction.
            bw = (int) a.getDimension(
                    R.styleable.SlideControllerView_button_width, bw);
        }
        if (a.hasValue(R.styleable.SlideControllerView_button_height)) {
            bh = (int) a.getDimension(
                    R.styleable.SlideControllerView_button_height, bh);
        }
        if (a.hasValue(R.styleable.SlideControllerView_isSocket)) {
            isSocket = a
                    .getBoolean(R.styleable.SlideControllerView_isSocket,
                            isSocket);
        }
        // Each text is null when its attribute is missing, and a box then shows no text.
        button1_checked_text = a
                .getString(R.styleable.SlideControllerView_button1_checked_text);
        button1_unchecked_text = a
                .getString(R.styleable.SlideControllerView_button1_unchecked_text);
        button2_checked_text = a
                .getString(R.styleable.SlideControllerView_button2_checked_text);
        button2_unchecked_text = a
                .getString(R.styleable.SlideControllerView_button2_unchecked_text);
        button3_checked_text = a
                .getString(R.styleable.SlideControllerView_button3_checked_text);
        button3_unchecked_text = a
                .getString(R.styleable.SlideControllerView_button3_unchecked_text);
        // Must come after the last read; the TypedArray can't be used after recycle.
        a.recycle();

        // Fixed at three slots, one per button attribute.
        button_checked_text = new String[]{button1_checked_text,
                button2_checked_text, button3_checked_text};
        button_unchecked_text = new String[]{button1_unchecked_text,
                button2_unchecked_text, button3_unchecked_text};

        // Set up a default TextPaint object
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        mPath = new Path();
        mPathState = new Path();
        paint_state = new Paint();
        // The fill starts fully hidden; changeBg, the drag code or the snap methods raise it
        // later.
        paint_state.setAlpha(0);// 初始透明度

        // Update TextPaint and text measurements from attributes
        invalidateTextPaintAndMeasurements();

        mScroller = ScrollerCompat.create(getContext(), sInterpolator);
        shaderBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.cell03);
        // With no socket_type the knob starts on the "on" icon; otherwise it starts "off", since
        // no box is checked yet.
        mButtonDrawable = TextUtils.isEmpty(socketType) ? mButton_icon_on
                : mButton_icon_off;

        // Must run after socketType and button_unchecked_text are set, because it reads both.
        initChildViews(context);

    }

    private void initChildViews(Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                bw, bh);
        checkBoxs = new ArrayList<CheckBox>();
        // Creates one check box per socket. parseInt throws NumberFormatException when socket_type
        // is not numeric; an absent socket_type creates none.
        for (int i = 0; i < (TextUtils.isEmpty(socketType) ? 0 : Integer.parseInt(socketType)); i++)
            checkBoxs.add(new CheckBox(context));

        for (int i = 0; i < checkBoxs.size(); i++) {
            final CheckBox currentCB = checkBoxs.get(i);
            currentCB.setBackground(context.getResources().getDrawable(
                    R.drawable.sel_bg_button));
            currentCB.setButtonDrawable(getResources().getDrawable(
                    R.color.transparent));
            currentCB.setOnCheckedChangeListener(onCheckedChangeListener);
            currentCB.setTextSize(button_size);
            currentCB.setGravity(Gravity.CENTER);
            currentCB.setText(button_unchecked_text[i]); // 未选中的文字，直到状态改变
            // The index stored here is read back by the listener, button_op and switchButton to
            // find the box's texts and backgrounds.
            currentCB.setTag(i);
            // Boxes are added in index order, so getChildAt(i) in onLayout is checkBoxs.get(i).
            addView(currentCB, layoutParams);
        }
    }

    /**
     * Restyles the changed box first, then in exclusive mode unchecks the others, and each of
     * those that changes state calls this listener again.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            CheckBox button = ((CheckBox) buttonView);
            // The tag holds an Integer, so the cast unboxes it.
            int tag = (int) button.getTag();
            button_op(button);

            switchButton(tag, isChecked);
        }
    };

    /**
     * Only acts when a box turns on in exclusive mode. Example: with three boxes, checking box 1
     * calls setChecked(false) on boxes 0 and 2; a box that was already off doesn't notify its
     * listener.
     */
    private void switchButton(int tag, boolean isChecked) {
        if (!isSocket && isChecked) {

            for (int i = 0; i < checkBoxs.size(); i++) {
                if (i != tag)
                    checkBoxs.get(i).setChecked(!isChecked);
            }
        }

    }

    /**
     * Counts checked boxes and maps the count onto fill alpha and knob icon. Integer division runs
     * first: socket_type 3 gives 255 / 3 = 85 per box, so two checked boxes give 170; socket_type
     * 2 gives 127 per box, so both on gives 254. Only called when isSocket is true, and boxes
     * exist only with a numeric socket_type.
     */
    protected void changeBg() {
        int type = Integer.parseInt(socketType);
        int level = 0;
        for (int i = 0; i < checkBoxs.size(); i++) {
            if (checkBoxs.get(i).isChecked())
                level++;
        }
        setBgAlpha(255 / type * level);
        setIconAlpha(level);
    }

    /**
     * Restyles one box from its current checked state: white text with the checked string, or
     * black text with the unchecked string, both chosen by tag. Then it updates clickability or
     * the shared fill, and locks all boxes for 500 ms.
     */
    private void button_op(CheckBox checkBox) {
        int tag = (int) checkBox.getTag();
        if (checkBox.isChecked()) {
            checkBox.setTextColor(mContext.getResources().getColor(
                    R.color.white));
            checkBox.setText(button_checked_text[tag]);
            if (!isSocket) {
                if (button_checked_bg != null)
                    checkBox.setBackgroundResource(button_checked_bg[tag]);
            }

        } else {
            checkBox.setTextColor(mContext.getResources().getColor(
                    R.color.text_black));
            checkBox.setText(button_unchecked_text[tag]);
            if (!isSocket) {
                if (button_unchecked_bg != null)
                    checkBox.setBackgroundResource(button_unchecked_bg[tag]);
            }
        }
        // A checked exclusive box stops taking clicks, so a tap can move the selection but can't
        // clear it.
        if (!isSocket)
            checkBox.setClickable(!checkBox.isChecked());
        if (isSocket)
            changeBg();

        setButtonsDelayEnable();
    }

    /**
     * Disables every box and posts a separate re-enable for each after 500 ms, which blocks quick
     * repeated taps. No earlier posting is removed, so after several quick changes the first
     * posting to fire turns the boxes back on.
     */
    private void setButtonsDelayEnable() {
        for (int i = 0; i < checkBoxs.size(); i++) {
            final CheckBox checkBox = checkBoxs.get(i);
            checkBox.setEnabled(false);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    checkBox.setEnabled(true);
                }
            }, 500);
        }

    }

    /**
     * Reapplies text, colours and backgrounds to every box after a setter swaps an array; it also
     * reruns changeBg and the 500 ms lock.
     */
    private void button_op_all() {
        for (int i = 0; i < checkBoxs.size(); i++) {
            CheckBox checkBox = checkBoxs.get(i);
            button_op(checkBox);
        }
    }

    public String[] getButton_checked_text() {
        return button_checked_text;
    }

    /**
     * Needs at least two entries, and each box later reads the entry at its own tag.
     */
    public void setButton_checked_text(String[] button_checked_text) {
        if (button_checked_text == null || button_checked_text.length < 2)
            throw new IllegalArgumentException(
                    "button_checked_text[] 不能为空或者长度不能小于2");
        this.button_checked_text = button_checked_text;
        button_op_all();
    }

    public String[] getButton_unchecked_text() {
        return button_unchecked_text;
    }

    public void setButton_unchecked_text(String[] button_unchecked_text) {
        if (button_unchecked_text == null || button_unchecked_text.length < 2)
            throw new IllegalArgumentException(
                    "button_unchecked_text[] 不能为空或者长度不能小于2");
        this.button_unchecked_text = button_unchecked_text;
        button_op_all();
    }

    public int[] getButton_checked_bg() {
        return button_checked_bg;
    }

    /**
     * Needs exactly three ids, one per possible box tag.
     */
    public void setButton_checked_bg(int[] button_checked_bg) {
        if (button_checked_bg == null || button_checked_bg.length != 3)
            throw new IllegalArgumentException(
                    "button_checked_bg[] 不能为空或者长度不等于3");
        this.button_checked_bg = button_checked_bg;
        button_op_all();
    }

    public int[] getButton_unchecked_bg() {
        return button_unchecked_bg;
    }

    public void setButton_unchecked_bg(int[] button_unchecked_bg) {
        if (button_unchecked_bg == null || button_unchecked_bg.length != 3)
            throw new IllegalArgumentException(
                    "button_unchecked_bg[] 不能为空或者长度不等于3");
        this.button_unchecked_bg = button_unchecked_bg;
        button_op_all();
    }

    /**
     * Text width comes from measureText; the height stored is the font's bottom metric, which
     * onDraw adds to place the baseline. With the default "" text, size 0 and a colour whose alpha
     * is zero, nothing visible is drawn.
     */
    private void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(mExampleDimension);
        mTextPaint.setColor(mExampleColor);
        if (mExampleString != null) {
            mTextWidth = mTextPaint.measureText(mExampleString);
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            mTextHeight = fontMetrics.bottom;
        } else {
            mTextWidth = 0;
            mTextHeight = 0;
        }
    }

    /**
     * Draws the pill before the children so the boxes sit on top, even if the group's own draw
     * pass skips onDraw.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        onDraw(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * After the normal layout, spreads two or three boxes, centred vertically, across the space
     * right of the knob. Example w = 400, h = 100: two boxes centre at (200 + 400) / 4 = 150 and
     * 300; three at (400 + 400) / 6 = 133, (66 + 400) / 2 = 233 and 333. All boxes use the first
     * child's measured size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if ("2".equals(socketType)) {

            View childView1 = getChildAt(0), childView2 = getChildAt(1);
            int w = getWidth(), h = getHeight();
            int cw = childView1.getWidth(), ch = childView1.getHeight();
            childView1.layout((h * 2 + w) / 4 - cw / 2, (h - ch) / 2, (h * 2 + w)
                    / 4 + cw / 2, (h + ch) / 2);
            childView2.layout(w * 3 / 4 - cw / 2, (h - ch) / 2, w * 3 / 4 + cw
                    / 2, (h + ch) / 2);
        } else if ("3".equals(socketType)) {
            View childView1 = getChildAt(0), childView2 = getChildAt(1), childView3 = getChildAt(2);
            int w = getWidth(), h = getHeight();
            int cw = childView1.getWidth(), ch = childView1.getHeight();
            childView1.layout((h * 4 + w) / 6 - cw / 2, (h - ch) / 2, (h * 4 + w)
                    / 6 + cw / 2, (h + ch) / 2);
            childView2.layout((h * 2 / 3 + w - cw) / 2, (h - ch) / 2,
                    (h * 2 / 3 + w + cw) / 2, (h + ch) / 2);
            childView3.layout(w * 5 / 6 - cw / 2, (h - ch) / 2, w * 5 / 6 + cw
                    / 2, (h + ch) / 2);
        }
    }

    /**
     * Each pass sets r from the height, clips to a rounded rect with radius r/2 so the ends are
     * semicircles, paints the grey, the shaded fill, the text, the background button and the knob
     * at x_last.
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /** 背景 */
        r = getHeight();
        mPath.reset();
        mContentRect.set(0f, 0f, getWidth(), getHeight());
        mPath.addRoundRect(mContentRect, r / 2, r / 2, Path.Direction.CCW);
        // REPLACE sets the clip to the pill, and the rest of the drawing stays inside it.
        canvas.clipPath(mPath, Region.Op.REPLACE);
        canvas.drawColor(backgroundColor);
        /** Draw Slider Start */
        canvas.save();
        // Draw BG
        mPathState.reset();
        mContentRect.set(0f, 0f, getWidth(), getHeight());
        mPathState.addRoundRect(mContentRect, r / 2, r / 2, Path.Direction.CCW);
        canvas.clipPath(mPathState, Region.Op.REPLACE);
        // A new shader is made on every draw, which is why DrawAllocation is suppressed.
        BitmapShader shader = new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);

        paint_state.setShader(shader);
        // In slider and exclusive modes the fill is reset to opaque on every draw, so any alpha
        // set by dragging or setBgAlpha doesn't show there.
        if (TextUtils.isEmpty(socketType) || !isSocket)
            paint_state.setAlpha(255); // 不能调节透明度
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint_state);
        canvas.restore();
        /** Draw Slider End */

        /** 文字 */
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // Draw the text.
        if (mExampleString != null) {
            mTextPaint.setColor(mExampleColor);
            // Centred horizontally; the baseline sits half the bottom metric below the vertical
            // centre.
            canvas.drawText(mExampleString, paddingLeft
                            + (contentWidth - mTextWidth) / 2,
                    paddingTop + (contentHeight + mTextHeight) / 2, mTextPaint);
            canvas.save();
        }

        /** Button */
        // 背景按钮 - 矩形
        if (mDrawable_background_button != null) {
            mDrawable_background_button.getIntrinsicWidth();
            // Spans r pixels from x_last, less the paddings; because r equals the height, the top
            // is paddingTop.
            mDrawable_background_button.setBounds((int) (x_last) + paddingLeft,
                    getHeight() / 2 - r / 2 + paddingTop, r + (int) (x_last)
                            - paddingRight, getHeight() / 2 + getHeight() / 2
                            - paddingBottom);
            if (!isCanDrag && TextUtils.isEmpty(socketType)) {
                mDrawable_background_button.setAlpha(0);
            } else {
                mDrawable_background_button.setAlpha(255);
            }
            // This choice decides the alpha that is finally drawn.
            if (isShowBackgroundButton) {
                mDrawable_background_button.setAlpha(255);
            } else {
                mDrawable_background_button.setAlpha(0);
            }
            mDrawable_background_button.draw(canvas);
        }
        // 滑块 - 圆形
        if (mButtonDrawable != null) {
            int intrinsicWidth = mButtonDrawable.getIntrinsicWidth();
            // Square bounds sized by the icon's intrinsic width on both axes and centred at
            // (x_last + r/2, height/2).
            mButtonDrawable.setBounds((int) (x_last) + r / 2 - intrinsicWidth
                    / 2, getHeight() / 2 - intrinsicWidth / 2, (int) (x_last)
                    + r / 2 + intrinsicWidth / 2, getHeight() / 2 + intrinsicWidth
                    / 2);
            mButtonDrawable.draw(canvas);
        }

    }

    /**
     * Runs before the children and onTouchEvent get the event. Without a network it shows a toast
     * but still passes the event on. Otherwise it keeps the flags that callers read through
     * isMoved, isReleased and isLongPressable.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        if (!Utils.isNetworkAvailable(getContext())) {
            JlkjToast.showToast(getContext(), "网络异常,操作无效");
            return super.dispatchTouchEvent(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The hit test looks only at x, within r of x_last.
                if (check_InCircle(x, y)) {
                    Log.d(TAG, "In Circle!!");
                    mDragState = STATE_DRAGGING;

                    mLastMotionX = x;
                    mLastMotionY = y;
                    mCounter--;

                    isReleased = false;
                    isMoved = false;

                    // Any pending long-press is removed first, so at most one is waiting per
                    // gesture; it is posted only for a single-finger DOWN and only if a runnable
                    // was set.
                    if (longPressRunnable != null) {
                        removeCallbacks(longPressRunnable);
                        if (ev.getPointerCount() == 1) {
                            postCheckForLongTouch(ev.getX(), ev.getY());
                        }
                    }
                } else {
                    Log.d(TAG, "Not In Circle!!");
                    mDragState = STATE_OUTSIDE;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE:
                // Example: DOWN at x = 100 then MOVE to x = 126 is 26 px, over the 25 px slop, so
                // isMoved stays true until the next DOWN inside the knob.
                if (!isMoved) {
                    if (Math.abs(mLastMotionX - x) > TOUCH_SLOP
                            || Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
                        isMoved = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP: {
                isReleased = true;
            }
            break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Posts the caller's runnable through View.postDelayed to run 2 s later.
     */
    private void postCheckForLongTouch(float x, float y) {
        postDelayed(longPressRunnable, 2000L);
    }

    public void setLongPressRunnable(Runnable r) {
        longPressRunnable = r;
    }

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
     * True only while the touch started on the knob, hasn't passed the slop and hasn't lifted; a
     * long-press runnable can check this when it runs.
     */
    public boolean isLongPressable() {
        return mCounter <= 0 && !isMoved && !isReleased;
    }

    /**
     * Also used by changeBg; the new alpha shows on the next draw.
     */
    public void setBgAlpha(int alpha) {
        paint_state.setAlpha(alpha);
        invalidate();
    }

    /**
     * Level is the number of checked boxes. For "2": 0 gives the full "off" icon, 1 the "on" icon
     * at 127 and 2 at 255. For "3" the steps are 85, 170 and 255. Any other level leaves the icon
     * unchanged.
     */
    public void setIconAlpha(int alphaLevel) {
        if (!TextUtils.isEmpty(socketType)) {
            if (socketType.equals("2")) {
                switch (alphaLevel) {
                    case 0:
                        mButtonDrawable = mButton_icon_off;
                        mButtonDrawable.setAlpha(255);
                        break;
                    case 1:
                        mButtonDrawable = mButton_icon_on;
                        mButtonDrawable.setAlpha(127);
                        break;
                    case 2:
                        mButtonDrawable = mButton_icon_on;
                        mButtonDrawable.setAlpha(255);
                        break;
                    default:
                        break;
                }
            } else if (socketType.equals("3")) {
                switch (alphaLevel) {
                    case 0:
                        mButtonDrawable = mButton_icon_off;
                        mButtonDrawable.setAlpha(255);
                        break;
                    case 1:
                        mButtonDrawable = mButton_icon_on;
                        mButtonDrawable.setAlpha(85);
                        break;
                    case 2:
                        mButtonDrawable = mButton_icon_on;
                        mButtonDrawable.setAlpha(170);
                        break;
                    case 3:
                        mButtonDrawable = mButton_icon_on;
                        mButtonDrawable.setAlpha(255);
                        break;
                    default:
                        break;
                }
            }
            invalidate();
        }
    }

    /**
     * Always returns true, so this view keeps getting the rest of the gesture. When dragging is
     * off or there is no network, it consumes the event and does nothing else.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        if (!isCanDrag)
            return true; // 不可拖动：特殊处理
        // 网络检查
        if (!Utils.isNetworkAvailable(getContext())) {
            JlkjToast.showToast(getContext(), "网络异常,操作无效");
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // Stops parents, such as a scrolling container, from taking the gesture once it
                // starts here.
                requestDisallowInterceptTouchEvent(true);
                float x = ev.getX();
                float y = ev.getY();
                // Clamps x into 0 to width minus r before the hit test.
                if (x > getWidth() - r) {
                    x = getWidth() - r; // 到达矩形右边界
                }
                if (x < 0) {
                    x = 0; // 到达矩形左边界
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
                // The first MOVE after a DOWN on the knob only switches to MOVE_DRAGGING; the knob
                // follows the finger from the second MOVE on.
                if (mDragState == STATE_MOVE_DRAGGING) {

                    float x_move = ev.getX();
                    float y_move = ev.getY();
                    // Shifts by half the knob so the finger stays at the knob's centre.
                    x_move = x_move - r / 2;
                    if (x_move >= (getWidth() - r)) {
                        x_move = getWidth() - r; // 到达矩形右边界
                        if (onSildingListener != null)
                            onSildingListener.onSlided(100);
                    }
                    if (x_move <= 0) {
                        x_move = 0; // 到达矩形左边界
                        if (onSildingListener != null)
                            onSildingListener.onSlided(0);
                    }
                    saveLastMotion(x_move, y_move);
                    // Example: width 400, r 100, finger at 250 gives x_move 200 and progress 200 /
                    // 300 × 100 = 66, so the fill alpha is 168. At 25 or below the "off" icon
                    // fades as the fill grows; at progress 10 its alpha is 230.
                    int cur_progress = (int) ((x_move / ((getWidth() - r))) * 100);
                    if (onSildingListener != null)
                        onSildingListener.onSliding(cur_progress);
                    int alpha = (int) (255 * (cur_progress / 100.0));
                    paint_state.setAlpha(alpha);
                    if (cur_progress <= 25) {
                        mButtonDrawable = mButton_icon_off;
                        mButtonDrawable.setAlpha(255 - alpha);

                    } else {
                        mButtonDrawable = mButton_icon_on;
                        mButtonDrawable.setAlpha(alpha);
                    }
                    invalidate();
                    mDragState = STATE_MOVE_DRAGGING;
                } else if (mDragState == STATE_DRAGGING) {
                    mDragState = STATE_MOVE_DRAGGING;
                }
                break;

            case MotionEvent.ACTION_UP:

                Log.d(TAG, "MotionEvent.ACTION_UP");
                reslease();
                break;

            case MotionEvent.ACTION_CANCEL:

                Log.d(TAG, "MotionEvent.ACTION_CANCEL");
                // A cancelled drag is marked STATE_UP instead of going through reslease.
                if (mDragState == STATE_MOVE_DRAGGING) {
                    mDragState = STATE_UP;
                }
                cancel();
                break;

            default:
                break;
        }

        return true;

    }

    /**
     * Accepts any x between x_last − r and x_last + r and ignores y; with x_last 0 and r 100 every
     * x up to 100 counts.
     */
    private boolean check_InCircle(float x, float y) {
        Log.d(TAG, "x = " + x + ", y = " + y);
        if (x < x_last - r || x > x_last + r) {
            return false;
        } else {
            return true;
        }
    }

    private void saveLastMotion(float x, float y) {
        x_last = x;
        y_last = y;

    }

    /**
     * Stops a running snap only when isChecked is false.
     */
    private void cancel() {
        // 取消：停止滑动动画
        if (isChecked == false) {
            mScroller.abortAnimation();
        }
    }

    /**
     * Animates x_last from where it is to width minus height over 100 ms; the fill and "on" icon
     * go fully opaque at once, not along with the knob.
     */
    public void scrolltoRight() {
        mScroller.startScroll((int) (x_last), (int) (y_last), getWidth()
                        - getHeight() - (int) (x_last), 0, 100);

        paint_state.setAlpha(255);
        mButtonDrawable = mButton_icon_on;
        mButtonDrawable.setAlpha(255);

        invalidate();
    }

    public void scrolltoleft() {

        mScroller.startScroll((int) (x_last), (int) (y_last),
                0 - (int) (x_last), 0, 100);

        paint_state.setAlpha(0); // 进度条颜色透明
        mButtonDrawable = mButton_icon_off;
        mButtonDrawable.setAlpha(255);

        invalidate();

    }

    /**
     * The framework calls this during drawing; each step copies the scroller's x into x_last and
     * asks for another frame until the scroll ends.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            x_last = mScroller.getCurrX();
            invalidate();
        }
    }

    /**
     * When isChecked is true and the knob was dragged, it snaps to the nearer end by comparing the
     * knob's left edge with half the width, and reports 0 or 100 only if that differs from the
     * last report. When isChecked is false, it reports where the knob stopped on every release,
     * taps included.
     */
    private void reslease() {
        if (isChecked == true && mDragState == STATE_MOVE_DRAGGING) {
            // 位置校正
            if (x_last > getWidth() / 2) {
                scrolltoRight();
                // x_last is set to the end right away, but computeScroll replaces it with the
                // animated position on each frame until the scroller finishes there.
                saveLastMotion(getWidth() - r, y_last);
                if (onSildingListener != null && progress != 100) {
                    progress = 100;
                    onSildingListener.onSlided(100);
                }

            } else {
                scrolltoleft();
                saveLastMotion(0, y_last);
                if (onSildingListener != null && progress != 0) {
                    progress = 0;
                    onSildingListener.onSlided(0);
                }
            }
        } else if (isChecked == false) {
            // Same formula as during the drag: x_last 150 on a 400 by 100 pill gives 50.
            progress = (int) ((x_last / ((getWidth() - r))) * 100);
            if (onSildingListener != null)
                onSildingListener.onSlided(progress);
        }
        // Back to idle, so the next gesture has to start with a DOWN on the knob again.
        mDragState = 0;
    }

    public void setCanDrag(boolean isCanDrag) {
        this.isCanDrag = isCanDrag;
        invalidate();
    }

    public boolean isCanDrag() {
        return this.isCanDrag;
    }

    /**
     * Only switches how reslease and cancel behave; nothing is redrawn differently.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        invalidate();

    }

    public boolean isCheceked() {
        return this.isChecked;
    }

    // Drawable button icon open
    public Drawable getmButton_icon_on() {
        return mButton_icon_on;
    }

    /**
     * Reselects the knob icon by socketType, which drops any level or drag choice made earlier.
     */
    public void setmButton_icon_on(Drawable mButton_icon_on) {
        this.mButton_icon_on = mButton_icon_on;
        mButtonDrawable = TextUtils.isEmpty(socketType) ? mButton_icon_on
                : mButton_icon_off;
        invalidate();
    }

    // Drawable button icon close
    public Drawable getmButton_icon_off() {
        return mButton_icon_off;
    }

    public void setmButton_icon_off(Drawable mButton_icon_off) {
        this.mButton_icon_off = mButton_icon_off;
        mButtonDrawable = TextUtils.isEmpty(socketType) ? mButton_icon_on
                : mButton_icon_off;
        invalidate();
    }

    private float mTextWidth;
    private float mTextHeight;
    private String mExampleString = "";
    /**
     * Its alpha is zero, so the default text is invisible.
     */
    private int mExampleColor = 0x00ffffff;
    private float mExampleDimension = 0;
    private Drawable mExampleDrawable;
    private TextPaint mTextPaint;
    /**
     * Used by button_op to look up the text colours.
     */
    private Context mContext;

    /**
     * onSliding fires on each drag step with 0–100; onSlided fires when the knob hits either end
     * during a drag and on release.
     */
    interface OnSildingListener {
        void onSliding(int progress);

        void onSlided(int progress);
    }

}
