// Stand-in camera (a device): its frames, the commands and talk audio it received, and the registry the SDK stand-ins look it up in.
package standin.video;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a camera or recorder on this machine. It makes frames (one colour each, as three
 * bytes R, G, B at the start of the packet), and keeps what is done to it: pan-tilt commands and
 * talkback audio. The vendor SDK stand-ins (com.hikvision.netsdk, the P2P CamObj) find it in
 * memory by the address it is registered under; RtspServer and CameraProxy send its frames over
 * the network.
 */
public class StandinCamera {
	private static final Map<String, StandinCamera> devices = new HashMap<String, StandinCamera>();
	private static final int[] PALETTE = { 0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835 };

	public final String user;
	public final String pwd;
	public final int width;
	public final int height;
	/** Digital channels of a recorder; 0 for a camera with its one analogue channel. */
	public final int dChannels;
	/**
	 * Commands received, in order: camera SDK pan-tilt as "command start|stop", zoom frames, and
	 * the P2P SDK's "p2p command" and "talk start|stop".
	 */
	public final List<String> ptz = Collections.synchronizedList(new ArrayList<String>());
	/** Talkback audio received, as sent. */
	public final ByteArrayOutputStream talk = new ByteArrayOutputStream();
	private int frameNo;

	public StandinCamera(String user, String pwd, int width, int height, int dChannels) {
		this.user = user;
		this.pwd = pwd;
		this.width = width;
		this.height = height;
		this.dChannels = dChannels;
	}

	/** Registers the device under an address ("host:port" for the camera SDK, a DID for P2P). */
	public StandinCamera at(String address) {
		synchronized (devices) {
			devices.put(address, this);
		}
		return this;
	}

	public static StandinCamera find(String address) {
		synchronized (devices) {
			return devices.get(address);
		}
	}

	public static void remove(String address) {
		synchronized (devices) {
			devices.remove(address);
		}
	}

	public boolean accepts(String user, String pwd) {
		return this.user.equals(user) && this.pwd.equals(pwd);
	}

	/** The colour (ARGB) of frame n. */
	public static int colour(int n) {
		return PALETTE[n % PALETTE.length];
	}

	/** The next frame: its colour in the first three bytes, then filler. */
	public synchronized byte[] nextFrame() {
		int c = colour(frameNo++);
		byte[] f = new byte[64];
		f[0] = (byte) (c >> 16);
		f[1] = (byte) (c >> 8);
		f[2] = (byte) c;
		return f;
	}

	public void talk(byte[] data, int len) {
		synchronized (talk) {
			talk.write(data, 0, len);
		}
	}
}
