/*
 * Shows the automatic scenes, those whose getiAutomatic is "1", as rows in a paged table with
 * eight scenes per page. initData filters Declare's scene list into a PageModel and then posts
 * delayed handler messages: 1 builds the first page, and 2 copies the stored statuses from
 * Declare.getSceneH_map onto the rows that have been built. Releasing a touch at the bottom of the
 * scroll view posts message 3, which appends the next page. Each row's slider sends a status
 * change through getWayAccess, and tapping a row opens SenceItemActivity. A broadcast receiver
 * registered in onResume moves a row's slider when a scene status notice arrives.
 */
package com.rentelix.garvatia.ui.fragment.senec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.utils.Utils;
import com.renririo.App;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.PageModel;
import com.rentelix.garvatia.view.drag.DragControllerView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.sceneDType;
import com.rentelix.net.table.sceneHType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/***
 * 自动情景
 */
public class AutoSenceFragment extends BaseFragment {
	/**
	 * Holds the automatic scenes that initDatas filters from Declare.getSceneHList. handerByres
	 * walks this list, and the receiver pairs entry i with row i of mTl.
	 */
	private List<sceneHType> sceneHTypes_Auto = new ArrayList<>();
	private View view;
	/**
	 * Maps each scene's iHSID to its inflated row. A later page with the same iHSID replaces the
	 * earlier entry.
	 */
	private HashMap<String, View> viewMap = new LinkedHashMap<String, View>();
	public HashMap<String, View> getViewMap() {
		return viewMap;
	}

	private TableLayout mTl;
	private ScrollView sv;
	private PageModel pageModel = null;
	/**
	 * One-based number of the last page requested. The scroll listener increments it before it
	 * posts message 3.
	 */
	private int currentPage = 1;
	private List<sceneHType> currentData = new ArrayList<sceneHType>();
	@Override
	public View initView(LayoutInflater inflater) {
		Log.i("AutoSenceFragment", "initView");
		view = inflater.inflate(R.layout.fragment_lights, null);
		bindvViews();
		return view;
	}

	/**
	 * Message 1 builds page currentPage and scrolls to the top. Message 3 appends page arg1.
	 * Message 2 reapplies the stored statuses to every row that is already in viewMap.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				currentData = pageModel.getCurrentList(currentPage);
				initSences(currentData);
				sv.scrollTo(0, 0);
				showLoading(false);
				break;
			case 3:
				currentData = pageModel.getCurrentList(msg.arg1);
				initSences(currentData);
				showLoading(false);
				break;
			case 2:
				handerByres();
				break;
			}
		};
	};

	/**
	 * Looks up each automatic scene's status by iHSID and sets that row's slider. Scenes whose
	 * page has not been built yet have no row in viewMap and are skipped.
	 */
	private void handerByres() {
		for (int i = 0; i < sceneHTypes_Auto.size(); i++) {
			final sceneHType currentSceneHType = sceneHTypes_Auto.get(i);
			String status = Declare.getSceneH_map().get(
					currentSceneHType.getiHSID());
			View view = viewMap.get(currentSceneHType.getiHSID());
			if (view != null) {
				handerSence(view, status);
			}
		}
	}

	private void bindvViews() {
		mTl = (TableLayout) view.findViewById(R.id.tl);
		sv = (ScrollView) view.findViewById(R.id.sv);
		sv.setOnTouchListener(new SviewTouchListenerImpl());

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		initDatas();
		showLoading(true);
		// Message 2 is posted 100 ms after message 1, so the first page's rows are already in
		// viewMap when their statuses are applied.
		handler.sendEmptyMessageDelayed(1, 500);
		handler.sendEmptyMessageDelayed(2, 600);

	}

	@Override
	public void onResume() {
		// Puts securityReceiveBroadCast into the inherited receiveBroadCast field before
		// initBroadCast is called, so the receiver is in place when that call runs.
		receiveBroadCast = securityReceiveBroadCast;
		initBroadCast();
		super.onResume();
	}

	private void initDatas() {
		Log.i("AutoSenceFragment", "initDatas");
		// The list is cleared first, so repeated calls rebuild it instead of adding duplicate
		// scenes.
		sceneHTypes_Auto.clear();

		for (int i = 0; i < Declare.getSceneHList().size(); i++) {
			if ("1".equals((Declare.getSceneHList().get(i)).getiAutomatic())) {
				sceneHTypes_Auto.add(Declare.getSceneHList().get(i));
			}
		}

		// Splits the list into pages of eight scenes. The scroll listener stops posting pages once
		// currentPage passes pageModel.totalPages.
		pageModel = new PageModel(sceneHTypes_Auto, 8);
		currentPage = 1;

	}

	public BroadcastReceiver securityReceiveBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only intents whose action is ConstantValue.sBroadCastflag are handled. Their type
			// and payload are stored in the inherited intType and message fields.
			if (action.equals(ConstantValue.sBroadCastflag)) {
				intType = intent.getIntExtra(ConstantValue.sflag, 0);
				message = intent.getStringExtra(ConstantValue.sBroadCastdate);
				Log.i("tagdev", "intType:" + intType + "----------message:"
						+ message);
				// Row i is paired with entry i of sceneHTypes_Auto. The row changes only when the
				// notice's id equals that scene's iHSID.
				for (int i = 0; i < mTl.getChildCount(); i++) {
					View childView = mTl.getChildAt(i);
					sceneHType sceneHType = sceneHTypes_Auto.get(i);
					if (intType != 0) {
						if (!TextUtils.isEmpty(message)) {
							if (actType.actStatus_scene_notice == intType) {
								if (!TextUtils.isEmpty(message)) {
									// The payload has the form "id#status". Split with limit -1
									// keeps empty fields, so "12#" gives id "12" and an empty
									// status, which handerSence ignores.
									String[] split = message.split("#", -1);
									String mac = split[0];
									String status = split[1];
									if (mac.equals(sceneHType.getiHSID())) {
										if (childView != null) {
											handerSence(childView, status);
										}
									}
								}
							}
						}

					}
				}
			}
		}
	};

	/**
	 * Collects every scene detail row with this iHSID and returns the earliest start and the
	 * latest end as "start-end", comparing the strings lexicographically. For starts "08:00" and
	 * "07:30" and ends "09:00" and "10:15" it returns "07:30-10:15". With no matching detail rows
	 * it returns an empty string.
	 */
	private String getTimeByHSID(String iHSID) {
		List<String> startTimes = new ArrayList<>();
		List<String> endTimes = new ArrayList<>();
		for (int i = 0; i < Declare.getSceneDList().size(); i++) {
			if (iHSID
					.equals((Declare.getSceneDList().get(i)).getiHSID())) {
				startTimes
						.add((Declare.getSceneDList().get(i)).getdStartTime());
				endTimes.add((Declare.getSceneDList().get(i)).getdEndTime());
			}
		}

		if (startTimes.size() > 0) {
			String strST = startTimes.get(0);
			String strET = endTimes.get(0);
			for (int i = 1; i < startTimes.size(); i++) {
				if (strST.compareTo(startTimes.get(i)) >= 0) {
					strST = startTimes.get(i);
				}
			}
			for (int i = 1; i < endTimes.size(); i++) {
				if (strET.compareTo(endTimes.get(i)) <= 0) {
					strET = endTimes.get(i);
				}
			}
			return strST + "-" + strET;
		} else {
			return "";
		}

	}

	/**
	 * Builds a list of weekdays from whichever of the digits 1 to 7 appear anywhere in sCycle,
	 * always in Monday-to-Sunday order. For example, "531" yields "周一、周三、周五" once the trailing
	 * separator is cut. A string with none of those digits yields an empty string.
	 */
	private String getCycle(String sCycle) {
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
		return reuslt.length() == 0 ? "" : reuslt
				.substring(0, reuslt.length() - 1);
	}

	/**
	 * Inflates one sence_item row for each scene on the given page and appends it to mTl, so
	 * earlier pages stay above it. Each row is also stored in viewMap under its iHSID.
	 */
	private void initSences(
			final List<sceneHType> sceneHTypes_Auto) {
		String[] val = new String[sceneHTypes_Auto.size()];
		View view = new View(ct);
		for (int i = 0; i < sceneHTypes_Auto.size(); i++) {
			final sceneHType currentSceneHType = sceneHTypes_Auto.get(i);
			view = View.inflate(ct, R.layout.sence_item, null);
			DragControllerView drag = (DragControllerView) view
					.findViewById(R.id.slide);
			drag.setmButton_icon_on(ct.getResources().getDrawable(
					R.drawable.icon_alarm_on));
			drag.setmButton_icon_off(ct.getResources().getDrawable(
					R.drawable.icon_alarm_off));
			final TextView title = (TextView) view.findViewById(R.id.textview);
			final TextView time = (TextView) view.findViewById(R.id.time);
			final TextView cycle = (TextView) view.findViewById(R.id.cycle);
			final String strTime = getTimeByHSID(sceneHTypes_Auto.get(i)
					.getiHSID());
			final String strCycle = getCycle(sceneHTypes_Auto.get(i)
					.getsCycle());
			title.setText(sceneHTypes_Auto.get(i).getsHSName());
			title.setCompoundDrawablePadding(10);
			title.setCompoundDrawablesWithIntrinsicBounds(null, null,
					ct.getResources().getDrawable(R.drawable.icon_detail), null);
			time.setText(strTime);
			cycle.setText(strCycle);
			// onSliding only recolours the time and cycle text when the slider reaches 100 or 0.
			// onSlided is the callback that sends the change.
			drag.setOnSildingListener(new DragControllerView.OnSildingListener() {

				@Override
				public void onSliding(int progress) {
					if (progress == 100) {
						time.setTextColor(ct.getResources().getColor(
								R.color.text_red));
						cycle.setTextColor(ct.getResources().getColor(
								R.color.text_red));
					} else if (progress == 0) {
						time.setTextColor(ct.getResources().getColor(
								R.color.white));
						cycle.setTextColor(ct.getResources().getColor(
								R.color.white));
					}
				}

				@Override
				public void onSlided(int progress) {
					// Without a network, only a toast is shown and nothing is sent.
					if (Utils.isNetworkAvailable(ct)) {
						// A slide fully on sends status "1" and fully off sends "2", each with a
						// spoken announcement built from the title. Any position in between sends
						// nothing.
						if (progress == 100) {
							App.getApp()
									.getTtsHelper()
									.spker(title.getText().toString() + "打开");
							getWayAccess.sendJson(sendFunction.Set_SenceH_Status(currentSceneHType.getiHSID(), "1"));

						} else if (progress == 0) {
							App.getApp()
									.getTtsHelper()
									.spker(title.getText().toString() + "关闭");
							getWayAccess.sendJson(sendFunction.Set_SenceH_Status(currentSceneHType.getiHSID(), "2"));
						}
					} else {
						JlkjToast.showToast(ct, "网络异常,操作无效", 1);
					}

				}

			});
			// The slider is stored as the row's tag, and handerSence reads it back to set the
			// checked state.
			view.setTag(drag);
			mTl.addView(view);
			val[i] = sceneHTypes_Auto.get(i).getiHSID();
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ct.getApplicationContext(),
							SenceItemActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("name", currentSceneHType.getsHSName());
					intent.putExtra("ihsid", currentSceneHType.getiHSID());
					intent.putExtra("isFromSecurity", false);
					ConstantValue.flag2 = false;
					ct.startActivity(intent);
				}
			});
			viewMap.put(currentSceneHType.getiHSID(), view);
		}
	}

	private void handerSence(View childView, String status) {
		// A null status leaves the slider unchanged. "1" checks it, "2" unchecks it, and any other
		// value is ignored.
		DragControllerView drag = (DragControllerView) childView.getTag();
		if (status != null) {
			if (status.equals("1")) {
				drag.setChecked(true);
			} else if (status.equals("2")) {
				drag.setChecked(false);
			}

		}
	}

	/**
	 * Advances to the next page when a touch is released with the scroll view at its bottom.
	 * Returning false lets the ScrollView still handle the event itself.
	 */
	private class SviewTouchListenerImpl implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				int scrollY = v.getScrollY();
				int height = v.getHeight();
				int scrollViewMeasuredHeight = sv.getChildAt(0)
						.getMeasuredHeight();
				// Scrolled to the bottom: load the next page
				if ((scrollY + height) == scrollViewMeasuredHeight) {
					// currentPage grows on every release at the bottom, but a page is posted only
					// while it is within totalPages. With two pages, the first such release posts
					// page 2 and later ones post nothing.
					currentPage++;
					if (currentPage <= pageModel.totalPages) {
						showLoading(true);
						// The page number travels as arg1, so the handler builds the page
						// requested here. Message 2 follows 100 ms later to apply statuses to the
						// new rows.
						handler.sendMessageDelayed(handler.obtainMessage(3, currentPage, 0), 500);
						handler.sendEmptyMessageDelayed(2, 600);
					}
				}
				break;
			}
			return false;
		}
	}
}
