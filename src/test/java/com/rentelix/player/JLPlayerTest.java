package com.rentelix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.rentelix.plyaer.util.OnPlayListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.video.CameraProxy;
import standin.video.RtspServer;
import standin.video.StandinCamera;

/** Live view through JLPlayer: an RTSP camera on the LAN, and a camera behind the proxy. */
@RunWith(RobolectricTestRunner.class)
public class JLPlayerTest {
	/** A gateway SN as the outer network needs it (16 characters, see GetWayAccess.wTCPStart). */
	private static final String SN = "GW20150801000001";
	private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
	private final StandinCamera camera = new StandinCamera("admin", "12345", 320, 240, 0);
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
	private JLPlayer player;

	private final OnPlayListener listener = new OnPlayListener() {
		public void onStart() { events.add("start"); }
		public void onStop() { events.add("stop"); }
		public void onReleaseAll() { }
		public void onError(int iError) { events.add("error " + iError); }
		public void isOnPlaying(boolean nState) { }
	};

	@After
	public void tearDown() {
		if (player != null)
			player.releasePlayer();
	}

	private void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The colours of the frames on show, as they change. */
	private List<Integer> watchFrames(int count) throws InterruptedException {
		final List<Integer> seen = new ArrayList<Integer>();
		waitFor(() -> {
			if (view.getDrawable() instanceof BitmapDrawable) {
				int c = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10);
				if (seen.isEmpty() || seen.get(seen.size() - 1) != c)
					seen.add(c);
			}
			return seen.size() >= count;
		}, 5000);
		return seen;
	}

	private static boolean fromCamera(List<Integer> colours) {
		List<Integer> palette = Arrays.asList(StandinCamera.colour(0), StandinCamera.colour(1),
				StandinCamera.colour(2), StandinCamera.colour(3));
		return palette.containsAll(colours);
	}

	@Test
	public void rtspCameraOnTheLanShowsItsFrames() throws Exception {
		RtspServer rtsp = new RtspServer(camera);
		player = new JLPlayer(true, listener);
		assertTrue(player.play(view, "rtsp://admin:12345@" + LOOPBACK + ":" + rtsp.getPort() + "/stream"));
		List<Integer> frames = watchFrames(3);
		assertEquals(3, frames.size());
		assertTrue(frames.toString(), fromCamera(frames));
		assertEquals(240, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
		assertEquals("start", events.get(0));

		// a wrong password is refused by the camera: the player reports an open failure and stops
		JLPlayer other = new JLPlayer(true, listener);
		events.clear();
		other.play(view, "rtsp://admin:wrong@" + LOOPBACK + ":" + rtsp.getPort() + "/stream");
		waitFor(() -> events.contains("stop"), 5000);
		assertEquals(Arrays.asList("error 1", "stop"), events);
		other.releasePlayer();
		rtsp.close();
	}

	@Test
	public void cameraBehindTheProxyShowsItsFrames() throws Exception {
		CameraProxy proxy = new CameraProxy(SN).add("7", camera);
		view.layout(0, 0, 320, 240);
		player = new JLPlayer(false, listener);
		assertTrue(player.play(view, LOOPBACK, proxy.getPort(), SN, "7"));
		List<Integer> frames = watchFrames(3);
		assertEquals(3, frames.size());
		assertTrue(frames.toString(), fromCamera(frames));
		assertTrue(events.toString(), events.contains("start"));
		proxy.close();
	}

	@Test
	public void cameraTheProxyDoesNotFrontFailsToOpen() throws Exception {
		CameraProxy proxy = new CameraProxy(SN).add("7", camera);
		view.layout(0, 0, 320, 240);
		player = new JLPlayer(false, listener);
		player.play(view, LOOPBACK, proxy.getPort(), SN, "8");
		waitFor(() -> events.contains("error 1"), 10000);
		assertTrue(events.toString(), events.contains("error 1"));
		assertTrue(view.getDrawable() == null);
		proxy.close();
	}
}
