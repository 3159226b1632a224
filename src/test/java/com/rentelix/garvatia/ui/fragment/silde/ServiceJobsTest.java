/*
 * Logs the demo user in through LoginActivity and opens drawer rows with menu to drive the
 * service, user, alarm, log and about screens. Each check reads the shown texts, Declare's static
 * lists or HomeStandIns' gateway state. setUp retries HomeStandIns.start while the port is busy,
 * seeds the demo home and empties every static collection and map in Declare by reflection.
 * Several tests finish all activities and log in again, to check what survives a restart.
 */
package com.rentelix.garvatia.ui.fragment.silde;

import android.app.Activity;
import android.media.SoundPool;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.App;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.tts.TtsHelper;
import com.rentelix.garvatia.ui.pattern.CreateGesturePasswordActivity;
import com.rentelix.garvatia.view.wheels.WheelView;
import com.rentelix.garvatia.ui.LoginActivity;
import com.rentelix.garvatia.ui.MainActivity;
import com.rentelix.net.abc.Declare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;
import standin.home.HomeStandIns;
import standin.speech.Loudspeaker;
import start.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** The smart-home app's system service, users, alarms, logs and about screens, from login through the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ServiceJobsTest {

	/**
	 * The serial the demo home is seeded under. Every HomeStandIns query here uses it.
	 */
	static final String SN = "ABCDEF0123456789";
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		HomeStandIns.stop();
		// Retries every 2 s on IllegalStateException and rethrows on attempt i == 90. That is 90
		// sleeps, about 180 s, before giving up.
		for (int i = 0;; i++) {
			try {
				HomeStandIns.start(); // port 8080 may still be held by another test run
				break;
			} catch (IllegalStateException busy) {
				if (i == 90)
					throw busy;
				Thread.sleep(2000);
			}
		}
		HomeStandIns.seedDemo();
		// Clears every static field of Declare whose value is a Collection or a Map. Instance
		// fields read as null and are skipped, and other static values are left as they are.
		for (Field f : Declare.class.getDeclaredFields()) {
			f.setAccessible(true);
			Object v = Modifier.isStatic(f.getModifiers()) ? f.get(null) : null;
			if (v instanceof Collection)
				((Collection<?>) v).clear();
			else if (v instanceof Map)
				((Map<?, ?>) v).clear();
		}
		ConstantValue.isInnerOrOuter = false;
	}

	@After
	public void tearDown() {
		AppDriver.close(HomeStandIns::stop);
	}

	/**
	 * Takes the password because usersHomeNamePasswordDeleteAndLogout logs in again with a changed
	 * one.
	 */
	private AppDriver login(String password) {
		d = AppDriver.launch("LoginActivity");
		d.type("et_username", "demo").type("et_password", password).click("login");
		d.waitForActivity(MainActivity.class, 30000).waitFor(500);
		return d;
	}

	/** Opens the drawer row; rows 4 and 5 wait for the gateway's table lock. */
	private void menu(int position, final String title) {
		d.clickItem("menu_listView_l", position);
		// Matching the title text confirms that the chosen screen is the one now shown.
		d.waitUntil(() -> d.texts().contains("tv_title=" + title), 10000);
	}

	/**
	 * Turns an interruption into an AssertionError, so callers need no throws clause.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private void confirm(String button) {
		d.clickText(button);
	}

	/**
	 * Adds every view in the subtree whose id equals id, parent before children, to out and
	 * returns out. With View.NO_ID it gathers the views that have no id.
	 */
	private static List<View> all(View v, int id, List<View> out) {
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
		return out;
	}

	/** Swipes a swipe-menu row to the left and taps its menu item. */
	private void swipeAndTap(ListView list, int row, String item) {
		// row is an index among the list's current child views, not an adapter position.
		ViewGroup r = (ViewGroup) list.getChildAt(row);
		float y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down at x 340, then moves leftwards in 20 px steps with rising times. For example x 320
		// is sent at t+80 and x 60 at t+340, with the up at t+400.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 340, y, 0));
		for (int x = 320; x >= 60; x -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 60, y, 0));
		d.waitFor(300);
		// The swipe menu's items have no ids, so the id-less TextViews of the row are searched for
		// the item's exact text.
		for (View v : all(r, View.NO_ID, new ArrayList<View>())) {
			if (v instanceof TextView && item.equals(((TextView) v).getText().toString())) {
				v.performClick();
				d.settle();
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	@Test
	public void nodeSignalsComeFromTheGateway() {
		// Two nodes get strengths 200 and 0, which the screen must show with different icon
		// colours.
		HomeStandIns.setSignal(SN, "0000000000000a01", "200");
		HomeStandIns.setSignal(SN, "0000000000000a02", "0");
		login("123456");
		menu(5, "系统服务");
		d.clickItem("list_setting", 0);
		// The node signal data must have arrived in Declare before the icons are read.
		d.waitUntil(() -> Declare.getNodeSignal().size() > 0, 10000).waitFor(300);
		List<View> icons = new ArrayList<View>();
		for (View root : d.roots()) {
			all(root, AppDriver.id("imgsignal"), icons);
		}
		List<String> shown = new ArrayList<String>();
		for (View v : icons) {
			View row = (View) v.getParent();
			String mac = ((TextView) row.findViewById(AppDriver.id("tv_mac"))).getText().toString();
			// Records "mac=colour" with the colour as ARGB hex, so each node's strength can be
			// matched to its row.
			shown.add(mac + "=" + Integer.toHexString(((ColorDrawable) ((ImageView) v).getDrawable()).getColor()));
		}
		assertTrue(shown.toString(), shown.contains("0000000000000a01=ff43a047"));
		assertTrue(shown.toString(), shown.contains("0000000000000a02=ffff0000"));

		// Two parents up from the icon is the list row that the swipe works on.
		View node = (View) icons.get(shown.indexOf("0000000000000a02=ffff0000")).getParent().getParent();
		swipeAndTap((ListView) node.getParent(), ((ListView) node.getParent()).indexOfChild(node), "删除");
		confirm("删除");
		// The deletion must reach the gateway's device table 0xA001.
		d.waitUntil(() -> !HomeStandIns.rows(SN, 0xA001).toString().contains("0000000000000a02"), 10000);
		// Finishing every activity imitates leaving the app before the second login.
		for (Activity a : d.activities()) {
			a.finish();
		}
		d.settle();
		Declare.getHmachinesList().clear(); // as in a new process
		login("123456").waitUntil(() -> !Declare.getSceneHList().isEmpty(), 10000); // tables after the devices
		assertEquals(10, Declare.getHmachinesList().size()); // the deleted node stays gone
	}

	@Test
	public void gatewayTimeFirmwareUpdateAndReboot() {
		HomeStandIns.publishFirmware("2.0.0", "1.0.0");
		// The gateway version must be read as 1.0.0 before the upgrade row is tried.
		login("123456").waitUntil(() -> "1.0.0".equals(Declare.getGetgwVersion()), 10000);
		menu(5, "系统服务");
		d.clickItem("list_setting", 1).click("iv_back"); // 网关时间设置 and back: the list's view is rebuilt
		d.waitUntil(() -> d.texts().contains("tv_title=系统服务"), 10000);
		d.clickItem("list_setting", 2);
		d.waitUntil(() -> d.texts().contains("title=网关时间"), 10000);
		confirm("确定");
		assertFalse(d.texts().toString(), d.texts().contains("title=网关时间")); // one dialog for one reply

		d.clickItem("list_setting", 3); // the gateway at 1.0.0 may upgrade, need not
		d.waitUntil(() -> d.texts().toString().contains("目前网关版本仍然可用,但是有新的版本"), 10000);
		confirm("确定");
		// The upgrade is confirmed both by the toast and by the version HomeStandIns now reports.
		d.waitUntil(() -> "网关升级成功".equals(d.toast()), 10000);
		assertEquals("2.0.0", HomeStandIns.gatewayVersion(SN));

		// Row 4 reboots the gateway. The app then shows a disconnect dialog, and dismissing it
		// leaves either no activity or LoginActivity.
		d.clickItem("list_setting", 4);
		confirm("确定");
		d.waitUntil(() -> d.texts().toString().contains("您的网络异常断开,请重新登陆。"), 10000);
		assertEquals("网关重启成功", d.toast());
		d.clickText("知道了");
		d.waitUntil(() -> d.activities().isEmpty() || d.top() instanceof LoginActivity, 10000);
		// Polls every 50 ms for at most 10 s. If the gateway is still down, the login that follows
		// fails instead.
		for (long end = System.currentTimeMillis() + 10000; !HomeStandIns.gatewayUp(SN) && System.currentTimeMillis() < end;) {
			sleep(50); // the gateway is back after its reboot
		}
		login("123456").waitUntil(() -> "2.0.0".equals(Declare.getGetgwVersion()), 10000);
		menu(5, "系统服务");
		d.clickItem("list_setting", 3);
		// At 2.0.0 the same row answers with a toast and asks nothing.
		d.waitUntil(() -> "目前网关是最新版本,不需要升级".equals(d.toast()), 10000);
	}

	@Test
	public void usersHomeNamePasswordDeleteAndLogout() {
		// A second user in the same home gives the user list a row that can be deleted.
		HomeStandIns.addUser("guest", "123456", "13900000000", SN);
		login("123456");
		d.click("iv_icon");
		// The name view shows the home name with "的家" appended, so "我的家" reads "我的家的家" and, after
		// the rename, "新家" reads "新家的家".
		d.waitUntil(() -> d.texts().contains("tv_username=我的家的家") && d.texts().contains("textitem=删除用户"), 10000);
		// The back stack depth is kept (-1 if the top is not MainActivity) to show that rename and
		// home switch add no fragment.
		int entries = d.top() instanceof MainActivity
				? ((MainActivity) d.top()).getSupportFragmentManager().getBackStackEntryCount() : -1;
		d.clickItem("listview", 0);
		assertEquals(entries, ((MainActivity) d.top()).getSupportFragmentManager().getBackStackEntryCount());
		d.type("message", "新家");
		confirm("确定");
		d.waitUntil(() -> d.texts().contains("tv_username=新家的家"), 10000);
		assertEquals("新家", HomeStandIns.homeName(SN));
		d.clickItem("listview", 2);
		// With a single home, row 2 only shows a toast and opens nothing.
		assertEquals("您只有一个家庭哟，不可切换", d.toast());
		assertEquals(entries, ((MainActivity) d.top()).getSupportFragmentManager().getBackStackEntryCount());

		d.clickItem("listview", 3);
		d.waitUntil(() -> d.texts().contains("textitem=guest"), 10000);
		swipeAndTap((ListView) d.view("swipemenulistView"), 1, "删除");
		confirm("确定");
		d.waitUntil(() -> "删除成功".equals(d.toast()), 10000);
		// The guest is gone both at HomeStandIns and from the shown list.
		assertFalse(HomeStandIns.userExists("guest"));
		assertFalse(d.texts().contains("textitem=guest"));
		d.click("iv_back");

		d.clickItem("listview", 1);
		d.type("et_old_password", "123456").type("et_new_password", "abc654").type("et_renew_password", "abc654");
		d.click("modifyuserpwd");
		d.waitUntil(() -> "密码修改成功".equals(d.toast()), 10000);

		// Scenes are loaded before logout, so the later empty check shows that logout clears them.
		assertFalse(Declare.getSceneHList().isEmpty());
		menu(5, "系统服务");
		d.clickItem("list_setting", 5);
		confirm("确定");
		d.waitForActivity(LoginActivity.class, 10000);
		assertTrue(Declare.getSceneHList().isEmpty());
		for (Activity a : d.activities()) {
			a.finish();
		}
		d.settle();
		// The second login must succeed with the changed password.
		login("abc654");
	}

	/**
	 * Reads pixel (20, 20), the middle of the 40 by 40 test picture. It gives 0 when the view does
	 * not hold a BitmapDrawable.
	 */
	static int shown(View head) {
		android.graphics.drawable.Drawable p = ((ImageView) head).getDrawable();
		return p instanceof android.graphics.drawable.BitmapDrawable
				? ((android.graphics.drawable.BitmapDrawable) p).getBitmap().getPixel(20, 20) : 0;
	}

	@Test
	public void pickedAvatarShowsAndIsKept() throws Exception {
		// Both classes get static flag set to true and LastPicture set to the files directory
		// before login.
		for (Class<?> c : new Class<?>[] { MainActivity.class, UserManagerFragment.class }) { // as in a new process
			Field f = c.getDeclaredField("flag");
			f.setAccessible(true);
			f.set(null, true);
			f = c.getDeclaredField("LastPicture");
			f.setAccessible(true);
			f.set(null, App.getApp().getFilesDir() + "/");
		}
		login("123456");
		d.click("iv_icon").click("iv_head");
		d.waitForActivity(com.rentelix.garvatia.ui.SelectPicPopupWindow.class, 5000);
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
		android.graphics.Bitmap pic = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
		pic.eraseColor(0xFF1E88E5);
		// Hands the capture result to the top activity, with the bitmap in the "data" extra.
		shadowOf(d.top()).receiveResult(new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE),
				Activity.RESULT_OK, new android.content.Intent().putExtra("data", pic));
		d.waitForActivity(MainActivity.class, 5000);
		// The picked picture shows both on the user page and on the drawer icon.
		assertEquals(0xFF1E88E5, shown(d.view("iv_head")));
		assertEquals(0xFF1E88E5, shown(d.view("iv_icon")));
		for (Activity a : d.activities()) {
			a.finish();
		}
		d.settle();
		login("123456").click("iv_icon").waitFor(1500); // a new start shows the kept picture (a JPEG: about the colour)
		int kept = shown(d.view("iv_head"));
		// Only blue and green are compared, and their absolute differences must sum to less than
		// 12. An exact 0xFF1E88E5 gives 0 + 0.
		assertTrue(Integer.toHexString(kept), Math.abs((kept & 0xFF) - 0xE5) + Math.abs((kept >> 8 & 0xFF) - 0x88) < 12);
	}

	@Test
	public void aUserOfTwoHomesSwitchesHome() {
		HomeStandIns.addHome("BBBBBB0123456789", "老家", true);
		HomeStandIns.addUser("demo", "123456", "13800000000", SN, "BBBBBB0123456789");
		// The second home gets one device row of its own.
		HomeStandIns.addRow("BBBBBB0123456789", 0xA001, "0000000000000b01,书房灯,1,0004,1,1,5,0,1,0,0,0,1,0,0,0");
		d = AppDriver.launch("LoginActivity");
		// Round 0 logs into the first home, then row 2 of the user page returns to LoginActivity.
		// Round 1 picks the second home from the chooser.
		for (int home = 0; home < 2; home++) {
			d.type("et_username", "demo").type("et_password", "123456").click("login");
			d.waitUntil(() -> d.texts().contains("title=请选择家庭"), 10000).clickItem("sn_list", home);
			d.waitForActivity(MainActivity.class, 30000).waitFor(1000).click("iv_icon");
			if (home == 0)
				d.clickItem("listview", 2).waitForActivity(LoginActivity.class, 10000); // 选择家庭
		}
		assertTrue(d.texts().toString(), d.texts().contains("tv_sn=本机SN：BBBBBB0123456789"));
		assertEquals(1, Declare.getHmachinesList().size()); // the other home's devices alone
		assertEquals("书房灯", Declare.getHmachinesList().get(0).getsMName());
	}

	@Test
	public void alarmListShowsPushedAlarmsWithTheirDevice() {
		login("123456");
		// The alarm list is opened before the alarms are pushed, so they must arrive while it is
		// shown.
		menu(2, "告警详情");
		HomeStandIns.alarm(SN, "0000000000000a09", "烟雾报警");
		// A field list for the gas node, which the list turns into one summary line.
		HomeStandIns.alarm(SN, "0000000000000a08", "0,超标,3000,0,正常,0,0,超标,200,1");
		d.waitUntil(() -> d.texts().contains("warnning_content=燃气:可燃气体超标一氧化碳超标"), 10000);
		assertTrue(d.texts().toString(), d.texts().contains("warnning_content=烟雾烟雾报警"));
		ListView list = d.view("lv_warninglist");
		// Child 1 corresponds to saved warning 1. Only that one becomes read.
		list.getChildAt(1).performClick();
		assertTrue(Declare.getSaveWarning().get(1).isWarningRead());
		assertFalse(Declare.getSaveWarning().get(0).isWarningRead());
		// the read row's view, recycled for the unread alarm, loses the read icon
		View recycled = list.getAdapter().getView(0, list.getChildAt(1), list);
		// getCompoundDrawables()[0] is the left drawable, which must be null for the unread alarm.
		assertNull(((TextView) recycled.findViewById(AppDriver.id("warnning_time"))).getCompoundDrawables()[0]);
	}

	@Test
	public void logsByTypeAndDateInPages() {
		// Twelve alarms, numbered 1 to 12, are more than one page holds.
		for (int i = 1; i <= 12; i++) {
			HomeStandIns.alarm(SN, "0000000000000a09", "烟雾报警" + i);
		}
		login("123456");
		menu(3, "日志服务");
		d.click("rl_log_type");
		((WheelView) d.view("channel")).setCurrentItem(2);
		d.click("submit");
		d.click("rl_log_start_time").click("submit");
		d.click("rl_log_end_time").click("submit");
		d.click("log_query");
		// The newest alarm, number 12, is listed first.
		d.waitUntil(() -> d.texts().contains("content=烟雾 烟雾报警12"), 10000);
		XListView list = d.view("lv_list");
		// The adapter counts one row more than its entries, so 11 rows mean a first page of 10.
		assertEquals(10, list.getAdapter().getCount() - 1);
		list.getAdapter().getView(10, null, list).performClick(); // 查看更多
		d.waitUntil(() -> list.getAdapter().getCount() - 1 == 12, 10000);
		// Position 11 is the last entry and holds the oldest alarm, number 1.
		View last = list.getAdapter().getView(11, null, list);
		assertEquals("烟雾 烟雾报警1", ((TextView) last.findViewById(AppDriver.id("content"))).getText().toString());
	}

	@Test
	public void aboutSwitchesAreKeptAndControlsSpeak() throws Exception {
		login("123456").waitUntil(() -> "1.0.0".equals(Declare.getGetgwVersion()), 10000);
		menu(6, "关于本机");
		assertTrue(d.texts().toString(), d.texts().contains("node_total=节点总数：9个"));
		assertTrue(d.texts().toString(), d.texts().contains("txtgetgwVersion=网关版本：1.0.0"));
		// Switches 1 and 2 are turned on. Switch 3 opens the gesture screen.
		d.click("soundswitch1").click("soundswitch2");
		d.click("soundswitch3");
		d.waitForActivity(CreateGesturePasswordActivity.class, 5000);
		d.back(); // no pattern drawn: the gesture lock goes off again
		for (Activity a : d.activities()) {
			a.finish();
		}
		d.settle();

		login("123456");
		menu(6, "关于本机");
		// The states of the three switches must still hold after a new login.
		assertTrue(((android.widget.CompoundButton) d.view("soundswitch1")).isChecked());
		assertTrue(((android.widget.CompoundButton) d.view("soundswitch2")).isChecked());
		assertFalse(((android.widget.CompoundButton) d.view("soundswitch3")).isChecked());

		// Only phrases spoken after this count are compared.
		int said = Loudspeaker.said().size();
		// soundPool is read from the key tone helper, so its shadow can tell whether the key sound
		// played.
		Field pool = App.getApp().getKeyToneHelper().getClass().getDeclaredField("soundPool");
		pool.setAccessible(true);
		d.clickItem("menu_listView_l", 0);
		d.clickText("灯光");
		d.waitFor(800);
		d.clickText("二孔关");
		d.waitFor(1000);
		assertEquals("[卧室灯二孔开]", Loudspeaker.said().subList(said, Loudspeaker.said().size()).toString());
		// The control tap also plays R.raw.audio_record through that pool.
		assertTrue(shadowOf((SoundPool) pool.get(App.getApp().getKeyToneHelper())).wasResourcePlayed(R.raw.audio_record));
	}

	@Test
	public void queuedPhrasesAreSpokenOnceInOrder() {
		// Turns speech on directly in the "soundswitch" preferences, without going through the
		// about screen. commit writes it at once.
		App.getApp().getSharedPreferences("soundswitch", 0).edit().putInt("soundswitch2", 1).commit();
		TtsHelper tts = App.getApp().getTtsHelper();
		int said = Loudspeaker.said().size();
		tts.spker("客厅灯开");
		shadowOf(android.os.Looper.getMainLooper()).idle(); // speaking: the next ones wait in the queue
		tts.spker("卧室灯开");
		tts.spker("插座开");
		tts.spker("窗帘开");
		// Five seconds of main looper time lets the queued phrases play out.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertEquals("[客厅灯开, 卧室灯开, 插座开, 窗帘开]", Loudspeaker.said().subList(said, Loudspeaker.said().size()).toString());
	}
}
