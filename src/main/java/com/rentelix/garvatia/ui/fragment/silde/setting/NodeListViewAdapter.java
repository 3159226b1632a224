/*
 * Lists hmachineType nodes, showing each node's code and its machine type name, with a CheckBox
 * per row that acts as a single selection. The selected position is held in checkedIndex and read
 * through getCheckedIndex; it is -1 when nothing is checked. hmachineTypes and list start as the
 * same constructor list; getCount and getView read hmachineTypes, while getHmachineTypes returns
 * list.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.machinetypeType;

import java.util.List;

public class NodeListViewAdapter extends BaseAdapter {
	private Context context;
	private ListView listView;

	public List<hmachineType> hmachineTypes;
	public int checkedIndex = -1;
	public List<hmachineType> list;

	public NodeListViewAdapter(Context context, ListView listView,
			List<hmachineType> noAreasHmachineTypes) {
		this.context = context;
		this.listView = listView;
		this.hmachineTypes = noAreasHmachineTypes;
		this.list = noAreasHmachineTypes;
	}

	@Override
	public int getCount() {
		return hmachineTypes.size();
	}

	public List<hmachineType> getHmachineTypes() {
		return list;
	}

	@Override
	public hmachineType getItem(int position) {
		// Positions past the end give null, e.g. with 3 items position 3 fails 3 <= 2.
		return position <= hmachineTypes.size() - 1 ? hmachineTypes
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Linear search of Declare.machinetypeList by sHType: it returns the first match, or null if
	 * none matches. hType must not be null, because equals is called on it.
	 */
	public machinetypeType getHmachineTypeByType(String hType) {
		for (machinetypeType machinetypeType : Declare.machinetypeList) {
			if (hType.equals(machinetypeType.getsHType())) {
				return machinetypeType;
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.node_listview_item,
					null);
			viewHolder.radioButton = (CheckBox) convertView
					.findViewById(R.id.radioButton);
			viewHolder.tv_node = (TextView) convertView.findViewById(R.id.node);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_node.setText(hmachineTypes.get(position).getsHCode());
		// Each node's iMTID must have an entry in the map, since getsTName is called directly on
		// the lookup result.
		String type = Declare.getMap_machinetype().get(
				hmachineTypes.get(position).getiMTID()).getsTName();
		viewHolder.tv_type.setText(type);

		viewHolder.radioButton.setFocusable(false);
		// The box's id is set to its position, so the listener can recover the position from
		// buttonView.getId() and find the previous box with findViewById(checkedIndex).
		viewHolder.radioButton.setId(position);
		// The old listener is detached before the reset, so unchecking a recycled box does not
		// fire it and clear checkedIndex.
		viewHolder.radioButton.setOnCheckedChangeListener(null);
		viewHolder.radioButton.setChecked(false);
		// Single selection: checking a box unchecks the previously checked one
		viewHolder.radioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (checkedIndex != -1) {
								View view;
								// Converts the adapter position to a child index, e.g.
								// checkedIndex 7 with row 5 first visible gives child 2. A
								// negative index or a null child means the old row is off-screen,
								// so there is nothing to uncheck.
								int childId = checkedIndex
										- listView.getFirstVisiblePosition();
								if (childId >= 0
										&& (view = listView.getChildAt(childId)) != null) {
									CheckBox rb = (CheckBox) view
											.findViewById(checkedIndex);
									if (rb != null) {
										// This fires the old box's listener, which sets
										// checkedIndex to -1; the next step then overwrites it, so
										// the order must stay as is.
										rb.setChecked(false);
									}
								}
							}
							checkedIndex = buttonView.getId();
						} else {
							checkedIndex = -1;
						}
					}
				});
		return convertView;
	}

	class ViewHolder {
		public TextView tv_node;
		public TextView tv_type;
		public CheckBox radioButton;
	}

	public int getCheckedIndex() {
		return checkedIndex;
	}
}
