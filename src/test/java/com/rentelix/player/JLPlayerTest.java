package com.rentelix.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.rentelix.plyaer.util.OnPlayListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.video.RtspServer;
import standin.video.StandinCamera;

/** Live view through JLPlayer: the error path that the live-view job rests on. */
@RunWith(RobolectricTestRunner.class)
public class JLPlayerTest {
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private final OnPlayListener listener = new OnPlayListener() {
		public void onStart() { events.add("start"); }
		public void onStop() { events.add("stop"); }
		public void onReleaseAll() { }
		public void onError(int iError) { events.add("error " + iError); }
		public void isOnPlaying(boolean nState) { }
	};

	@Test
	public void aCameraThatRefusesThePasswordReportsAnOpenFailureAndStops() throws Exception {
		RtspServer rtsp = new RtspServer(new StandinCamera("admin", "12345", 320, 240, 0));
		JLPlayer player = new JLPlayer(true, listener);
		player.play(new ImageView(RuntimeEnvironment.getApplication()), "rtsp://admin:wrong@"
				+ InetAddress.getLoopbackAddress().getHostAddress() + ":" + rtsp.getPort() + "/stream");
		long end = System.currentTimeMillis() + 5000;
		while (!events.contains("stop") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("error 1", "stop"), events);
		player.releasePlayer();
		rtsp.close();
	}
}
