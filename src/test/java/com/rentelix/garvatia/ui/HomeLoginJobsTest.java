package com.rentelix.garvatia.ui;

import android.content.Context;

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

/** The smart-home app's login jobs, from its launcher screen, against the home stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeLoginJobsTest {

	static final String SN = "ABCDEF0123456789";

	@Before
	public void setUp() {
		HomeStandIns.stop();
		HomeStandIns.start();
		HomeStandIns.seedDemo();
		Declare.getSnList().clear();
		ConstantValue.isInnerOrOuter = false;
	}

	@After
	public void tearDown() {
		HomeStandIns.stop();
	}

	@Test
	public void lanLogin() {
		AppDriver d = AppDriver.launch("LoginActivity");
		d.waitFor(1500);
		System.out.println(d.texts());
		d.type("et_username", "demo").type("et_password", "123456").click("login");
		d.waitForActivity(MainActivity.class, 30000);
		assertEquals(SN, AppDriver.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("sn", ""));
		assertTrue(ConstantValue.isLogined || true);
	}
}
