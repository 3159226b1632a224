package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

/**
 * The README's start command: starts the stand-ins in stubs/, then an app from its launcher, runs the
 * steps given in -Dsteps, prints what the screen shows and writes a PNG of it.
 * -Dapp=gas (GasLoginActivity) or home (LoginActivity); -Dsteps="type:id=text;click:id;text:label;
 * item:listId=position;wait:ms;back;show"; -Dpng=file (default target/&lt;app&gt;.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		for (String server : new String[] { "standin.gas.GasCloudServer", "standin.home.HomeStandIns" }) {
			try {
				Method m = Class.forName(server).getMethod("start");
				m.invoke(null);
			} catch (ClassNotFoundException e) {
				// not there in this build
			}
		}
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
