/*
 * Reads framed packets on its own thread, which the constructor starts. Each pass reads a 40-byte
 * Header, takes its content length, reads exactly that many bytes and passes the rebuilt Packet to
 * handle. The base handle only logs, while Client's subclass dispatches to the handler list. close
 * stops the loop at the next check and clears the handlers.
 */
package com.renririo.protrol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

public class MessageReceiver implements PacketHandler {

	private DataInputStream dis;
	private boolean runflag;
	final String CHARSET = "UTF-8";
	ReceiveThread receiveThread;
	ArrayList<MessageHandler> mMessageHandlerList = new ArrayList<MessageHandler>();

	/**
	 * 启动接收线程接收消息
	 * 
	 * @param dis
	 */
	public MessageReceiver(DataInputStream dis) {
		this.dis = dis;
		receiveThread = new ReceiveThread();
		runflag = true;
		// Because the thread starts here, packets already waiting may be handled before the caller
		// stores this receiver or adds handlers.
		receiveThread.start();
	}

	public void addMessageHandler(MessageHandler mPacketHandler) {
		mMessageHandlerList.add(mPacketHandler);
	}

	class ReceiveThread extends Thread {
		@Override
		public void run() {
			System.out.println("ReceiveThread is runing");
			while (runflag) {
				try {
					// 消息头
					Header mHeader = new Header(dis);
					// 内容长度
					int contentSize = Header.getContentLength(mHeader);

					System.out.println("ReceiveThread:==read content===");

					byte[] buffer = readContent(dis, contentSize);

					System.out
							.println("ReceiveThread:==read content fully===");

					Packet mPacket = new Packet(mHeader, buffer);
					handle(mPacket);
				} catch (IOException e) {
					runflag = false;
					e.printStackTrace();
				}
			}
		}
	};

	private static byte[] readContent(DataInputStream in, int size)
			throws IOException {
		if (size < 0) {
			throw new IOException("invalid content length: " + size);
		}
		// Reads in chunks of at most 8192 bytes, so memory grows only with data actually received.
		// For example, 20000 bytes arrive in reads of up to 8192, 8192 and 3616 bytes. A size of 0
		// returns an empty array without reading.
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

	public void close() {
		runflag = false;
		mMessageHandlerList.clear();
	}

	@Override
	public void handle(Packet packet) {
		System.out.println("MessageReceiver===receive:handle==");
		int length = Header.getContentLength(packet.header);
		System.out.println("MessageReceiver:packet>content length:" + length);
	};

}
