package com.rentelix.garvatia.view.wheels;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮：上下拖动或甩动选择条目，停下时对准中间一格。
 * 条目由WheelViewAdapter给出，当前条目改变时通知OnWheelChangedListener。
 */
public class WheelView extends View {

	private static final int[] SHADOWS_COLORS = { 0xEEF4F4F4, 0x00F4F4F4 };

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight = 0;

	/** 内容相对对准位置向下移动的像素，拖动时在(-itemHeight, itemHeight)之间 */
	private int scrollingOffset;
	private boolean isScrolling;

	/** 不挂到窗口上的条目容器，只用来测量和绘制 */
	private LinearLayout itemsLayout;
	private int firstItem;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;

	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;
	private Paint centerPaint;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateItems();
		}

		@Override
		public void onInvalidated() {
			invalidateItems();
		}
	};

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
		centerPaint = new Paint();
		centerPaint.setColor(0xFF9A9A9A);
		centerPaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateItems();
	}

	/** 同时显示的条目数，最好为奇数 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 选中第index项（超出范围时取最近的一项），有变化时通知监听 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidateItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void invalidateItems() {
		int count = itemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		itemsLayout = null;
		requestLayout();
		invalidate();
	}

	/** 按当前位置建出可见范围（上下各多一格）的条目 */
	private void buildItems() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
		itemsLayout.removeAllViews();
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view = null;
			if (viewAdapter != null && i >= 0 && i < viewAdapter.getItemsCount()) {
				view = viewAdapter.getItem(i, null, itemsLayout);
			} else if (viewAdapter != null) {
				view = viewAdapter.getEmptyItem(null, itemsLayout);
			}
			if (view == null) {
				view = new View(getContext());
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void measureItems(int width) {
		buildItems();
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int h = 0;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			h = Math.max(h, itemsLayout.getChildAt(i).getMeasuredHeight());
		}
		if (h > 0) {
			itemHeight = h;
		}
		// 每格一样高，空条目也占一格
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			itemsLayout.getChildAt(i).getLayoutParams().height = getItemHeight();
		}
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		return getHeight() > 0 ? getHeight() / visibleItems : 40;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		measureItems(widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize);
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = getItemHeight() * visibleItems;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemsCount() == 0) {
			return;
		}
		if (itemsLayout == null || itemsLayout.getMeasuredWidth() != getWidth()) {
			measureItems(getWidth());
		}
		int h = getItemHeight();
		int centerTop = (getHeight() - h) / 2;
		canvas.save();
		canvas.translate(0, centerTop + (firstItem - currentItem) * h + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		// 中间选中格的上下两条线
		canvas.drawLine(0, centerTop, getWidth(), centerTop, centerPaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, centerPaint);
		// 上下渐隐
		topShadow.setBounds(0, 0, getWidth(), centerTop);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, centerTop + h, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!gestureDetector.onTouchEvent(event)
				&& event.getActionMasked() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			isScrolling = true;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 点中间以外的格子，就转到那一格
			int h = getItemHeight();
			int items = (int) Math.floor((e.getY() - (getHeight() - h) / 2f) / h);
			if (items != 0) {
				setCurrentItem(currentItem + items);
			} else {
				justify();
			}
			return true;
		}
	};

	/** 内容向下移动delta像素，越过半格就换当前条目 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = itemsCount();
		scrollingOffset += delta;
		int steps = scrollingOffset / h;
		int pos = currentItem - steps;
		if (pos < 0) {
			steps = currentItem;
			pos = 0;
			scrollingOffset = Math.min(scrollingOffset - steps * h, h / 2);
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
			scrollingOffset = Math.max(scrollingOffset - steps * h, -h / 2);
		} else {
			scrollingOffset -= steps * h;
		}
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			measureItems(getWidth());
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/** 停下后把最近的一格对准中间 */
	private void justify() {
		int h = getItemHeight();
		int delta = -scrollingOffset;
		if (scrollingOffset > h / 2) {
			delta = h - scrollingOffset;
		} else if (scrollingOffset < -h / 2) {
			delta = -h - scrollingOffset;
		}
		if (delta != 0) {
			lastScrollY = 0;
			isScrolling = true;
			scroller.startScroll(0, 0, 0, delta, 200);
			invalidate();
		} else {
			isScrolling = false;
		}
	}

	@Override
	public void computeScroll() {
		if (isScrolling && scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidate();
			}
		}
	}
}
