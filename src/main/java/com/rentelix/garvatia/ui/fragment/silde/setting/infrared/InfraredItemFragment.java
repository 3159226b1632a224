/*
 * Lists the devices attached under one infrared gateway and lets the user download infrared codes
 * to a device or delete it. The list comes from the shared Declare hmachine list: the rows are the
 * entries whose sFCode equals the "sHcode" argument. Swiping a row opens a menu. Each menu action
 * asks for confirmation in a dialog, then sends JSON through getWayAccess using a message built by
 * sendFunction. Delete also removes matching entries from the shared hmachine list, the appliance
 * map and the scene list, then reloads the rows. A broadcast receiver shows a toast when a
 * download result arrives.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting.infrared;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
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
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.sceneDType;

import java.util.ArrayList;
import java.util.List;

public class InfraredItemFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private RelativeLayout rl_tv_title;
	private CommonAdapter adapter;
	private SwipeMenuListView mList_devices;
	private View mFl_nodevice;
	private View line;
	/**
	 * Static, so every instance of this fragment shares one list. The adapter keeps a reference to
	 * this same list, so getInfraredChildHmBysHcode refills it in place and notifyDataSetChanged
	 * picks up the change.
	 */
	private static ArrayList<hmachineType> listItems = new ArrayList<hmachineType>();
	private ImageButton adddeivces;
	/**
	 * Arguments from the caller: sHcode picks the parent device and infraredName is the title. The
	 * whole bundle is passed on unchanged to AddInfraredFragment.
	 */
	private Bundle bundle;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_setting_initialize_viewpaper_item, null);
		bundle = getArguments();
		bindViews();
		return view;
	}

	/**
	 * Needs view and bundle to be set first, because it reads the title from bundle and finds
	 * every widget inside view.
	 */
	private void bindViews() {
		rl_tv_title = (RelativeLayout) view.findViewById(R.id.rl_title);
		rl_tv_title.setVisibility(View.VISIBLE);
		((TextView) rl_tv_title.findViewById(R.id.tv_title)).setText(bundle
				.getString("infraredName"));
		rl_tv_title.findViewById(R.id.iv_back).setOnClickListener(this);
		adddeivces = (ImageButton) view.findViewById(R.id.adddeivces);
		mFl_nodevice = view.findViewById(R.id.fl_nodevice);
		line = view.findViewById(R.id.line);
		adddeivces.setOnClickListener(this);
		// swipe menu with "download code" and "delete" items
		mList_devices = (SwipeMenuListView) view.findViewById(R.id.list_devices);
		// The order of the addMenuItem calls sets the index passed to onMenuItemClick. Download
		// code is added first, so it is index 0, and delete is index 1, even though delete is
		// built first.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				// Widths are given in dp and converted to pixels for the current screen: 90 for
				// delete, 120 for download.
				deleteItem.setWidth(Utils.dp2px(ct, 90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setBackground(R.color.light_red);
				// create "download code" item
				SwipeMenuItem editItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				editItem.setWidth(Utils.dp2px(ct, 120));
				editItem.setTitle("下载编码");
				editItem.setTitleSize(18);
				editItem.setTitleColor(Color.WHITE);
				editItem.setBackground(R.color.light_blue);
				// add to menu
				menu.addMenuItem(editItem);
				menu.addMenuItem(deleteItem);

			}
		};
		mList_devices.setMenuCreator(creator);
		mList_devices.setOnMenuItemClickListener(onMenuItemClickListener);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Fills the shared listItems before the adapter wraps it, so the first draw already shows
		// this gateway's devices.
		getInfraredChildHmBysHcode(bundle.getString("sHcode"));
		adapter = new CommonAdapter(ct, listItems);
		mList_devices.setAdapter(adapter);
		// The receiver is stored in receiveBroadCast before initBroadCast runs, so that field is
		// already set when it is called.
		receiveBroadCast=MyBroadcastReceiver;
		initBroadCast();
	}
	
	@Override
	public void onResume() {
		// Reloads the list each time this screen comes back, for example after AddInfraredFragment
		// is popped. updata uses adapter, so initData must have run first.
		updata();
		super.onResume();
	}

	private void updata(){
		getInfraredChildHmBysHcode(bundle.getString("sHcode"));
		adapter.notifyDataSetChanged();
	}
	
	private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Final so the dialog callbacks can read it. It is the row's sHCode, which is both the
			// download target and the key of the row to delete.
			final String mac = adapter.getItem(position).getsHCode();
			switch (index) {
			case 0:
				// download code
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						ct);
				customBuilder
						.setMessage("提示\n是否下载红外编码")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Only sends the request. The result comes back through
										// MyBroadcastReceiver, which shows a toast when the flag
										// is actInfrared_load.
										getWayAccess.sendJson(sendFunction.Infrared_load(mac));
										dialog.dismiss();
									}
								});

				customBuilder.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Utils.closeInputMethods(getActivity());
								dialog.dismiss();

							}
						});
				Dialog dialog = customBuilder.create();
				dialog.show();
				break;
			case 1:
				// delete
				CustomDialog.Builder builder = new CustomDialog.Builder(
						ct);
				builder.setMessage("提示\n是否删除设备?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Walks backwards so that removing entry i does not shift the
								// entries still to be visited. Every entry with a matching sHCode
								// is removed, and its appliance map key is dropped too if present.
								for (int i = (Declare.getHmachinesList().size() - 1); i >= 0; i--) {
									if (adapter.getItem(position).getsHCode()
											.equals(Declare.getHmachinesList()
													.get(i).getsHCode())) {
										if (Declare.getAppliances_map()
												.containsKey(
														adapter.getItem(
																position)
																.getsHCode())) {
											Declare.getAppliances_map().remove(
													adapter.getItem(position)
															.getsHCode());
										}
										Declare.getHmachinesList().remove(
												i);

									}
								}

								// Same backward walk over the scene list, removing each scene
								// entry that refers to the deleted device.
								for (int i = (Declare.getSceneDList().size() - 1); i >= 0; i--) {
									if (adapter.getItem(position).getsHCode()
											.equals(Declare.getSceneDList()
													.get(i).getsHCode())) {
										Declare.getSceneDList().remove(i);

									}
								}

								// The local tables are trimmed before the request is sent, so the
								// updata call that follows no longer finds the device in the
								// hmachine list.
								getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_delete, tableName.Hmachines, new String[] { mac }));
								updata();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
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

	private BroadcastReceiver MyBroadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action  = intent.getAction();
			 if (action.equals(ConstantValue.sBroadCastflag)) {
				 // A missing flag reads as 0. The flag and message are stored in the shared fields
				 // even when no toast is shown.
				 intType = intent.getIntExtra(ConstantValue.sflag,0);
				 message = intent.getStringExtra(ConstantValue.sBroadCastdate);
				 if(actType.actInfrared_load == intType)
					 JlkjToast.showToast(ct, "下载成功", 0);
			 }
		}
	};
	/**
	 * Clears first so repeated calls don't duplicate rows. An entry is a child when its sFCode
	 * equals the given code. For example, with parent code A, every entry whose sFCode is A is
	 * listed.
	 */
	private void getInfraredChildHmBysHcode(String sHcode) {
		listItems.clear();
		for (int i = 0; i < Declare.getHmachinesList().size(); i++) {
			if (sHcode
					.equals(Declare.getHmachinesList().get(i).getsFCode())) {
				listItems.add(Declare.getHmachinesList().get(i));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back leaves this screen and clears ConstantValue.currentFragment.
			getFragmentManager().popBackStack();
			ConstantValue.currentFragment = null;
			break;
		case R.id.adddeivces:
			// Opens the add screen with the same arguments, replacing main_layout. It goes on the
			// back stack, so back returns here, where onResume reloads the list.
			AddInfraredFragment addInfraredFragment = new AddInfraredFragment();
			addInfraredFragment.setArguments(bundle);
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right, R.anim.slide_out_right_exit,
					R.anim.slide_in_left_exit);
			transaction.replace(R.id.main_layout, addInfraredFragment);
			transaction.addToBackStack(null).commit();
			break;
		default:
			break;
		}
	}



	/**
	 * Wraps the fragment's shared listItems, so it sees every in-place refill of that list.
	 */
	public class CommonAdapter extends BaseAdapter {

		private List<hmachineType> listItems;
		private Context context;

		public CommonAdapter(Context context, List<hmachineType> listItems) {
			super();
			this.context = context;
			this.listItems = listItems;
		}

		public List<hmachineType> getListItems() {
			return listItems;
		}

		@Override
		public int getCount() {
			// Besides counting rows, toggles the empty placeholder every time the list view asks
			// for the count.
			int i = 0;
			if (listItems != null) {
				if (listItems.size() > 0) {
					mFl_nodevice.setVisibility(View.GONE);
					line.setVisibility(View.GONE);
				} else {
					// Here view is the fragment's root, not a row, so the tip text is set on the
					// page layout. line keeps whatever visibility it had before.
					mFl_nodevice.setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.tv_tip))
							.setText(R.string.noinfrared);
				}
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

			// A new row is inflated on every call and convertView is never reused. This local view
			// hides the fragment's view field.
			View view = View.inflate(context, R.layout.listview_item, null);
			TextView item = (TextView) view.findViewById(R.id.textitem);
			view.findViewById(R.id.icondetail).setVisibility(View.GONE);
			view.findViewById(R.id.line).setVisibility(View.VISIBLE);
			// Hides the divider under the last row. With 3 items, rows 0 and 1 keep it and row 2
			// drops it.
			if (position == getCount() - 1) {
				view.findViewById(R.id.line).setVisibility(View.GONE);
			}
			item.setText(listItems.get(position).getsMName());

			return view;
		}
	}

}
