/*
 * Lists appliances from Declare's appliance map whose type code is "0020", showing each one by its
 * name. Tapping a row opens SenceMachineItemSettingFragment with that appliance's code and name as
 * "shcode" and "name". The add button is hidden, and the swipe list gets no menu creator here, so
 * it acts as a plain list. The list is built once in initData, after initView has bound the views.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.hmachineType;

import java.util.ArrayList;
import java.util.Map;

/**
 * setting 界面情景面板列表
 */
public class SenceMachineSettingFragment extends BaseFragment {
	private SwipeMenuListView swipeMenuDevicesList;
	private View view;
	private ImageView mIv_back;
	private MyAdapter adapter;
	private ArrayList<hmachineType> senceMachines;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_setting_spdt, null);
		// Closes the side menu as soon as this page's view is built.
		mListener.onCloseMenu();
		bindViews();
		return view;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SenceMachineItemSettingFragment senceMachineItemSettingFragment = new SenceMachineItemSettingFragment();
			Bundle bundle = new Bundle();
			// The tag set in getView carries the row's hmachineType, which supplies the code and
			// title for the next page.
			bundle.putString("shcode", ((hmachineType) v.getTag()).getsHCode());
			bundle.putString("name", ((hmachineType) v.getTag()).getsMName());
			senceMachineItemSettingFragment.setArguments(bundle);
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_out_right_exit,
					R.anim.slide_in_left_exit);
			ft.replace(R.id.main_layout, senceMachineItemSettingFragment);
			ft.addToBackStack(null).commit();
		}
	};

	private void bindViews() {
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mIv_back.setOnClickListener(backListener);
		// This page only browses panels, so the add entry is hidden.
		view.findViewById(R.id.rl_add).setVisibility(View.GONE);
		swipeMenuDevicesList = (SwipeMenuListView) view.findViewById(R.id.list_devices);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("情景面板设置");
		view.findViewById(R.id.iv_back).setOnClickListener(backListener);
		senceMachines = new ArrayList<hmachineType>();
		senceMachines.clear();
		// Row order follows the map's iteration order.
		for (Map.Entry<String, hmachineType> entry : Declare.getAppliances_map().entrySet()) {
			hmachineType hmType = entry.getValue();
			// Putting the constant first means an appliance with a null type is skipped instead of
			// throwing.
			if ("0020".equals(hmType.getsHType())) {
				senceMachines.add(hmType);
			}
		}
		adapter = new MyAdapter();
		swipeMenuDevicesList.setAdapter(adapter);
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return senceMachines.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; each row carries its record in the view tag instead, which
			// onClickListener reads.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View itemView = inflater.inflate(R.layout.listview_item, null);
			TextView itemname = (TextView) itemView.findViewById(R.id.textitem);
			itemname.setText(senceMachines.get(position).getsMName());
			itemView.findViewById(R.id.tv).setVisibility(View.GONE);
			itemView.setTag(senceMachines.get(position));
			// Every row shares one listener, which tells rows apart only by the tag set just
			// above.
			itemView.setOnClickListener(onClickListener);
			return itemView;
		}

	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getFragmentManager().popBackStack();
		}
	};
}
