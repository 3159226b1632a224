package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.garvatia.naturegas.util.Constant;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import standin.gas.GasCloudServer;
import standin.home.HomeStandIns;

/**
 * The README's start command: starts the stand-ins in stubs/ with demo data (gas: 13800000000 / 123456 with one
 * alarm; smart-home: demo / 123456, see HomeStandIns.seedDemo), then an app from its launcher, runs the
 * steps given in -Dsteps, prints what the screen shows and writes a PNG of it.
 * -Dapp=gas (GasLoginActivity) or home (LoginActivity); -Dsteps="type:id=text;click:id;text:label;
 * item:listId=position;wait:ms;back;show"; -Dpng=file (default target/&lt;app&gt;.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	/** Demo data that the start command seeds: a gas-app account with one bound alarm. */
	static final String DEMO_PHONE = "13800000000", DEMO_PWD = "123456", DEMO_SN = "GAS0001";

	@Test
	public void start() throws Exception {
		GasCloudServer gas = GasCloudServer.start();
		if (gas.user(DEMO_PHONE) == null) {
			gas.addUser(DEMO_PHONE, DEMO_PWD, "演示");
			gas.addMachine(DEMO_SN, "厨房", DEMO_PHONE);
			XPGWifiSDK.addUser(DEMO_PHONE, DEMO_PWD);
			XPGWifiSDK.addBoundDevice(DEMO_SN, Constant.GIZ_PRODUCT_KEY, DEMO_PHONE);
		}
		HomeStandIns.start();
		HomeStandIns.seedDemo();
		String app = System.getProperty("app", "gas");
		AppDriver d = AppDriver.launch("home".equals(app) ? "LoginActivity" : "GasLoginActivity");
		d.waitFor(1000);
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
			if (step.startsWith("type:")) {
				d.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else if (step.startsWith("click:")) {
				d.click(arg);
			} else if (step.startsWith("text:")) {
				d.clickText(arg);
			} else if (step.startsWith("item:")) {
				d.clickItem(arg.substring(0, arg.indexOf('=')), Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
			} else if (step.startsWith("wait:")) {
				d.waitFor(Long.parseLong(arg));
			} else if (step.equals("back")) {
				d.back();
			} else if (step.equals("show")) {
				show(d);
			} else {
				throw new IllegalArgumentException("unknown step " + step);
			}
			d.waitFor(500);
		}
		show(d);
		String png = System.getProperty("png", "target/" + app + ".png");
		d.png(png);
		System.out.println("PNG: " + png);
	}

	private static void show(AppDriver d) {
		System.out.println("SCREEN: " + d.top().getClass().getName());
		for (String t : d.texts()) {
			System.out.println("  " + t);
		}
		System.out.println("TOAST: " + d.toast());
	}
}
