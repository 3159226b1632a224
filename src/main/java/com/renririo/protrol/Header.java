/*
 * Builds and parses the 40-byte packet header as five 8-byte fields. Bytes 0–7 hold the command
 * byte repeated eight times, bytes 8–23 are filled by setIPInfo, bytes 24–31 hold the serial
 * number and bytes 32–39 hold the content length. Outgoing headers are built from a command, or
 * from a serial number and a command, and Packet then sets the length. Incoming headers are read
 * whole from a stream. getCommand looks only at byte 0.
 */
package com.renririo.protrol;

import java.io.DataInputStream;
import java.io.IOException;

public class Header {

	public final int BYTE_COUNT_COMMAND = 8;
	public final int BYTE_COUNT_SN = 8;
	public final int BYTE_COUNT_HEAD = BYTE_COUNT_COMMAND * 5;
	public static final int BYTE_COUNT_CONTENT = 8;

	public static final byte COMMAND_IMMEDIATE = 0;

	public static final byte COMMAND_CONNECT = 0xf;

	public static final byte COMMAND_PROXY = 12;

	public static byte[] IP_DST = new byte[8];

	public static byte[] IP_SRC = new byte[8];

	byte[] COMMAND = new byte[BYTE_COUNT_COMMAND];
	public byte[] FIXED_HEADER = new byte[BYTE_COUNT_HEAD];

	public Header(byte command) {
		for (int i = 0; i < BYTE_COUNT_COMMAND; i++) {
			FIXED_HEADER[i] = command;
		}
	}

	/**
	 * 从输入流读取包头
	 * 
	 * @param inputStream
	 */
	public Header(DataInputStream inputStream) throws IOException {
		// Blocks until all 40 bytes arrive; readFully throws EOFException if the stream ends
		// first, which ends the receive loops.
		byte[] head = new byte[BYTE_COUNT_HEAD];
		System.out.println("+++++++++receive a packet+++++++++");
		inputStream.readFully(head);
		// parse head
		System.out.println("parse head");
		String s = "";
		for (byte a : head) {
			s += a;
		}
		System.out.println("===receive head byte==>" + s);
		System.out.println("parse head end");
		FIXED_HEADER = head;
	}

	public Header(String sn, byte command) {
		for (int i = 0; i < BYTE_COUNT_COMMAND; i++) {
			FIXED_HEADER[i] = command;
		}
		byte[] _sn = sn.getBytes();
		// The serial number starts at offset 24; parseSN reads exactly 8 bytes back, so "77777777"
		// round-trips, and more than 16 bytes would overrun the array and throw.
		setbyte(_sn, BYTE_COUNT_COMMAND * 3, _sn.length);
	}

	/**
	 * 构造一个Header对象
	 * 
	 * @param headBytes
	 */
	public Header(byte[] headBytes) {
		this.FIXED_HEADER = headBytes;
	}

	public void setbyte(byte[] bytes, int offset, int length) {
		System.arraycopy(bytes, 0, FIXED_HEADER, offset, length);
	}

	public void setbyte(int offset_bytes, byte[] bytes, int offset, int length) {
		System.arraycopy(bytes, 0, FIXED_HEADER, offset, length);
	}

	public static int getContentLength(Header header) {
		// Reads the last 8-byte field, at offset 32 for a 40-byte header, which is the same place
		// setContentLength writes.
		int contentSize = ByteUtil.byteArrayToInt(header.FIXED_HEADER,
				header.FIXED_HEADER.length - BYTE_COUNT_CONTENT);
		System.out.println("parse contentSize:" + contentSize);
		return contentSize;
	}

	public static String parseSN(Header header) {
		return new String(header.FIXED_HEADER, header.BYTE_COUNT_COMMAND * 3,
				header.BYTE_COUNT_SN);
	}

	/**
	 * 设置包的内容长度
	 * 
	 * @param content_length
	 */
	public void setContentLength(int content_length) {
		byte[] bytelength = ByteUtil.intTobByteArray(content_length);
		setbyte(bytelength, BYTE_COUNT_COMMAND * 4, bytelength.length);
	}

	public static void main(String[] args) {
		// Manual check: builds a header with serial "77777777" and command byte -1, sets length
		// 128, then prints the bytes and the decoded length.
		Header header = new Header("77777777", (byte) 0xff);

		header.setContentLength(128);
		byte[] bytes = header.FIXED_HEADER;
		for (int i = 0; i < bytes.length; i++) {
			System.out.print(bytes[i] + " ");
		}
		System.out.print("\n");

		System.out.println("content" + getContentLength(header));

	}

	public byte getCommand() {
		return FIXED_HEADER[0];
	}

	public void setIPInfo(Header header) {
		// Takes bytes 16–23 and 24–31 of the received header and places them at 8–15 and 16–23 of
		// this one.
		System.arraycopy(header.FIXED_HEADER, 2 * 8, this.FIXED_HEADER, 8, 8);
		System.arraycopy(header.FIXED_HEADER, 3 * 8, this.FIXED_HEADER, 8 * 2,
				8);

	}
}
