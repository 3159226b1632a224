/*
 * Tests the system settings screens: each test logs in, opens a row of system settings, changes
 * data through swipe menus and input dialogs, and then polls HomeStandIns tables by id until the
 * expected comma-separated row appears. The constants name those table ids. setUp clears each of
 * Declare's lists and maps one by one, and lets MediaPlayer play the scan screen's beep. menu and
 * open launch LoginActivity, so each test calls one of them only once.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatia.ercode.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.ui.MainActivity;
import com.rentelix.net.abc.Declare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;

import standin.home.HomeStandIns;
import standin.video.StandinCamera;
import start.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smart-home app's system settings, from login through the drawer, against the home stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsJobsTest {

	static final String SN = "ABCDEF0123456789";
	/**
	 * Table ids handed to HomeStandIns.rows and addRow. HMACHINES is the device table.
	 */
	static final int AREAS = 0xA000, HMACHINES = 0xA001, SCENEH = 0xA002, SCENED = 0xA003, SAFEH = 0xA007,
			SAFED = 0xA008, CAMERA = 0xA011, SPDT = 0xA012, SCENEMACHINE = 0xA013;
	private AppDriver d;

	@Before
	public void setUp() {
		HomeStandIns.stop();
		HomeStandIns.start();
		HomeStandIns.seedDemo();
		// Each of Declare's collections is cleared by name, so a new one would need its own line
		// here.
		Declare.getSnList().clear();
		Declare.getAreasList().clear();
		Declare.getHmachinesList().clear();
		Declare.getSceneHList().clear();
		Declare.getSceneDList().clear();
		Declare.getSafeHList().clear();
		Declare.getSafeDList().clear();
		Declare.getCameraList().clear();
		Declare.getSpdtMap().clear();
		Declare.getSceneMachineMap().clear();
		ConstantValue.isInnerOrOuter = false;
		// the phone plays any sound it is given (the scan screen's beep)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void tearDown() {
		AppDriver.close(HomeStandIns::stop);
	}

	/** Logs in as the demo user and opens a drawer row that waits for the gateway's table lock. */
	private void menu(int position, String title) {
		// Logs in afresh on every call, so calling it twice in a test would launch a second
		// LoginActivity.
		d = AppDriver.launch("LoginActivity");
		d.type("et_username", "demo").type("et_password", "123456").click("login");
		d.waitForActivity(MainActivity.class, 30000).waitFor(500);
		d.clickItem("menu_listView_l", position);
		d.waitUntil(() -> d.texts().contains("tv_title=" + title), 10000);
	}

	/** Opens system settings from the drawer and then the given row. */
	private void open(int row, String title) {
		// System settings is drawer row 4. row indexes that screen's list_setting.
		menu(4, "系统设置");
		d.clickItem("list_setting", row);
		d.waitUntil(() -> d.texts().contains("tv_title=" + title), 5000);
	}

	private void untilRows(final int table, final String row) {
		// Succeeds only when some row of the table equals row in full, within 5 s.
		d.waitUntil(() -> HomeStandIns.rows(SN, table).contains(row), 5000);
	}

	/** Types into the shown input dialog and taps its button. */
	private void dialog(String text, String button) {
		// "message" is the edit text of the app's input dialog.
		d.type("message", text);
		d.clickText(button);
	}

	/** Swipes a swipe-menu row to the left and taps its menu item. */
	private void swipe(String list, int row, String item) {
		ListView l = d.view(list);
		ViewGroup r = (ViewGroup) l.getChildAt(row);
		float y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The same gesture as in ServiceJobsTest but ending at x 40: x 320 at t+80, x 40 at t+360,
		// up at t+400.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 340, y, 0));
		for (int x = 320; x >= 40; x -= 20) {
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 40, y, 0));
		d.waitFor(300);
		// The item is found by text alone in the swiped row's subtree, whatever its id.
		View v = find(r, item);
		if (v == null) {
			throw new AssertionError("no menu item " + item);
		}
		v.performClick();
		d.settle();
	}

	/**
	 * Depth-first. Returns the first TextView whose text equals text exactly, or null when none
	 * does.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void areasAreAddedRenamedAndDeletedAtTheGateway() {
		open(0, "初始化设置");
		// Opening initialisation settings locks the gateway's tables.
		assertTrue(HomeStandIns.tableLocked(SN));
		d.click("showpop").click("addarea");
		dialog("书房", "确定");
		// The new area takes id 3, after the seeded areas 1 and 2.
		untilRows(AREAS, "3,书房");
		swipe("swipemenulistview", 2, "修改名称");
		dialog("书屋", "确定");
		untilRows(AREAS, "3,书屋");
		// Row 0 is area 1, 客厅. Deleting it keeps its device row at the gateway with the fifth
		// field 0, where the seeded row has 1.
		swipe("swipemenulistview", 0, "删除");
		d.clickText("确定");
		d.waitUntil(() -> !HomeStandIns.rows(SN, AREAS).contains("1,客厅"), 5000);
		d.waitUntil(() -> Declare.getAreasList().size() == 2, 5000);
		List<String> devices = HomeStandIns.rows(SN, HMACHINES);
		assertTrue(devices.toString(), devices.contains("0000000000000a01,客厅灯,1,0004,0,1,5,0,1,0,0,0,1,0,0,0"));
	}

	@Test
	public void devicesAreAssignedRenamedAndReleased() {
		// An unassigned node with 无 and 0 fields, ready to be placed in an area.
		HomeStandIns.addRow(SN, HMACHINES, "0000000000000b01,无,0,0014,0,0,0,0,0,无,无,无,10,0,0,0");
		open(0, "初始化设置");
		d.clickText("卧室");
		d.click("adddeivces").click("appliance").clickText("0000000000000b01");
		d.type("ed_deivcename", "冰箱").click("tv_finish");
		untilRows(HMACHINES, "0000000000000b01,冰箱,2,0014,2,1,18,0,0,无,无,无,10,0,0,0");
		swipe("list_devices", 2, "修改名称");
		dialog("冰柜", "确定");
		untilRows(HMACHINES, "0000000000000b01,冰柜,2,0014,2,1,18,0,0,无,无,无,10,0,0,0");
		d.clickText("客厅");
		// Deleting node 0000000000000a06 from 客厅 returns its row to the unassigned form and leaves
		// both security tables empty.
		swipe("list_devices", 4, "删除");
		d.clickText("确定");
		untilRows(HMACHINES, "0000000000000a06,无,0,0003,0,0,0,0,0,无,无,无,6,0,0,0");
		assertTrue(HomeStandIns.rows(SN, SAFEH).isEmpty());
		assertTrue(HomeStandIns.rows(SN, SAFED).isEmpty());
	}

	@Test
	public void aDeviceRenamedOnTheFirstAreaLeavesTheNextAreasPageItsOwnDevices() {
		open(0, "初始化设置");
		swipe("list_devices", 0, "修改名称");
		dialog("大灯", "确定");
		untilRows(HMACHINES, "0000000000000a01,大灯,1,0004,1,1,5,0,1,0,0,0,1,0,0,0");
		// A TreeSet holds the area id of each pager page's first device, sorted. Each page must
		// still list its own area's devices after the rename.
		java.util.Set<String> pages = new java.util.TreeSet<>();
		ViewGroup pager = d.view("viewpager");
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = pager.getChildAt(i).findViewById(AppDriver.id("list_devices"));
			pages.add(((com.rentelix.net.table.hmachineType) l.getAdapter().getItem(0)).getiAID());
		}
		assertEquals("[1, 2]", pages.toString());
	}

	@Test
	public void afterAnAreaIsDeletedFromTheLastTabTheRemainingAreasDevicesAreRenamed() {
		open(0, "初始化设置");
		d.clickText("卧室");
		d.click("showpop");
		swipe("swipemenulistview", 0, "删除");
		d.clickText("确定");
		// After 卧室 is deleted from its tab, one area remains, and renaming the device shown next
		// must still reach the gateway.
		d.waitUntil(() -> Declare.getAreasList().size() == 1, 5000);
		swipe("list_devices", 0, "修改名称");
		dialog("主卧灯", "确定");
		untilRows(HMACHINES, "0000000000000a02,主卧灯,1,0015,2,1,17,0,1,0,0,0,2,0,0,0");
	}

	@Test
	public void aTypedNodeCodeMustBe18LowercaseCharactersAndANewNodeJoinsTheGateway() {
		open(0, "初始化设置");
		d.click("adddeivces").click("sweep");
		d.waitForActivity(com.garvatia.activity.ErcodeScanActivity.class, 5000);
		d.click("ercode_scan_by_hand");
		// 16 characters give the length error and 18 with an upper-case C give the format error.
		// Only the 18 lower-case characters are accepted.
		dialog("0000000000000c01", "确定");
		assertEquals("二维码数据长度错误！", d.toast());
		d.click("ercode_scan_by_hand");
		dialog("0000000000000C0114", "确定");
		assertEquals("二维码数据格式错误！", d.toast());
		d.click("ercode_scan_by_hand");
		dialog("0000000000000c0114", "确定");
		d.click("btn_queding");
		d.waitUntil(() -> d.texts().contains("title=发现设备节点\n\n请输入设备名称"), 5000);
		dialog("台灯", "添加");
		d.clickText("智能灯光");
		d.waitForActivity(MainActivity.class, 5000);
		// The new node joins the device table with the typed name.
		d.waitUntil(() -> HomeStandIns.rows(SN, HMACHINES).toString().contains("0000000000000c01,台灯,1,0014,1,"), 5000);
	}

	@Test
	public void aScannedNodeCodeAddsTheNodeToTheArea() throws Exception {
		HomeStandIns.addRow(SN, HMACHINES, "0000000000000b01,无,0,0014,0,0,0,0,0,无,无,无,9,0,0,0");
		open(0, "初始化设置");
		d.click("adddeivces").click("sweep");
		d.waitForActivity(com.garvatia.activity.ErcodeScanActivity.class, 5000);
		// the phone makes the preview surface, and the camera sees the node's label
		for (SurfaceHolder.Callback c : shadowOf((SurfaceView) d.view("preview_view")).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(((SurfaceView) d.view("preview_view")).getHolder());
		}
		d.settle();
		// The camera is read from CameraManager's private field, so a frame can be pushed through
		// its shadow.
		Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode("0000000000000b0114", BarcodeFormat.QR_CODE, 200, 200);
		// Buffer size is width*height*3/2, so a 640x480 preview gives 460800 bytes. Only the first
		// width*height bytes are written: 0 for dark code modules in the 200 by 200 top-left
		// corner and 255 elsewhere.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (x < 200 && y < 200 && qr.get(x, y) ? 0 : 255);
			}
		}
		// Delivers the frame as if the camera had produced it, and the scan decodes the node code.
		shadowOf(camera).invokePreviewCallback(frame);
		d.waitUntil(() -> d.texts().contains("title=发现设备节点\n\n请输入设备名称"), 5000);
		dialog("冰箱", "添加");
		d.clickText("智能家电");
		d.waitForActivity(MainActivity.class, 5000);
		untilRows(HMACHINES, "0000000000000b01,冰箱,2,0014,1,1,18,0,0,无,无,无,9,0,无,无");
	}

	@Test
	public void scenesAreAddedWithTheirDaysEditedAndDeleted() {
		open(1, "情景设置");
		d.click("showpop").click("addarea");
		d.type("ed_sencename", "离家").click("Automatic").clickText("星期一").clickText("星期三").click("tv_finish");
		// An automatic scene on 星期一 and 星期三 is stored with days "1$3".
		untilRows(SCENEH, "3,离家,1,2,1$3,1,1");
		d.click("showpop");
		swipe("swipemenulistview", 0, "编辑");
		d.type("ed_sencename", "到家").click("tv_finish");
		untilRows(SCENEH, "1,到家,2,2,0,0,0");
		d.click("showpop");
		swipe("swipemenulistview", 1, "删除");
		d.clickText("确定");
		// Two scene rows remain, and only scene 1's device row stays in SCENED.
		d.waitUntil(() -> HomeStandIns.rows(SN, SCENEH).size() == 2, 5000);
		assertEquals("[1,1,0000000000000a01,5,0,1,开,关,00:00,23:59,1,0,0,0]", HomeStandIns.rows(SN, SCENED).toString());
	}

	@Test
	public void aScenesDevicesAndTheirActionsAreKeptByTheGateway() {
		open(1, "情景设置");
		// The two added devices take detail ids 3 and 4 in scene 1.
		d.click("adddeivces").clickText("插座").clickText("窗帘").click("tv_finish");
		untilRows(SCENED, "3,1,0000000000000a03,18,1,1,1,2,00:00,23:59,1,1,1,1");
		untilRows(SCENED, "4,1,0000000000000a04,33,1,1,1,2,00:00,23:59,1,1,1,1");
		swipe("list_devices", 0, "编辑");
		d.click("relate_close").click("tv_finish");
		// relate_close changes the device's off action, which the gateway row shows.
		untilRows(SCENED, "1,1,0000000000000a01,5,0,2,1#8,关,00:00,23:59,1,0,0,0");
		d.waitUntil(() -> "修改成功".equals(d.toast()), 5000);
		swipe("list_devices", 1, "删除");
		d.clickText("确定");
		d.waitUntil(() -> HomeStandIns.rows(SN, SCENED).size() == 3, 5000);
		assertFalse(HomeStandIns.rows(SN, SCENED).toString().contains("3,1,0000000000000a03"));
		// the 插座 of scene 2 (row 2) stays in the app's list too
		d.waitUntil(() -> Declare.getSceneDList().stream().noneMatch(s -> "3".equals(s.getiHSDID())), 5000).waitFor(500);
		// Deleting a device of scene 1 leaves the same device type's entry of scene 2 in Declare.
		assertTrue(Declare.getSceneDList().stream().anyMatch(s -> "2".equals(s.getiHSDID())));
	}

	@Test
	public void editingASceneDeviceOfATypeWithoutAnEditorKeepsTheSceneList() {
		HomeStandIns.addRow(SN, SCENED, "3,1,10001,1,1,1,电源,电源,00:00,23:59,1,0,0,0"); // the TV, added at the gateway
		open(1, "情景设置");
		// The gateway-added row makes two devices in the list. Editing that row must leave the
		// scene screen shown.
		d.waitUntil(() -> ((ListView) d.view("list_devices")).getChildCount() == 2, 5000);
		swipe("list_devices", 1, "编辑");
		assertTrue(d.texts().contains("tv_title=情景设置"));
	}

	@Test
	public void aDeviceAddedAfterTheFirstTabsSceneIsDeletedGoesToTheSceneNowShown() {
		open(1, "情景设置");
		d.click("showpop");
		swipe("swipemenulistview", 0, "删除");
		d.clickText("确定");
		d.waitUntil(() -> !d.texts().toString().contains("回家"), 5000);
		d.click("closepop").click("adddeivces").clickText("窗帘").click("tv_finish");
		d.waitUntil(() -> HomeStandIns.rows(SN, SCENED).toString().contains("0000000000000a04"), 5000);
		// With 回家 deleted, the new device is saved under scene 2.
		assertTrue(HomeStandIns.rows(SN, SCENED).toString(), HomeStandIns.rows(SN, SCENED).toString().contains(",2,0000000000000a04,"));
	}

	@Test
	public void alarmPhonesNeedTheirSmsCodeAndCanBeDeleted() {
		open(2, "安防设置");
		d.click("addphone").type("et_phone", "13900000000").click("getauthcode");
		d.waitUntil(() -> "验证码已发送！".equals(d.toast()), 5000);
		// Picks a code that cannot match: 111111 if the real code is 000000, else 000000.
		d.type("authcode", "000000".equals(HomeStandIns.smsCode("13900000000")) ? "111111" : "000000").click("commit");
		d.waitUntil(() -> "验证码不存在".equals(d.toast()), 5000);
		assertFalse(HomeStandIns.alarmPhones(SN).contains("13900000000"));
		d.type("authcode", HomeStandIns.smsCode("13900000000")).click("commit");
		d.waitUntil(() -> HomeStandIns.alarmPhones(SN).contains("13900000000"), 5000);
		d.waitUntil(() -> d.texts().contains("phonenumber=13900000000"), 5000);
		swipe("swipemenulistview", 0, "删除");
		d.clickText("确定");
		d.waitUntil(() -> !HomeStandIns.alarmPhones(SN).contains("13900000000"), 5000);
	}

	@Test
	public void securityLinksReplaceTheirEntryAndNewLinksTakeTheNextIds() {
		open(3, "安防关联");
		// The seeded link for node 0000000000000a08 must be at the gateway before editing.
		untilRows(SAFEH, "2,0000000000000a08,1$1$0,1,开");
		swipe("list_setting", 0, "编辑");
		d.click("relate_close").click("positiveButton");
		untilRows(SAFEH, "1,0000000000000a06,1$1$0,2,关");
		// The edited link must replace its entry in Declare's list, so exactly one link names
		// 0000000000000a06.
		int links = 0;
		for (com.rentelix.net.table.safeHType h : Declare.getSafeHList()) {
			links += "0000000000000a06".equals(h.getsHCode()) ? 1 : 0;
		}
		assertEquals(1, links);
		d.clickItem("list_setting", 0);
		d.click("adddeivces").clickText("插座").clickText("窗帘").click("tv_finish");
		d.waitUntil(() -> HomeStandIns.rows(SN, SAFED).size() == 3, 5000);
		List<String> rows = HomeStandIns.rows(SN, SAFED);
		// The new detail rows take ids 2 and 3, after the existing row 1.
		assertTrue(rows.toString(), rows.get(1).startsWith("2,1,0000000000000a03,1,2,30") && rows.get(2).startsWith("3,1,0000000000000a04,1,2,30"));
		swipe("list_devices", 0, "删除");
		d.clickText("确定");
		d.waitUntil(() -> HomeStandIns.rows(SN, SAFED).size() == 2, 5000);
		assertFalse(HomeStandIns.rows(SN, SAFED).toString().contains("0000000000000a01"));
	}

	@Test
	public void aRecordersChannelsAreQueriedAndItsCameraRowIsSavedAndDeleted() {
		new StandinCamera("admin", "12345", 64, 48, 4).at("127.0.0.1:8000");
		HomeStandIns.addRow(SN, CAMERA, "1,hikvision,录像机,127.0.0.1,80,554,8000,admin,12345,1,1,4,m,s,t,1,0");
		// The recorder is removed even when a check fails, so later tests do not find it.
		try {
			open(4, "监控设置");
			swipe("list_devices", 0, "编辑");
			d.waitUntil(() -> d.view("rl_nvr_channel").isShown(), 5000);
			d.click("tv_getchannel");
			ListView channels = d.view("list_channel");
			assertEquals(4, channels.getAdapter().getCount());
			// Item 3 reads "通道3", so channel names follow the zero-based index.
			assertEquals("通道3", channels.getAdapter().getItem(3));
			d.type("et_devicename", "门口").click("tv_finish");
			d.waitUntil(() -> HomeStandIns.rows(SN, CAMERA).toString().startsWith("[1,hikvision,门口,127.0.0.1,80,554,8000,admin,12345,1,1,"), 5000);
			swipe("list_devices", 0, "删除");
			d.clickText("确定");
			d.waitUntil(() -> HomeStandIns.rows(SN, CAMERA).isEmpty(), 5000);
		} finally {
			StandinCamera.remove("127.0.0.1:8000");
		}
	}

	@Test
	public void deletingTheDefaultCameraMakesTheFirstOneTheDefault() {
		HomeStandIns.addRow(SN, CAMERA, "1,hikvision,客厅,127.0.0.1,80,554,8000,admin,12345,1,0,0,m,s,t,1,0");
		HomeStandIns.addRow(SN, CAMERA, "2,hikvision,门口,127.0.0.2,80,554,8000,admin,12345,1,0,0,m,s,t,1,0");
		open(4, "监控设置");
		ListView l = d.view("list_devices");
		// The second camera is made default and then deleted, after which the first one must be
		// checked.
		l.getChildAt(1).findViewById(com.garvatia.naturegas.R.id.rb_defalut).performClick();
		swipe("list_devices", 1, "删除");
		d.clickText("确定");
		d.waitUntil(() -> HomeStandIns.rows(SN, CAMERA).size() == 1, 5000);
		assertTrue("the remaining camera is the default", ((com.rentelix.garvatia.view.RadioButton) l.getChildAt(0).findViewById(com.garvatia.naturegas.R.id.rb_defalut)).isChecked());
	}

	@Test
	public void infraredAppliancesComeFromTheCodeServiceAndTheGatewayLoadsTheirCodes() {
		open(5, "红外学习设置");
		d.clickItem("list_devices", 0);
		d.waitUntil(() -> d.texts().contains("tv_title=红外网关"), 5000);
		swipe("list_devices", 0, "下载编码");
		d.clickText("确定");
		d.waitUntil(() -> "下载成功".equals(d.toast()), 5000);
		d.click("adddeivces").click("rl_type");
		d.waitUntil(() -> d.texts().toString().contains("submit="), 5000);
		d.click("submit").click("rl_choose");
		d.waitUntil(() -> d.texts().toString().contains("submit="), 5000);
		d.click("submit").type("name", "客厅电视").click("tv_finish");
		// The new appliance row carries the name typed and the infrared node 0000000000000a05.
		d.waitUntil(() -> HomeStandIns.rows(SN, HMACHINES).toString().contains("10003,客厅电视,2,1,1,1,1,1,1,101,1,0000000000000a05,"), 5000);
		d.waitUntil(() -> d.texts().toString().contains("是否下载红外编码"), 5000);
		d.clickText("确定");
		d.waitUntil(() -> d.texts().contains("tv_title=红外网关"), 5000);
		swipe("list_devices", 0, "删除");
		d.clickText("确定");
		d.waitUntil(() -> !HomeStandIns.rows(SN, HMACHINES).toString().contains("10001,"), 5000);
	}

	@Test
	public void aKeyFobIsPairedItsKeysRunScenesAndItsSosPhoneIsChecked() {
		// A key fob row with code FFFF. Its pairing is reported as "ffff".
		HomeStandIns.addRow(SN, HMACHINES, "FFFF,钥匙扣,2,0030,1,1,43,0,1,0,0,0,0,0,0,0");
		open(6, "钥匙扣设置");
		d.click("tv_duima");
		d.waitUntil(() -> HomeStandIns.keyBucklePairings(SN).contains("ffff"), 5000);
		swipe("menulist_devices", 0, "编辑");
		d.clickText("回家").click("tv_finish");
		untilRows(SCENEMACHINE, "1,FFFF,2,1");
		d.waitUntil(() -> d.texts().contains("detail=已关联:回家"), 5000);
		swipe("menulist_devices", 0, "删除");
		d.clickText("确定");
		d.waitUntil(() -> HomeStandIns.rows(SN, SCENEMACHINE).isEmpty(), 5000);
		// Row 2 of the list holds the SOS phone, which is set with an SMS code and then deleted.
		swipe("menulist_devices", 2, "编辑");
		d.click("tv_modify").type("et_phone", "13700000000").click("getauthcode");
		d.waitUntil(() -> "验证码已发送！".equals(d.toast()), 5000);
		d.type("authcode", HomeStandIns.smsCode("13700000000")).click("commit");
		d.waitUntil(() -> "设置成功！".equals(d.toast()), 5000);
		assertEquals("13700000000", HomeStandIns.sosPhone(SN));
		d.click("iv_back");
		d.waitUntil(() -> d.texts().contains("tv_phone_num=13700000000"), 5000);
		d.click("iv_back");
		swipe("menulist_devices", 2, "删除");
		d.waitUntil(() -> "删除成功！".equals(d.toast()), 5000);
		// After deletion the gateway may report null or an empty phone.
		assertTrue(String.valueOf(HomeStandIns.sosPhone(SN)), HomeStandIns.sosPhone(SN) == null || HomeStandIns.sosPhone(SN).isEmpty());
	}

	/** Taps the hole button (button1..3) in the switch row with the given name. */
	private void hole(String name, String button) {
		// Each row of "tl" has a name view and the hole buttons button1 to button3.
		ViewGroup tl = d.view("tl");
		for (int i = 0; i < tl.getChildCount(); i++) {
			View row = tl.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(AppDriver.id("name"))).getText().toString())) {
				row.findViewById(AppDriver.id(button)).performClick();
				d.settle();
				return;
			}
		}
		throw new AssertionError("no switch " + name);
	}

	@Test
	public void twoSwitchesArePairedAsOneCircuitAndUnpaired() {
		HomeStandIns.addRow(SN, HMACHINES, "0000000000000b02,走廊灯,1,0016,1,1,16,0,1,0,0,0,11,0,0,0");
		open(7, "单刀双掷设置");
		d.click("adddeivces");
		hole("卧室灯", "button2");
		hole("走廊灯", "button3");
		d.click("btn_finish");
		// Hole 2 of 0000000000000a02 and hole 3 of 0000000000000b02 form circuit 1, shown as 组合1.
		untilRows(SPDT, "1,0000000000000a02,2,0000000000000b02,3,0,0");
		d.waitUntil(() -> d.texts().contains("devicename=组合1"), 5000);
		swipe("list_devices", 0, "删除");
		d.clickText("确定");
		d.waitUntil(() -> HomeStandIns.rows(SN, SPDT).isEmpty(), 5000);
	}

	@Test
	public void aScenePanelsKeysAreBoundToScenesAndUnbound() {
		HomeStandIns.addRow(SN, HMACHINES, "0000000000000b03,情景面板,2,0020,1,1,42,0,1,0,0,0,12,0,0,0");
		open(8, "情景面板设置");
		d.clickText("情景面板");
		d.waitUntil(() -> d.texts().contains("tv_title=情景面板"), 5000);
		swipe("list_devices", 1, "编辑");
		d.clickText("回家").click("tv_finish");
		// Key 1 of the panel is bound to scene 2.
		untilRows(SCENEMACHINE, "1,0000000000000b03,2,1");
		d.waitUntil(() -> d.texts().contains("detail=已关联:回家"), 5000);
		swipe("list_devices", 1, "删除");
		d.clickText("确定");
		d.waitUntil(() -> HomeStandIns.rows(SN, SCENEMACHINE).isEmpty(), 5000);
	}

	@Test
	public void theGatewayTakesThePhonesTimeAndReportsIt() {
		// The time row is in system service, drawer row 5, not in system settings.
		menu(5, "系统服务");
		d.clickItem("list_setting", 1);
		d.click("gateway_button");
		d.waitUntil(() -> "网关时间设置成功".equals(d.toast()), 5000);
		String set = ((TextView) d.view("tv_time")).getText().toString();
		d.click("iv_back").clickItem("list_setting", 2);
		d.waitUntil(() -> d.texts().contains("title=网关时间"), 5000);
		// Only the first 16 characters of the set time are compared with the gateway's report, so
		// the characters after them may differ between the two reads.
		assertTrue(d.texts().toString(), d.texts().toString().contains("message=" + set.substring(0, 16)));
	}

	@Test
	public void anEditedAutomaticSceneMustKeepADay() {
		open(1, "情景设置");
		d.click("showpop");
		swipe("swipemenulistview", 1, "编辑");
		// Scene 起床 runs on days 1 to 5. Tapping each day clears it, which leaves none chosen.
		for (String day : new String[] {"星期一", "星期二", "星期三", "星期四", "星期五"}) {
			d.clickText(day);
		}
		d.click("tv_finish");
		assertEquals("请选择周期", d.toast());
		d.waitFor(500);
		// The refused edit leaves the gateway row unchanged.
		assertTrue(HomeStandIns.rows(SN, SCENEH).contains("2,起床,1,1,1$2$3$4$5,0,0"));
	}
}
