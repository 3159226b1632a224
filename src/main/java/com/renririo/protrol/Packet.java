/*
 * Holds a packet as its Header plus the flat bytes sent on the wire. Both main constructors write
 * the content length into the header they are given, which changes that header, then copy the 40
 * header bytes and the content into data.
 */
package com.renririo.protrol;

/**
 * 数据包基本类。<br>
 * 由40字节的包头和内容组成。
 */
public class Packet {

	/**
	 * 包的具体内容
	 */
	private String content;

	/**
	 * 包头
	 * 
	 * @see Header
	 */
	public Header header;

	/**
	 * 整个包的字节数组
	 */
	public byte[] data;

	public byte[] contentByteArray;

	public Packet(Header header, String content) {
		this.content = content;
		this.header = header;
		System.out.println("=======new packet========");
		// Null content counts as empty, and getBytes uses the platform default charset. For
		// example, "abc" gives a 43-byte data array with a length field of 3.
		byte[] contents = content != null ? content.getBytes() : new byte[0];
		int content_length = contents.length;
		header.setContentLength(content_length);
		data = new byte[content_length + header.BYTE_COUNT_HEAD];

		byte[] headerBytes = header.FIXED_HEADER;
		System.arraycopy(headerBytes, 0, data, 0, header.BYTE_COUNT_HEAD);
		System.arraycopy(contents, 0, data, header.BYTE_COUNT_HEAD,
				content_length);
	}

	public Packet(Header header, byte[] content) {
		// Only this constructor sets contentByteArray, and only the string constructor sets
		// content, so getContent returns null for received packets.
		this.contentByteArray = content;
		this.header = header;
		byte[] contents = contentByteArray != null ? contentByteArray
				: new byte[0];
		int content_length = contents.length;
		header.setContentLength(content_length);
		data = new byte[content_length + header.BYTE_COUNT_HEAD];

		byte[] headerBytes = header.FIXED_HEADER;
		System.arraycopy(headerBytes, 0, data, 0, header.BYTE_COUNT_HEAD);
		System.arraycopy(contents, 0, data, header.BYTE_COUNT_HEAD,
				content_length);
	}

	public Packet(Header header) {

		this(header, new String());
	}

	public static void main(String[] args) {
		byte[] data = new byte[12];
		byte[] src = { 0x1, 0x2, 0x1, 0x2, 0x1, 0x1, 0x1, 0x1 };

		System.arraycopy(src, 0, data, 0, src.length);
		System.out.println(src[0]);
		System.out.println(data[0]);
	}

	public String getContent() {
		return content;
	}

}
