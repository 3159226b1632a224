package tmphome;

import com.rentelix.garvatia.ui.MainActivity;
import com.rentelix.net.abc.Declare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.home.HomeStandIns;
import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TmpHomeScratch {
	@Test
	public void demo() throws Exception {
		HomeStandIns.stop();
		HomeStandIns.start();
		HomeStandIns.seedDemo();
		Declare.getSnList().clear();
		AppDriver d = AppDriver.launch("LoginActivity");
		d.waitFor(1500);
		d.type("et_username", "demo").type("et_password", "123456").click("login");
		d.waitForActivity(MainActivity.class, 30000);
		d.waitFor(3000);
		System.out.println("SCREEN " + d.texts() + " TOAST " + d.toast());
		d.png("/tmp/home/main.png");
	}
}
