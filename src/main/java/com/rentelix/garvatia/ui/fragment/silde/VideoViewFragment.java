/*
 * Hosts three child pages in a ViewPager and keeps a row of three radio buttons in step with the
 * visible page. initView inflates the layout, and bindViews wires the title, the menu icon, the
 * buttons and the pager adapter. The lists and fragments collections share index order, so one
 * position number drives both the checked button and the pager page. Tapping a button moves the
 * pager, and swiping fires onPageSelected, which re-checks the buttons.
 */
package com.rentelix.garvatia.ui.fragment.silde;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.ui.fragment.silde.video.PhotoViewFragment;
import com.rentelix.garvatia.ui.fragment.silde.video.VideoPlayBackFragment;
import com.rentelix.garvatia.ui.fragment.silde.video.VideoSubFragment;
import com.rentelix.garvatia.view.RadioButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class VideoViewFragment extends BaseFragment implements RadioButton.OnCheckedChangedListener, ViewPager.OnPageChangeListener{

	private View view;
	private ImageView mIv_back;
	private TextView mTitle;
	private RadioButton videosurveillance;
	private RadioButton photoview;
	private RadioButton videoview;
	private ViewPager content;
	/**
	 * Buttons in tab order; index i must match the page at index i in fragments, because setCheck
	 * and setCurrentItem use the same position.
	 */
	private List<RadioButton> lists = new ArrayList<RadioButton>();
	/**
	 * Backs the adapter, with pages 0, 1 and 2 in the order initFragment adds them.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private MyFragmentPagerAdapter adapter;
	/**
	 * Created once with this fragment, so each call of initFragment refills the list with the same
	 * child instances.
	 */
	private VideoSubFragment videoSubFragment=new VideoSubFragment();//视频监控
	private PhotoViewFragment photoViewFragment=new PhotoViewFragment();//图片查看
	private VideoPlayBackFragment videoViewFragment = new VideoPlayBackFragment();//视频查看
	private FragmentManager	fm;
	
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_video, null);
		bindViews();
		return view;
	}

	private void bindViews() {
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		mTitle.setText(R.string.videosurveillance);
		
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mIv_back.setImageResource(R.drawable.sel_icon_menu);
		
		videosurveillance = (RadioButton) view.findViewById(R.id.videosurveillance);
		photoview = (RadioButton) view.findViewById(R.id.photoview);
		videoview = (RadioButton) view.findViewById(R.id.videoview);
		
		
		// Cleared first so a repeated bindViews keeps exactly three buttons instead of appending
		// duplicates.
		lists.clear();
		lists.add(videosurveillance);
		lists.add(photoview);
		lists.add(videoview);
		
		content = (ViewPager) view.findViewById(R.id.content);
		
		setListeners();
		// The child manager is used because the pages live inside this fragment.
		fm=getChildFragmentManager();
		adapter = new MyFragmentPagerAdapter(fm);
		// Must run before setAdapter, since the adapter's count comes from the fragments list.
		initFragment();
		
		content.setAdapter(adapter);
		content.setCurrentItem(0);
		content.setOnPageChangeListener(this);
	}
	
	private void initFragment() {
		fragments.clear();
		fragments.add(videoSubFragment);
		fragments.add(photoViewFragment);
		fragments.add(videoViewFragment);
	}

	private void setListeners() {
		mIv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// menuOpenListener is not assigned in this class; it must be non-null by the time
				// the icon is tapped.
				menuOpenListener.onMenuOpen();
			}
		});
		
		videosurveillance.setOnCheckChangedListener(this);
		photoview.setOnCheckChangedListener(this);
		videoview.setOnCheckChangedListener(this);
		
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onCheckedChaged(int id, boolean ischecked) {
		switch (id) {
		case R.id.videosurveillance:
			setCheck(0);
			content.setCurrentItem(0);
			break;
		case R.id.photoview:
			setCheck(1);
			content.setCurrentItem(1);
			break;
		case R.id.videoview:
			setCheck(2);
			content.setCurrentItem(2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Swiping to page 2 checks videoview and unchecks the other two.
		setCheck(position);
	}
	
	private void setCheck(int position){
		// Leaves at most one button checked; a position outside 0 to 2 unchecks them all.
		for (int i = 0; i < lists.size(); i++) {
			if (i == position) {
				lists.get(position).setChecked(true);
			}else {
				lists.get(i).setChecked(false);
			}
		}
	}
	
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter{

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no fragment yet for the position,
			// and gets back the shared instance from the list.
			return fragments.get(position);
			
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Uses reflection to set the private mChildFragmentManager field of Fragment to null
			// after detaching.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			// A missing field or a denied access is rethrown unchecked, so onDetach fails instead
			// of continuing.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
}
