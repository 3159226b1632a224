/*
 * Builds one TextView tab per ViewPager page inside a horizontal LinearLayout and keeps the strip
 * in step with paging. setViewPager installs pageListener on the pager; it records the page
 * position and swipe fraction, scrolls the strip so the active tab sits scrollOffset from the left
 * edge, redraws, and forwards each callback to the listener given to setOnPageChangeListener.
 * onDraw paints an indicator under the current tab that slides toward the next tab by the swipe
 * fraction, plus an underline and dividers. The selected tab's text uses indicatorColor and all
 * others a fixed gray.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.view.LazyViewPager;

/**
 * ViewPager上方可横向滚动的标签条：标签取适配器的getPageTitle，点标签翻到该页，
 * 指示线跟着翻页移动。R.styleable.PagerSlidingTabStrip设置颜色和尺寸。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Text color for unselected tabs; no attribute can change it.
	 */
	private static final int TEXT_COLOR = 0xFF666666;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * Gets every pager callback after this strip has handled it; may be null.
	 */
	private LazyViewPager.OnPageChangeListener delegatePageListener;

	private int tabCount;
	/**
	 * currentPosition and currentPositionOffset hold the page being swiped from and the fraction
	 * toward the next page, and they place the indicator. selectedPosition only sets text color,
	 * so the two can differ mid-swipe.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;
	/**
	 * Last scroll applied, so repeated calls with the same target skip scrollTo.
	 */
	private int lastScrollX = 0;

	private Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int indicatorColor = 0xFF3F8FD8;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private boolean shouldExpand = false;
	private boolean textAllCaps = true;
	private int scrollOffset;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int tabBackgroundResId = 0;
	private int tabTextSize;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// setFillViewport lets the tab row stretch when it is narrower than the strip.
		// setWillNotDraw(false) is needed because onDraw paints the lines and a ViewGroup skips
		// onDraw by default.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Defaults are converted to pixels, for example 52dp at density 2 is 104px; XML attributes
		// below override them.
		scrollOffset = dp(52);
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		dividerPadding = dp(12);
		tabPadding = dp(16);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics());

		// Any attribute missing from the XML keeps the default set above.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		a.recycle();

		// The divider stroke is fixed at 1dp.
		dividerPaint.setStrokeWidth(dp(1));
	}

	/**
	 * The result truncates toward zero, for example 1dp at density 1.5 gives 1px.
	 */
	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/** 绑定ViewPager：之后翻页由标签条转给setOnPageChangeListener设置的监听 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any listener already on the pager, so other code must use
		// setOnPageChangeListener to keep getting callbacks.
		pager.setOnPageChangeListener(pageListener);
		// The pager's adapter must already be set, because notifyDataSetChanged reads getAdapter()
		// without a null check.
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(LazyViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/** 按适配器的页数和标题重建标签 */
	public void notifyDataSetChanged() {
		// Without a pager there is nothing to build, so setViewPager has to come first.
		if (pager == null) {
			return;
		}
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			// A null title becomes an empty tab.
			addTab(i, title == null ? "" : title.toString());
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		updateTabStyles();
		// Posted so the scroll runs after the new tabs are laid out and have real left positions.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		// toUpperCase uses the default locale; Chinese titles come out unchanged.
		tab.setText(textAllCaps ? title.toUpperCase() : title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
		if (tabBackgroundResId != 0) {
			tab.setBackgroundResource(tabBackgroundResId);
		}
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click only moves the pager; the tab's styling follows through onPageSelected.
				pager.setCurrentItem(position);
			}
		});
		// shouldExpand gives every tab equal weight so the tabs share the full width; otherwise
		// each tab wraps its text and the strip scrolls.
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, position, lp);
	}

	/** 把第position个标签显示为选中 */
	public void setTabsDisplay(int position) {
		// Only text colors change here; the indicator follows currentPosition, not
		// selectedPosition.
		selectedPosition = position;
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(i == selectedPosition ? indicatorColor : TEXT_COLOR);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		// Skips the scroll when no tabs exist or the position is beyond them, for example before
		// notifyDataSetChanged has run.
		if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Every target except the first tab at rest is pulled back by scrollOffset, so the
		// previous tab stays partly visible. Example: a tab with left 400px, offset 0,
		// scrollOffset 104 gives scrollX 296.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		// Continuous paging often repeats the same target, and scrollTo is skipped then.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor or before any tabs exist.
		if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		int height = getHeight();
		// 指示线：翻页途中在当前标签和下一个标签之间插值
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Example: current tab spans 0 to 100, next spans 100 to 250, offset 0.4: left is
		// 0.4*100+0.6*0 = 40 and right is 0.4*250+0.6*100 = 160.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
		// 底线
		rectPaint.setColor(underlineColor);
		// The underline spans the whole tab row, which can be wider than the visible strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		// 分隔线
		dividerPaint.setColor(dividerColor);
		// tabCount-1 dividers are drawn, one at the right edge of every tab but the last.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// During a swipe, position is the left page and positionOffset runs from 0 up to, but
			// not including, 1.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				// The scroll offset is that fraction of the current tab's width, so the strip
				// glides with the swipe.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once paging settles, the strip realigns to the settled page's tab with zero
				// offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Selection changes only text colors; the indicator is already tracked by
			// onPageScrolled.
			setTabsDisplay(position);
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	};
}
