package com.rentelix.garvatia.ui.fragment.silde.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garritix.rnbs.jni.JNI;
import com.hikvision.netsdk.HCNetSDK;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.ui.MainActivity;
import com.rentelix.net.abc.Declare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.home.HomeStandIns;
import standin.video.CameraProxy;
import standin.video.RtspServer;
import standin.video.Screen;
import standin.video.StandinCamera;
import start.AppDriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video jobs, from the smart-home launcher, logged in, against the camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

	static final String SN = "ABCDEF0123456789", DID = "WSWY-000001";
	/** A recorder's camera reached through the camera SDK at 127.0.0.1:8000, with four digital channels. */
	final StandinCamera recorder = new StandinCamera("admin", "12345", 320, 240, 4).at("127.0.0.1:8000");
	final StandinCamera p2p = new StandinCamera("admin", "888888", 320, 240, 0).at(DID);
	RtspServer rtsp;
	CameraProxy proxy;
	AppDriver d;

	@After
	public void tearDown() throws Exception {
		AppDriver.close(() -> {
			HomeStandIns.stop();
			HCNetSDK.getInstance().NET_DVR_Cleanup();
			try {
				if (rtsp != null)
					rtsp.close();
				if (proxy != null)
					proxy.close();
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		});
		StandinCamera.remove("127.0.0.1:8000");
		StandinCamera.remove(DID);
		ShadowAudioRecord.clearSource();
		ConstantValue.isInnerOrOuter = false;
	}

	/** Logs in to a home that has the recorder's camera (cid 1) and a P2P camera (cid 2); opens 视频监控. */
	void openVideo(boolean atHome) throws Exception {
		rtsp = new RtspServer(recorder);
		HomeStandIns.stop();
		for (int i = 0;; i++) {
			try {
				HomeStandIns.start();
				break;
			} catch (IllegalStateException busy) { // the ports are another run's for a while
				if (i == 60)
					throw busy;
				Thread.sleep(1000);
			}
		}
		HomeStandIns.addHome(SN, "我的家", atHome);
		HomeStandIns.addUser("demo", "123456", "13800000001", SN);
		HomeStandIns.addRow(SN, 0xA011, "1,hikvision,客厅摄像头,127.0.0.1,80," + rtsp.getPort() + ",8000,admin,12345,1,0,4,"
				+ "0,rtsp://admin:12345@127.0.0.1:" + rtsp.getPort() + "/sub,0,1,0");
		HomeStandIns.addRow(SN, 0xA011, "2,wangshiwuyou,门口摄像头,0,0,0,0,admin,888888,1,0,1,0,0,0,1," + DID);
		Declare.getSnList().clear();
		Declare.getCameraList().clear(); // the tables of an earlier test's login
		MainActivity.jlPlayer = null; // built once a process, local or through the proxy by where the login was
		com.rentelix.garvatia.ui.HomeControlJobsTest.newProcessPages();
		d = AppDriver.launch("LoginActivity");
		d.waitFor(1500);
		d.type("et_username", "demo").type("et_password", "123456").click("login");
		d.waitForActivity(MainActivity.class, 30000).waitUntil(() -> Declare.getCameraList().size() == 2, 10000);
		d.waitFor(1000).clickItem("menu_listView_l", 1).waitFor(500);
	}

	/** Opens the camera in row n of 实时监控. */
	RealTimeMonitoringActivity openCamera(int n) {
		d.clickItem("realtimemonitoring", n).waitForActivity(RealTimeMonitoringActivity.class, 5000);
		return (RealTimeMonitoringActivity) d.top();
	}

	static int colour(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(4, 4) : 0;
	}

	static boolean fromCamera(Integer c) {
		return c != null && Arrays.asList(StandinCamera.colour(0), StandinCamera.colour(1), StandinCamera.colour(2),
				StandinCamera.colour(3)).contains(c);
	}

	/** Waits until the view has shown n different frames of the camera. */
	void seeFrames(final ImageView v, int n) {
		final List<Integer> seen = new ArrayList<Integer>();
		d.waitUntil(() -> {
			int c = colour(v);
			if (fromCamera(c) && (seen.isEmpty() || seen.get(seen.size() - 1) != c))
				seen.add(c);
			return seen.size() >= n;
		}, 10000);
	}

	static void press(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	/** Taps 查询 on the tab page that holds the view with the given id (each tab has its own form). */
	void query(String onPageOf) {
		View page = d.view(onPageOf);
		while (page.getId() != com.garvatia.naturegas.R.id.root)
			page = (View) page.getParent();
		page.findViewById(com.garvatia.naturegas.R.id.query).performClick();
		d.settle();
	}

	void tap(String id) {
		press(d.view(id), MotionEvent.ACTION_DOWN);
		press(d.view(id), MotionEvent.ACTION_UP);
		d.settle();
	}

	@Test
	public void liveViewAtHome() throws Exception {
		openVideo(true);
		RealTimeMonitoringActivity a = openCamera(0);
		assertEquals("客厅摄像头", a.<android.widget.TextView>findViewById(com.garvatia.naturegas.R.id.title).getText().toString());
		seeFrames(d.view("iv_bitmap"), 3);
		// the camera SDK logs in to the recorder and plays its channel on the surface
		final SurfaceHolder holder = d.<SurfaceView>view("Sur_Player").getHolder();
		d.waitUntil(() -> fromCamera(Screen.shown(holder)), 5000);
		// each pan-tilt and zoom button moves while held and stops when let go
		for (String b : new String[] { "up", "down", "left", "right", "zoomin", "zoomout" })
			tap(b);
		assertEquals(Arrays.asList("21 start", "21 stop", "22 start", "22 stop", "23 start", "23 stop", "24 start",
				"24 stop", "11 start", "11 stop", "12 start", "12 stop"), recorder.ptz);
		d.back();
		assertTrue(d.top() instanceof MainActivity);

		// the home dashboard plays the first camera
		d.clickItem("menu_listView_l", 0).waitFor(500).click("start_tcp_living");
		seeFrames(d.view("iv_video"), 2);
	}

	@Test
	public void panTiltRightAfterLoginReachesTheRecordersChannel() throws Exception {
		openVideo(true);
		d.clickItem("realtimemonitoring", 0);
		// before the preview starts (a second after login), a held button already turns the recorder's camera
		View up = d.view("up");
		for (int i = 0; i < 100 && recorder.ptz.isEmpty(); i++) {
			d.settle();
			press(up, MotionEvent.ACTION_DOWN);
			Thread.sleep(50);
		}
		assertEquals(Arrays.asList("21 start"), recorder.ptz);
	}

	@Test
	public void liveViewFromOutside() throws Exception {
		proxy = new CameraProxy(SN).add("1", recorder);
		openVideo(false);
		HomeStandIns.setCameraProxy("127.0.0.1", proxy.getPort());
		openCamera(0);
		seeFrames(d.view("iv_bitmap"), 3);
		assertTrue(d.toast(), d.top() instanceof RealTimeMonitoringActivity);
		d.back();
		// the home dashboard's camera, through the proxy too
		d.clickItem("menu_listView_l", 0).waitFor(500).click("start_tcp_living");
		seeFrames(d.view("iv_video"), 2);
	}

	@Test
	public void aCameraTheProxyDoesNotFrontClosesWithAMessage() throws Exception {
		proxy = new CameraProxy(SN);
		openVideo(false);
		HomeStandIns.setCameraProxy("127.0.0.1", proxy.getPort());
		openCamera(0);
		d.waitUntil(() -> d.top() instanceof MainActivity, 40000);
		assertEquals("打开流数据失败", d.toast());
	}

	@Test
	public void talkback() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 1000);
				return sizeInShorts;
			}
		});
		openVideo(true);
		openCamera(0);
		d.waitFor(1500);
		d.<ViewPager>view("viewpager").setCurrentItem(1);
		d.settle();
		tap("voice");
		d.waitUntil(() -> recorder.talk.size() >= 320, 5000);
		tap("voice");
		d.waitFor(1000);
		byte[] sent = recorder.talk.toByteArray();
		d.waitFor(500);
		assertEquals("talk stopped", sent.length, recorder.talk.size());
		// 8 kHz samples as G.711 u-law, in blocks of 160 bytes
		byte[] ulaw = new byte[1];
		JNI.linear2ulaw(new short[] { 1000 }, 1, ulaw, 1);
		byte[] expected = new byte[sent.length];
		Arrays.fill(expected, ulaw[0]);
		assertEquals(0, sent.length % 160);
		assertArrayEquals(expected, sent);
		// on and off again at once, within the half second the recorder waits before it talks
		for (int i = 0; i < 2; i++) {
			press(d.view("voice"), MotionEvent.ACTION_DOWN);
			press(d.view("voice"), MotionEvent.ACTION_UP);
		}
		Thread.sleep(1500); // the recorder's wait runs in real time
		d.settle();
		int talked = recorder.talk.size();
		Thread.sleep(500);
		assertEquals("short talk stopped", talked, recorder.talk.size());
		AudioManager audio = (AudioManager) d.top().getSystemService(Context.AUDIO_SERVICE);
		assertTrue("music unmuted", !audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void p2pCamera() throws Exception {
		openVideo(true);
		openCamera(1);
		ImageView picture = d.view("iv_bitmap");
		seeFrames(picture, 3);
		press(d.view("up"), MotionEvent.ACTION_DOWN);
		d.waitFor(700);
		assertEquals(Arrays.asList("p2p 1", "p2p 0"), p2p.ptz);
		d.back();
		assertTrue(d.top() instanceof MainActivity);
		int last = colour(picture);
		d.waitFor(500);
		assertEquals("no frames after stop", last, colour(picture));
	}

	static byte[] png(int colour) {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void photos() throws Exception {
		openVideo(true);
		int[] colours = { 0xFFE53935, 0xFF43A047, 0xFF1E88E5 };
		for (int c : colours)
			HomeStandIns.addResource(SN, 2, "1", "png", png(c));
		HomeStandIns.addResource(SN, 3, "1", "mp4", new byte[] { 1, 2, 3 });
		d.click("photoview");
		query("thumbnail");
		final GridView grid = d.view("thumbnail");
		d.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 10000);
		// each thumbnail shows its picture from the web host
		d.waitUntil(() -> {
			for (int i = 0; i < 3; i++) {
				View cell = grid.findViewWithTag(grid.getAdapter().getItem(i));
				if (!(cell instanceof ImageView) || colour((ImageView) cell) != colours[i])
					return false;
			}
			return true;
		}, 10000);
		// a tapped thumbnail opens the full picture
		d.clickItem("thumbnail", 1);
		final ViewPager pager = d.view("viewpager");
		d.waitUntil(() -> pager.isShown() && pager.getCurrentItem() == 1 && shows(pager, colours[1]), 10000);
		assertEquals("2/3", d.<TextView>view("count").getText().toString());
		// tapping the picture goes back to the thumbnails; the first one opens as 1/3
		pager.getChildAt(0).performClick();
		d.settle();
		d.clickItem("thumbnail", 0);
		d.waitUntil(() -> pager.isShown() && pager.getCurrentItem() == 0 && shows(pager, colours[0]), 10000);
		assertEquals("1/3", d.<TextView>view("count").getText().toString());
	}

	static boolean shows(ViewGroup pager, int colour) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i) instanceof ImageView && colour((ImageView) pager.getChildAt(i)) == colour)
				return true;
		return false;
	}

	@Test
	public void recordings() throws Exception {
		openVideo(true);
		byte[] clip = "camera 1 10s".getBytes("UTF-8");
		HomeStandIns.addResource(SN, 2, "1", "png", png(0xFFE53935));
		HomeStandIns.addResource(SN, 3, "1", "mp4", clip);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		d.click("videoview");
		query("video_list");
		final android.widget.ListView list = d.view("video_list");
		d.waitUntil(() -> list.getAdapter().getCount() == 1, 10000);
		assertTrue(d.texts().toString(), d.texts().toString().matches(".*textitem=\\d+\\.mp4.*"));
		assertTrue(d.texts().toString(), !d.texts().toString().contains("当前用户"));
		d.clickItem("video_list", 0).waitForActivity(VideoViewDemo.class, 5000);
		VideoView video = (VideoView) ((ViewGroup) d.top().findViewById(android.R.id.content)).getChildAt(0);
		for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) video).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(video.getHolder());
		d.waitUntil(video::isPlaying, 5000);
		// what plays is the recording on the web host
		String path = d.top().getIntent().getStringExtra("path");
		InputStream in = new URL(path).openStream();
		assertArrayEquals(clip, readAll(in));
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}
}
