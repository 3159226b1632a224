/*
 * Drives the login screen end to end through AppDriver, with HomeStandIns restarted in setUp and
 * given the homes and users that each test needs. Each test types into views by their id names and
 * taps. It then waits on a toast, an activity or HomeStandIns state. The field d holds the driver
 * of the latest launch, and every helper and waitUntil lambda reads it. Results are read from the
 * "userInfo" preferences, the saved-account content provider, ConstantValue.isInnerOrOuter and the
 * shown texts.
 */
package com.rentelix.garvatia.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentelix.garvatia.ConstantValue;
import com.rentelix.net.abc.Declare;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.home.HomeStandIns;
import start.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smart-home app's login jobs, from its launcher screen, against the home stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeLoginJobsTest {

	/**
	 * Two distinct serials, so chooseOneOfSeveralHomes can tell from the saved "sn" which home was
	 * picked.
	 */
	static final String SN = "ABCDEF0123456789", SN2 = "0123456789ABCDEF";

	@Before
	public void setUp() {
		// Stopping before starting means start never runs while an instance from an earlier test
		// is still up.
		HomeStandIns.stop();
		HomeStandIns.start();
		// Declare's serial list is static and outlives a test, so homes from an earlier test would
		// otherwise reach the chooser.
		Declare.getSnList().clear();
		// The flag is static, and logInFromOutside expects it to become true. A true value left
		// over from an earlier test would make logInAtHome's check of false meaningless.
		ConstantValue.isInnerOrOuter = false;
	}

	/** Closes the screens left open, as leaving the app would (MainActivity then ends its gateway link). */
	@After
	public void tearDown() {
		AppDriver.close(HomeStandIns::stop);
	}

	/**
	 * Set by login or AppDriver.launch. A test that launches again must reassign it, as
	 * savedAccounts does, because the lambdas read this field and not a local.
	 */
	AppDriver d;

	/**
	 * Returns right after the login tap without waiting for any result, so callers chain
	 * waitForActivity or waitUntil with their own limits.
	 */
	AppDriver login(String user, String pwd) {
		d = AppDriver.launch("LoginActivity");
		d.waitFor(1500);
		return d.type("et_username", user).type("et_password", pwd).click("login");
	}

	/**
	 * Empty string when no serial was saved, so a failed login shows up as SN against "".
	 */
	static String savedSn() {
		return AppDriver.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("sn", "");
	}

	@Test
	public void logInAtHome() {
		// With the home flag true the login ends with isInnerOrOuter still false. logInFromOutside
		// passes false and expects true.
		HomeStandIns.addHome(SN, "我的家", true);
		HomeStandIns.addUser("demo", "123456", "13800000001", SN);
		login("demo", "123456").waitForActivity(MainActivity.class, 30000);
		assertEquals(false, ConstantValue.isInnerOrOuter);
		assertEquals(SN, savedSn());
		// The drawer's username view in MainActivity shows the login name.
		assertEquals("demo", ((TextView) d.top().findViewById(com.garvatia.naturegas.R.id.username)).getText().toString());
		// the password is not remembered, so it is stored nowhere
		assertEquals("demo,,false", AppDriver.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userinfo", ""));
		// The saved-account provider gets a row even when the password is not remembered, which is
		// why moveToFirst must succeed.
		android.database.Cursor c = AppDriver.app().getContentResolver()
				.query(android.net.Uri.parse("content://com.renririo.AppUserListProvider/item"), null, null, null, null);
		assertTrue(c.moveToFirst());
		// The Passwd column holds the empty password and the remember flag, the same tail as in
		// "demo,,false".
		assertEquals(",false", c.getString(c.getColumnIndex("Passwd")));
		c.close();
	}

	@Test
	public void logInFromOutside() {
		HomeStandIns.addHome(SN, "我的家", false);
		HomeStandIns.addUser("demo", "123456", "13800000001", SN);
		login("demo", "123456").waitForActivity(MainActivity.class, 30000);
		assertEquals(true, ConstantValue.isInnerOrOuter);
		assertEquals(SN, savedSn());
	}

	@Test
	public void chooseOneOfSeveralHomes() {
		HomeStandIns.addHome(SN, "我的家", true);
		HomeStandIns.addHome(SN2, "老家", false);
		HomeStandIns.addUser("demo", "123456", "13800000001", SN, SN2);
		// With two homes the app shows a chooser and not MainActivity, so the test waits a fixed
		// 2000 ms for the list.
		login("demo", "123456").waitFor(2000);
		// Rows read "name(serial)". The message argument prints every shown text if the check
		// fails.
		assertTrue(d.texts().toString(), d.texts().contains("tv_number=老家(" + SN2 + ")"));
		// Position 1 is the second home added, so SN2 becomes the saved serial.
		d.clickItem("sn_list", 1).waitForActivity(MainActivity.class, 30000);
		assertEquals(SN2, savedSn());
	}

	@Test
	public void refusedLogins() throws Exception {
		HomeStandIns.addHome(SN, "我的家", true);
		HomeStandIns.addUser("demo", "123456", "13800000001", SN);
		// Empty fields are refused before any request, so the toast can be read at once without
		// waiting.
		login("", "123456");
		assertEquals("用户名不能为空", d.toast());
		d.type("et_username", "demo").type("et_password", "").click("login");
		assertEquals("密码不能为空", d.toast());
		// A wrong password and an unknown name are refused by the server, each with its own toast,
		// so both need waitUntil.
		d.type("et_password", "654321").click("login").waitUntil(() -> "用户名或密码错误".equals(d.toast()), 10000);
		d.type("et_username", "nobody").type("et_password", "123456").click("login")
				.waitUntil(() -> "用户名不存在".equals(d.toast()), 10000);
		// the gateway refuses a token that a later login elsewhere has replaced
		d.type("et_username", "demo").click("login").waitFor(1000);
		// Opening and closing the stream is enough to send a second login for demo, with
		// passwordMd5 as the pwd parameter, and that replaces the app's token.
		new URL("http://smarthome.provider.example:8080/jl_webtest/Login?name=demo&pwd="
				+ HomeStandIns.passwordMd5("demo")).openStream().close();
		// The app learns of the refused token only on its next exchange with the gateway, hence
		// the longer 20 s limit.
		d.waitUntil(() -> "用户秘钥验证错误，请重新登录".equals(d.toast()), 20000);
		assertTrue(d.top() instanceof LoginActivity);
	}

	@Test
	public void theLoginServerCannotBeReached() {
		HomeStandIns.stop(); // the web service refuses the connection
		// Only the failure toast is awaited, and the screen must stay on LoginActivity.
		login("demo", "123456").waitUntil(() -> "访问服务器失败".equals(d.toast()), 15000);
		assertTrue(d.top() instanceof LoginActivity);
	}

	@Test
	public void savedAccounts() {
		HomeStandIns.addHome(SN, "我的家", true);
		HomeStandIns.addUser("demo", "123456", "13800000001", SN);
		// Launched directly and not through login(), so the remember checkbox can be ticked before
		// the tap.
		d = AppDriver.launch("LoginActivity");
		d.type("et_username", "demo").type("et_password", "123456");
		((CheckBox) d.view("rememberpwd")).setChecked(true);
		d.click("login").waitForActivity(MainActivity.class, 30000);
		// Finishing and settling before relaunching means the saved account is read by a fresh
		// LoginActivity.
		d.top().finish();
		d.settle();
		d = AppDriver.launch("LoginActivity");
		// The drop-down rows have no ids, so clickRow finds the row by its text, starting from the
		// first root the driver reports.
		d.type("et_username", "").type("et_password", "").click("history_username");
		clickRow(d.roots().get(0), "demo");
		d.settle();
		// Picking the saved row fills in the remembered password.
		assertEquals("123456", ((TextView) d.view("et_password")).getText().toString());
		// iv_delete removes the account: the username field is cleared and the provider then holds
		// 0 rows.
		d.click("history_username").click("iv_delete");
		assertEquals("", ((TextView) d.view("et_username")).getText().toString());
		android.database.Cursor c = AppDriver.app().getContentResolver()
				.query(android.net.Uri.parse("content://com.renririo.AppUserListProvider/item"), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void register() {
		HomeStandIns.addHome(SN, "我的家", true);
		HomeStandIns.addUser("demo", "123456", "13800000001", SN);
		d = AppDriver.launch("LoginActivity");
		// The serial is typed in lower case, and the registration still succeeds.
		d.click("regist").type("et_input_sn", SN.toLowerCase()).type("et_input_mail", "new@home.cn")
				.type("et_input_username", "newbie").type("et_input_telphone", "13900000002").type("et_password", "abc123");
		// The code goes to the owner's phone 13800000001, as the toast shows. The test then enters
		// smsCode for the new user's phone 13900000002.
		d.click("getauthcode").waitUntil(() -> "已发送至主人手机13800000001！".equals(d.toast()), 10000);
		d.type("et_msgcode", HomeStandIns.smsCode("13900000002"));
		((CheckBox) d.view("phone_regist")).setChecked(true);
		// The terms page is checked by the WebView shadow's last loaded URL, so nothing is
		// fetched.
		d.click("termsofservice");
		assertEquals("http://smarthome.provider.example:8080/web/services.html",
				shadowOf((android.webkit.WebView) d.view("web")).getLastLoadedUrl());
		// back() leaves the terms page, and a successful registration returns to LoginActivity.
		d.back().click("regist").waitUntil(() -> d.top() instanceof LoginActivity, 10000);
		assertEquals("注册成功！", d.toast());
		// Registering also adds the new phone to the home's alarm phones.
		d.waitUntil(() -> HomeStandIns.alarmPhones(SN).contains("13900000002"), 10000);
		d.type("et_username", "newbie").type("et_password", "abc123").click("login")
				.waitForActivity(MainActivity.class, 30000);
	}

	@Test
	public void resetPassword() {
		HomeStandIns.addHome(SN, "我的家", true);
		HomeStandIns.addUser("demo", "123456", "13800000001", SN);
		d = AppDriver.launch("LoginActivity");
		d.type("et_username", "demo").type("et_password", "123456").click("forgetpwd");
		d.type("et_input_sn", SN).type("et_input_phone", "13800000001").type("et_input_password", "new654");
		d.click("getauthcode").waitUntil(() -> "验证码已发送！".equals(d.toast()), 10000);
		d.type("et_msgcode", HomeStandIns.smsCode("13800000001")).click("resetpwd")
				.waitUntil(() -> d.top() instanceof LoginActivity, 10000);
		assertEquals("重置成功！", d.toast());
		// After a reset the password field is cleared, so the login below must type the new
		// password.
		assertEquals("", ((TextView) d.view("et_password")).getText().toString());
		d.type("et_password", "new654").click("login").waitForActivity(MainActivity.class, 30000);
	}

	@Test
	public void backAsksBeforeLeaving() {
		d = AppDriver.launch("LoginActivity");
		// A down event followed by an up event, as a real key press delivers them.
		d.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		d.settle();
		// The exit question is a dialog over LoginActivity. Only the confirm button ends every
		// activity.
		assertTrue(d.texts().contains("message=是否退出应用？"));
		assertTrue(d.top() instanceof LoginActivity);
		d.clickText("确定");
		assertTrue(d.activities().isEmpty());
	}

	/** Taps the row of a list without an id (the drop-down of saved accounts) that shows the text. */
	static boolean clickRow(android.view.View v, String text) {
		// Depth-first search for the first TextView whose text equals the given text exactly.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			android.view.View row = v;
			// Climbs until the parent is an AdapterView, so row ends as the list's direct child.
			// The text must sit inside such a list.
			while (!(row.getParent() instanceof android.widget.AdapterView)) {
				row = (android.view.View) row.getParent();
			}
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
			// The position comes from the row view and is passed as both the position and the id.
			int pos = list.getPositionForView(row);
			return list.performItemClick(row, pos, pos);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				// Stops at the first match. When nothing matches the result is false, which
				// savedAccounts ignores.
				if (clickRow(((android.view.ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
