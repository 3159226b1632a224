/*
 * Builds six light rows once, in the constructor, from a fixed array of room labels, and getView
 * hands back those same row objects every time. Each row's slider prints its progress while it
 * moves and shows an "on" or "off" toast when pushed right or left.
 */
package com.rentelix.garvatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.view.DragControllerView;

import java.util.ArrayList;

public class LightsAdapter extends BaseAdapter {

	private String[] rooms = new String[] { "客厅大灯", "客厅小灯", "客厅中灯", "客厅灯","客厅中灯1", "客厅灯2" };
	/**
	 * Fixed at construction from rooms, so the constructor loop and getCount both cover exactly
	 * the six labels.
	 */
	int size = rooms.length;
	ArrayList<View> viewArray = new ArrayList<View>();
	public LightsAdapter(final Context mContext) {
		for (int i = 0; i < size; i++) {
			View view = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.lights_item, null);
			DragControllerView drag = ((DragControllerView) view
					.findViewById(R.id.slide));
			drag.setOnSildingListener(new DragControllerView.OnSildingListener() {
				
				@Override
				public void onSliding(int progress) {
					System.out.println("progress"+progress);
				}
				
				@Override
				public void onSlided(int progress) {
				}
				
				@Override
				public void onRight() {
					JlkjToast.showToast(mContext, "on", 0);
				}
				
				@Override
				public void onLeft() {
					JlkjToast.showToast(mContext, "off", 0);
				}
			});
			// Alternates the starting state by index: positions 0, 2 and 4 begin checked and not
			// clickable, while 1, 3 and 5 begin unchecked and clickable.
			if (i%2==0) {
				drag.setCheck(true);
				drag.setClickable(false);
			}else{
				drag.setCheck(false);
				drag.setClickable(true);
			}
			TextView textView = (TextView) view
					.findViewById(R.id.textview);
			textView.setText(rooms[i]);
			viewArray.add(view);
		}
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		
		
		return rooms[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Ignores convertView and returns the row prebuilt for this position, so a position shows
		// the same view object for the adapter's whole life.
		return viewArray.get(position);
	}
}
