/*
 * Shows four fixed button slots for one scene panel, identified by the "shcode" argument, and
 * marks each slot as linked or not. refreshData filters Declare's scene-machine map down to that
 * panel's records, in the sceneMachines list the adapter reads from, and the adapter matches row
 * position p to the record whose hole is p+1. Swiping a row offers edit, which opens
 * AddSenceMachineFragment for that hole, or delete, which asks for confirmation and then removes
 * the record locally, sends a delete request and rebuilds the list. initView must run before
 * initData, because initData uses the list view and swipe creator that bindViews sets up.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.tableName;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.SceneMachine;
import com.rentelix.net.table.sceneHType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * setting 界面滑动情景面板部分
 */
public class SenceMachineItemSettingFragment extends BaseFragment {
	private SwipeMenuListView swipeMenuDevicesList;
	private View view;
	private Bundle bundle;
	private String shcode;
	private String name;
	private SwipeMenuCreator creator;
	private MyAdapter adapter;
	/**
	 * These four labels fix both the row count and the hole numbers; row 0 is hole "1" and row 3
	 * is hole "4".
	 */
	private String[] buttons = { "按钮1", "按钮2", "按钮3", "按钮4" };
	/**
	 * refreshData fills this list, and the same instance is handed to MyAdapter, so clearing and
	 * refilling it changes what the adapter shows.
	 */
	private ArrayList<SceneMachine> sceneMachines;

	private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Null when no record of this panel has hole position+1, meaning the slot is not
			// linked yet.
			final SceneMachine item = adapter.getItem(position);
			switch (index) {
			case 0:
				AddSenceMachineFragment addSenceMachineFragment = new AddSenceMachineFragment();
				Bundle bundle = new Bundle();
				// An unlinked slot still opens the edit page, but only with the panel code and
				// hole, so the page gets no existing ids.
				if (item != null) {
					bundle.putString("hsdid", item.getiHSDID());
					bundle.putString("imid", item.getiSMID());
				}
				bundle.putString("sHcode", shcode);
				// Hole is 1-based text, so position 2 gives "3", matching how checkSenceMachine
				// looks records up.
				bundle.putString("iHole", (position + 1) + "");
				addSenceMachineFragment.setArguments(bundle);
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_out_right_exit,
						R.anim.slide_in_left_exit);
				ft.replace(R.id.main_layout, addSenceMachineFragment);
				ft.addToBackStack(null).commit();
				break;

			case 1:
				// Delete on an unlinked slot only shows a toast, and no dialog opens.
				if (item == null) {
					JlkjToast.showToast(ct, "您还未关联情景，请先关联", 0);
					break;
				}
				CustomDialog.Builder builder = new CustomDialog.Builder(ct);
				builder.setMessage("提示\n是否删除情景面板组合?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The record leaves the local map before the delete request is sent, so
						// the refreshData below already leaves it out without waiting for any
						// reply.
						Declare.getSceneMachineMap().remove(item.getiSMID());
						getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_delete, tableName.SceneMachine, new String[] { item.getiSMID() }));
						refreshData();
						// A new adapter over the refilled list rebuilds every row, so the deleted
						// slot now shows as unlinked.
						adapter = new MyAdapter(sceneMachines);
						swipeMenuDevicesList.setAdapter(adapter);
						dialog.dismiss();
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialog dialogDelete = builder.create();
				dialogDelete.show();
				break;
			default:
				break;
			}
			return false;
		}
	};

	@Override
	public View initView(LayoutInflater inflater) {
		// Needs arguments holding "shcode" and "name"; SenceMachineSettingFragment supplies both
		// when it opens this page.
		bundle = getArguments();
		shcode = bundle.getString("shcode");
		name = bundle.getString("name");
		view = inflater.inflate(R.layout.fragment_setting_sence_machine, null);
		bindViews();
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Must exist before refreshData, which clears and fills it.
		sceneMachines = new ArrayList<SceneMachine>();
		refreshData();
		// creator is built by bindViews during initView, so this call relies on initView having
		// run first.
		swipeMenuDevicesList.setMenuCreator(creator);
		adapter = new MyAdapter(sceneMachines);
		swipeMenuDevicesList.setAdapter(adapter);
		swipeMenuDevicesList.setOnMenuItemClickListener(onMenuItemClickListener);
	}

	private void refreshData() {
		sceneMachines.clear();
		for (Map.Entry<String, SceneMachine> entry : Declare.getSceneMachineMap().entrySet()) {
			SceneMachine sceneMachine = entry.getValue();
			// Records of other panels are skipped; each record's panel code must be non-null for
			// this equals call.
			if (sceneMachine.getsHCode().equals(shcode))
				sceneMachines.add(sceneMachine);
		}
	}

	private void bindViews() {
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(name);
		view.findViewById(R.id.iv_back).setOnClickListener(backListener);
		swipeMenuDevicesList = (SwipeMenuListView) view.findViewById(R.id.list_devices);
		// 定义滑动创建器
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// 创建选项
				SwipeMenuItem item1 = new SwipeMenuItem(getActivity().getApplicationContext());
				item1.setWidth(Utils.dp2px(ct, 90));
				item1.setTitle("编辑");
				item1.setTitleSize(18);
				item1.setTitleColor(Color.WHITE);
				item1.setBackground(R.color.light_blue);
				SwipeMenuItem item2 = new SwipeMenuItem(getActivity().getApplicationContext());
				item2.setWidth(Utils.dp2px(ct, 90));
				item2.setTitle("删除");
				item2.setTitleSize(18);
				item2.setTitleColor(Color.WHITE);
				item2.setBackground(R.color.light_red);
				menu.addMenuItem(item1);
				menu.addMenuItem(item2);
			}

		};
	}

	@Override
	public void onDestroyView() {
		System.out.println("onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		System.out.println("onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		System.out.println("onStop");
		super.onStop();
	}

	class MyAdapter extends BaseAdapter {
		ArrayList<SceneMachine> sceneMachines;

		public MyAdapter(ArrayList<SceneMachine> sceneMachines) {
			this.sceneMachines = sceneMachines;
		}

		@Override
		public int getCount() {
			// The count stays at four whatever the record count is, so a record whose hole is
			// outside "1" to "4" never appears.
			return buttons.length;
		}

		@Override
		public SceneMachine getItem(int position) {
			return checkSenceMachine(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View itemView = inflater.inflate(R.layout.spdt_list, null);
			TextView devicename = (TextView) itemView.findViewById(R.id.devicename);
			TextView tv_detail = (TextView) itemView.findViewById(R.id.detail);
			devicename.setText(buttons[position]);
			SceneMachine sceneMachine = checkSenceMachine(position);
			if (sceneMachine != null) {
				String des = "";
				// Looks up the scene type whose id equals the record's iHSDID; if none matches,
				// des stays empty and the row shows only the "已关联:" prefix.
				for (sceneHType sh : Declare.getSceneHList()) {
					if (sh.getiHSID().equals(sceneMachine.getiHSDID())) {
						des = sh.getsHSName();
						break;
					}
				}
				tv_detail.setText("已关联:" + des);
			} else {
				tv_detail.setText("未关联");
			}
			return itemView;
		}

		private SceneMachine checkSenceMachine(int position) {
			Iterator<SceneMachine> iterator = sceneMachines.iterator();
			while (iterator.hasNext()) {
				SceneMachine sceneMachine = iterator.next();
				// The hole is compared as text, and the first matching record wins if two share a
				// hole.
				if (sceneMachine.getiHole().equals((position + 1) + "")) {
					return sceneMachine;
				}
			}
			return null;
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getFragmentManager().popBackStack();
		}
	};
}
