package com.rentelix.garvatia.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.view.pop.CommonSelect;
import com.rentelix.garvatia.view.pop.OnSubmitListener;
import com.rentelix.garvatia.view.pop.TimerSelect;
import com.rentelix.garvatia.view.pop.TimerSelect2;
import com.rentelix.garvatia.view.wheels.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The pickers hand the chosen text to OnSubmitListener.getTime: TimerSelect a date like
 * "2015年3月5日" (today until a wheel moves; the day wheel follows the month's length), CommonSelect
 * the chosen item; TimerSelect2 the "HH:mm-HH:mm" span its wheels were dragged to.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerSelectTest {

	private final List<String> submitted = new ArrayList<String>();
	private final OnSubmitListener listener = new OnSubmitListener() {
		@Override
		public void getTime(String time) {
			submitted.add(time);
		}
	};

	@Test
	public void pickersSubmitTheChosenText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TimerSelect timerSelect = new TimerSelect(activity, listener, R.string.selecttime);
		View view = timerSelect.getContentView();
		view.findViewById(R.id.submit).performClick();
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		assertEquals(year + "年" + (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日",
				submitted.get(0));

		// 1月31日 then February: the day wheel shrinks to February's last day
		((WheelView) view.findViewById(R.id.month)).setCurrentItem(0);
		((WheelView) view.findViewById(R.id.day)).setCurrentItem(30);
		((WheelView) view.findViewById(R.id.month)).setCurrentItem(1);
		view.findViewById(R.id.submit).performClick();
		int feb = new java.util.GregorianCalendar().isLeapYear(year) ? 29 : 28;
		assertEquals(year + "年2月" + feb + "日", submitted.get(1));

		CommonSelect commonSelect = new CommonSelect(activity, new String[] { "制冷", "制热", "除湿" }, R.string.type);
		commonSelect.setOnSubmitListener(listener);
		((WheelView) commonSelect.getContentView().findViewById(R.id.channel)).setCurrentItem(2);
		commonSelect.getContentView().findViewById(R.id.submit).performClick();
		assertEquals("除湿", submitted.get(2));
	}

	@Test
	public void draggingAWheelChangesTheTimeSpan() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TimerSelect2 timerSelect2 = new TimerSelect2(activity, listener, R.string.starttime);
		View view = timerSelect2.getContentView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, 480, view.getMeasuredHeight());
		WheelView startHour = (WheelView) view.findViewById(R.id.starthour);
		int rowHeight = startHour.getHeight() / 5;
		float x = startHour.getWidth() / 2f;
		float y = startHour.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		startHour.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			startHour.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x,
					y - i * (2 * rowHeight + 4) / 10f, 0));
		}
		startHour.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x,
				y - (2 * rowHeight + 4), 0));
		view.findViewById(R.id.submit).performClick();
		assertEquals("02:00-00:00", submitted.get(0));
	}
}
