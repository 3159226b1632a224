/*
 * Lists the device names in one scene, picked by the "ihsid" argument, inside a fragment. initView
 * inflates the layout and binds the title and back button from the arguments. initData then closes
 * the menu through mListener, filters the shared scene list and attaches MyAdapter. Pressing back
 * reopens the menu and pops this fragment off the back stack.
 */
package com.rentelix.garvatia.ui.fragment.senec;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.sceneDType;

import java.util.ArrayList;
import java.util.List;

/**
 * 情景中的设备列表
 */
@SuppressLint("InflateParams")
public class SenceItemFragment extends BaseFragment implements View.OnClickListener {
	private ListView list;
	private MyAdapter adapter;
	private List<sceneDType> dTypes;
	private View view;
	private Bundle bundle;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_detail, null);
		// The arguments are kept in a field because both bindViews and loadDTypes read them after
		// inflation.
		bundle = getArguments();
		bindViews();
		return view;
	}

	private void bindViews() {
		((TextView) view.findViewById(R.id.tv_title)).setText(bundle
				.getString("name"));
		view.findViewById(R.id.iv_back).setOnClickListener(this);
		list = (ListView) view.findViewById(R.id.list);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mListener.onCloseMenu();
		loadDTypes();
		adapter = new MyAdapter();
		list.setAdapter(adapter);
	}

	private void loadDTypes() {
		dTypes = new ArrayList<sceneDType>();
		dTypes.clear();
		String ihsid = bundle.getString("ihsid");
		// An entry matches only when its iHSID equals the argument and its iSort is "1". Whole
		// entries are kept, and names are resolved per row later.
		for (int i = 0; i <Declare.getSceneDList().size(); i++) {
			if (ihsid.equals(Declare.getSceneDList().get(i)
					.getiHSID()) && "1".equals(Declare.getSceneDList().get(i).getiSort())) {
				dTypes.add(Declare.getSceneDList().get(i));
			}
		}
	}

	/**
	 * 获取名字
	 */
	private String getName(String sHcode) {
		// Only machines are searched, by sHCode; a code with no match shows as an empty row.
		for (hmachineType mc : Declare.getHmachinesList()) {
			if (sHcode.equals(mc.getsHCode())) {
				return mc.getsMName();
			}
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			mListener.onOpenMenu();
			getFragmentManager().popBackStack();
			break;

		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Rows are inflated with the base fragment's ct context. New rows hide the detail
				// icon, and recycled rows reuse the tagged ViewHolder.
				convertView = View.inflate(ct, R.layout.listview_item, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.textitem);
				convertView.findViewById(R.id.icondetail).setVisibility(
						View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(getName(dTypes.get(position).getsHCode()));
			return convertView;
		}
	}

	class ViewHolder {
		TextView text;
	}

}
