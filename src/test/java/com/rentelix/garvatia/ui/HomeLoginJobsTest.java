package com.rentelix.garvatia.ui;

import android.content.Context;
import android.widget.TextView;

import com.rentelix.garvatia.ConstantValue;
import com.rentelix.net.abc.Declare;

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

/** The smart-home app's login jobs (issue 6), from its launcher screen, against the home stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeLoginJobsTest {

	static final String SN = "ABCDEF0123456789", SN2 = "0123456789ABCDEF";

	@Before
	public void setUp() {
		HomeStandIns.stop();
		HomeStandIns.start();
		Declare.getSnList().clear();
		ConstantValue.isInnerOrOuter = false;
	}

	@After
	public void tearDown() {
		HomeStandIns.stop();
	}

	static AppDriver login(String user, String pwd) {
		AppDriver d = AppDriver.launch("LoginActivity");
		d.waitFor(1500);
		return d.type("et_username", user).type("et_password", pwd).click("login");
	}

	static String savedSn() {
		return AppDriver.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("sn", "");
	}

	@Test
	public void logInAtHome() {
		HomeStandIns.addHome(SN, "我的家", true);
		HomeStandIns.addUser("demo", "123456", "13800000001", SN);
		AppDriver d = login("demo", "123456").waitForActivity(MainActivity.class, 30000);
		assertEquals(false, ConstantValue.isInnerOrOuter);
		assertEquals(SN, savedSn());
		assertEquals("demo", ((TextView) d.top().findViewById(com.garvatia.naturegas.R.id.username)).getText().toString());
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
		AppDriver d = login("demo", "123456").waitFor(2000);
		assertTrue(d.texts().toString(), d.texts().contains("tv_number=老家(" + SN2 + ")"));
		d.clickItem("sn_list", 1).waitForActivity(MainActivity.class, 30000);
		assertEquals(SN2, savedSn());
	}
}
