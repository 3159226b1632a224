/*
 * Drives each row of NatureGasMainActivity's left menu after login with one bound alarm. The rows
 * are product management and editing, Wi-Fi setup again, alarm and switch logs by date, alarm
 * phones, about, feedback, the profile and avatar, home members, recharge and more settings. setUp
 * seeds the owner on GasCloudServer and in XPGWifiSDK. Tests act by view id through AppDriver and
 * read server records back to confirm edits arrived as typed. Swipe menus are opened with
 * synthetic touch events, and log dates are built from today.
 */
package com.garvatia.naturegas.leftsidefragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.AddProductActivity;
import com.garvatia.naturegas.GasUserInfoEditActivity;
import com.garvatia.naturegas.NatureGasMainActivity;
import com.garvatia.naturegas.util.Constant;
import com.rentelix.garvatia.ui.SelectPicForBg;
import com.rentelix.garvatia.ui.SelectPicPopupWindow;
import com.rentelix.garvatia.view.wheels.WheelView;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.gas.GasCloudServer;
import start.AppDriver;

/**
 * The gas-alarm app's left-menu jobs, logged in from the launcher with one bound alarm, through
 * NatureGasMainActivity's menus, against the stand-in gas cloud server and device cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LeftMenuJobsTest {

	private static final String PHONE = "13800000001";
	private static final String PWD = "abc123";
	private static final String DID = "GAS0001";
	private static final long WAIT = 20000;
	// menu rows, in MainLeftMenuAdapter's order
	private static final int PRODUCTS = 0, LOGS = 1, ALARM_PHONES = 2, ABOUT = 3, FEEDBACK = 4, MEMBERS = 5,
			RECHARGE = 6, MORE = 7;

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
	 * Adds DID on the server and binds it in the device cloud before logging in, so the menu
	 * screens find exactly one device.
	 */
	private AppDriver loginWithAlarm() {
		server.addMachine(DID, "厨房", PHONE);
		XPGWifiSDK.addBoundDevice(DID, Constant.GIZ_PRODUCT_KEY, PHONE);
		return login(PHONE, PWD);
	}

	/**
	 * Launches a fresh GasLoginActivity on every call, which also lets a test log in as a newly
	 * added member.
	 */
	private static AppDriver login(String phone, String pwd) {
		AppDriver d = AppDriver.launch("GasLoginActivity");
		d.type("et_username", phone).type("et_pwd", pwd).click("natute_gas_login");
		return d.waitForActivity(NatureGasMainActivity.class, WAIT);
	}

	private static AppDriver menu(AppDriver d, int row) {
		return d.clickItem("menu_listView_l", row);
	}

	private static String text(AppDriver d, String id) {
		return ((TextView) d.view(id)).getText().toString();
	}

	private static AppDriver waitText(final AppDriver d, final String id, final String value) {
		return d.waitUntil(() -> value.equals(text(d, id)), WAIT);
	}

	private static AppDriver waitToast(final AppDriver d, final String toast) {
		return d.waitUntil(() -> toast.equals(d.toast()), WAIT);
	}

	/**
	 * Returns 0 while the list has no adapter yet, so a wait on the count keeps polling instead of
	 * failing before the first load.
	 */
	private static int count(AppDriver d, String listId) {
		AdapterView<?> list = d.view(listId);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Swipes the row of a swipe-menu list to the left and taps the menu item with that title. */
	private static void swipeMenu(AppDriver d, String listId, int position, String item) {
		ViewGroup list = d.view(listId);
		// This pause lets the list lay out its rows first, so getChildAt returns a row with real
		// bounds.
		d.waitFor(200);
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		int right = list.getWidth() - 10;
		// Presses 10 px from the right edge at the row's middle, then moves left in 20 px steps
		// down to x 10, with event times advancing 1 ms per pixel. For a 360 px list, the press is
		// at 350 and 17 moves run from 330 down to 10.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		for (int x = right - 20; x >= 10; x -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + right - x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + right, MotionEvent.ACTION_UP, 10, y, 0));
		// The half-second wait lets the menu finish opening before its item's visibility is
		// checked.
		d.waitFor(500);
		assertTrue(menuItem(row, item).getGlobalVisibleRect(new Rect())); // swiped into view
		menuItem(row, item).performClick();
		// Lets work started by the tap finish before the caller reads the results.
		d.settle();
	}

	/**
	 * Depth-first search for the first TextView whose text equals the title, or null if none
	 * matches. The loop condition stops at any view that is not a group.
	 */
	private static View menuItem(View v, String title) {
		if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = menuItem(((ViewGroup) v).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Formats today plus the offset as yyyy-MM-dd, the same date part the log times use; for
	 * example, -1 gives yesterday.
	 */
	private static String day(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void productManagerListsDevicesAndItsSwipeMenuEdits() {
		AppDriver d = loginWithAlarm();
		menu(d, PRODUCTS).waitUntil(() -> count(d, "product_manager_lv_list") == 1, WAIT);
		// Entries from texts() read as viewId=text, so each check ties a value to the view that
		// shows it.
		assertTrue(d.texts().contains("product_manager_item_name=厨房"));
		assertTrue(d.texts().contains("product_manager_item_did=设备号:" + DID));
		assertTrue(d.texts().contains("product_manager_item_status=在线"));
		// The 编辑 item opens the edit screen for row 0, with et_name already filled in.
		swipeMenu(d, "product_manager_lv_list", 0, "编辑");
		assertEquals("厨房", text(d, "et_name"));
		d.back();
		d.click("ib_add").waitForActivity(AddProductActivity.class, WAIT);
	}

	@Test
	public void productEditRenamesSetsThemeAndMemberRights() {
		// Adding a home member first makes the edit screen list two members: the owner and the new
		// member.
		server.addHomeMember("13900000002", "xm1234", "小明", PHONE);
		AppDriver d = loginWithAlarm();
		// Sets a picture on the machine before the edit screen opens, so the reset below has a
		// value to clear.
		server.machine(DID).sPicture = "bg.png";
		menu(d, PRODUCTS).clickItem("product_manager_lv_list", 0);
		d.waitUntil(() -> count(d, "gv_members") == 2, WAIT);
		d.clickItem("gv_members", 0); // the owner, who bound the alarm
		assertEquals("主人用户不能被编辑", d.toast());
		// Tapping the member gives them a right, which the save sends as iUType "1", next to the
		// owner's "0".
		d.clickItem("gv_members", 1);
		d.type("et_name", "客厅").click("product_edit_save");
		d.waitUntil(() -> "客厅".equals(server.machine(DID).sMName) && server.machineUsers(DID).size() == 2, WAIT);
		assertEquals("0", server.machineUsers(DID).get(0).iUType);
		assertEquals("1", server.machineUsers(DID).get(1).iUType);
		// The app's shared device list must pick up the new name as well.
		d.waitUntil(() -> "客厅".equals(Constant.homeMachinesList.get(0).getsMName()), WAIT);
		d.back().waitUntil(() -> d.texts().contains("product_manager_item_name=客厅"), WAIT);

		d.clickItem("product_manager_lv_list", 0).click("iv_theme_pic").waitForActivity(SelectPicForBg.class, WAIT);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 恢复默认背景
		// Restoring the default background must set sPicture on the server to an empty string.
		d.waitForActivity(NatureGasMainActivity.class, WAIT).waitUntil(() -> "".equals(server.machine(DID).sPicture), WAIT);
	}

	@Test
	public void networkSetupAgainReportsTheResult() {
		AppDriver d = loginWithAlarm();
		menu(d, PRODUCTS).clickItem("product_manager_lv_list", 0).click("tv_init_network");
		// Primes the device cloud before the password is typed, so the setup started by
		// network_setting_finish finds DID and brings it online.
		XPGWifiSDK.awaitWifiSetup(DID, Constant.GIZ_PRODUCT_KEY);
		d.type("et_intput_pwd", "wifipwd").click("network_setting_finish");
		waitToast(d, "配置成功");
		assertTrue(XPGWifiSDK.findDevice(DID).isOnline());
		assertEquals("厨房", text(d, "et_name")); // back on the product screen
	}

	@Test
	public void securityLogsForAllDaysADayOfTheStripAndAPickedDate() {
		// Two alarm logs, today and yesterday, and one switch log yesterday. The view over all
		// days must list both alarm logs.
		server.addAlarmLog(DID, "0500", day(0) + " 08:00:00");
		server.addAlarmLog(DID, "0600", day(-1) + " 09:00:00");
		server.addOperationLog(DID, "机械手开", day(-1) + " 10:00:00");
		AppDriver d = loginWithAlarm();
		menu(d, LOGS).waitUntil(() -> count(d, "log_lv") == 2, WAIT);
		assertTrue(d.texts().contains("log_tv_detail=检测到设备:厨房浓度超标,请注意空气流通"));
		// tv_today shows only the day of the month.
		assertEquals(day(0).split("-")[2], text(d, "tv_today"));

		// Selecting date row 0 filters to that day's one alarm log, and 开关日志 then shows that day's
		// switch log.
		d.clickItem("lv_date", 0).waitUntil(() -> count(d, "log_lv") == 1, WAIT); // yesterday
		assertTrue(d.texts().contains("log_tv_time=" + day(-1) + " 09:00:00"));
		d.clickText("开关日志");
		d.waitUntil(() -> d.texts().contains("log_tv_detail=设备:厨房,操作：机械手开"), WAIT);

		d.click("iv_time").click("submit").waitUntil(() -> count(d, "log_lv") == 0, WAIT); // today: no switch log
		assertEquals(day(0).split("-")[2], text(d, "tv_today"));
		d.clickText("报警日志"); // the tab switch keeps the date picked in the calendar
		d.waitUntil(() -> d.texts().contains("log_tv_time=" + day(0) + " 08:00:00"), WAIT);
	}

	@Test
	public void securityLogRefusesFutureDatesAndItsBackKeyLeavesOneScreen() {
		AppDriver d = loginWithAlarm();
		// Opening PRODUCTS first leaves a screen under the logs, so the back key on logs must
		// return to the product list.
		menu(d, PRODUCTS);
		menu(d, LOGS).click("iv_time");
		((WheelView) d.view("year")).setCurrentItem(((WheelView) d.view("year")).getCurrentItem() + 1);
		// The year wheel was moved one step past its current item, which gives a future date, so
		// submit must be refused.
		d.click("submit");
		assertEquals("选择日期大于当前日期，请重新选择", d.toast());
		d.click("log_iv_back");
		assertTrue(d.view("product_manager_lv_list").isShown());
	}

	@Test
	public void alarmPhonesLoadEditAndSave() {
		AppDriver d = loginWithAlarm();
		menu(d, ALARM_PHONES);
		// Fills fields 1 and 3 and leaves field 2 empty. Saving sends two numbers, and reopening
		// shows them packed into fields 1 and 2.
		d.type("more_setting_policephone1", "13900000001").type("more_setting_policephone3", "13900000003");
		d.click("more_setting_alarm_btn_save").waitUntil(() -> server.policePhones(PHONE).size() == 2, WAIT);
		waitToast(d, "设置成功");
		menu(d, ALARM_PHONES);
		waitText(d, "more_setting_policephone2", "13900000003");
		assertEquals("13900000001", text(d, "more_setting_policephone1"));
		// Clearing field 1 and saving must leave only the other number on the server.
		d.click("more_setting_ib_policephone1").click("more_setting_alarm_btn_save");
		d.waitUntil(() -> server.policePhones(PHONE).size() == 1, WAIT);
		assertEquals("13900000003", server.policePhones(PHONE).get(0).sPhone);
	}

	@Test
	public void alarmPhonesRefuseBadDuplicateAndNoNumbers() {
		AppDriver d = loginWithAlarm();
		// Each refusal is shown at once: first no number at all, then a short number in field 2,
		// then a duplicate. The final check confirms nothing reached the server.
		menu(d, ALARM_PHONES).click("more_setting_alarm_btn_save");
		assertEquals("请至少保持一个预警信息接收号码", d.toast());
		d.type("more_setting_policephone1", "13900000001").type("more_setting_policephone2", "1390000");
		d.click("more_setting_alarm_btn_save");
		assertEquals("手机号码2格式不正确", d.toast());
		d.type("more_setting_policephone2", "13900000001").click("more_setting_alarm_btn_save");
		assertEquals("重复号码不能被添加", d.toast());
		d.waitFor(500);
		assertEquals(0, server.policePhones(PHONE).size());
	}

	@Test
	public void aboutShowsTheAppVersion() {
		AppDriver d = loginWithAlarm();
		menu(d, ABOUT);
		// The about screen shows the installed versionCode, 1 in this test.
		assertEquals("已更新：1", text(d, "tv_version"));
	}

	@Test
	public void feedbackIsSentToTheServer() {
		AppDriver d = loginWithAlarm();
		// Content with no contact is refused before any request is sent.
		menu(d, FEEDBACK).type("more_setting_feedback_content", "报警声音太小").click("more_setting_feedback_btn_save");
		assertEquals("联系方式不能为空", d.toast());
		d.type("more_setting_feedback_phone", "13900000001").click("more_setting_feedback_btn_save");
		waitToast(d, "您的意见提交成功，我们会尽快和您联系");
		assertEquals("报警声音太小", server.feedback().get(0).sContent);
		assertEquals("13900000001", server.feedback().get(0).sPhone);

		// Content containing & must reach the server unchanged.
		menu(d, FEEDBACK).type("more_setting_feedback_content", "报警慢&声音小").type("more_setting_feedback_phone", "13900000001");
		d.click("more_setting_feedback_btn_save").waitUntil(() -> server.feedback().size() == 2, WAIT);
		assertEquals("报警慢&声音小", server.feedback().get(1).sContent);
	}

	@Test
	public void profileRenamesAndPicksAnAvatar() {
		AppDriver d = loginWithAlarm();
		// The profile screen opens with the server name. Saving a new name must update both the
		// drawer and the server.
		d.click("iv_user_head");
		assertEquals("张三", text(d, "info_edit_add_et_usename"));
		d.type("info_edit_add_et_usename", "李四").click("info_edit_btn_save");
		waitText(d, "tv_user_name", "李四");
		assertEquals("李四", server.user(PHONE).sName);

		d.click("iv_user_head").click("iv_theme_pic").waitForActivity(SelectPicPopupWindow.class, WAIT);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
		Activity picker = d.top();
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Answers the camera request the picker started with an 8x8 bitmap in data. The head view
		// must then show that same bitmap object.
		Intent taken = shadowOf(picker).getNextStartedActivityForResult().intent;
		shadowOf(picker).receiveResult(taken, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		d.waitForActivity(NatureGasMainActivity.class, WAIT);
		assertSame(photo, ((BitmapDrawable) ((ImageView) d.view("iv_user_head")).getDrawable()).getBitmap());

		d.click("info_edit_rl_devicecontrol").waitForActivity(GasUserInfoEditActivity.class, WAIT);
	}

	@Test
	public void membersListAddOneAndTheNewMemberLogsIn() {
		AppDriver d = loginWithAlarm();
		menu(d, MEMBERS).waitUntil(() -> count(d, "member_manager_lv_list") == 1, WAIT);
		assertTrue(d.texts().contains("member_manager_item_phone=" + PHONE));
		// The owner's own row cannot be deleted, and the refusal is shown as a local toast.
		swipeMenu(d, "member_manager_lv_list", 0, "删除");
		assertEquals("自己用户不能删除", d.toast());

		d.click("member_manager_iv_add").type("member_manager_add_et_username", "小明")
				.type("member_manager_add_et_phonenum", "13900000002").type("member_manager_add_et_setpwd", "xm1234")
				.type("member_manager_add_et_confirmpwd", "xm1234").click("member_manager_btn_save");
		waitToast(d, "数据添加成功");
		d.back().waitUntil(() -> count(d, "member_manager_lv_list") == 2, WAIT);
		assertTrue(d.texts().contains("member_manager_item_name=小明"));

		// Adding a member creates them only on the server, so their device-cloud account is made
		// here before they log in.
		XPGWifiSDK.addUser("13900000002", "xm1234"); // the member's device-cloud account
		login("13900000002", "xm1234");
	}

	@Test
	public void aNewMembersNameAndPasswordReachTheServerAsTyped() {
		AppDriver d = loginWithAlarm();
		menu(d, MEMBERS).waitUntil(() -> count(d, "member_manager_lv_list") == 1, WAIT);
		// A name containing & and a password containing # must both reach the server exactly as
		// typed.
		d.click("member_manager_iv_add").type("member_manager_add_et_username", "小明&小红")
				.type("member_manager_add_et_phonenum", "13900000002").type("member_manager_add_et_setpwd", "xm#1234")
				.type("member_manager_add_et_confirmpwd", "xm#1234").click("member_manager_btn_save");
		waitToast(d, "数据添加成功");
		assertEquals("小明&小红", server.user("13900000002").sName);
		assertEquals("xm#1234", server.user("13900000002").sPass);
	}

	@Test
	public void deleteAMemberOfTheHome() {
		server.addHomeMember("13900000002", "xm1234", "小明", PHONE);
		AppDriver d = loginWithAlarm();
		menu(d, MEMBERS).waitUntil(() -> count(d, "member_manager_lv_list") == 2, WAIT);
		// Row 1 is the added member, and deleting the row must remove that user from the server
		// entirely.
		swipeMenu(d, "member_manager_lv_list", 1, "删除");
		waitToast(d, "数据删除成功").waitUntil(() -> count(d, "member_manager_lv_list") == 1, WAIT);
		assertNull(server.user("13900000002"));
	}

	@Test
	public void withoutADeviceAddMemberAndMoreSettingsScreensShow() {
		// With no device bound, the add-member and alarm-settings screens must still open.
		AppDriver d = login(PHONE, PWD);
		menu(d, MEMBERS).click("member_manager_iv_add");
		assertTrue(d.view("member_manager_btn_save").isShown());
		// Two back presses leave the add screen and then the member list.
		d.back().back();
		menu(d, MORE).click("more_setting_tv_setalarm");
		assertTrue(d.view("more_setting_alarm_btn_save").isShown());
	}

	@Test
	public void moreSettingsAndGasRechargeOpenFromTheMenu() {
		AppDriver d = loginWithAlarm();
		menu(d, RECHARGE);
		assertTrue(d.texts().contains("燃气充值"));
		d.back();
		menu(d, MORE);
		// More settings shows the installed versionCode.
		assertEquals("1", text(d, "more_setting_tv_version"));
		d.click("more_setting_tv_setalarm");
		assertTrue(d.view("more_setting_alarm_btn_save").isShown());
		// Backs out of alarm settings, then opens feedback from the more-settings screen.
		d.back().click("more_setting_tv_user_back");
		assertTrue(d.view("more_setting_feedback_btn_save").isShown());
	}
}
