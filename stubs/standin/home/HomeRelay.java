/*
 * Stand-in for the smart-home relay ("forwarding") server that apps outside the home reach through
 * the web service's Getserver: takes the app's NOJK handshake naming a gateway SN, answers NOJK with
 * the session value and the two 8-byte ids, tells the app the SN in a first data frame, then carries
 * the 32-byte frames between the app and that gateway (or sends the link-lost frame DADBDDDE).
 */
package standin.home;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

final class HomeRelay {
	private final ServerSocket server;
	private long nextClient = 1;

	HomeRelay() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName(HomeStandIns.LOOPBACK));
		HomeStandIns.daemon("home-relay", new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final HomeGateway.Link l = new HomeGateway.Link(server.accept());
						HomeStandIns.daemon("home-relay-link", new Runnable() {
							public void run() {
								HomeGateway.serve(l, HomeRelay.this);
							}
						});
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
	}

	/** The app's NOJK frame carries the gateway SN (16 bytes); the reply's header and body set the ids the app echoes. */
	void handshake(HomeGateway.Link l, byte[] body) {
		if (l.gw != null)
			return;
		String sn = new String(body, StandardCharsets.ISO_8859_1).trim();
		HomeStandIns.Home h = HomeStandIns.findHome(sn);
		byte[] session = new byte[4], gateway = new byte[8];
		HomeStandIns.RANDOM.nextBytes(session);
		long client;
		synchronized (this) {
			client = nextClient++;
		}
		long g = sn.hashCode() & 0xFFFFFFFFL;
		for (int i = 0; i < 8; i++) {
			gateway[i] = (byte) (g >>> (56 - 8 * i));
			l.head[16 + i] = (byte) (client >>> (56 - 8 * i));
		}
		System.arraycopy(session, 0, l.head, 0, 4);
		System.arraycopy(gateway, 0, l.head, 8, 8);
		if (h == null || !h.gateway.up()) {
			l.frame(HomeGateway.LOST, new byte[0]);
			l.close();
			return;
		}
		l.frame(HomeGateway.NOJK, gateway);
		try {
			Thread.sleep(300); // the app drops whatever arrives in the same read as the NOJK reply
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (!h.gateway.attach(l)) {
			l.frame(HomeGateway.LOST, new byte[0]);
			l.close();
			return;
		}
		l.frame(HomeGateway.DATA, sn.getBytes(StandardCharsets.ISO_8859_1));
	}
}
