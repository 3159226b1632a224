package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatia.naturegas.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a person would, under Robolectric: starts the launcher Activity, types and clicks by
 * view-id name, lets the main looper and background threads run, follows the Activities that the app
 * starts (delivering results to the ones that asked for them), and reads what the screen shows.
 */
public class AppDriver {

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private final List<Entry> stack = new ArrayList<Entry>();

	private static AppDriver current;

	/** Starts the launcher Activity with the given simple class name. */
	public static AppDriver launch(String launcherName) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
			if (info.activityInfo.name.endsWith("." + launcherName)) {
				AppDriver driver = new AppDriver();
				driver.start(main.setClassName(info.activityInfo.packageName, info.activityInfo.name), -1);
				driver.settle();
				return current = driver;
			}
		}
		throw new AssertionError("no launcher " + launcherName);
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).controller.pause();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			if (stack.size() > 0) {
				stack.get(stack.size() - 1).controller.stop();
			}
			stack.add(new Entry(controller, requestCode));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what is due on the main looper, then opens started Activities and closes finished ones. */
	public void settle() {
		for (int round = 0; round < 50 && !stack.isEmpty(); round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			Intent next;
			ShadowActivity.IntentForResult started;
			while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
				next = started.intent;
				if (next.getComponent() == null) {
					continue; // system screens (installer, browser, camera) are not opened here
				}
				start(next, started.requestCode);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				if (e.controller.get().isFinishing()) {
					finish(i);
					changed = true;
				}
			}
			if (!changed) {
				return;
			}
		}
	}

	private void finish(int index) {
		Entry e = stack.remove(index);
		Activity done = e.controller.get();
		boolean wasTop = index == stack.size();
		e.controller.pause();
		if (wasTop && !stack.isEmpty()) {
			Entry below = stack.get(stack.size() - 1);
			if (e.requestCode >= 0) {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(below.controller.get(), e.requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				} catch (Exception ex) {
					throw new AssertionError(ex);
				}
			}
			below.controller.restart().resume();
		}
		e.controller.stop().destroy();
	}

	/**
	 * Ends a test's run: finishes the Activities of the last launch and closes the windows they leave, runs the
	 * given stop (of the stand-ins), then keeps the main looper going for half a second of real time, so that
	 * replies and lost links still on their way reach this run's app and not the next test's start.
	 */
	public static void close(Runnable stop) {
		if (current != null) {
			for (Activity a : current.activities()) {
				a.finish();
			}
			current.settle();
			current = null;
		}
		android.view.WindowManagerGlobal global = android.view.WindowManagerGlobal.getInstance();
		for (String name : global.getViewRootNames()) {
			global.removeView(global.getRootView(name), true); // as the system closes a gone Activity's windows
		}
		stop.run();
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		}
	}

	/** Lets the given time pass: the app's clock moves on while its background threads run. */
	public AppDriver waitFor(long millis) {
		long step = 50;
		for (long t = 0; t < millis; t += step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			settle();
			sleep(10);
		}
		return this;
	}

	/**
	 * Waits, as waitFor, until the condition holds; fails once the given time has passed both on the app's clock
	 * and in real time (background threads and the stand-ins run in real time). The app's clock catches up with
	 * real time when it falls behind, so what the app schedules after a slow reply still comes due.
	 */
	public AppDriver waitUntil(BooleanSupplier condition, long millis) {
		long step = 50;
		long start = System.currentTimeMillis();
		for (long t = 0, real = 0; t < millis || real < millis; real = System.currentTimeMillis() - start) {
			settle();
			if (condition.getAsBoolean()) {
				return this;
			}
			long next = t < millis ? t + step : t;
			next = Math.max(next, Math.min(real, next + 1000)); // a second at a time, so no timer's step is skipped
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(next - t));
			t = next;
			sleep(10);
		}
		settle();
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out; screen: " + top().getClass().getSimpleName() + " " + texts());
		}
		return this;
	}

	/** Waits until the top Activity is of the given class. */
	public AppDriver waitForActivity(final Class<? extends Activity> cls, long millis) {
		return waitUntil(() -> cls.isInstance(top()), millis);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<Activity>();
		for (Entry e : stack) {
			list.add(e.controller.get());
		}
		return list;
	}

	/** Root views on screen: the top Activity's window and what was shown over it, the topmost first. */
	public List<View> roots() {
		List<View> roots = new ArrayList<View>();
		android.view.WindowManagerGlobal global = android.view.WindowManagerGlobal.getInstance();
		for (String name : global.getViewRootNames()) {
			roots.add(global.getRootView(name));
		}
		View base = top().getWindow().getDecorView();
		int from = Math.max(0, roots.indexOf(base));
		List<View> shown = new ArrayList<View>();
		for (int i = roots.size() - 1; i >= from; i--) {
			if (roots.get(i).isShown()) {
				shown.add(roots.get(i));
			}
		}
		if (!shown.contains(base)) {
			shown.add(base);
		}
		return shown;
	}

	public static int id(String name) {
		try {
			return R.id.class.getField(name).getInt(null);
		} catch (Exception e) {
			throw new AssertionError("no R.id." + name);
		}
	}

	/** The shown view with the given id name, looked for in the topmost window first. */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(String idName) {
		int id = id(idName);
		for (View root : roots()) {
			View v = root.findViewById(id);
			if (v != null && v.isShown()) {
				return (T) v;
			}
		}
		for (View root : roots()) {
			View v = root.findViewById(id);
			if (v != null) {
				return (T) v;
			}
		}
		throw new AssertionError("no view " + idName + " on " + top().getClass().getSimpleName() + " " + texts());
	}

	public AppDriver type(String idName, String text) {
		EditText e = view(idName);
		e.requestFocus();
		e.setText(text);
		settle();
		return this;
	}

	public AppDriver click(String idName) {
		View v = view(idName);
		if (!v.performClick()) {
			v.callOnClick();
		}
		settle();
		return this;
	}

	/** Clicks the shown view whose text is the given text, or its nearest clickable parent. */
	public AppDriver clickText(String text) {
		for (View root : roots()) {
			View v = findText(root, text);
			if (v != null) {
				while (!v.isClickable() && v.getParent() instanceof View) {
					v = (View) v.getParent();
				}
				v.performClick();
				settle();
				return this;
			}
		}
		throw new AssertionError("no text " + text + " in " + texts());
	}

	private static View findText(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the row at the given position of the list (an AdapterView) with the given id name. */
	public AppDriver clickItem(String listIdName, int position) {
		AdapterView<?> list = view(listIdName);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		settle();
		return this;
	}

	/** Leaves the app (home key) and comes back to it: the top Activity stops and starts again. */
	public AppDriver leaveAndReturn() {
		stack.get(stack.size() - 1).controller.pause().stop().restart().resume();
		settle();
		return this;
	}

	public AppDriver back() {
		Activity a = top();
		boolean down = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		boolean up = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		if (!down && !up) {
			a.onBackPressed();
		}
		settle();
		return this;
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts that the screen shows: each shown TextView's text (or hint), with its id name. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		for (View root : roots()) {
			collect(root, out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = String.valueOf(t.getText());
			if (s.isEmpty() && t.getHint() != null) {
				s = "(" + t.getHint() + ")";
			}
			if (!s.isEmpty()) {
				String name = v.getId() > 0 ? idName(v) : "";
				out.add(name.isEmpty() ? s : name + "=" + s);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	private static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}

	/** Writes a PNG of the top window (with the latest dialog or popup drawn over it). */
	public void png(String path) throws IOException {
		// a screen still sliding in or out (a view animation) is drawn as a phone shows it a moment later
		for (View r : roots()) {
			endAnimations(r);
		}
		settle();
		List<View> roots = roots();
		View base = top().getWindow().getDecorView();
		int w = Math.max(1, base.getWidth());
		int h = Math.max(1, base.getHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		base.draw(canvas);
		for (int i = roots.size() - 1; i >= 0; i--) {
			View r = roots.get(i);
			if (r != base) {
				int[] loc = new int[2];
				r.getLocationOnScreen(loc);
				canvas.save();
				canvas.translate(loc[0], loc[1]);
				r.draw(canvas);
				canvas.restore();
			}
		}
		FileOutputStream out = new FileOutputStream(path);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** Ends the view's and its children's animations and drops the views that were only kept to animate away. */
	private static void endAnimations(View v) {
		v.clearAnimation();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			g.clearDisappearingChildren();
			for (int i = 0; i < g.getChildCount(); i++) {
				endAnimations(g.getChildAt(i));
			}
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
