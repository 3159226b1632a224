/*
 * Checks that a Client in proxy mode and a Server exchange whole messages, including large ones,
 * over a loopback socket. The server runs on its own thread. Its handler records every packet in
 * atServer. It answers the CONNECT with a header carrying a 16-byte address, and answers any other
 * packet with a PROXY message giving the character count of the text it received. The client
 * connects with an SN, sends two messages, and the test compares each request's framing and each
 * reply in sending order. Blocking queues with timed polls carry packets between threads.
 */
package com.renririo.protrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Job 1: a Client in proxy mode asks a Server on this machine for its destination by SN, then
 * sends messages; the server's handler reads each whole and answers, and the answers reach the
 * client's handler.
 */
public class ClientServerTest {

	@Test(timeout = 30000)
	public void clientAndServerExchangeMessages() throws Exception {
		// The literal is 16 ASCII bytes. That is exactly the span setbyte writes at offset 16 of
		// the reply header, and the span later expected at bytes 8-24 of every proxied header.
		final byte[] addr = "ADDR-SRCADDR-DST".getBytes("UTF-8");
		final BlockingQueue<Packet> atServer = new LinkedBlockingQueue<Packet>();
		final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final Server server = new Server() {
			@Override
			public void handle(Packet packet, PacketSender sender) {
				atServer.add(packet);
				if (packet.header.getCommand() == Header.COMMAND_CONNECT) {
					Header reply = new Header(Header.COMMAND_CONNECT);
					reply.setbyte(addr, 16, 16);
					sender.send(new Packet(reply));
				} else {
					// The count is String.length(), in chars, not bytes: the second message is 4 +
					// 20000 = 20004 chars, so its reply ends in ":20004".
					sender.send(new Message(new Header(Header.COMMAND_PROXY),
							"回复:" + new String(packet.contentByteArray, StandardCharsets.UTF_8).length()));
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					// listen blocks on this thread until ss is closed at the end of the test.
					server.listen(ss);
				} catch (Exception e) {
					// closed at the end of the test
				}
			}
		}.start();

		final BlockingQueue<Packet> atClient = new LinkedBlockingQueue<Packet>();
		Client client = new Client();
		// The SN given here is what the server reads back with Header.parseSN from the CONNECT
		// header.
		client.connectProxy("127.0.0.1", ss.getLocalPort(), "SN123456");
		client.addMessageHandler(new MessageHandler() {
			@Override
			public void handle(Packet packet) {
				atClient.add(packet);
			}
		});

		// poll returns null after 10 s, so a packet that never arrives fails as a
		// NullPointerException on the next line.
		Packet connect = atServer.poll(10, TimeUnit.SECONDS);
		assertEquals(Header.COMMAND_CONNECT, connect.header.getCommand());
		assertEquals("SN123456", Header.parseSN(connect.header));
		assertEquals(0, Header.getContentLength(connect.header));

		char[] big = new char[20000];
		Arrays.fill(big, 'x');
		String[] sent = { "{\"act\":16}", "燃气报警" + new String(big) };
		for (String s : sent) {
			// Retries every 20 ms until sending is allowed. Only the test's 30 s timeout bounds
			// the loop.
			while (true) {
				try {
					client.sendMessage(s);
					break;
				} catch (IllegalStateException e) {
					Thread.sleep(20); // the connect reply has not arrived yet
				}
			}
		}
		for (String s : sent) {
			Packet p = atServer.poll(10, TimeUnit.SECONDS);
			byte[] written = s.getBytes();
			assertEquals(Header.COMMAND_PROXY, p.header.getCommand());
			// Bytes 8-24 of each proxied header must carry the address the server returned in its
			// CONNECT reply.
			assertArrayEquals(addr, Arrays.copyOfRange(p.header.FIXED_HEADER, 8, 24));
			assertEquals(written.length, Header.getContentLength(p.header));
			// Bytes 32-40 hold the content length as a big-endian long: for the 10-byte {"act":16}
			// they are seven zero bytes then 0x0A.
			assertArrayEquals(ByteBuffer.allocate(8).putLong(written.length).array(), // 8 bytes, big-endian
					Arrays.copyOfRange(p.header.FIXED_HEADER, 32, 40));
			assertArrayEquals(written, p.contentByteArray);
			// Replies are matched to requests by order, so this relies on the server answering in
			// the order it received them.
			Packet r = atClient.poll(10, TimeUnit.SECONDS);
			assertEquals("回复:" + s.length(), new String(r.contentByteArray, "UTF-8"));
		}
		// Disconnecting before closing ss lets listen end through its exception on the background
		// thread.
		client.disConnect();
		ss.close();
	}
}
