package com.renririo.protrol;

/**
 * 包头内容长度字段的读写：8字节（Header.BYTE_COUNT_CONTENT），大端字节序。
 */
public class ByteUtil {

	/**
	 * Reads the 8-byte big-endian field that starts at offset.
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		long value = 0;
		for (int i = 0; i < Header.BYTE_COUNT_CONTENT; i++) {
			value = (value << 8) | (b[offset + i] & 0xff);
		}
		return (int) value;
	}

	/**
	 * Writes v as an 8-byte big-endian field, high bytes first.
	 */
	public static byte[] intTobByteArray(int v) {
		byte[] b = new byte[Header.BYTE_COUNT_CONTENT];
		long value = v;
		for (int i = b.length - 1; i >= 0; i--) {
			b[i] = (byte) value;
			value >>= 8;
		}
		return b;
	}
}
