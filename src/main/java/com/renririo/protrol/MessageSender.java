/*
 * Writes a Packet's whole byte array, header plus content, to the stream and flushes it. It then
 * logs the bytes in groups of eight, matching the header fields.
 */
package com.renririo.protrol;

import java.io.DataOutputStream;
import java.io.IOException;

public class MessageSender implements PacketSender {
	DataOutputStream dos;

	public MessageSender(DataOutputStream dos) {
		this.dos = dos;
	}
	
	@Override
	public void send(Packet packet) {
		try {
			write(dos, packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void write(DataOutputStream dos, Packet mPacket)
			throws IOException {
		dos.write(mPacket.data);
		dos.flush();
		int i = 0;
		for (byte s : mPacket.data) {
			if (i % 8 == 0) {
				System.out.print(" | ");
			}
			i++;
			System.out.print(s + " ");
		}

		System.out.print(" \n send over");
	}
}
