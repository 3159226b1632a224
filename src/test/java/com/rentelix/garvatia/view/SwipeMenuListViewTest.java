package com.rentelix.garvatia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows swipe left to show the menu that the creator builds; a menu item reports its row and index.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	@Test
	public void swipedRowShowsMenuAndReportsRowAndIndex() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final SwipeMenuListView list = new SwipeMenuListView(activity);
		// as the screens do: adapter first, creator after
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "客厅灯", "卧室灯", "门磁" }));
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				for (String title : new String[] { "修改名称", "删除" }) {
					SwipeMenuItem item = new SwipeMenuItem(list.getContext());
					item.setWidth(90);
					item.setTitle(title);
					item.setTitleColor(Color.WHITE);
					item.setBackground(R.color.light_red);
					menu.addMenuItem(item);
				}
			}
		});
		final List<Integer> clicked = new ArrayList<Integer>();
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked.add(position);
				clicked.add(index);
				assertEquals(2, menu.getMenuItems().size());
				return false;
			}
		});
		activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

		ViewGroup row = (ViewGroup) list.getChildAt(1);
		View content = findText(row, "卧室灯");
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		for (int x = 380; x >= 100; x -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, y, 0));
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

		assertEquals(-180, content.getLeft());
		assertEquals(0, ((ViewGroup) list.getChildAt(0)).getChildAt(0).getLeft());
		assertTrue(findText(row, "删除").performClick());
		assertEquals("[1, 1]", clicked.toString());
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
