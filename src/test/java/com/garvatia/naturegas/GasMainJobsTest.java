/*
 * Checks the gas-alarm app's main screen after login with a bound alarm: the reading and its
 * level, the drawers, the offline state, the manipulator switch and its 20 s lock, valve
 * association, adding a device through Wi-Fi setup, and the update offer. setUp resets
 * GasCloudServer and XPGWifiSDK and seeds the owner account in both. Tests change device state
 * through XPGWifiSDK and read server state back from GasCloudServer.
 */
package com.garvatia.naturegas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.garvatia.naturegas.util.Constant;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import standin.gas.GasCloudServer;
import start.AppDriver;

/**
 * The gas-alarm app's main-screen jobs with a bound alarm, logged in from the launcher, against the stand-in gas
 * cloud server and device cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GasMainJobsTest {

	private static final String PHONE = "13800000001";
	private static final String PWD = "abc123";
	private static final String DID = "GAS0001";
	private static final long WAIT = 20000;

	private GasCloudServer server;

	@Before
	public void setUp() {
		server = GasCloudServer.start();
		server.reset();
		XPGWifiSDK.reset();
		server.addUser(PHONE, PWD, "张三");
		XPGWifiSDK.addUser(PHONE, PWD);
	}

	@After
	public void tearDown() {
		AppDriver.close(() -> {});
	}

	/**
	 * Registers DID to the owner on the server, binds it in the device cloud under the app's
	 * product key, and sets the reading and alarm flag. All of this happens before launch, so the
	 * first main screen already shows that device.
	 */
	private AppDriver loginWithAlarm(int reading, boolean alarm) {
		server.addMachine(DID, "厨房", PHONE);
		XPGWifiSDK.addBoundDevice(DID, Constant.GIZ_PRODUCT_KEY, PHONE);
		XPGWifiSDK.setGasReading(DID, reading, alarm);
		AppDriver d = AppDriver.launch("GasLoginActivity");
		d.type("et_username", PHONE).type("et_pwd", PWD).click("natute_gas_login");
		return d.waitForActivity(NatureGasMainActivity.class, WAIT);
	}

	/** Lets a drawer slide: the drawer layout moves only as its frames are drawn. */
	private static void slide(AppDriver d) {
		View decor = d.top().getWindow().getDecorView();
		// Draws the decor view onto an offscreen ARGB bitmap 40 times, 20 ms apart, about 800 ms
		// in all, so the drawer animation can advance through its frames.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			decor.draw(canvas);
			d.waitFor(20);
		}
	}

	private static String text(AppDriver d, String id) {
		return ((TextView) d.view(id)).getText().toString();
	}

	/**
	 * Polls until the view shows the value or WAIT runs out. Readings reach the screen
	 * asynchronously from the device cloud.
	 */
	private static AppDriver waitText(final AppDriver d, final String id, final String value) {
		return d.waitUntil(() -> value.equals(text(d, id)), WAIT);
	}

	@Test
	public void mainScreenShowsReadingAlarmAndOnlineState() {
		// A reading of 125 with no alarm must show the level 良, while 3600 with the alarm flag set
		// must show 危.
		AppDriver d = loginWithAlarm(125, false);
		waitText(d, "tv_tottom_left_value", "125");
		assertEquals("良", text(d, "tv_longdu_status"));
		assertEquals("厨房", text(d, "tv_tottom_left_name"));

		// A change made only in the device cloud must update the screen without any tap.
		XPGWifiSDK.setGasReading(DID, 3600, true);
		waitText(d, "tv_tottom_left_value", "3600");
		assertEquals("危", text(d, "tv_longdu_status"));

		DrawerLayout drawers = d.view("drawer_layout");
		d.click("ib_show_left");
		slide(d);
		assertTrue(drawers.isDrawerOpen(d.view("menu_layout_left")));
		assertEquals("张三", text(d, "tv_user_name"));
		// Closes the left drawer first, so only one drawer is open when the right one is checked.
		drawers.closeDrawers();
		d.click("ib_show_right");
		slide(d);
		assertTrue(drawers.isDrawerOpen(d.view("menu_layout_right")));

		// With the device offline, reselecting it must show the top notice and a reading of 0.
		// Back online, reselecting must restore 3600 and hide the notice.
		XPGWifiSDK.setOnline(DID, false);
		d.clickItem("menu_listView_right_keran", 0).waitFor(500);
		assertTrue(d.view("rl_top_notice").isShown());
		assertEquals("0", text(d, "tv_tottom_left_value"));
		XPGWifiSDK.setOnline(DID, true);
		d.clickItem("menu_listView_right_keran", 0);
		waitText(d, "tv_tottom_left_value", "3600");
		assertFalse(d.view("rl_top_notice").isShown());
	}

	@Test
	public void manipulatorSwitchReachesTheDeviceWithA20sLock() {
		AppDriver d = loginWithAlarm(0, false);
		// The manipulator starts open, shown as 开. One tap must close it on the device, show 关 and
		// write exactly one operation log on the server.
		waitText(d, "tv_tottom_right_jixieshou_status", "开");
		d.click("tv_tottom_right_jixieshou_ib_status");
		d.waitUntil(() -> !XPGWifiSDK.isManipulatorOpen(DID), WAIT);
		assertEquals("关", text(d, "tv_tottom_right_jixieshou_status"));
		d.waitUntil(() -> server.operationLogs().size() == 1, WAIT);
		assertEquals("机械手关", server.operationLogs().get(0).sOperatingContent);

		// A second tap within 20 s is refused with a toast and leaves the device closed. After
		// waitFor(20000) the lock has passed and the same tap opens it again.
		d.click("tv_tottom_right_jixieshou_ib_status");
		assertEquals("20s内不可重复操作", d.toast());
		assertFalse(XPGWifiSDK.isManipulatorOpen(DID));
		d.waitFor(20000).click("tv_tottom_right_jixieshou_ib_status");
		d.waitUntil(() -> XPGWifiSDK.isManipulatorOpen(DID), WAIT);
		waitText(d, "tv_tottom_right_jixieshou_status", "开");
	}

	@Test
	public void valveAssociationIsKeptByTheServer() {
		// A second machine is added with association "1" before login, and the screen shows it
		// first, as the name check below confirms.
		server.addMachine("GAS0002", "卫生间", PHONE).iAssociated = "1";
		XPGWifiSDK.addBoundDevice("GAS0002", Constant.GIZ_PRODUCT_KEY, PHONE);
		AppDriver d = loginWithAlarm(0, false);
		waitText(d, "tv_tottom_left_name", "卫生间");
		assertEquals("已关联", text(d, "tv_tottom_right_famen_status"));
		// each device shows its own association, and a tap sends the opposite of what is shown
		d.clickItem("menu_listView_right_keran", 1).waitFor(500);
		assertEquals("厨房", text(d, "tv_tottom_left_name"));
		assertEquals("未关联", text(d, "tv_tottom_right_famen_status"));
		d.click("tv_tottom_right_famen_ib_status");
		// Tapping sends association "1" for DID to the server; the label then changes and a
		// success toast follows.
		d.waitUntil(() -> "1".equals(server.machine(DID).iAssociated), WAIT);
		assertEquals("已关联", text(d, "tv_tottom_right_famen_status"));
		d.waitUntil(() -> "设置成功".equals(d.toast()), WAIT);
		// After the change both rows show 已关联, each read from its own machine.
		d.clickItem("menu_listView_right_keran", 0).waitFor(500);
		assertEquals("已关联", text(d, "tv_tottom_right_famen_status"));
		d.clickItem("menu_listView_right_keran", 1).waitFor(500);
		assertEquals("已关联", text(d, "tv_tottom_right_famen_status"));
	}

	@Test
	public void addDeviceThroughWifiSetupThenItShowsOnMain() {
		// No device is bound in this test, so main opens with the no-device layout and its add
		// button.
		AppDriver d = AppDriver.launch("GasLoginActivity");
		d.type("et_username", PHONE).type("et_pwd", PWD).click("natute_gas_login");
		d.waitForActivity(NatureGasMainActivity.class, WAIT);
		assertTrue(d.view("rl_no_device").isShown());
		d.click("ib_no_login_add").waitForActivity(AddProductActivity.class, WAIT);
		// Opens the notice screen and backs out; the add screen must still work afterwards.
		d.click("tv_join_set").waitForActivity(SetNoticeActivity.class, WAIT).click("ib_back");

		// Primes the device cloud to answer the next Wi-Fi setup with DID under the product key.
		// The reading is set beforehand so main later shows 88.
		XPGWifiSDK.awaitWifiSetup(DID, Constant.GIZ_PRODUCT_KEY);
		XPGWifiSDK.setGasReading(DID, 88, false);
		d.type("et_input_wifi_pwd", "wifi1234").click("btn_product_add_search").waitForActivity(GasSearchActivity.class, WAIT);
		d.waitUntil(() -> d.view("rl_search_bottom_operate").isShown(), WAIT);
		// Naming the found device and finishing must store the name on the server and bind DID to
		// the app's uid in the device cloud.
		d.type("et_search_device_name", "客厅").click("btn_search_finish").waitForActivity(AddProductActivity.class, WAIT);
		assertEquals("客厅", server.machine(DID).sMName);
		assertTrue(XPGWifiSDK.findDevice(DID).isBind(Constant.GIZ_UID));
		d.back().waitForActivity(NatureGasMainActivity.class, WAIT);
		waitText(d, "tv_tottom_left_value", "88");
		assertEquals("客厅", text(d, "tv_tottom_left_name"));
	}

	@Test
	public void updateIsOfferedForANewerVersionOnlyAndHandedToTheInstaller() throws Exception {
		// A server version equal to the installed one must not lead to an update offer.
		server.addVersion("1", "首个版本", false, new byte[0]); // the installed versionCode
		AppDriver d = AppDriver.launch("GasLoginActivity");
		d.type("et_username", PHONE).type("et_pwd", PWD).click("natute_gas_login");
		d.waitForActivity(NatureGasMainActivity.class, WAIT).waitFor(2000);
		assertFalse(d.texts().toString().contains("升级内容"));
		d.click("tv_exit").waitForActivity(GasLoginActivity.class, WAIT);

		// A 5000-byte archive whose last byte is 7 lets the download be compared byte for byte, so
		// a short or empty file fails.
		byte[] apk = new byte[5000];
		apk[4999] = 7;
		server.addVersion("2", "修复报警延迟", false, apk);
		// The installed app and the downloaded archive are signed with the same key, as the code checks.
		File file = new File(Environment.getExternalStorageDirectory() + "/GasDownload/NatureGas.apk");
		PackageManager pm = AppDriver.app().getPackageManager();
		// Sets one signature on the installed package and on the archive info. The archive info is
		// keyed by the exact download path, so it only applies while the file is saved there.
		Signature key = new Signature(new byte[] { 1, 2, 3 });
		shadowOf(pm).getInternalMutablePackageInfo(AppDriver.app().getPackageName()).signatures = new Signature[] { key };
		PackageInfo archive = new PackageInfo();
		archive.packageName = AppDriver.app().getPackageName();
		archive.signatures = new Signature[] { key };
		shadowOf(pm).setPackageArchiveInfo(file.getPath(), archive);

		d.type("et_username", PHONE).type("et_pwd", PWD).click("natute_gas_login");
		// The next login, after version 2 is added, must show the update dialog with its notes.
		d.waitForActivity(NatureGasMainActivity.class, WAIT).waitUntil(() -> d.texts().toString().contains("升级内容：修复报警延迟"), WAIT);
		d.click("positiveButton");
		final Intent[] install = new Intent[1];
		// Polls the started activities until a VIEW intent appears. The one-element array lets the
		// lambda hand that intent out.
		d.waitUntil(() -> (install[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()), WAIT);
		// The installer must receive the downloaded file's URI with the package-archive MIME type,
		// and the file must hold exactly the bytes the server offered.
		assertEquals(Uri.fromFile(file), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}
}
