/*
 * Shows the scenes from Declare.getSceneHList() whose iAutomatic is "2" as a single-choice list,
 * and on finish binds the chosen scene to the device slot named by the arguments. initView reads
 * hsdid, sHcode, iHole and imid from the arguments and finds the list; initData then fills
 * handScenes and attaches MyAdapter, so it needs bindViews to have run first. The adapter, the row
 * radio buttons and the finish listener share checkedIndex, the adapter position of the chosen
 * row. Finish turns that choice into a SceneMachine, stores it in Declare.getSceneMachineMap(),
 * sends it as a table add and leaves through the cancel button.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.tableName;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.SceneMachine;
import com.rentelix.net.table.sceneHType;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选择绑定手动情景界面
 */
public class AddSenceMachineFragment extends BaseFragment {

	private View view;
	/**
	 * Scene id from the arguments; the row whose scene has this id is preselected while nothing
	 * else is chosen.
	 */
	private String hsdid;
	private Bundle bundle;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Adapter position of the chosen scene in handScenes, or -1 when none is chosen; the finish
	 * listener refuses to save while it is -1.
	 */
	private int checkedIndex = -1;
	/**
	 * Set only on finish, to the iHSID of the chosen scene.
	 */
	private String iHSDID;
	private String iHole;
	private String sHcode;
	/**
	 * Id to reuse for the SceneMachine; when it is empty or null, a new id one above the largest
	 * map key is used instead.
	 */
	private String imid;
	private ArrayList<sceneHType> handScenes;

	@Override
	public View initView(LayoutInflater inflater) {
		// Callers must set arguments: getArguments() is null otherwise and the reads below would
		// fail.
		bundle = getArguments();
		hsdid = bundle.getString("hsdid");
		sHcode = bundle.getString("sHcode");
		iHole = bundle.getString("iHole");
		imid = bundle.getString("imid");
		view = inflater.inflate(R.layout.security_adddevice, null);
		bindViews();
		System.out.println("initView");
		return view;
	}

	private void bindViews() {
		view.findViewById(R.id.tv_cancel).setOnClickListener(backListener);
		view.findViewById(R.id.tv_finish).setOnClickListener(finishListener);
		((TextView) view.findViewById(R.id.tv_title)).setText("选择手动情景");
		// Hides the view with id scroll, leaving the title, the two buttons and the list in use
		// here.
		view.findViewById(R.id.scroll).setVisibility(View.GONE);
		listView = (ListView) view.findViewById(R.id.list);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		System.out.println("initData");
		handScenes = new ArrayList<sceneHType>();
		handScenes.clear();
		// Keeps only scenes whose iAutomatic equals "2"; handScenes is rebuilt from scratch each
		// time initData runs.
		for (sceneHType scene : Declare.getSceneHList()) {
			if (scene.getiAutomatic().equals("2")) {
				handScenes.add(scene);
			}
		}
		System.out.println("handScenes.size():" + handScenes.size());
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		System.out.println("onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		System.out.println("onResume");
		super.onResume();
	}

	/**
	 * "取消"界面
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getFragmentManager().popBackStack();
		}
	};

	private View.OnClickListener finishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (checkedIndex == -1) {
				JlkjToast.showToast(ct, "您还未选择情景", Toast.LENGTH_SHORT);
			} else {
				SceneMachine sceneMachine = new SceneMachine();
				// The scene is read by position, so handScenes must not change between drawing the
				// list and pressing finish.
				iHSDID = handScenes.get(checkedIndex).getiHSID();
				// With imid empty the id is the largest key plus one, added before the string join
				// because evaluation runs left to right: keys "3" and "7" give 7 + 1 = 8, then
				// "8".
				sceneMachine
						.setiSMID(TextUtils.isEmpty(imid) ? getMaxIDBySenceMachine() + 1
								+ "" : imid);
				sceneMachine.setsHCode(sHcode);
				sceneMachine.setiHole(iHole);
				sceneMachine.setiHSDID(iHSDID);
				sceneMachine.setExit1("0");
				sceneMachine.setExit2("0");
				// The map is keyed by iSMID, so reusing imid replaces the stored entry with that
				// id instead of adding another.
				Declare.getSceneMachineMap().put(sceneMachine.getiSMID(),
						sceneMachine);
				// The sent row carries four comma-joined fields: id, code, hole and scene id;
				// Exit1 and Exit2 stay only in the local copy.
				getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SceneMachine, new String[] { sceneMachine.getiSMID() + "," + sceneMachine.getsHCode() + "," + sceneMachine.getiHole() + "," + sceneMachine.getiHSDID() }));
				// Closes the screen through the cancel listener, which pops the back stack.
				view.findViewById(R.id.tv_cancel).performClick();

			}
		}

	};

	/**
	 * Scans every key of the scene machine map and returns the largest as an int, or 0 when the
	 * map is empty; each key must be a decimal integer string, or parseInt throws
	 * NumberFormatException.
	 */
	private int getMaxIDBySenceMachine() {
		int mac = 0;
		for (Map.Entry<String, SceneMachine> entry : Declare.getSceneMachineMap()
				.entrySet()) {
			if (mac < Integer.parseInt(entry.getKey())) {
				mac = Integer.parseInt(entry.getKey());
			}
		}
		return mac;
	}
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return handScenes.size();
		}

		@Override
		public Object getItem(int position) {
			return handScenes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ct, R.layout.listview_item, null);
				holder.textitem = (TextView) convertView
						.findViewById(R.id.textitem);
				holder.icondetail = (ImageView) convertView
						.findViewById(R.id.icondetail);
				holder.radioButton = (RadioButton) convertView
						.findViewById(R.id.radioButton);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textitem.setText(handScenes.get(position).getsHSName());
			holder.icondetail.setVisibility(View.GONE);
			holder.radioButton.setVisibility(View.VISIBLE);
			holder.radioButton.setFocusable(false);
			// The button's id is its adapter position, which lets the listeners below find a row's
			// button with findViewById(position).
			holder.radioButton.setId(position);

			// Recycled rows start unchecked unless they hold the current choice. The row matching
			// hsdid is checked further down while nothing is chosen.
			holder.radioButton.setOnCheckedChangeListener(null);
			holder.radioButton.setChecked(position == checkedIndex);
			holder.radioButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								if (checkedIndex != -1) {
								// Turns the old choice's adapter position into a child index among
								// the visible rows; a negative value means that row is scrolled
								// above the top and has no view to uncheck.
								int childId = checkedIndex
										- listView.getFirstVisiblePosition();
								if (childId >= 0) {

									View item = listView.getChildAt(childId);

									if (item != null) {
										RadioButton rb = ((RadioButton) item
												.findViewById(checkedIndex));
										if (rb != null) {
											rb.setChecked(false);
										}

									}
								}
								}
								// The id was set to the adapter position, so this records the
								// newly checked row.
								checkedIndex = buttonView.getId();
							} else {
								// Also runs when another row's listener unchecks the old button,
								// just before that listener stores the new position.
								checkedIndex = -1;
							}
						}
					});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (checkedIndex != position) {
						// Walks the visible positions, checking the clicked row's button and
						// unchecking the rest; each change of state also fires the checked-change
						// listener above.
						for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
							View item = listView.getChildAt(i - listView.getFirstVisiblePosition());
							if (item != null) {
								RadioButton rb = ((RadioButton) item
										.findViewById(i));
								if (rb != null) {
									if (i != position) {
										rb.setChecked(false);
									} else {
										rb.setChecked(true);
									}
								}
							}
						}
						// Needed after the loop: if the old row comes after the clicked one,
						// unchecking it fires the listener, which resets checkedIndex to -1.
						checkedIndex = position;
					}
				}
			});

			// The scene whose id equals the hsdid argument is preselected when its row is drawn
			// while nothing is chosen yet.
			if (checkedIndex == -1 && handScenes.get(position).getiHSID().equals(hsdid)) {
				holder.radioButton.setChecked(true);
				checkedIndex = position;
			}

			return convertView;
		}

		public void resetViewHolder(ViewHolder holder) {
			holder.textitem.setText(null);
			holder.icondetail.setImageResource(0);
			holder.radioButton.setChecked(false);
		}

	}

	class ViewHolder {
		TextView textitem;
		ImageView icondetail;
		RadioButton radioButton;
	}

}
