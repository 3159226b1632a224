/*
 * Lets the user give a name, a system and a node to one device that has no area yet, and on finish
 * assigns it to the area id passed as iaid. The candidate devices come from
 * getNoAreasHmachineTypes, which also refreshes their control, learn, sub-type and type id fields
 * from Declare.machinetypeList. Choosing lights, appliance or security refills the node list with
 * the matching devices and clears the choice. The finish listener validates the name and the
 * choices in a fixed order, then renames the chosen device and sets its area. It writes the device
 * back into Declare.getHmachinesList() and closes the screen through the cancel button.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.machinetypeType;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加设备
 */
public class InitializeAddDeviceFragment extends BaseFragment implements
		View.OnClickListener {

	private View view;
	private TextView mCancel;
	private TextView mFinish;
	private EditText mEd_deivcename;
	private RadioGroup mChoose_sys;
	private RadioButton mLights;
	private RadioButton mAppliance;
	private RadioButton mSecurity;
	private ListView node_listView;
	private NodeListViewAdapter mNodeListViewadapter;
	private ArrayList<hmachineType> newHmachineTypes = new ArrayList<hmachineType>();
	/**
	 * Area id from the iaid argument, written into the device chosen on finish.
	 */
	private String currentIAID;
	/**
	 * Adapter position ticked by the item click listener, or -1 for none; the finish listener
	 * reads the adapter's own checkedIndex instead.
	 */
	private int checkedIndex = -1;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.adddevice, null);
		Bundle bundle = getArguments();
		// Callers must pass arguments holding iaid; getArguments() is null otherwise and this read
		// would fail.
		currentIAID = bundle.getString("iaid");
		bindViews();
		return view;
	}

	private void bindViews() {

		mCancel = (TextView) view.findViewById(R.id.tv_cancel);
		mFinish = (TextView) view.findViewById(R.id.tv_finish);
		mEd_deivcename = (EditText) view.findViewById(R.id.ed_deivcename);
		mChoose_sys = (RadioGroup) view.findViewById(R.id.choose_sys);
		mLights = (RadioButton) view.findViewById(R.id.lights);
		mAppliance = (RadioButton) view.findViewById(R.id.appliance);
		mSecurity = (RadioButton) view.findViewById(R.id.security);

	}

	@Override
	public void initData(Bundle savedInstanceState) {

		// The list starts with every device that has no area, before any system is picked.
		mNodeListViewadapter = new NodeListViewAdapter(ct, node_listView,
				getNoAreasHmachineTypes());
		node_listView.setAdapter(mNodeListViewadapter);
		Utils.setListViewHeight(node_listView);
		node_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;

				// Acts only when a different row is clicked. If the old row is still on screen,
				// its box is found by an id equal to its position and unchecked; then the clicked
				// row's box is checked.
				if (checkedIndex != position) {
					int childId = checkedIndex - lv.getFirstVisiblePosition();
					if (childId >= 0) {

						View item = lv.getChildAt(childId);

						if (item != null) {
							CheckBox rb = ((CheckBox) item
									.findViewById(checkedIndex));
							if (rb != null) {
								rb.setChecked(false);
							}

						}
					}

					CheckBox cb = ((CheckBox) view.findViewById(position));
					if (cb != null) {
						cb.setChecked(true);
					}

					checkedIndex = position;
				}

			}
		});

		mChoose_sys
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Picking a new system drops the old position, since the list is rebuilt
						// below.
						checkedIndex = -1;
						newHmachineTypes.clear();
						switch (checkedId) {
						/**
						 * 灯系统
						 */
						case R.id.lights:

							// getNoAreasHmachineTypes runs anew for each system, so sub-types are
							// refreshed from the type table before filtering.
							for (hmachineType hmachineType : getNoAreasHmachineTypes()) {
								if (hmachineType.getiSubType().equals("1")) {
									newHmachineTypes.add(hmachineType);
								}
								// Lights also take devices of type 0012, 0014, 0015 or 0016,
								// whatever their sub-type.
								if (hmachineType.getsHType().equals("0012")
										|| hmachineType.getsHType()
												.equals("0016")
										|| hmachineType.getsHType()
												.equals("0015")
										|| hmachineType.getsHType().equals(
												"0014")) {
									newHmachineTypes.add(hmachineType);
								}
							}

							break;

						/**
						 * 家电系统
						 */
						case R.id.appliance:
							for (hmachineType hmachineType : getNoAreasHmachineTypes()) {
								if (hmachineType.getiSubType().equals("2")) {
									newHmachineTypes.add(hmachineType);

								}
							}

							break;
						/**
						 * 安防系统
						 */
						case R.id.security:
							for (hmachineType hmachineType : getNoAreasHmachineTypes()) {
								if (hmachineType.getiSubType().equals("3")) {
									newHmachineTypes.add(hmachineType);

								}
							}

							break;

						default:
							break;
						}

						Log.i("tagdev",
								"newHmachineTypes.size():"
										+ newHmachineTypes.size());
						// The adapter's list is emptied and refilled in place, then
						// notifyDataSetChanged redraws the rows.
						mNodeListViewadapter.hmachineTypes.clear();
						mNodeListViewadapter.hmachineTypes
								.addAll(newHmachineTypes);
						mNodeListViewadapter.notifyDataSetChanged();
					}
				});

		mCancel.setOnClickListener(this);

		mFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("tagdev", "checkedIndex:" + checkedIndex);
				// The checks run in this order, and each failure shows one toast and stops: empty
				// name, allowed characters, length, system, node, duplicate name, missing item.
				if (TextUtils.isEmpty(mEd_deivcename.getText().toString())) {
					Toast.makeText(ct, "设备名称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Accepts one or more ASCII letters, digits or characters from U+4E00 to
					// U+9FA5: "灯1" passes, while "lamp 1" fails on the space.
					Pattern p = Pattern.compile("^[a-zA-Z0-9\u4E00-\u9Fa5]+$");
					Matcher m = p.matcher(mEd_deivcename.getText().toString());
					if (!m.matches()) {
						Toast.makeText(ct, "设备名称只能为字母,数字,中文", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The length counts UTF-16 chars after trim; since the pattern already
						// rules out spaces, a nine-character name such as "abcdefghi" is the
						// shortest one rejected.
						if (mEd_deivcename.getText().toString().trim().length() > 8) {
							Toast.makeText(ct, "设备名称不能超过8个字符",
									Toast.LENGTH_SHORT).show();
						} else {
							if (!mLights.isChecked() && !mAppliance.isChecked()
									&& !mSecurity.isChecked()) {
								Toast.makeText(ct, "系统未选择", Toast.LENGTH_SHORT)
										.show();
							} else {
								// Uses the adapter's checkedIndex, not the fragment's field of the
								// same name.
								if (mNodeListViewadapter.checkedIndex != -1) {
									// The name must differ exactly, case included, from the sMName
									// of every device in the global list, not only from the listed
									// ones.
									for (hmachineType hmt : Declare
											.getHmachinesList()) {
										if (mEd_deivcename.getText().toString()
												.equals(hmt.getsMName())) {
											Toast.makeText(ct, "设备名已存在",
													Toast.LENGTH_SHORT).show();
											return;
										}
									}

									hmachineType item = mNodeListViewadapter
											.getItem(mNodeListViewadapter.checkedIndex);
									if (item == null) {
										Toast.makeText(ct, "请选择节点号",
												Toast.LENGTH_SHORT).show();
									} else {

										if (mLights.isChecked()
												&& ("0014".equals(item
														.getsHType())
														|| "0015".equals(item
																.getsHType()) || "0016"
														.equals(item.getsHType()))) {
											item.setiSubType("1");
										}
										item.setsMName(mEd_deivcename.getText()
												.toString());
										item.setiAID(currentIAID);
										Log.i("tagdev",
												"item.getsHCode():"
														+ item.getsHCode());
										Log.i("tagdev",
												"item.getsMName():"
														+ item.getsMName());
										Log.i("tagdev",
												"item.getiAID():"
														+ item.getiAID());
										// 保存到本地集合
										for (hmachineType hmachineType : Declare
												.getHmachinesList()) {
											// Each entry with the same sHCode is replaced by the
											// chosen item at that entry's last index in the list.
											if (hmachineType.getsHCode()
													.equals(item.getsHCode())) {
												Declare.getHmachinesList().set(
														Declare
																.getHmachinesList()
																.lastIndexOf(
																		hmachineType),
														item);
											}
										}
										// Leaves through the cancel handler, which pops the back
										// stack and clears ConstantValue.currentFragment.
										mCancel.performClick();
									}
								} else {
									Toast.makeText(ct, "请选择节点号",
											Toast.LENGTH_SHORT).show();
								}

							}
						}
					}
				}
			}
		});
	}

	/**
	 * 找到下面没有区域的设备
	 */
	public ArrayList<hmachineType> getNoAreasHmachineTypes() {
		// Keeps devices whose type is neither 0001 nor 0013 and whose iAID is "0"; when none
		// qualify, the result is an empty list.
		ArrayList<hmachineType> noAreasHmachineTypes = new ArrayList<hmachineType>();
		for (hmachineType hmachineType : Declare.getHmachinesList()) {
			if (!"0001".equals(hmachineType.getsHType())
					&& !"0013".equals(hmachineType.getsHType())
					&& "0".equals(hmachineType.getiAID())) {
				noAreasHmachineTypes.add(hmachineType);
			}
		}
		// The list holds the same objects as Declare.getHmachinesList(), so the fields copied here
		// change the global entries too.
		initHamchine(noAreasHmachineTypes);
		return noAreasHmachineTypes;
	}

	private void initHamchine(ArrayList<hmachineType> machineTypes) {
		for (hmachineType hmachineType : machineTypes) {
			machinetypeType hmachineType2 = getHmachineTypeByType(hmachineType
					.getsHType());
			// A device whose type has no entry in the type table keeps its current fields.
			if (hmachineType2 == null) {
				continue;
			}
			hmachineType.setiControl(hmachineType2.getiControl());
			hmachineType.setiLearn(hmachineType2.getiLearn());
			hmachineType.setiSubType(hmachineType2.getiSubType());
			hmachineType.setiMTID(hmachineType2.getiMTID());
		}
	}

	/**
	 * 根据设备类型编号查找设备类型，找不到时返回null
	 */
	public machinetypeType getHmachineTypeByType(String type) {
		for (machinetypeType hmachineType : Declare.machinetypeList) {
			// type must not be null, since equals is called on it; the first entry with a matching
			// sHType is returned.
			if (type.equals(hmachineType.getsHType())) {
				return hmachineType;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_cancel:
			getFragmentManager().popBackStack();
			ConstantValue.currentFragment = null;
			break;
		}

	}

}
