/*
 * Shows the cameras in Declare.getCameraList() as a swipe-menu list, where the user can pick a
 * default camera, edit or delete one, or add a new one. The default camera's iCID is stored under
 * "defaultCid" in the "userInfo" SharedPreferences and copied into the defaultCid field, which
 * getView reads to decide which row's radio button starts checked. Add and edit both go through
 * goToNext. Delete changes the shared lists, clears the saved default if needed and sends a table
 * delete request. initData uses the list and creator set up in bindViews, so it relies on initView
 * having run first.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.utils.dialog.CustomDialog.Builder;
import com.rentelix.garvatia.view.RadioButton;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.tableName;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.cameraType;
import com.rentelix.net.table.safeDType;

public class MonitoringSettingFragment extends BaseFragment implements OnClickListener {
	private SharedPreferences sp;
	private ImageView iv_back;
	private FrameLayout fl_nodevice;
	private SwipeMenuListView swipeMenuDevicesList;
	private SwipeMenuCreator creator;
	private MyAdapter myAdapter;
	/**
	 * Position of the row whose radio button was last clicked, or -1 before any click; it only
	 * lets the click handler skip re-syncing the visible rows.
	 */
	public int checkedIndex = -1;
	private View view;
	/**
	 * In-memory copy of the stored "defaultCid"; an empty string means no default is saved yet.
	 */
	private String defaultCid;

	@Override
	public View initView(LayoutInflater inflater) {
		Log.i("TAG", "initView");
		// The default is read before the list is bound, so the first getView pass already knows
		// which camera to mark.
		sp = ct.getSharedPreferences("userInfo", ct.MODE_PRIVATE);
		defaultCid = sp.getString("defaultCid", "");
		view = inflater.inflate(R.layout.fragment_setting_initialize_viewpaper_item, null);
		bindViews();
		return view;
	}

	private void bindViews() {
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		view.findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.tv_title)).setText("监控设置");

		fl_nodevice = (FrameLayout) view.findViewById(R.id.fl_nodevice);
		swipeMenuDevicesList = (SwipeMenuListView) view.findViewById(R.id.list_devices);
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
				deleteItem.setWidth(Utils.dp2px(ct, 90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setBackground(R.color.light_red);
				SwipeMenuItem editItem = new SwipeMenuItem(getActivity().getApplicationContext());
				editItem.setWidth(Utils.dp2px(ct, 90));
				editItem.setTitle("编辑");
				editItem.setTitleSize(18);
				editItem.setTitleColor(Color.WHITE);
				editItem.setBackground(R.color.light_blue);
				// The order of addition sets the index passed to onMenuItemClick: edit is 0 and
				// delete is 1, so swapping these lines swaps the actions.
				menu.addMenuItem(editItem);
				menu.addMenuItem(deleteItem);
			}
		};
		// Setting a listener makes the blank view clickable, so taps on it are consumed there and
		// do nothing.
		view.findViewById(R.id.blank).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			};
		});
		view.findViewById(R.id.adddeivces).setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Log.i("TAG", "initData");
		myAdapter = new MyAdapter();
		swipeMenuDevicesList.setMenuCreator(creator);
		swipeMenuDevicesList.setAdapter(myAdapter);
		swipeMenuDevicesList.setOnMenuItemClickListener(onMenuItemClickListener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("TAG", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		Log.i("TAG", "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.i("TAG", "onResume");
		super.onResume();
		// Redraws from the shared camera list, so changes made while another fragment was shown
		// appear on return.
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		Log.i("TAG", "onStop");
		super.onStop();
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		Log.i("TAG", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i("TAG", "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.i("TAG", "onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.i("TAG", "onPause");
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.iv_back:
			getFragmentManager().popBackStack();
			ConstantValue.currentFragment = null;
			break;
		case R.id.adddeivces:
			bundle = new Bundle();
			goToNext(bundle);
			break;
		}
	}

	/**
	 * Add and edit open the same fragment; the only difference is whether the bundle carries a
	 * "cid" key. addToBackStack lets Back return here.
	 */
	private void goToNext(Bundle bundle) {
		MonitoringAddDeviceFragment monitoringAddDeviceFragment = new MonitoringAddDeviceFragment();
		monitoringAddDeviceFragment.setArguments(bundle);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_out_right_exit, R.anim.slide_in_left_exit);
		transaction.replace(R.id.main_layout, monitoringAddDeviceFragment);
		transaction.addToBackStack(null).commit();
	}

	private OnMenuItemClickListener onMenuItemClickListener = new OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
			switch (index) {
			case 0:
				Bundle bundle = new Bundle();
				// Row position indexes the camera list directly, because adapter row i is camera
				// i.
				bundle.putString("cid", Declare.getCameraList().get(position).getiCID());
				goToNext(bundle);
				break;
			case 1:
				final Builder builder = new Builder(ct);
				builder.setMessage("提示\n是否删除摄像头?");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position was captured when the menu was tapped, but the list is read
						// again here, at confirm time.
						cameraType cameraType = Declare.getCameraList().get(position);
						String nodes[] = { cameraType.getiCID() };
						// Removes every safeD entry whose sHCode matches the camera; i-- re-checks
						// the element that shifted into slot i, e.g. for [A, A, B] removing index
						// 0 moves the second A to 0, which is then checked too.
						for (int i = 0; i < Declare.getSafeDList().size(); i++) {
							safeDType safeDType = Declare.getSafeDList().get(i);
							if (safeDType.getsHCode().equals(Declare.getCameraList().get(position).getiCID())) {
								Declare.getSafeDList().remove(i);
								i--;
							}
						}
						// The camera is removed only after the loop, because the loop's condition
						// still reads the camera at position.
						Declare.getCameraList().remove(position);
						// With defaultCid reset to "", the next getView pass takes the
						// empty-default branch and saves the first remaining camera as the
						// default.
						if (cameraType.getiCID().equals(defaultCid)) {
							sp.edit().remove("defaultCid").commit();
							defaultCid = "";
						}
						// The deleted camera's iCID is the only key in the delete request.
						getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_delete, tableName.Camera, nodes));
						myAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialog dialogDelete = builder.create();
				dialogDelete.show();
				break;
			}
			return false;
		}
	};

	/**
	 * Rows map one-to-one onto Declare.getCameraList(); getItem and getItemId just return the
	 * position.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Every count query, including the loop in the radio click handler, also toggles the
			// empty-state overlay.
			if (Declare.getCameraList().size() > 0) {
				fl_nodevice.setVisibility(View.GONE);
			} else {
				fl_nodevice.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tv_tip)).setText(R.string.nocamera);
			}
			return Declare.getCameraList().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so no checked
			// state carries over from a recycled row.
			View view = View.inflate(ct, R.layout.security_adddevice_device, null);
			TextView deviceName = (TextView) view.findViewById(R.id.devicename);
			TextView status = (TextView) view.findViewById(R.id.devicestatus);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select);
			RadioButton radioButton = (RadioButton) view.findViewById(R.id.rb_defalut);
			radioButton.setVisibility(View.VISIBLE);
			final cameraType itemCameraType = Declare.getCameraList().get(position);
			System.out.println("defaultCid:---------" + defaultCid);
			// With no default camera saved yet, the first one becomes the default
			if (TextUtils.isEmpty(defaultCid)) {
				if (position == 0) {
					if (!radioButton.isChecked()) {
						radioButton.setChecked(true);
					}
					// Only the preference is written here. The defaultCid field stays empty, so
					// later getView calls for row 0 write the same value again until a radio click
					// reloads the field.
					Editor edit = sp.edit();
					edit.putString("defaultCid", itemCameraType.getiCID());
					edit.commit();
				}
			} else {
				// Rows whose iCID doesn't match the default are left as inflated.
				if (itemCameraType.getiCID().equals(defaultCid)) {
					if (!radioButton.isChecked()) {
						radioButton.setChecked(true);
					}
				}
			}
			checkBox.setClickable(false);
			status.setVisibility(View.GONE);
			deviceName.setText(itemCameraType.getsCName());
			radioButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Child i of the list is adapter position i + getFirstVisiblePosition(), e.g.
					// with row 3 first visible, clicking row 5 keeps child 2 checked and unchecks
					// the others. Iterating up to getCount() is harmless, because getChildAt
					// returns null past the visible children.
					if (checkedIndex != position) {
						for (int i = 0; i < getCount(); i++) {
							View item = swipeMenuDevicesList.getChildAt(i);
							if (item != null) {
								RadioButton rb = (RadioButton) item.findViewById(R.id.rb_defalut);
								if (rb != null) {
									if (i + swipeMenuDevicesList.getFirstVisiblePosition() != position) {
										if (rb.isChecked()) {
											rb.setChecked(false);
										}
									} else {
										if (!rb.isChecked()) {
											rb.setChecked(true);
										}
									}
								} else {
									System.out.println("rb = null");
								}
							}
						}
						checkedIndex = position;
					}
					// The preference is saved on every click, even a repeat one, and then reloaded
					// into defaultCid so later getView calls mark this camera.
					Editor edit = sp.edit();
					edit.putString("defaultCid", itemCameraType.getiCID());
					edit.commit();
					defaultCid = sp.getString("defaultCid", "");
					System.out.println("defaultCid:" + itemCameraType.getiCID());
				}
			});
			return view;
		}

	}

	class ViewHolder {
		TextView deviceName;
		TextView status;
		CheckBox checkBox;
		RadioButton radioButton;
		View line;
	}
}
