// Stand-in for the camera proxy (the relay for cameras seen from outside), speaking its 12-byte protocol on this machine.
package standin.video;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the camera proxy (转发服务) that relays a home's cameras to a phone outside the
 * home, speaking the 12-byte protocol: bytes 4-7 a command tag, 8-9 the payload length (big
 * endian), then the payload. A phone authorises with the home gateway's SN and the camera id (the
 * SN's first 8 bytes, then the id; the length counts the whole SN, so the id is as long as the
 * length less the SN's); the proxy answers, gives the picture size on request, and on "start"
 * sends the camera's frames (tag EE E7 35 11) ten a second, with an audio packet (E4 D3 01 17)
 * after every fifth. Another home's SN or a camera id it doesn't front gets the connection closed.
 */
public class CameraProxy {
	static final int AUTH = 0x1C5EF7C6, INFO = 0x1D37F067, START = 0x2F078392, HEARTBEAT = 0x32A8B007,
			VIDEO = 0xEEE73511, AUDIO = 0xE4D30117;

	private final Map<String, StandinCamera> cameras = new HashMap<String, StandinCamera>();
	private final ServerSocket server;
	private final byte[] sn;
	/** Heartbeats received, over all connections. */
	public volatile int heartbeats;

	/** A proxy for the home whose gateway has this SN. */
	public CameraProxy(String sn) throws IOException {
		this.sn = sn.getBytes("UTF-8");
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread("camera-proxy-standin") {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						new Thread("camera-proxy-client") {
							@Override
							public void run() {
								serve(s);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Fronts a camera under its id (the camera table's iCID). */
	public CameraProxy add(String cid, StandinCamera camera) {
		synchronized (cameras) {
			cameras.put(cid, camera);
		}
		return this;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket s) {
		Thread streamer = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			StandinCamera camera = null;
			byte[] head = new byte[12];
			while (true) {
				in.readFully(head);
				int tag = (head[4] & 0xFF) << 24 | (head[5] & 0xFF) << 16 | (head[6] & 0xFF) << 8 | (head[7] & 0xFF);
				byte[] payload = new byte[(head[8] & 0xFF) << 8 | (head[9] & 0xFF)];
				in.readFully(payload);
				if (tag == AUTH) {
					int idLength = payload.length - sn.length;
					boolean home = idLength > 0 && sn.length >= 8;
					for (int i = 0; home && i < 8; i++)
						home = payload[i] == sn[i];
					synchronized (cameras) {
						camera = home ? cameras.get(new String(payload, 8, idLength, "UTF-8")) : null;
					}
					if (camera == null)
						break;
					send(out, AUTH, new byte[0]);
				} else if (camera == null) {
					break;
				} else if (tag == INFO) {
					byte[] info = new byte[12];
					info[8] = (byte) (camera.width >> 8);
					info[9] = (byte) camera.width;
					info[10] = (byte) (camera.height >> 8);
					info[11] = (byte) camera.height;
					send(out, INFO, info);
				} else if (tag == START && streamer == null) {
					streamer = stream(out, camera);
				} else if (tag == HEARTBEAT) {
					heartbeats++;
				}
			}
		} catch (IOException e) {
			// the phone went away
		}
		if (streamer != null)
			streamer.interrupt();
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	private Thread stream(final OutputStream out, final StandinCamera camera) {
		Thread t = new Thread("camera-proxy-stream") {
			@Override
			public void run() {
				try {
					for (int n = 1; !isInterrupted(); n++) {
						send(out, VIDEO, camera.nextFrame());
						if (n % 5 == 0) {
							byte[] silence = new byte[160];
							java.util.Arrays.fill(silence, (byte) 0xFF);
							send(out, AUDIO, silence);
						}
						Thread.sleep(100);
					}
				} catch (Exception e) {
					// connection closed
				}
			}
		};
		t.start();
		return t;
	}

	private static void send(OutputStream out, int tag, byte[] payload) throws IOException {
		byte[] f = new byte[12 + payload.length];
		f[4] = (byte) (tag >> 24);
		f[5] = (byte) (tag >> 16);
		f[6] = (byte) (tag >> 8);
		f[7] = (byte) tag;
		f[8] = (byte) (payload.length >> 8);
		f[9] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 12, payload.length);
		synchronized (out) {
			out.write(f);
			out.flush();
		}
	}
}
