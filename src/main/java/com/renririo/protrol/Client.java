/*
 * Opens a TCP connection and exchanges framed packets. connect wraps the socket streams in a
 * MessageSender and in a MessageReceiver whose thread reads replies. sendMessage sends a string
 * behind headerWithDstIp. In proxy mode, connect first sends a 0x0f request carrying the serial
 * number. The reply becomes a COMMAND_PROXY header, and sendMessage throws until that reply has
 * arrived. Other packets go to handlers, which must be added again after each connect.
 */
package com.renririo.protrol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class Client extends Protral {

	private Socket socketClient;
	private DataInputStream dis;
	private DataOutputStream dos;
	private PacketSender mPacketSender;
	private Header headerWithDstIp;
	MessageReceiver mMessageReceiver;

	/**
	 * Connect timeout in milliseconds (10 s), passed to Socket.connect.
	 */
	int timeout = 10 * 1000;

	public void connect(String ip, int port, final String sn)
			throws UnknownHostException, IOException {
		// Closes any earlier connection first, so a reconnect does not leave an old socket or
		// receive thread running.
		disConnect();
		socketClient = new Socket();
		socketClient.connect(new InetSocketAddress(ip, port), timeout);

		dos = new DataOutputStream(socketClient.getOutputStream());
		dis = new DataInputStream(socketClient.getInputStream());

		mPacketSender = new MessageSender(dos);

		if (isProxy()) {
			headerWithDstIp = null;
			// The request is sent before the receiver exists; the reply waits in the socket until
			// the receive thread starts reading.
			getIPBySN(sn);
		} else {
			headerWithDstIp = new Header((byte) 0);
		}

		mMessageReceiver = new MessageReceiver(dis) {
			@Override
			public void handle(Packet packet) {
				super.handle(packet);
				if (packet == null) {
					System.out.println("packet is null");
					return;
				} else {
					System.out.println("handle message");
				}
				if (packet.header.getCommand() == Header.COMMAND_CONNECT) {
					// 获取到目标IP信息
					System.out.println("get dst upinfo");
					headerWithDstIp = new Header(Header.COMMAND_PROXY);
					// Copies the reply's address fields into the outgoing header, which from now
					// on makes sendMessage usable.
					headerWithDstIp.setIPInfo(packet.header);
				} else {
					for (MessageHandler mHandler : mMessageHandlerList) {
						mHandler.handle(packet);
					}
				}
			};
		};

	}

	public void connectProxy(String ip, int port, final String sn)
			throws UnknownHostException, IOException {
		this.setProxy(true);
		connect(ip, port, sn);
	}

	public void addMessageHandler(MessageHandler mPacketHandler) {
		mMessageReceiver.addMessageHandler(mPacketHandler);
	}

	private void getIPBySN(String sn) {
		Packet mPacket = new Packet(new Header(sn, (byte) 0x0f));
		mPacketSender.send(mPacket);
	}

	public void disConnect() {
		try {
			if (dos != null) {
				dos.close();
			}
			if (dis != null) {
				dis.close();
			}
			if (mMessageReceiver != null) {
				mMessageReceiver.close();
			}

			if (socketClient != null && !socketClient.isClosed()) {
				socketClient.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void sendMessage(String joString) {
		if(headerWithDstIp==null){
			throw new IllegalStateException("headerWithDstIp can not null,case by getIPbySN() not response");
		}
		mPacketSender.send(new Message(headerWithDstIp, joString));
	}
}
