/*
 * Accepts TCP clients and reads the same framing as the client side. Each client thread repeatedly
 * reads a 40-byte Header, its content length and then that many bytes. It passes the rebuilt
 * Packet, together with a MessageSender on the client's socket, to handle. Subclasses answer
 * clients by overriding handle; the base version only logs.
 */
package com.renririo.protrol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Server extends Protral {
	private static byte[] readContent(DataInputStream in, int size)
			throws IOException {
		if (size < 0) {
			throw new IOException("invalid content length: " + size);
		}
		// Chunks of at most 8192 bytes tie allocation to the bytes received rather than to the
		// length the header claims. A size of 0 yields an empty array.
		int chunkSize = Math.min(size, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = size;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Test server on port 9090 that logs each packet.
	 */
	public static void main(String[] args) throws IOException {
		new Server().listen(new ServerSocket(9090));
	}

	/**
	 * Accepts clients until ss is closed, with one thread per client; any read failure or
	 * disconnect ends that client's thread.
	 */
	public void listen(ServerSocket ss) throws IOException {
		while (true) {
			// An IOException from accept leaves this loop and propagates to the caller.
			final Socket client = ss.accept();
			System.out.println("==client connect==" + client.getInetAddress().getHostName() + ":"
					+ client.getPort());
			new Thread() {
				@Override
				public void run() {
					boolean close = false;
					while (!close) {
						try {
							InputStream is = client.getInputStream();
							PacketSender sender = new MessageSender(new DataOutputStream(client.getOutputStream()));
							// The streams are wrapped again on each pass; DataInputStream keeps no
							// read-ahead buffer, so no bytes are lost between packets.
							DataInputStream dis = new DataInputStream(is);
							Header mHeader = new Header(dis);
							int contentSize = Header.getContentLength(mHeader);
							System.out.println("content length:" + contentSize);
							byte[] buffer = readContent(dis, contentSize);
							handle(new Packet(mHeader, buffer), sender);
						} catch (Exception e) {
							e.printStackTrace();
							close = true;
							try {
								client.close();
							} catch (IOException ignored) {
							}
							break;
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Logs each packet; override to answer the client through sender.
	 */
	public void handle(Packet packet, PacketSender sender) {
		// contentByteArray is set for every packet built from received bytes, and decoding uses
		// the platform default charset.
		System.out.println("content:" + new String(packet.contentByteArray));
		System.out.println("==end==");
	}

}
