/*
 * Runs the gas-alarm app's account jobs end to end under Robolectric: log in, register, reset and
 * change a password, and log out. Each test resets GasCloudServer and XPGWifiSDK, then seeds an
 * account in both when it needs one. It drives screens by view id through AppDriver, starting from
 * GasLoginActivity, and checks toasts, the top activity, saved preferences and both account
 * stores. AppDriver is closed after every test.
 */
package com.garvatia.naturegas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.gas.GasCloudServer;
import start.AppDriver;

/**
 * The gas-alarm app's account jobs, from its launcher through its own screens, against the stand-in gas cloud
 * server and device cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GasAccountJobsTest {

	private static final String PHONE = "13800000001";
	private static final String PWD = "abc123";
	private static final String NEW_PWD = "xyz789";
	/**
	 * In milliseconds, this caps each waitForActivity; waitToast uses its own 60000 ms cap
	 * instead.
	 */
	private static final long WAIT = 20000;

	private GasCloudServer server;

	@Before
	public void setUp() {
		// start() followed by reset() ensures data left by an earlier test cannot leak in.
		// XPGWifiSDK is reached only through static calls, so its state also outlives a test
		// unless it is reset.
		server = GasCloudServer.start();
		server.reset();
		XPGWifiSDK.reset();
	}

	@After
	public void tearDown() {
		AppDriver.close(() -> {});
	}

	/**
	 * Seeds the same phone and password on GasCloudServer and in XPGWifiSDK, because a complete
	 * login goes through both.
	 */
	private void addAccount(String phone, String pwd) {
		server.addUser(phone, pwd, "张三");
		XPGWifiSDK.addUser(phone, pwd);
	}

	/**
	 * Fills et_username and et_pwd, then taps natute_gas_login. It returns the driver so the
	 * caller can chain a wait or a toast check.
	 */
	private static AppDriver login(AppDriver d, String phone, String pwd) {
		return d.type("et_username", phone).type("et_pwd", pwd).click("natute_gas_login");
	}

	private static String text(AppDriver d, String id) {
		return ((TextView) d.view(id)).getText().toString();
	}

	/**
	 * Polls the latest toast until it equals the text, for up to 60 s. Replies that depend on the
	 * server arrive later, so reading the toast at once would race.
	 */
	private static AppDriver waitToast(final AppDriver d, final String toast) {
		return d.waitUntil(() -> toast.equals(d.toast()), 60000);
	}

	@Test
	public void logInOpensMainAndSavesTheAccount() {
		addAccount(PHONE, PWD);
		AppDriver d = AppDriver.launch("GasLoginActivity");
		// switch_pwd is tapped before logging in, and the second launch then finds the password
		// filled in. logInWithoutRememberingStoresNoPassword shows that without this tap no
		// password is stored.
		d.click("switch_pwd");
		login(d, PHONE, PWD).waitForActivity(NatureGasMainActivity.class, WAIT);
		// hasDevice defaults to true in the lookup, so the false result proves the extra was
		// actually sent, matching the no-device layout.
		assertFalse(d.top().getIntent().getBooleanExtra("hasDevice", true));
		assertTrue(d.view("rl_no_device").isShown());

		// A fresh launch must read the saved account back into both login fields.
		AppDriver next = AppDriver.launch("GasLoginActivity");
		assertEquals(PHONE, text(next, "et_username"));
		assertEquals(PWD, text(next, "et_pwd"));
	}

	@Test
	public void logInRefusesWrongPasswordUnknownPhoneAndEmptyFields() {
		addAccount(PHONE, PWD);
		AppDriver d = AppDriver.launch("GasLoginActivity");
		// Empty fields are refused locally, so the toast is read at once. A wrong password or an
		// unknown phone needs a server round trip, hence waitToast.
		login(d, "", PWD);
		assertEquals("请输入合法电话号码", d.toast());
		login(d, PHONE, "");
		assertEquals("密码非法", d.toast());
		waitToast(login(d, PHONE, "wrong1"), "密码错误");
		waitToast(login(d, "13900000009", PWD), "用户不存在");
		// After all four refusals the app must still be on the login screen.
		assertTrue(d.top() instanceof GasLoginActivity);
	}

	@Test
	public void logInWithoutRememberingStoresNoPassword() {
		addAccount(PHONE, PWD);
		login(AppDriver.launch("GasLoginActivity"), PHONE, PWD).waitForActivity(NatureGasMainActivity.class, WAIT);
		// Joins both preference stores the app may write, so the check holds wherever the account
		// lands: the result must start with the phone and must not contain the password.
		String saved = AppDriver.app().getSharedPreferences("share", 0).getString("userinfo", "")
				+ AppDriver.app().getSharedPreferences("save", 0).getString("user", "");
		assertTrue(saved.startsWith(PHONE));
		assertFalse(saved.contains(PWD));
	}

	@Test
	public void logInTellsWhenTheServerCannotBeReached() {
		// With the server stopped the request fails. The final check requires the latest dialog to
		// be dismissed, not left showing after the error toast.
		GasCloudServer.stop();
		AppDriver d = AppDriver.launch("GasLoginActivity");
		waitToast(login(d, PHONE, PWD), "服务器异常");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void afterALogInTimesOutTheNextOneWorks() {
		addAccount(PHONE, PWD);
		// An unreachable device cloud makes the login time out. waitFor(1000) lets the timeout
		// path finish before reachability returns, and the second attempt must then still reach
		// the main screen.
		XPGWifiSDK.setReachable(false);
		AppDriver d = AppDriver.launch("GasLoginActivity");
		waitToast(login(d, PHONE, PWD), "登录超时").waitFor(1000);
		XPGWifiSDK.setReachable(true);
		login(d, PHONE, PWD).waitForActivity(NatureGasMainActivity.class, WAIT);
	}

	@Test
	public void registerThenLogIn() {
		AppDriver d = AppDriver.launch("GasLoginActivity");
		d.click("tv_new_user").waitForActivity(GasRegisterActivity.class, WAIT);
		// btn_code asks the server for an SMS code. lastSmsCode later reads that code back so the
		// test can type the value the server expects.
		d.type("et_input_phone", PHONE).click("btn_code");
		waitToast(d, "验证码发送成功！");
		d.type("et_input_pwd", PWD).type("et_input_pwd_confrim", PWD)
				.type("et_input_code", GasCloudServer.lastSmsCode(PHONE));
		d.click("btn_register_finish").waitForActivity(GasLoginActivity.class, WAIT);
		assertEquals(PHONE, text(d, "et_username"));
		// Registration must store the password in the device cloud and on the server, where it is
		// read from sTemp1.
		assertEquals(PWD, XPGWifiSDK.passwordOf(PHONE));
		assertEquals(PWD, server.user(PHONE).sTemp1);
		// The login fields are already filled after registering, so a single tap logs in.
		d.click("natute_gas_login").waitForActivity(NatureGasMainActivity.class, WAIT);
	}

	@Test
	public void registerKeepsFinishOffWhenThePasswordNoLongerMatches() {
		AppDriver d = AppDriver.launch("GasLoginActivity");
		d.click("tv_new_user").waitForActivity(GasRegisterActivity.class, WAIT);
		// With all four fields filled and the two passwords equal, finish is enabled; retyping
		// only the first password must disable it again.
		d.type("et_input_phone", PHONE).type("et_input_pwd", PWD).type("et_input_pwd_confrim", PWD)
				.type("et_input_code", "123456");
		assertTrue(d.view("btn_register_finish").isEnabled());
		d.type("et_input_pwd", NEW_PWD);
		assertFalse(d.view("btn_register_finish").isEnabled());
	}

	@Test
	public void findPasswordResetsItOnServerAndDeviceCloud() {
		addAccount(PHONE, PWD);
		AppDriver d = AppDriver.launch("GasLoginActivity");
		// The typed phone carries over to the reset screen, so btn_find_pwd_code sends the code
		// without the phone being retyped.
		d.type("et_username", PHONE).click("tv_findpwd").waitForActivity(GasFindPwdActivity.class, WAIT);
		d.click("btn_find_pwd_code");
		waitToast(d, "验证码发送成功！");
		d.type("et_input_pwd", NEW_PWD).type("et_input_pwd_confrim", NEW_PWD)
				.type("et_input_phone", GasCloudServer.lastSmsCode(PHONE));
		d.click("btn_find_pwd_login").waitForActivity(GasLoginActivity.class, WAIT);
		assertEquals(NEW_PWD, text(d, "et_pwd"));
		assertEquals(NEW_PWD, XPGWifiSDK.passwordOf(PHONE));
		// After the reset the old password must be refused and the new one accepted.
		waitToast(login(d, PHONE, PWD), "密码错误");
		login(d, PHONE, NEW_PWD).waitForActivity(NatureGasMainActivity.class, WAIT);
	}

	@Test
	public void findPasswordRollsBackOnceWhenTheDeviceCloudRefuses() {
		server.addUser(PHONE, PWD, "张三"); // no device-cloud account: its login fails
		AppDriver d = AppDriver.launch("GasLoginActivity");
		d.type("et_username", PHONE).click("tv_findpwd").click("btn_find_pwd_code");
		waitToast(d, "验证码发送成功！");
		d.type("et_input_pwd", NEW_PWD).type("et_input_pwd_confrim", NEW_PWD)
				.type("et_input_phone", GasCloudServer.lastSmsCode(PHONE)).click("btn_find_pwd_login");
		// Resetting fails because the device cloud has no account, and the screen shows the
		// failure toast. The 2 s wait lets the rollback settle first.
		waitToast(d, "重置密码失败！").waitFor(2000);
		XPGWifiSDK.addUser(PHONE, PWD); // the device cloud answers again: no retry may run by itself
		// This gives any retry started by the failure 3 s to reach the device cloud that now
		// answers. The asserts below require that nothing changed.
		d.waitFor(3000);
		assertTrue(d.top() instanceof GasFindPwdActivity);
		// sPass must be back at the old password, so the server change was undone, and the device
		// cloud must still hold the old one too.
		assertEquals(PWD, server.user(PHONE).sPass);
		assertEquals(PWD, XPGWifiSDK.passwordOf(PHONE));
	}

	@Test
	public void changePasswordFromProfileThenLogInWithIt() {
		addAccount(PHONE, PWD);
		AppDriver d = login(AppDriver.launch("GasLoginActivity"), PHONE, PWD);
		d.waitForActivity(NatureGasMainActivity.class, WAIT);
		// The password change is reached through the user head and info_edit_rl_devicecontrol. On
		// that screen et_input_phone takes the current password.
		d.click("iv_user_head").click("info_edit_rl_devicecontrol").waitForActivity(GasUserInfoEditActivity.class, WAIT);
		d.type("et_input_phone", PWD).type("et_input_pwd", NEW_PWD).type("et_input_pwd_confrim", NEW_PWD)
				.click("btn_find_pwd_login");
		waitToast(d, "修改成功");

		// A fresh launch that logs in with the new password shows the change was stored, not only
		// shown on screen.
		AppDriver again = AppDriver.launch("GasLoginActivity");
		login(again, PHONE, NEW_PWD).waitForActivity(NatureGasMainActivity.class, WAIT);
	}

	@Test
	public void logOutReturnsToLogin() {
		addAccount(PHONE, PWD);
		AppDriver d = login(AppDriver.launch("GasLoginActivity"), PHONE, PWD);
		d.waitForActivity(NatureGasMainActivity.class, WAIT);
		d.click("tv_exit").waitForActivity(GasLoginActivity.class, WAIT);
		// After logging out, exactly one activity, the login screen, must remain.
		assertEquals(1, d.activities().size());
	}
}
