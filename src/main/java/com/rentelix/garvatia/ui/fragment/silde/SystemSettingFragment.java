/*
 * Shows a menu of nine system settings and, on each tap, pushes the matching settings screen onto
 * the back stack with slide animations. The key fob entry opens only when Declare's device list
 * holds a device whose code is "FFFF". In that case the code and a title are passed to the screen
 * as arguments. The back icon opens the side menu instead of going back.
 */
package com.rentelix.garvatia.ui.fragment.silde;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.adapter.ListViewAdapter;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.ui.fragment.silde.setting.InitializeFragment;
import com.rentelix.garvatia.ui.fragment.silde.setting.KeyBuckleFragment;
import com.rentelix.garvatia.ui.fragment.silde.setting.MonitoringSettingFragment;
import com.rentelix.garvatia.ui.fragment.silde.setting.SPDTSettingFragment;
import com.rentelix.garvatia.ui.fragment.silde.setting.SecurityRelevanceFragment;
import com.rentelix.garvatia.ui.fragment.silde.setting.SecuritySettingFragment;
import com.rentelix.garvatia.ui.fragment.silde.setting.SenceMachineSettingFragment;
import com.rentelix.garvatia.ui.fragment.silde.setting.infrared.InfraredSettingFragment;
import com.rentelix.garvatia.ui.fragment.silde.setting.sence.SenceSettingFragment;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.hmachineType;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置Fragment
 * 
 * 
 */
public class SystemSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private View view;
	private ListView mListSetting;
	private List<String> settingsList;
	private ListViewAdapter adapter;
	private ImageView mIv_back;
	private TextView mTitle;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.settings, null);
		bindViews();
		return view;
	}

	private void bindViews() {
		initSettingList();
		mListSetting = (ListView) view.findViewById(R.id.list_setting);
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		mTitle.setText("系统设置");
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mIv_back.setImageResource(R.drawable.sel_icon_menu);
		mIv_back.setOnClickListener(this);
		adapter = new ListViewAdapter(ct, settingsList);
		mListSetting.setAdapter(adapter);
		mListSetting.setOnItemClickListener(this);
	}

	/**
	 * Each list index is the position handled in onItemClick, so the order here must match the
	 * switch cases.
	 */
	private void initSettingList() {
		settingsList = new ArrayList<String>();
		settingsList.clear();
		settingsList.add("初始化设置");
		settingsList.add("情景设置");
		settingsList.add("安防设置");
		settingsList.add("安防关联");
		settingsList.add("监控设置");
		settingsList.add("红外学习设置");
		settingsList.add("钥匙扣设置");
		settingsList.add("单刀双掷设置");
		settingsList.add("情景面板设置");
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One transaction is prepared for every position, and the switch only chooses which screen
		// replaces main_layout.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_left,
				R.anim.slide_out_right, R.anim.slide_out_right_exit,
				R.anim.slide_in_left_exit);
		switch (position) {
		case 0:
			transaction.replace(R.id.main_layout,new InitializeFragment());
			break;
		case 1:
			transaction.replace(R.id.main_layout, new SenceSettingFragment());
			break;
		case 2:
			transaction.replace(R.id.main_layout, new SecuritySettingFragment());
			break;
		case 3:
			transaction.replace(R.id.main_layout, new SecurityRelevanceFragment());
			break;
		case 4:
			transaction.replace(R.id.main_layout, new MonitoringSettingFragment());
			break;
		case 5:
			transaction.replace(R.id.main_layout, new InfraredSettingFragment());
			break;
		case 6: // 钥匙扣设置
			boolean isCameraRight = checkKeyChain();
			// Returning here skips the commit below, so the prepared transaction is dropped and
			// the screen stays as it is.
			if (!isCameraRight) {
				JlkjToast.showToast(ct, "未发现钥匙扣设备", 0);
				return;
			}
			KeyBuckleFragment keyBuckleFragment = new KeyBuckleFragment();
			
			Bundle bundle  =new Bundle();
			// "FFFF" is the same device code that checkKeyChain looks for.
			bundle.putString("shcode","FFFF");
			bundle.putString("name","钥匙扣设置");
			keyBuckleFragment.setArguments(bundle);
			transaction.replace(R.id.main_layout, keyBuckleFragment);
			break;
		case 7: // 单刀双掷设置
			transaction.replace(R.id.main_layout, new SPDTSettingFragment());
			break;
		case 8:// 情景面板设置
			transaction.replace(R.id.main_layout, new SenceMachineSettingFragment());
			break;
		}
		// Every position except the key fob case without a device reaches this commit, and back
		// then returns to this menu.
		transaction.addToBackStack(null).commit();
	}
	
	
	/**
	 * 判断是否存在钥匙扣设备
	 * 
	 * @return 存在时返回true
	 */
	private boolean checkKeyChain() {
		boolean flag = false;
		// Stops at the first device with code "FFFF"; an empty list gives false.
		for (hmachineType hct : Declare.getHmachinesList()) {
			if (hct.getsHCode().equals("FFFF")) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The back icon is drawn as a menu icon and opens the side menu through the listener
			// from the base class.
			menuOpenListener.onMenuOpen();
			break;
		}
	}
}
