/*
 * Checks that DataManger talks to a Server over a loopback socket and turns replies into EventBus
 * events. The server handler records each request's text. It answers requests containing "login"
 * with a JSON reply whose result is false, and anything else with text that is not JSON. The test
 * registers itself on the default EventBus and collects the two event types its onEvent methods
 * accept. Through the singleton's client it sends a login, then a state message. It then expects
 * an EventErrMessage carrying the parsed fields, followed by an EventConnectException.
 */
package com.renririo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renririo.App;
import com.renririo.event.EventConnectException;
import com.renririo.event.EventErrMessage;
import com.renririo.protrol.Header;
import com.renririo.protrol.Message;
import com.renririo.protrol.Packet;
import com.renririo.protrol.PacketSender;
import com.renririo.protrol.Server;

import de.greenrobot.event.EventBus;

/**
 * Job 2: DataManger connects to a Server on this machine and exchanges BaseJSONMessage messages;
 * an error reply is posted as EventErrMessage, an unreadable one as EventConnectException.
 */
@RunWith(RobolectricTestRunner.class)
public class DataMangerTest {

	/**
	 * Filled on EventBus's posting thread and drained by the test thread with timed polls, hence a
	 * blocking queue.
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	/**
	 * The default EventBus delivers to methods named onEvent, chosen by the event's parameter
	 * type.
	 */
	public void onEvent(EventErrMessage e) {
		events.add(e);
	}

	public void onEvent(EventConnectException e) {
		events.add(e);
	}

	@Test(timeout = 30000)
	public void connectsAndExchangesJsonMessages() throws Exception {
		// Set before DataManger.getInstance so it sees Robolectric's application as the context.
		App.applicationContext = RuntimeEnvironment.getApplication();
		final BlockingQueue<String> atServer = new LinkedBlockingQueue<String>();
		final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final Server server = new Server() {
			@Override
			public void handle(Packet packet, PacketSender sender) {
				String request = new String(packet.contentByteArray, StandardCharsets.UTF_8);
				atServer.add(request);
				// The reply type is chosen by substring: the login request contains "login" and
				// gets the error JSON; the later "state" request gets "not json".
				sender.send(new Message(new Header(Header.COMMAND_IMMEDIATE), request.contains("login")
						? "{\"result\":false,\"type\":\"1\",\"action\":\"login\",\"msg\":\"密码错误\",\"data\":\"{}\"}"
						: "not json"));
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					server.listen(ss);
				} catch (Exception e) {
					// closed at the end of the test
				}
			}
		}.start();
		// Registered before connecting so that no event posted for the replies is missed.
		EventBus.getDefault().register(this);

		// A process-wide singleton, so its connection outlives this test unless logout runs at the
		// end.
		DataManger dm = DataManger.getInstance();
		dm.connect("127.0.0.1", ss.getLocalPort(), "token01");
		String login = "{\"result\":true,\"type\":\"0\",\"action\":\"login\",\"msg\":\"\",\"data\":\"admin\"}";
		// sendMessage throws IllegalStateException until the connection is up, so the loop retries
		// every 20 ms within the 30 s test timeout.
		while (true) {
			try {
				dm.getClient().sendMessage(login);
				break;
			} catch (IllegalStateException e) {
				Thread.sleep(20); // still connecting
			}
		}
		assertEquals(login, atServer.poll(10, TimeUnit.SECONDS));
		// The cast fails if the first event is an EventConnectException, which would mean the
		// error JSON was not parsed.
		BaseJSONMessage err = ((EventErrMessage) events.poll(10, TimeUnit.SECONDS)).getErr();
		assertFalse(err.result);
		assertEquals("login", err.action);
		assertEquals("密码错误", err.msg);
		// The data field is kept as the string "{}", not parsed further.
		assertEquals("{}", err.data);

		dm.getClient().sendMessage("{\"result\":true,\"type\":\"0\",\"action\":\"state\",\"msg\":\"\",\"data\":\"\"}");
		// The non-JSON reply must produce an EventConnectException, not an EventErrMessage.
		assertTrue(events.poll(10, TimeUnit.SECONDS) instanceof EventConnectException);

		// Unregistering first stops this test object receiving whatever logout posts.
		EventBus.getDefault().unregister(this);
		dm.logout();
		ss.close();
	}
}
