package com.rentelix.garvatia.view.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * SwipeMenuListView的一行：左边是适配器给出的内容，右边藏着菜单，向左滑出。
 */
class SwipeMenuLayout extends ViewGroup {

	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private SwipeMenuCreator mCreator;
	private int mPosition;
	/** 菜单露出的宽度，0为关闭，getMenuWidth()为全开 */
	private int mOffset;
	private Scroller mScroller;

	SwipeMenuLayout(Context context, View contentView) {
		super(context);
		mScroller = new Scroller(context);
		mMenuView = new LinearLayout(context);
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		setContentView(contentView);
		addView(mMenuView);
	}

	View getContentView() {
		return mContentView;
	}

	void setContentView(View contentView) {
		if (mContentView == contentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		addView(contentView, 0);
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	SwipeMenuCreator getCreator() {
		return mCreator;
	}

	/** 用creator重建菜单，每个菜单项点击时交给listView */
	void setMenu(SwipeMenu menu, SwipeMenuCreator creator, final SwipeMenuListView listView) {
		mMenu = menu;
		mCreator = creator;
		mMenuView.removeAllViews();
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItem(i);
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setText(item.getTitle());
			if (item.getTitleSize() > 0) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			tv.setTextColor(item.getTitleColor());
			tv.setBackgroundDrawable(item.getBackground());
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuItemClick(SwipeMenuLayout.this, index);
				}
			});
			mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
		}
		closeMenu(false);
	}

	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	int getMenuWidth() {
		int width = 0;
		if (mMenu != null) {
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.getWidth();
			}
		}
		return width;
	}

	boolean isOpen() {
		return mOffset > 0;
	}

	/** 滑动中：露出offset宽的菜单 */
	void swipe(int offset) {
		mScroller.forceFinished(true);
		setOffset(offset);
	}

	/** 松手：露出超过一半就打开，否则关上 */
	void release() {
		if (mOffset * 2 > getMenuWidth()) {
			openMenu(true);
		} else {
			closeMenu(true);
		}
	}

	void openMenu(boolean smooth) {
		moveTo(getMenuWidth(), smooth);
	}

	void closeMenu(boolean smooth) {
		moveTo(0, smooth);
	}

	private void moveTo(int offset, boolean smooth) {
		mScroller.forceFinished(true);
		if (smooth && offset != mOffset) {
			mScroller.startScroll(mOffset, 0, offset - mOffset, 0, 250);
			postInvalidate();
		}
		setOffset(smooth ? mOffset : offset);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setOffset(mScroller.getCurrX());
			postInvalidate();
		}
	}

	private void setOffset(int offset) {
		offset = Math.max(0, Math.min(offset, getMenuWidth()));
		if (offset != mOffset) {
			mOffset = offset;
			requestLayout();
			invalidate();
		}
	}

	/** 点(x, y)（本行坐标）是否落在露出的菜单上 */
	boolean isInMenu(float x) {
		return mOffset > 0 && x >= getWidth() - mOffset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LayoutParams lp = mContentView.getLayoutParams();
		int cw = lp == null ? LayoutParams.MATCH_PARENT : lp.width;
		int ch = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
		mContentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, cw),
				getChildMeasureSpec(heightMeasureSpec, 0, ch));
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? mContentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mContentView.layout(-mOffset, 0, width - mOffset, height);
		mMenuView.layout(width - mOffset, 0, width - mOffset + getMenuWidth(), height);
	}
}
