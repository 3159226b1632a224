/*
 * Shows the manual scenes, those whose getiAutomatic is "2", as rows in a paged table with eight
 * scenes per page. initData filters Declare's scene list into a PageModel and posts handler
 * message 1 to build the first page. Releasing a touch at the bottom of the scroll view posts
 * message 3 with the next page number, which appends that page. Each row's slider works as a
 * one-tap trigger that sends an activation through getWayAccess, and tapping the row opens
 * SenceItemActivity. A broadcast receiver registered in onResume matches scene status notices to
 * rows by iHSID.
 */
package com.rentelix.garvatia.ui.fragment.senec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.rentelix.net.table.sceneHType;

import java.util.ArrayList;
import java.util.List;

/***
 * 手动情景
 */

public class HandSenceFragment extends BaseFragment {
	private View view;
	/**
	 * Holds the manual scenes that initDatas filters out. The receiver pairs row i of mTl with
	 * entry i of this list.
	 */
	private ArrayList<sceneHType> sceneHTypes_Hand = new ArrayList<sceneHType>();

	private TableLayout mTl;
	private ScrollView sv;
	private PageModel pageModel = null;
	/**
	 * One-based number of the last page requested, advanced by the scroll listener.
	 */
	private int currentPage = 1;
	private List<sceneHType> currentData = new ArrayList<sceneHType>();

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_lights, null);
		bindvViews();
		return view;
	}

	/**
	 * Message 1 builds page currentPage and scrolls to the top. Message 3 appends page arg1. No
	 * message here refreshes statuses.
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
			}
		};
	};

	private void bindvViews() {
		mTl = (TableLayout) view.findViewById(R.id.tl);
		sv = (ScrollView) view.findViewById(R.id.sv);
		sv.setOnTouchListener(new SviewTouchListenerImpl());

	}

	@Override
	public void onResume() {
		// Puts securityReceiveBroadCast into the inherited receiveBroadCast field before
		// initBroadCast is called, so the receiver is in place when that call runs.
		receiveBroadCast = securityReceiveBroadCast;
		initBroadCast();
		super.onResume();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		initDatas();
		showLoading(true);
		// The first page is built 500 ms later on the handler, and the loading indicator stays
		// shown until then.
		handler.sendEmptyMessageDelayed(1, 500);
	}

	private void initDatas() {
		// The list is cleared first, so repeated calls do not add duplicate scenes.
		sceneHTypes_Hand.clear();

		for (int i = 0; i < Declare.getSceneHList().size(); i++) {
			if ("2".equals((Declare.getSceneHList().get(i)).getiAutomatic())) {
				sceneHTypes_Hand.add(Declare.getSceneHList().get(i));
			}
		}

		// Splits the list into pages of eight scenes. currentPage is reset so the first page is
		// built next.
		pageModel = new PageModel(sceneHTypes_Hand, 8);
		currentPage = 1;

	}

	public BroadcastReceiver securityReceiveBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only intents whose action is ConstantValue.sBroadCastflag are handled. Their type
			// and payload go into the inherited intType and message fields.
			if (action.equals(ConstantValue.sBroadCastflag)) {
				intType = intent.getIntExtra(ConstantValue.sflag, 0);
				message = intent.getStringExtra(ConstantValue.sBroadCastdate);
				for (int i = 0; i < mTl.getChildCount(); i++) {
					View childView = mTl.getChildAt(i);
					sceneHType sceneHType = sceneHTypes_Hand.get(i);
					if (intType != 0) {
						if (!TextUtils.isEmpty(message)) {
							if (actType.actStatus_scene_notice == intType) {
								if (!TextUtils.isEmpty(message)) {
									// Notices have the form "id#status". Limit -1 keeps an empty
									// trailing status, so "7#" gives id "7" and status "".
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
	 * Inflates one handsence_item row for each scene on the page and appends it to mTl below the
	 * earlier pages.
	 */
	private void initSences(
			final List<sceneHType> sceneHTypes_Hand) {
		String[] val = new String[sceneHTypes_Hand.size()];
		View view = new View(ct);
		for (int i = 0; i < sceneHTypes_Hand.size(); i++) {
			final sceneHType currentSceneHType = sceneHTypes_Hand.get(i);
			view = View.inflate(ct, R.layout.handsence_item, null);

			DragControllerView drag = (DragControllerView) view
					.findViewById(R.id.slide);
			drag.setmButton_icon_on(ct.getResources().getDrawable(
					R.drawable.icon_alarm_on));
			drag.setmButton_icon_off(ct.getResources().getDrawable(
					R.drawable.icon_alarm_off));
			final TextView title = (TextView) view.findViewById(R.id.textview);

			final String senceName = sceneHTypes_Hand.get(i).getsHSName();
			title.setText(senceName);
			title.setCompoundDrawablePadding(10);
			title.setCompoundDrawablesWithIntrinsicBounds(null, null,
					ct.getResources().getDrawable(R.drawable.icon_detail), null);

			// A single tap on the slider activates the scene. With a network it shows a toast,
			// speaks the title and sends status "1" via Set_SenceH_Status_hand. Without a network
			// it only shows a toast.
			drag.setOnSocketClickListener(new DragControllerView.OnSocketClickListener() {
				@Override
				public void onClick() {
					if (Utils.isNetworkAvailable(ct)) {
						JlkjToast.showToast(ct, "情景" + senceName + "已激活", 1000);
						App.getApp().getTtsHelper()
								.spker(title.getText().toString() + "打开");
						getWayAccess.sendJson(sendFunction.Set_SenceH_Status_hand(currentSceneHType.getiHSID(), "1"));
					} else {
						JlkjToast.showToast(ct, "网络异常,操作无效", 1);
					}
				}
			});
			// The slider is kept as the row's tag, so the row can be used to reach it later.
			view.setTag(drag);
			mTl.addView(view);

			val[i] = sceneHTypes_Hand.get(i).getiHSID();
			// Opens the scene's detail screen with type 1, the scene name and its iHSID, after
			// clearing ConstantValue.flag2.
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
			String status = Declare.getSceneH_map().get(
					currentSceneHType.getiHSID());

			handerSence(view, status);
		}
	}

	private void handerSence(View childView, String status) {
	}

	/**
	 * Advances to the next page when a touch is released with the scroll view at its bottom.
	 * Returning false leaves the event to the ScrollView.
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
					// currentPage is advanced on every release at the bottom, but message 3 is
					// posted only while it is within pageModel.totalPages.
					currentPage++;
					if (currentPage <= pageModel.totalPages) {
						showLoading(true);
						handler.sendMessageDelayed(handler.obtainMessage(3, currentPage, 0), 500);
					}
				}
				break;
			}
			return false;
		}
	}
}
