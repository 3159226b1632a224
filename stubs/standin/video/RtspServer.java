// Stand-in camera: an RTSP camera on this machine, serving a StandinCamera's frames.
package standin.video;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for an IP camera's RTSP service: DESCRIBE (SDP with the picture size), SETUP, PLAY,
 * TEARDOWN, with Basic authorisation, then the camera's frames as RTP packets interleaved on the
 * connection ('$', channel 0), ten a second.
 */
public class RtspServer {
	private final StandinCamera camera;
	private final ServerSocket server;

	public RtspServer(StandinCamera camera) throws IOException {
		this.camera = camera;
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread("rtsp-standin") {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						new Thread("rtsp-client") {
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

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String expected = "Basic " + Base64.getEncoder().encodeToString(
					(camera.user + ":" + camera.pwd).getBytes(StandardCharsets.UTF_8));
			Thread streamer = null;
			String head;
			while ((head = readHead(in)) != null) {
				String method = head.substring(0, head.indexOf(' '));
				String cseq = header(head, "CSeq");
				if (!expected.equals(header(head, "Authorization"))) {
					reply(out, "401 Unauthorized", cseq, "WWW-Authenticate: Basic realm=\"camera\"\r\n", "");
				} else if (method.equals("DESCRIBE")) {
					String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=camera\r\nm=video 0 RTP/AVP 96\r\n"
							+ "a=rtpmap:96 H264/90000\r\na=x-dimensions:" + camera.width + "," + camera.height
							+ "\r\na=control:track1\r\n";
					reply(out, "200 OK", cseq, "Content-Type: application/sdp\r\n", sdp);
				} else if (method.equals("SETUP")) {
					// SETUP ignores the client's Transport header and always answers TCP
					// interleaved channels 0-1 with the fixed session 12345678, unlike an RTSP
					// camera, which honours or refuses the requested transport.
					reply(out, "200 OK", cseq, "Session: 12345678\r\nTransport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n", "");
				} else if (method.equals("PLAY") && "12345678".equals(header(head, "Session"))) {
					reply(out, "200 OK", cseq, "Session: 12345678\r\n", "");
					streamer = stream(out);
				} else if (method.equals("TEARDOWN")) {
					break;
				} else {
					// Any other method, OPTIONS included, gets 454 here, whereas RTSP servers
					// answer OPTIONS with 200.
					reply(out, "454 Session Not Found", cseq, "", "");
				}
			}
			if (streamer != null)
				streamer.interrupt();
			s.close();
		} catch (IOException e) {
			// the player went away
		}
	}

	private Thread stream(final OutputStream out) {
		Thread t = new Thread("rtsp-stream") {
			@Override
			public void run() {
				try {
					for (int seq = 0; !isInterrupted(); seq++) {
						byte[] frame = camera.nextFrame();
						byte[] p = new byte[4 + 12 + frame.length];
						p[0] = '$';
						p[2] = (byte) ((12 + frame.length) >> 8);
						p[3] = (byte) (12 + frame.length);
						// The RTP timestamp and SSRC stay zero, and the payload is StandinCamera's
						// raw 64-byte frame rather than H.264 data as the SDP announces.
						p[4] = (byte) 0x80;                 // RTP version 2
						p[5] = (byte) (0x80 | 96);          // marker, payload type 96
						p[6] = (byte) (seq >> 8);
						p[7] = (byte) seq;
						System.arraycopy(frame, 0, p, 16, frame.length);
						synchronized (out) {
							out.write(p);
							out.flush();
						}
						Thread.sleep(100);
					}
				} catch (Exception e) {
					// connection closed or torn down
				}
			}
		};
		t.start();
		return t;
	}

	private static void reply(OutputStream out, String status, String cseq, String headers, String body)
			throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		String head = "RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n" + headers
				+ "Content-Length: " + b.length + "\r\n\r\n";
		synchronized (out) {
			out.write(head.getBytes(StandardCharsets.UTF_8));
			out.write(b);
			out.flush();
		}
	}

	private static String readHead(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			sb.append((char) c);
			if (sb.length() >= 4 && sb.lastIndexOf("\r\n\r\n") == sb.length() - 4)
				return sb.toString();
		}
		return null;
	}

	private static String header(String head, String name) {
		for (String line : head.split("\r\n")) {
			int i = line.indexOf(':');
			if (i > 0 && line.substring(0, i).trim().equalsIgnoreCase(name))
				return line.substring(i + 1).trim();
		}
		return null;
	}
}
