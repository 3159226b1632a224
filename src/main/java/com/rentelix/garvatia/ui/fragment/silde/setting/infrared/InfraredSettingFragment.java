/*
 * Shows the infrared learning settings as a tab pager of devices that carry an infrared aid. Each
 * page's adapter filters the shared Declare hmachine list by sHType and an iAID other than "0".
 * The pager reports a single page, so only position 0, sHType "0006", is built. Tapping a row
 * opens InfraredItemFragment with that device's name, sHcode and iAID. instantiateItem overwrites
 * the mFl_nodevice, mList_devices and adapter fields each time it runs, and the click listener
 * reads the adapter field.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting.infrared;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.ui.fragment.senec.MyViewPager;
import com.rentelix.garvatia.ui.fragment.silde.setting.PagerSlidingTabStrip;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.hmachineType;

import java.util.ArrayList;
import java.util.List;

public class InfraredSettingFragment extends BaseFragment implements
		View.OnClickListener {
	private View view;
	private TextView mTitle;
	private ImageView mIv_back;
	private TextView mTv_noarea_init;
	private PagerSlidingTabStrip tabs;
	private MyViewPager pager;
	private MyPagerAdapter pagerAdapter;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_setting_initialize, null);
		bindViews();
		return view;
	}

	private void bindViews() {
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mTitle = ((TextView) view.findViewById(R.id.tv_title));
		mTitle.setText("红外学习设置");
		mIv_back.setOnClickListener(this);

		mTv_noarea_init = (TextView) view.findViewById(R.id.tv_noarea);

		// The adapter is set before the tab strip is bound, so the strip can read the page count
		// and titles from it.
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pager = (MyViewPager) view.findViewById(R.id.viewpager);
		pagerAdapter = new MyPagerAdapter();
		pager.setAdapter(pagerAdapter);
		tabs.setViewPager(pager);
		// Hides the showpop view.
		view.findViewById(R.id.showpop).setVisibility(View.GONE);
	}

	/**
	 * Reassigned by every instantiateItem call, so these always point at the most recently built
	 * page.
	 */
	private View mFl_nodevice;
	private SwipeMenuListView mList_devices;
	private CommonAdapter adapter;

	/**
	 * Reads from the adapter field, meaning the last page's adapter. With getCount returning 1,
	 * that is always the position-0 adapter.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Sets the argument keys InfraredItemFragment reads: infraredName for its title and
			// sHcode to find its child devices.
			Bundle bundle = new Bundle();
			bundle.putString("infraredName", adapter.getItem(position)
					.getsMName());
			bundle.putString("sHcode", adapter.getItem(position).getsHCode());
			bundle.putString("iAid", adapter.getItem(position).getiAID());
			InfraredItemFragment infraredItemFragment = new InfraredItemFragment();
			infraredItemFragment.setArguments(bundle);
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right, R.anim.slide_out_right_exit,
					R.anim.slide_in_left_exit);
			// Replaces main_layout and adds to the back stack, so back returns to this screen.
			transaction.replace(R.id.main_layout, infraredItemFragment);
			transaction.addToBackStack(null).commit();
		}
	};

	class MyPagerAdapter extends PagerAdapter {

		public MyPagerAdapter() {
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Generate title based on item position
			String tabTitle = "";
			switch (position) {
			case 0:
				tabTitle = "红外网关";
				break;
			case 1:
				tabTitle = "水晶开关";
				break;
			default:
				break;
			}
			return tabTitle;
		}

		@Override
		public int getCount() {
			mTv_noarea_init.setVisibility(View.GONE);
			return 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own root view, which is what instantiateItem returns.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((MyViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(ct,
					R.layout.fragment_setting_initialize_viewpaper_item, null);
			mFl_nodevice = view.findViewById(R.id.fl_nodevice);
			mList_devices = (SwipeMenuListView) view
					.findViewById(R.id.list_devices);
			view.findViewById(R.id.rl_add).setVisibility(View.GONE);
			adapter = new CommonAdapter(ct, position);
			mList_devices.setAdapter(adapter);
			mList_devices.setViewPager(pager);
			mList_devices.setOnItemClickListener(itemClickListener);
			// The page is added to the pager directly, and destroyItem removes it again.
			pager.addView(view);
			return view;
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void onResume() {

		mTitle.setText("红外学习设置");
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back pops this screen and clears ConstantValue.currentFragment.
			getFragmentManager().popBackStack();
			ConstantValue.currentFragment = null;
			break;
		default:
			break;
		}
	}

	public class CommonAdapter extends BaseAdapter {

		private List<hmachineType> listItems;
		private Context context;

		/**
		 * Filters once at construction: position 0 keeps sHType "0006" and position 1 keeps
		 * "0013", both only when iAID is not "0". Any other position gives an empty list.
		 */
		public CommonAdapter(Context context, int position) {
			super();
			this.context = context;
			listItems = new ArrayList<hmachineType>();
			listItems.clear();
			if (position == 0) {
				for (int i = 0; i < Declare.getHmachinesList().size(); i++) {// 遍历总hmachine表 判断类型及有无IAID
					if (Declare.getHmachinesList().get(i).getsHType()
							.equals("0006")
							&& !Declare.getHmachinesList().get(i).getiAID()
									.equals("0")) {
						listItems.add(Declare.getHmachinesList().get(i));
					}
				}
			} else if (position == 1) {
				for (int i = 0; i < Declare.getHmachinesList().size(); i++) {// 遍历总hmachine表 判断类型及有无IAID
					if (Declare.getHmachinesList().get(i).getsHType()
							.equals("0013")
							&& !Declare.getHmachinesList().get(i).getiAID()
									.equals("0")) {
						listItems.add(Declare.getHmachinesList().get(i));
					}
				}
			}
		}

		public List<hmachineType> getListItems() {
			return listItems;
		}

		@Override
		public int getCount() {
			// Besides counting, shows the placeholder with the no-infrared tip when the list is
			// empty and hides it otherwise. For example, 0 matches gives VISIBLE and a count of 0.
			int i = 0;
			if (listItems != null) {
				// The placeholder is shown only when the filtered list is empty.
				mFl_nodevice.setVisibility(listItems.isEmpty() ? View.VISIBLE
						: View.GONE);
				((TextView) mFl_nodevice.findViewById(R.id.tv_tip))
						.setText(R.string.noinfrared);
				i = listItems.size();
			}
			return i;
		}

		@Override
		public hmachineType getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and the tv view in it is hidden.
			View view = View.inflate(context, R.layout.listview_item, null);
			view.findViewById(R.id.tv).setVisibility(View.GONE);
			TextView item = (TextView) view.findViewById(R.id.textitem);
			view.findViewById(R.id.line).setVisibility(View.VISIBLE);
			// The last row loses its divider, the same as in the item screen.
			if (position == getCount() - 1) {
				view.findViewById(R.id.line).setVisibility(View.GONE);
			}
			item.setText(listItems.get(position).getsMName());

			return view;
		}
	}

}
