/*
 * Lays adapter items out left to right and keeps as children only the items that overlap the
 * visible width. Each layout pass moves every child into mRemovedViewQueue, then fetches and
 * measures items again from position 0. It skips items scrolled off the left and stops at the
 * first item past the right edge. mCurrentX comes from drag gestures or a Scroller fling and is
 * clamped to the range from 0 to mMaxX. mMaxX is known only once a pass has placed the last item.
 * A tap is matched to a child's hit rect and reported as mFirstPosition plus that child's index.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向排列的列表：条目从左到右排开，左右拖动或甩动滚动，点条目回调OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 已滚过的像素 */
	private int mCurrentX;
	/** 最大可滚动像素，最后一项未排到之前未知 */
	private int mMaxX = Integer.MAX_VALUE;
	/** 第一个子view对应的条目 */
	private int mFirstPosition;
	/**
	 * Views handed back to the adapter as convertView; filled whenever children are cleared or an
	 * item falls outside the viewport.
	 */
	private LinkedList<View> mRemovedViewQueue = new LinkedList<View>();
	private Scroller mScroller;
	private GestureDetector mGesture;
	/**
	 * Reused for hit tests in onSingleTapUp, so no Rect is allocated per tap.
	 */
	private Rect mRect = new Rect();

	/**
	 * onChanged keeps the scroll offset but forgets mMaxX, since the total width may have changed;
	 * onInvalidated resets everything back to the start.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mMaxX = Integer.MAX_VALUE;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	/**
	 * Used on adapter swap and invalidation; the queue is cleared too, because old views may not
	 * suit a new adapter.
	 */
	private void reset() {
		mCurrentX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		mRemovedViewQueue.clear();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old observer stops the previous adapter's changes from relayouting
		// this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
		requestLayout();
	}

	/**
	 * Selection is not tracked: this returns null and setSelection does nothing.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度未定时取第一项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// Measures item 0 with a recycled view, then puts that view back in the queue for
			// fillList. Example: a 40px item with 4px top and bottom padding gives 48px, capped by
			// an AT_MOST size.
			View child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mRemovedViewQueue.offer(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	/**
	 * Missing params default to wrap width and fill height. A fixed width is measured exactly;
	 * otherwise the width is unbounded, so items take their natural width. A fixed height wins,
	 * and WRAP_CONTENT under an exact height becomes AT_MOST, so the item may be shorter.
	 */
	private void measureChild(View child, int heightSpec) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (lp.height == LayoutParams.WRAP_CONTENT && MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY) {
			heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// While a fling runs, take its current position as the scroll offset.
		if (mScroller.computeScrollOffset()) {
			mCurrentX = mScroller.getCurrX();
		}
		// Clamping example: with mMaxX 300, an offset of 350 becomes 300 and the fling stops.
		// While mMaxX is still MAX_VALUE, only the lower bound applies.
		if (mCurrentX < 0) {
			mCurrentX = 0;
			mScroller.forceFinished(true);
		}
		if (mCurrentX > mMaxX) {
			mCurrentX = mMaxX;
			mScroller.forceFinished(true);
		}
		fillList(bottom - top);
		// fillList may lower mMaxX, for example once the last item is first reached or after items
		// shrink, so a second pass lays out again from the corrected offset.
		if (mCurrentX > mMaxX) {
			// 条目变少后回到能滚到的最远处
			mCurrentX = mMaxX;
			fillList(bottom - top);
		}
		// A running fling re-requests layout through post, so each later pass reads the scroller
		// again and the motion continues.
		if (!mScroller.isFinished()) {
			post(mRequestLayout);
		}
	}

	/** 从第0项起排开，只把落在可见范围内的条目加成子view */
	private void fillList(int height) {
		// All current children go to the recycle queue first; a child is added back only if it is
		// still visible.
		for (int i = 0; i < getChildCount(); i++) {
			mRemovedViewQueue.offer(getChildAt(i));
		}
		removeAllViewsInLayout();
		int heightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(),
				MeasureSpec.EXACTLY);
		int width = getWidth();
		int x = getPaddingLeft();
		int count = mAdapter.getCount();
		mFirstPosition = -1;
		// Items left of the viewport are still fetched and measured, because their widths decide
		// where later items start.
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, mRemovedViewQueue.poll(), this);
			measureChild(child, heightSpec);
			// Screen position is content position minus scroll. Example: 100px items, no padding,
			// mCurrentX 150: item 1 spans 100 to 200, lands at -50 to 50, and becomes the first
			// child.
			int childLeft = x - mCurrentX;
			int childRight = childLeft + child.getMeasuredWidth();
			x += child.getMeasuredWidth();
			if (childRight <= 0) {
				mRemovedViewQueue.offer(child);
				continue;
			}
			// The first item starting at or past the right edge ends the pass early, before the
			// mMaxX line runs, so mMaxX keeps its old value.
			if (childLeft >= width) {
				mRemovedViewQueue.offer(child);
				return;
			}
			if (mFirstPosition < 0) {
				mFirstPosition = i;
			}
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			int childTop = getPaddingTop();
			child.layout(childLeft, childTop, childRight, childTop + child.getMeasuredHeight());
		}
		// Reached only after every item has been placed. Example: five 100px items, no padding,
		// width 320 gives x 500 and mMaxX 180; content narrower than the view gives 0.
		mMaxX = Math.max(0, x + getPaddingRight() - width);
	}

	/**
	 * Posted from onLayout, so the next pass is requested after the current one has finished.
	 */
	private Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	@Override
	public int getFirstVisiblePosition() {
		// Reports 0 while no item is visible, because mFirstPosition is then -1.
		return Math.max(mFirstPosition, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the gesture detector sees every event too, so drags
		// still scroll even when a child handles taps.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Touching down stops any running fling; returning true makes the down count as
			// handled, so the rest of the gesture is delivered here.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a leftward swipe, with negative velocityX, must increase
			// mCurrentX. While mMaxX is unknown the fling is bounded at MAX_VALUE/2, and onLayout
			// clamps once the end is found.
			mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0,
					mMaxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Mostly horizontal drags stop the parent from intercepting the rest of the gesture.
			if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the movement since the last event and is positive when the finger moves
			// left, which scrolls further right.
			mCurrentX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(mRect);
				if (mRect.contains((int) e.getX(), (int) e.getY())) {
					// Children are added in adapter order starting at mFirstPosition, so child
					// index i maps to adapter position mFirstPosition + i.
					int position = mFirstPosition + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	};
}
