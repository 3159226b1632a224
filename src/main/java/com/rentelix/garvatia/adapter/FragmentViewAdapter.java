/*
 * Supplies a fixed list of fragments to a ViewPager and also acts as that pager's page-change
 * listener. On each page selection it updates the top indicator, calls onPause on the previous
 * fragment and onResume on the new one if it is added, and then forwards the event to an optional
 * extra listener. Scroll events are only forwarded. Only the full constructor attaches the adapter
 * to the pager. With the one-argument constructor, the context, indicator and pager stay null.
 */
package com.rentelix.garvatia.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.ui.fragment.AppliancesFragment;
import com.rentelix.garvatia.ui.fragment.LightsFragment;
import com.rentelix.garvatia.ui.fragment.SecurityFragment;
import com.rentelix.garvatia.view.TopIndicator;

import java.util.ArrayList;
import java.util.List;

public class FragmentViewAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {
	private Context mContext;
	private TopIndicator mTopIndicator;
	private ViewPager viewPager;
	/**
	 * Holds the caller's list by reference, so the caller's later changes to that list affect
	 * getCount and getItem.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	/**
	 * Stays null until the first onPageSelected, so it is unset while the starting page is
	 * showing.
	 */
	public BaseFragment mCurrentFragment;
	
	/**
	 * Starts at 0 to match the pager's default first page, which is the fragment paused on the
	 * first selection.
	 */
	private int currentPageIndex = 0;

	public OnExtraPageChangeListener onExtraPageChangeListener;

	public FragmentViewAdapter(FragmentManager fm) {
		super(fm);
	}

	public FragmentViewAdapter(FragmentManager fm, Activity context,
			TopIndicator topIndicator, ViewPager mViewPager,
			ArrayList<BaseFragment> fragments,
			OnExtraPageChangeListener onPageChangeListener) {
		super(fm);
		this.mContext = context;
		this.mTopIndicator = topIndicator;
		this.viewPager = mViewPager;
		this.fragments = fragments;
		// The adapter attaches itself to the pager, which takes its page count now.
		// setOnPageChangeListener replaces any listener set earlier.
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
		this.onExtraPageChangeListener = onPageChangeListener;
	}
	
	/**
	 * Requires the fragment list to hold a LightsFragment at index 1, an AppliancesFragment at 2
	 * and a SecurityFragment at 3. Any other arrangement throws ClassCastException or
	 * IndexOutOfBoundsException.
	 */
	public void notifyChange(){
		((LightsFragment)fragments.get(1)).notifyChange();
		((AppliancesFragment)fragments.get(2)).notifyChange();
		((SecurityFragment)fragments.get(3)).notifyChange();
	}

	public Fragment getItem(int position) {
		Fragment fragment = fragments.get(position);
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.i("PagerAdapter", "destroyItem=" + position);
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.i("PagerAdapter", "instantiateItem=" + position);
		return super.instantiateItem(container, position);
	}

	/**
	 * @return the onExtraPageChangeListener
	 */
	public OnExtraPageChangeListener getOnExtraPageChangeListener() {
		return onExtraPageChangeListener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(position,
					positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		Log.i("TAG", "I:=" + position);
		mTopIndicator.setTabsDisplay(mContext, position);
		// The old page is paused before the new one resumes. onResume is skipped for a fragment
		// that is not yet added, since it has no view to resume.
		fragments.get(currentPageIndex).onPause();
		if (fragments.get(position).isAdded()) {
			fragments.get(position).onResume();
		}
		// Updated only after the pause, so the next selection pauses this page.
		currentPageIndex = position;
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
		mCurrentFragment=fragments.get(position);
	}
	
	public BaseFragment getCurrentFragment(){
		return mCurrentFragment;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public interface OnExtraPageChangeListener {
		public void onExtraPageScrolled(int i, float v, int j);

		public void onExtraPageSelected(int mPageNo);

		public void onExtraPageScrollStateChanged(int arg0);

	}

}
