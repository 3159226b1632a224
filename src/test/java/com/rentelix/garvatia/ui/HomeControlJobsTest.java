/*
 * Robolectric UI tests drive the smart-home app through AppDriver, from the login screen to its
 * control pages, while HomeStandIns plays the servers and the gateway whose serial is SN. Static
 * state survives between tests, so setUp restarts HomeStandIns with demo data, empties every
 * static collection in Declare and gives MainPagerFragment new pages. Each test can change gateway
 * rows before logging in, then acts through helpers. row and find locate a device row by its
 * label, slide and pattern build touch sequences, and draw makes size-dependent views lay
 * themselves out. waitGateway polls HomeStandIns until the gateway state matches. Checks look at
 * gateway state, toasts, id=text entries from d.texts() and Declare's maps.
 */
package com.rentelix.garvatia.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.ui.fragment.MainPagerFragment;
import com.rentelix.garvatia.view.drag.DragControllerView;
import com.rentelix.net.abc.Declare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import standin.home.HomeStandIns;
import start.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smart-home app's main shell and control jobs, logged in from the launcher, against the home stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeControlJobsTest {

	/**
	 * The demo gateway's serial. Every HomeStandIns query and change in these tests is addressed
	 * to it.
	 */
	static final String SN = "ABCDEF0123456789";
	AppDriver d;

	@Before
	public void setUp() throws Exception {
		// Stops any servers a previous test left running before starting new ones.
		HomeStandIns.stop();
		// Tries up to 91 times (i from 0 to 90), 2 s apart, so about three minutes, then rethrows
		// the last failure.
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
		// The demo data gives at least 11 entries in Declare's device list, which login waits for.
		HomeStandIns.seedDemo();
		// Only static fields are read. An instance field yields null and is skipped, so every
		// static Collection or Map in Declare is emptied.
		for (Field f : Declare.class.getDeclaredFields()) {
			f.setAccessible(true);
			Object v = java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? f.get(null) : null;
			if (v instanceof Collection)
				((Collection<?>) v).clear();
			else if (v instanceof Map)
				((Map<?, ?>) v).clear();
		}
		// A static flag that would otherwise keep the value a previous test left.
		ConstantValue.isInnerOrOuter = false;
		newProcessPages();
	}

	/** The main pager's pages are static: a new process starts with new ones (and page 0 showing). */
	public static void newProcessPages() throws Exception {
		MainPagerFragment.currentIndex = 0;
		for (String page : new String[] { "homePagerFragment", "lightsFragment", "appliancesFragment", "securityFragment", "sceneFragment" }) {
			Field f = MainPagerFragment.class.getDeclaredField(page);
			f.setAccessible(true);
			// Replaces each static page with a new instance of its own runtime class. The field
			// must already hold an object, and that class needs a no-argument constructor.
			f.set(null, f.get(null).getClass().newInstance());
		}
	}

	@After
	public void tearDown() {
		AppDriver.close(HomeStandIns::stop);
	}

	/** Logs in as demo and waits for the main screen with its device tables. */
	void login() {
		d = AppDriver.launch("LoginActivity");
		// A pause before typing so the login screen is ready to receive input.
		d.waitFor(1500);
		d.type("et_username", "demo").type("et_password", "123456").click("login");
		// Up to 30 s for login to reach MainActivity, then up to 10 s for the device list to be
		// filled.
		d.waitForActivity(MainActivity.class, 30000);
		d.waitUntil(() -> Declare.getHmachinesList().size() >= 11, 10000);
	}

	/** The row of the device (or scene) with this name on the shown page. */
	View row(String name) {
		// Searches every window root, dialogs included, and returns the first match.
		for (View root : d.roots()) {
			View v = find(root, name);
			if (v != null) {
				// Climbs from the label to the direct child of the TableLayout, which is the whole
				// row.
				while (!(v.getParent() instanceof TableLayout))
					v = (View) v.getParent();
				return v;
			}
		}
		// The failure message lists every text shown, to show what was on screen instead.
		throw new AssertionError("no row " + name + " in " + d.texts());
	}

	static View find(View v, String text) {
		// Matches only a TextView with id "textview" whose text equals the name exactly. The
		// search is depth-first in child order.
		if (v instanceof TextView && v.getId() == AppDriver.id("textview") && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Drags a slider's knob across its track, from and to fractions of it, as a finger does. */
	void slide(View s, float from, float to) {
		draw();
		long t = SystemClock.uptimeMillis();
		// w is the width minus the height and r is half the height. For a 300x60 slider, sliding 0
		// to 0.5 presses at x=1, moves to 5, then to 240*0.5+30 = 150 and releases there.
		float y = s.getHeight() / 2f, w = s.getWidth() - s.getHeight(), r = s.getHeight() / 2f;
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from + 1, y, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * from + 5, y, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * to + r, y, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, w * to + r, y, 0));
		d.settle();
	}

	/** The screen draws its views (twice: sliders place their knobs once they know their size). */
	void draw() {
		View root = d.top().getWindow().getDecorView();
		// The bitmap has the decor view's full size, so the window must already be laid out.
		Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		root.draw(c);
		root.draw(c);
	}

	/** Lets the screen draw frame after frame (the drawer slides) until the condition holds. */
	void frames(java.util.function.BooleanSupplier done) {
		// Each poll draws a frame first, so animations advance between checks, for up to 3 s.
		d.waitUntil(() -> {
			draw();
			return done.getAsBoolean();
		}, 3000);
	}

	View slider(String name) {
		// The slider is the row's child with id "slide"; a row without one gives null.
		return row(name).findViewById(AppDriver.id("slide"));
	}

	void tab(String name) {
		d.clickText(name);
		// Waits for the pager to show the chosen tab.
		d.waitFor(800);
	}

	void waitGateway(java.util.function.Supplier<String> state, String expected) {
		// Up to 5 s for the gateway to report the expected state.
		d.waitUntil(() -> expected.equals(state.get()), 5000);
		d.waitFor(300); // and the app hears what the gateway pushes back
	}

	@Test
	public void security() {
		login();
		tab("安防");
		slide(slider("门磁"), 0, 1);
		waitGateway(() -> HomeStandIns.safeState(SN, "0000000000000a06"), "1");
		slide(slider("人体感应"), 0, 1);
		// The second sensor is refused with this toast, and the gateway never receives a state for
		// a07.
		assertEquals("未设置安防关联不可设防", d.toast());
		assertEquals(null, HomeStandIns.safeState(SN, "0000000000000a07"));
		HomeStandIns.setDeviceState(SN, "0000000000000a08", "0,超标,0,0,正常,0,0,正常,0,1");
		// A state pushed from the gateway side must show up in the gas slider's text, taken from
		// its second field.
		d.waitUntil(() -> "可燃气体：超标".equals(((DragControllerView) slider("燃气")).getmExampleString()), 5000);
	}

	@Test
	public void scenes() {
		login();
		tab("情景");
		// This scene is moved the other way, from 1 to 0, and scene "2" must then report "2".
		slide(slider("起床"), 1, 0);
		waitGateway(() -> HomeStandIns.sceneState(SN, "2"), "2");
		row("起床").performClick();
		d.waitForActivity(com.rentelix.garvatia.ui.fragment.senec.SenceItemActivity.class, 5000);
		// The scene detail must list a socket item and must not show the label "当前用户".
		assertTrue(d.texts().toString(), d.texts().contains("textitem=插座") && !d.texts().toString().contains("当前用户"));
		d.click("iv_back");
		d.clickText("手动情景");
		d.waitFor(800);
		View hand = slider("回家");
		draw();
		long t = SystemClock.uptimeMillis();
		// On the manual scene page a tap, a down and an up at one point, activates the scene
		// instead of a slide.
		hand.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 10, 0));
		hand.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 10, 0));
		d.settle();
		assertEquals("情景回家已激活", d.toast());
		waitGateway(() -> HomeStandIns.deviceState(SN, "0000000000000a01"), "开,15,1");
	}

	@Test
	public void lights() {
		// Added before login so the app loads it with the rest of the gateway's data. The
		// SpdtActivity check at the end relies on this row.
		HomeStandIns.addRow(SN, 0xA012, "1,0000000000000a02,1,0000000000000a01,1");
		login();
		tab("灯光");
		slide(slider("客厅灯"), 0, 0.5f);
		// A slide to the middle of the track is expected to send level 7.
		waitGateway(() -> HomeStandIns.deviceState(SN, "0000000000000a01"), "开,7,1");
		HomeStandIns.setDeviceState(SN, "0000000000000a01", "开,12,1");
		d.waitUntil(() -> d.texts().contains("level=12级"), 5000);
		// The last field of the state going to 0 makes the row's offline view VISIBLE; going back
		// to 1 makes it GONE.
		HomeStandIns.setDeviceState(SN, "0000000000000a01", "开,12,0"); // the light drops off and comes back
		d.waitUntil(() -> row("客厅灯").findViewById(AppDriver.id("view_offline")).getVisibility() == View.VISIBLE, 5000);
		HomeStandIns.setDeviceState(SN, "0000000000000a01", "开,12,1");
		d.waitUntil(() -> row("客厅灯").findViewById(AppDriver.id("view_offline")).getVisibility() == View.GONE, 5000);
		d.clickText("二孔关");
		waitGateway(() -> HomeStandIns.deviceState(SN, "0000000000000a02"), "插座1关,插座2开,1");
		HomeStandIns.setDeviceState(SN, "0000000000000a02", "插座1开,插座2开,1");
		d.waitUntil(() -> d.texts().contains("一孔开"), 5000);
		View two = row("卧室灯");
		// The row is clicked twice; after that the two-way switch screen must open, showing the
		// pairing from the row added before login.
		two.performClick();
		two.performClick();
		d.waitForActivity(SpdtActivity.class, 5000);
		assertTrue(d.texts().toString(), d.texts().contains("devicename=卧室灯#1   <->   客厅灯#1"));
	}

	@Test
	public void appliances() {
		login();
		tab("家电");
		slide(slider("插座"), 0, 1);
		waitGateway(() -> HomeStandIns.deviceState(SN, "0000000000000a03"), "插座1开,1");
		ViewGroup curtain = (ViewGroup) slider("窗帘"); // 开, 暂停, 关: each shows its word from the start
		// The curtain control is a ViewGroup whose first two children are TextViews. Clicking the
		// second one must send the pause state.
		assertEquals("开 暂停", ((TextView) curtain.getChildAt(0)).getText() + " " + ((TextView) curtain.getChildAt(1)).getText());
		curtain.getChildAt(1).performClick();
		d.settle();
		waitGateway(() -> HomeStandIns.deviceState(SN, "0000000000000a04"), "暂停,1");
		row("电视").performClick();
		d.waitForActivity(com.rentelix.garvatia.ui.fragment.infrared.InfraredActivity.class, 5000);
		assertTrue(d.texts().contains("tv_title=电视"));
	}

	@Test
	public void aDeviceChangedIntoALightLeavesTheAppliances() {
		login();
		// Rows pushed after login must update the app's maps: a03's new type moves it from the
		// appliances map to the lights map.
		HomeStandIns.addRow(SN, 0xA001, "0000000000000a01,吊灯,1,0004,1,1,5,0,1,0,0,0,1,0,0,0"); // renamed
		HomeStandIns.addRow(SN, 0xA001, "0000000000000a03,插座,1,0014,1,1,18,0,1,0,0,0,3,0,0,0"); // now a light
		d.waitUntil(() -> Declare.getLights_map().containsKey("0000000000000a03"), 5000);
		// The key set's string form fixes the order a01, a02, a03 as well as the contents.
		assertEquals("[0000000000000a01, 0000000000000a02, 0000000000000a03]", Declare.getLights_map().keySet().toString());
		assertTrue(!Declare.getAppliances_map().containsKey("0000000000000a03"));
	}

	@Test
	public void infrared() {
		HomeStandIns.addRow(SN, 0xA001, "10003,冰箱,2,1,1,1,35,1,1,101,1,0000000000000a05,0,0,0,0");
		HomeStandIns.loadInfrared(SN, "10002");
		login();
		// The added device brings the list from 11 to 12.
		d.waitUntil(() -> Declare.getHmachinesList().size() == 12, 5000);
		tab("家电");
		row("电视").performClick();
		d.waitForActivity(com.rentelix.garvatia.ui.fragment.infrared.InfraredActivity.class, 5000);
		// With only 10002's codes loaded, the TV's power key gives this toast. Once 10001 is
		// loaded, its keys reach the gateway log.
		d.click("imageButton_open_close").waitUntil(() -> "提示\n未下载编码".equals(d.toast()), 5000);
		HomeStandIns.loadInfrared(SN, "10001");
		d.click("imageButton_volume").waitUntil(() -> HomeStandIns.logEvents(SN).contains("电视静音"), 5000);
		d.click("imageButton_f1").waitUntil(() -> HomeStandIns.logEvents(SN).contains("电视F1"), 5000);
		// One click on the volume key must log exactly one command.
		assertEquals(1, java.util.Collections.frequency(HomeStandIns.logEvents(SN), "电视静音"));
		d.click("iv_back").waitForActivity(MainActivity.class, 5000);
		// Air states are '#'-separated fields. Power changes only the first field; the wind key
		// moves 中 to 大; the temperature key moves 24 to 25.
		HomeStandIns.setAirState(SN, "10002", "关#制热#24#中#无");
		row("空调").performClick();
		d.waitForActivity(com.rentelix.garvatia.ui.fragment.infrared.InfraredActivity.class, 5000);
		d.waitUntil(() -> d.texts().contains("tv_temperature=24°"), 5000);
		View power = d.view("imageButton_open_close");
		long t = SystemClock.uptimeMillis();
		power.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		power.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
		d.settle();
		waitGateway(() -> HomeStandIns.airState(SN, "10002"), "开#制热#24#中#无");
		d.click("imageButton_wind");
		waitGateway(() -> HomeStandIns.airState(SN, "10002"), "开#制热#24#大#无");
		d.click("imageButton_temperature_add");
		waitGateway(() -> HomeStandIns.airState(SN, "10002"), "开#制热#25#大#无");
		assertEquals("命令码已下达", d.toast());
		d.click("iv_back").waitForActivity(MainActivity.class, 5000);
		row("冰箱").performClick();
		d.waitFor(500);
		// Clicking the fridge row opens nothing: after 500 ms MainActivity is still on top.
		assertTrue(d.top() instanceof MainActivity);
		HomeStandIns.setAirState(SN, "10002", "开#制热#25#大#扫风"); // a reported sweep is shown, not sent back
		row("空调").performClick();
		d.waitForActivity(com.rentelix.garvatia.ui.fragment.infrared.InfraredActivity.class, 5000);
		d.waitUntil(() -> d.texts().contains("tv_temperature=25°"), 5000);
		d.click("imageButton_wind");
		// The wind key must keep the sweep field the gateway reported, and that reported state
		// must never appear in the log.
		waitGateway(() -> HomeStandIns.airState(SN, "10002"), "开#制热#25#小#扫风");
		assertTrue(HomeStandIns.logEvents(SN).toString(), !HomeStandIns.logEvents(SN).contains("空调开#制热#25#大#扫风"));
	}

	@Test
	public void everyKeyOfTheProjectorTheTvBoxAndTheBoxIsSent() {
		HomeStandIns.addRow(SN, 0xA001, "10004,投影仪,2,1,1,1,32,1,1,101,1,0000000000000a05,0,0,0,0");
		HomeStandIns.addRow(SN, 0xA001, "10005,机顶盒,2,1,1,1,38,1,1,101,1,0000000000000a05,0,0,0,0");
		HomeStandIns.addRow(SN, 0xA001, "10006,盒子,2,1,1,1,39,1,1,101,1,0000000000000a05,0,0,0,0");
		for (String code : new String[] { "10004", "10005", "10006" })
			HomeStandIns.loadInfrared(SN, code);
		login();
		// Three added devices bring the list from 11 to 14.
		d.waitUntil(() -> Declare.getHmachinesList().size() == 14, 5000);
		tab("家电");
		// Each entry gives a row name, a button id and a suffix; pressing the button must log the
		// name followed by the suffix.
		String[][] keys = { { "投影仪", "enter", "确定" }, { "机顶盒", "ImageButton_ic_delete", "删除" }, { "机顶盒", "imageButton_add", "加" },
				{ "机顶盒", "imageButton_less", "减" }, { "机顶盒", "imageButton_tvav", "TV/AV" }, { "机顶盒", "imageButton_standbyword", "待机" },
				{ "机顶盒", "imageButton_figure", "数字" }, { "盒子", "imageButton_add", "音量+" }, { "盒子", "imageButton_less", "音量-" },
				{ "盒子", "imageButton_tvav", "TV/AV" } };
		for (String[] k : keys) {
			row(k[0]).performClick();
			d.waitForActivity(com.rentelix.garvatia.ui.fragment.infrared.InfraredActivity.class, 5000);
			d.click(k[1]).waitUntil(() -> HomeStandIns.logEvents(SN).contains(k[0] + k[2]), 5000);
			// Returns to MainActivity so that the next row can be found on the appliances page.
			d.click("iv_back").waitForActivity(MainActivity.class, 5000);
		}
	}

	@Test
	public void homeDashboard() {
		HomeStandIns.addRow(SN, 0xA001, "0000000000000a0b,台灯插座,2,0014,1,1,18,0,1,0,0,0,11,0,0,0");
		HomeStandIns.setDeviceState(SN, "0000000000000a0b", "插座1开,1");
		login();
		// The status shows the logged-in user.
		assertTrue(d.texts().contains("net_status=demo"));
		d.waitUntil(() -> d.texts().contains("net_signal=2G"), 10000); // online, on the network it logged in from (Robolectric's: mobile, 2G)
		d.waitUntil(() -> "家电".equals(switcherText("online_type")), 20000);
		// With the added socket device, online_data must read "1/5".
		assertEquals("1/5", switcherText("online_data"));
		for (String id : new String[] { "online_data", "online_type", "running_data", "running_type" }) // dark on the white circles
			assertTrue(id, ((TextView) d.<android.widget.TextSwitcher>view(id).getCurrentView()).getCurrentTextColor() != 0xFFFFFFFF);
	}

	String switcherText(String id) {
		// Text of the child the TextSwitcher currently shows.
		return ((TextView) d.<android.widget.TextSwitcher>view(id).getCurrentView()).getText().toString();
	}

	@Test
	public void controlPager() {
		login();
		d.waitUntil(() -> d.texts().contains("tv_title=我的家"), 5000);
		for (String t : new String[] {"首页", "灯光", "家电", "安防", "情景"})
			assertTrue(d.texts().contains("item_name=" + t));
		tab("灯光");
		// Picks item 2 of the area list; only that area's lights may remain on the page.
		d.click("area").clickItem("lvGroup", 2);
		d.waitFor(800);
		assertTrue(d.texts().contains("area=卧室"));
		assertTrue(d.texts().contains("textview=卧室灯"));
		assertTrue(!d.texts().contains("textview=客厅灯"));
	}

	@Test
	public void shell() {
		login();
		d.click("iv_menu");
		android.support.v4.widget.DrawerLayout drawer = d.view("drawer_layout");
		// The drawer slides, so frames are drawn until it reports open.
		frames(() -> drawer.isDrawerOpen(Gravity.LEFT));
		assertTrue(d.texts().toString(), d.texts().contains("username=demo"));
		// Menu item 6 opens the about page; item 0 closes the drawer and brings back the pager.
		d.clickItem("menu_listView_l", 6);
		assertTrue(d.texts().contains("tv_title=关于本机"));
		d.clickItem("menu_listView_l", 0);
		frames(() -> !drawer.isDrawerOpen(Gravity.LEFT));
		assertTrue(d.view("viewpager").isShown());
		android.app.Activity main = d.top();
		// Back on the main screen must ask for confirmation rather than finish the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		d.settle();
		assertTrue(d.texts().contains("message=是否退出应用？"));
		assertTrue(!main.isFinishing());
	}

	@Test
	public void versionUpdate() throws Exception {
		// Key 1 matches the installed app, so the download completes and the file holds exactly
		// the published bytes.
		File apk = update(1);
		d.waitUntil(() -> "下载完成".equals(d.toast()), 10000);
		assertEquals("new apk", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void anUpdateSignedWithAnotherKeyIsNotInstalled() throws Exception {
		File apk = update(2);
		d.waitUntil(() -> "安装包校验失败".equals(d.toast()), 10000);
		// With key 2 the signatures differ: a toast is shown and the downloaded file is deleted.
		assertTrue(!apk.exists());
	}

	/** Logs in, is offered version 2.0 with its archive signed with the given key, and takes it. */
	File update(int key) throws Exception {
		HomeStandIns.publishApp("2.0", "1.0", "修复问题", "new apk".getBytes("UTF-8"));
		// signArchive must run before login, since the update offer comes right after logging in.
		File apk = new File(Environment.getExternalStorageDirectory(), "MyDownload/Update.apk");
		signArchive(apk, key);
		login();
		d.waitUntil(() -> d.texts().toString().contains("检测到有新的版本"), 10000);
		d.clickText("确定");
		return apk;
	}

	/** The installed app is signed with key 1, the archive at apk with the given key. */
	static void signArchive(File apk, int key) {
		android.content.pm.PackageManager pm = AppDriver.app().getPackageManager();
		// The installed package gets a single one-byte signature {1} and the archive gets {key},
		// so only key 1 matches.
		shadowOf(pm).getInternalMutablePackageInfo(AppDriver.app().getPackageName()).signatures =
				new android.content.pm.Signature[] { new android.content.pm.Signature(new byte[] { 1 }) };
		android.content.pm.PackageInfo archive = new android.content.pm.PackageInfo();
		archive.packageName = AppDriver.app().getPackageName();
		archive.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature(new byte[] { (byte) key }) };
		// Robolectric's package manager then returns this info for the archive at that path.
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
	}

	/** Draws a gesture through the given cells (0-8, row by row) of a 3x3 lock pattern view. */
	void pattern(View v, int... cells) {
		// c is one third of the shorter side. Cell k is centred at column k%3 and row k/3: in a
		// 300x300 view, cell 5 is at (250, 150).
		float c = Math.min(v.getWidth(), v.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < cells.length; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					c * (cells[k] % 3) + c / 2, c * (cells[k] / 3) + c / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, 0, 0));
		d.settle();
	}

	@Test
	public void gestureLock() {
		login();
		// Menu item 6, then the switch, starts creating a gesture password.
		d.click("iv_menu").clickItem("menu_listView_l", 6).click("soundswitch3");
		d.waitForActivity(com.rentelix.garvatia.ui.pattern.CreateGesturePasswordActivity.class, 5000);
		pattern(d.view("gesturepwd_create_lockview"), 0, 1, 2, 5);
		// Drawn a second time to confirm it.
		pattern(d.view("gesturepwd_create_lockview"), 0, 1, 2, 5);
		d.waitForActivity(MainActivity.class, 5000).waitFor(500); // the pattern just set is not asked for
		assertTrue(d.top() instanceof MainActivity);
		d.leaveAndReturn(); // back in the app, MainActivity asks for it
		d.waitForActivity(com.rentelix.garvatia.ui.pattern.UnlockGesturePasswordActivity.class, 5000);
		// A wrong pattern shows the failure tip; the right one returns to MainActivity.
		pattern(d.view("gesturepwd_unlock_lockview"), 0, 3, 6, 7);
		assertTrue(d.texts().contains("gesturepwd_unlock_failtip=手势密码错误，请重新绘制"));
		pattern(d.view("gesturepwd_unlock_lockview"), 0, 1, 2, 5);
		d.waitForActivity(MainActivity.class, 5000);
	}

	@Test
	public void linkLost() {
		login();
		// The gateway restarts, dropping the app's connection, which must bring up the network
		// error dialog.
		HomeStandIns.reboot(SN);
		d.waitUntil(() -> d.texts().contains("message=您的网络异常断开,请重新登陆。"), 10000);
	}

	@Test
	public void loggedInElsewhere() throws Exception {
		login();
		// An act 33 message carrying demo's token and SN, sent from a second connection to the
		// gateway.
		byte[] body = ("{\"act\":33,\"token\":\"" + HomeStandIns.token("demo") + "\",\"sn\":\"" + SN + "\"}").getBytes("UTF-8");
		// A 32-byte header, zero apart from bytes 4-7 and the length in byte 27, then the body.
		// Only one length byte is set, so the body must stay under 256 bytes.
		byte[] frame = new byte[32 + body.length];
		frame[4] = (byte) 0xFF;
		frame[5] = (byte) 0xED;
		frame[6] = (byte) 0xCB;
		frame[7] = (byte) 0xAD;
		frame[27] = (byte) body.length;
		System.arraycopy(body, 0, frame, 32, body.length);
		// The second socket stays open until the app has shown the dialog and returned to
		// LoginActivity.
		try (java.net.Socket other = new java.net.Socket("127.0.0.1", HomeStandIns.gatewayPort(SN))) {
			other.getOutputStream().write(frame);
			d.waitUntil(() -> d.texts().contains("message=此用户已经在其他地方登录，您将被退出登录"), 10000);
			d.clickText("知道了");
			d.waitForActivity(LoginActivity.class, 5000);
		}
	}
}
