/*
 * Builds the list rows for scenes from a list of scene headers, using one of two row layouts
 * chosen by the isAuto flag. An auto row shows a time range and a weekday list, both built from
 * the shared Declare scene detail list. Its slider takes its initial on/off state from the Declare
 * scene status map. Moving or releasing a row's slider recolours text or speaks the scene name
 * through the app's TTS helper. Clicking a row opens SenceItemActivity with the scene name and
 * HSID as extras.
 */
package com.rentelix.garvatia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.App;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.ui.fragment.senec.SenceItemActivity;
import com.rentelix.garvatia.view.drag.DragControllerView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.communication.GetWayAccess;
import com.rentelix.net.sendJson.SendFunction;
import com.rentelix.net.table.sceneDType;
import com.rentelix.net.table.sceneHType;

import java.util.ArrayList;
import java.util.List;

public class SceneFragmentAdapter extends BaseAdapter {

	private Context mContext;
	private List<sceneHType> dataList;
	/**
	 * Picks the row layout in getView; setAuto changes it only for rows built after the call.
	 */
	private boolean isAuto = true;
	private SendFunction sendFunction;
	private GetWayAccess getWayAccess;

	public void setDataList(List<sceneHType> dataList) {
		// getCount and getView read this list directly, so it must not be null.
		this.dataList = dataList;
	}

	public SceneFragmentAdapter(Context mContext, List<sceneHType> dataList,
			boolean isAuto, SendFunction sendFunction,
			GetWayAccess getWayAccess) {
		this.mContext = mContext;
		this.dataList = dataList;
		this.isAuto = isAuto;
		this.sendFunction = sendFunction;
		this.getWayAccess = getWayAccess;
	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call inflates and wires a fresh row.
		View view = null;
		if (isAuto) {
			final sceneHType currentSceneHType = dataList.get(position);
			view = View.inflate(mContext, R.layout.sence_item, null);
			final DragControllerView drag = (DragControllerView) view.findViewById(R.id.slide);
			drag.setmButton_icon_on(mContext.getResources().getDrawable(
					R.drawable.icon_alarm_on));
			drag.setmButton_icon_off(mContext.getResources().getDrawable(
					R.drawable.icon_alarm_off));
			final TextView secen = (TextView) view.findViewById(R.id.textview);
			final TextView time = (TextView) view.findViewById(R.id.time);
			final TextView cycle = (TextView) view.findViewById(R.id.cycle);
			/**
			 * 获取时间
			 */
			String strTime = getTimeByHSID(currentSceneHType.getiHSID());

			/**
			 * 获取周期
			 */
			String strCycle = getCycle(currentSceneHType.getsCycle());

			secen.setText(currentSceneHType.getsHSName());
			secen.setCompoundDrawablePadding(10);
			secen.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mContext.getResources().getDrawable(R.drawable.icon_detail),
					null);

			time.setText(strTime);
			cycle.setText(strCycle);

			// Only the two end positions change colour: 100 turns the time and cycle text red, 0
			// turns it white, and values in between keep the current colour.
			drag.setOnSildingListener(new DragControllerView.OnSildingListener() {

				@Override
				public void onSliding(int sliding) {
					if (sliding == 100) {
						time.setTextColor(mContext.getResources().getColor(R.color.text_red));
						cycle.setTextColor(mContext.getResources().getColor(R.color.text_red));
					} else if (sliding == 0) {
						time.setTextColor(mContext.getResources().getColor(R.color.white));
						cycle.setTextColor(mContext.getResources().getColor(
								R.color.white));
					}

				}

				// Speaks the scene name plus an on suffix when the slider settles at 100, or an
				// off suffix at 0; other values stay silent.
				@Override
				public void onSlided(int sliding) {
					if (sliding == 100) {
						App
								.getApp()
								.getTtsHelper()
								.spker(
										secen.getText().toString() + "打开");
					} else if (sliding == 0) {
						App
								.getApp()
								.getTtsHelper()
								.spker(
										secen.getText().toString() + "关闭");
					}

				}
			});
			/**
			 * 防止报错，tag中加入该视图
			 */
			view.setTag(drag);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The intent is built from the application context but started through
					// mContext.
					Intent in = new Intent(
							mContext.getApplicationContext(), SenceItemActivity.class);
					in.putExtra("name", currentSceneHType.getsHSName());
					in.putExtra("ihsid", currentSceneHType.getiHSID());
					ConstantValue.flag2 = false;
					mContext.startActivity(in);
				}
			});
			// The status is looked up by HSID and may be null; handerSence reads the slider from
			// the row's tag, so the setTag call above must run first.
			String status = (String) Declare.getSceneH_map().get(
					currentSceneHType.getiHSID());
			handerSence(view, status);
		} else {
			final sceneHType currentSceneHType = dataList.get(position);
			view = View.inflate(mContext, R.layout.handsence_item, null);
			final DragControllerView drag = (DragControllerView) view
					.findViewById(R.id.slide);
			drag.setmButton_icon_on(mContext.getResources().getDrawable(
					R.drawable.icon_alarm_on));
			drag.setmButton_icon_off(mContext.getResources().getDrawable(
					R.drawable.icon_alarm_off));
			final TextView title = (TextView) view.findViewById(R.id.textview);
			title.setText(currentSceneHType.getsHSName());
			title.setCompoundDrawablePadding(10);
			title.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mContext.getResources().getDrawable(
							R.drawable.icon_detail), null);
			/*********************** 手动安防情景在"打开"中的功能具体是没有实现的 *********************/
			drag.setOnSocketClickListener(new DragControllerView.OnSocketClickListener() {

				// A tap on the manual scene's switch only speaks the name with the on suffix.
				@Override
				public void onClick() {
					App
							.getApp()
							.getTtsHelper()
							.spker(title.getText().toString() + "打开");
				}
			});
			/**
			 * 防止报错，tag中加入该视图
			 */
			view.setTag(drag);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(
							mContext.getApplicationContext(), SenceItemActivity.class);
					// Manual rows add type 1; auto rows send no type extra, which lets the opened
					// activity tell them apart.
					in.putExtra("type", 1);
					in.putExtra("name", currentSceneHType.getsHSName());
					in.putExtra("ihsid", currentSceneHType.getiHSID());
					ConstantValue.flag2 = false;
					mContext.startActivity(in);
				}
			});
		}
		return view;
	}

	/**
	 * 根据状态设置情景开关
	 */
	private void handerSence(View childView, String status) {
		// Status "1" checks the slider and "2" unchecks it; null or any other value leaves the
		// slider in its inflated default state.
		DragControllerView drag = (DragControllerView) childView.getTag();
		if (status != null) {
			if (status.equals("1"))
				drag.setChecked(true);
			else if (status.equals("2")) {
				drag.setChecked(false);
			}
		}

	}

	/**
	 * 根据hsid得到场景的全部时间
	 */
	private String getTimeByHSID(String iHSID) {
		// Gathers the start and end of every scene detail whose HSID matches, then keeps the
		// smallest start and the largest end by string comparison. For example, starts "08:00" and
		// "07:30" with ends "09:00" and "10:00" give "07:30-10:00". This ordering is only
		// chronological for fixed-width time strings. With no match the result is "", and iHSID
		// must be non-null.
		String result = "";
		List<String> startTime = new ArrayList<String>();
		List<String> endTime = new ArrayList<String>();
		for (int i = 0; i < Declare.getSceneDList().size(); i++) {
			if (iHSID.equals(Declare.getSceneDList().get(i).getiHSID())) {
				startTime.add(Declare.getSceneDList().get(i).getdStartTime());
				endTime.add(Declare.getSceneDList().get(i).getdEndTime());
			}
		}

		if (startTime.size() > 0) {

			String strST = startTime.get(0);
			String strET = endTime.get(0);
			for (int i = 1; i < startTime.size(); i++) {
				// With >= an equal later value replaces the current one, which gives the same
				// text.
				if (strST.compareTo(startTime.get(i)) >= 0) {
					strST = startTime.get(i);
				}
			}
			for (int i = 1; i < endTime.size(); i++) {
				if (strET.compareTo(endTime.get(i)) <= 0) {
					strET = endTime.get(i);
				}
			}
			result = strST + "-" + strET;

		}
		return result;
	}

	/**
	 * 获取周期中文
	 */
	private String getCycle(String sCycle) {
		// Tests for each digit 1–7 anywhere in sCycle and appends the matching weekday in
		// Monday-to-Sunday order, whatever the input order. Repeated digits therefore count once
		// and other characters are ignored. For example, "531" gives "周一、周三、周五" once the last
		// separator is cut. sCycle must be non-null.
		String reuslt = "";
		if (sCycle.indexOf("1") > -1) {
			reuslt += "周一、";
		}
		if (sCycle.indexOf("2") > -1) {
			reuslt += "周二、";
		}
		if (sCycle.indexOf("3") > -1) {
			reuslt += "周三、";
		}
		if (sCycle.indexOf("4") > -1) {
			reuslt += "周四、";
		}
		if (sCycle.indexOf("5") > -1) {
			reuslt += "周五、";
		}
		if (sCycle.indexOf("6") > -1) {
			reuslt += "周六、";
		}
		if (sCycle.indexOf("7") > -1) {
			reuslt += "周日、";
		}

		if (reuslt.length() == 0) {
			reuslt = "";
		} else {
			// Drops the trailing one-character separator left by the last appended day.
			reuslt = reuslt.substring(0, reuslt.length() - 1);
		}
		return reuslt;
	}
}
