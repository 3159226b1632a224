/*
 * Stand-in for the Gizwits device-cloud SDK's XPGWifiBinary (com.xtremeprog.xpgconnect), which turns the bytes of
 * a device's "user_data" field into text and back. Encoding used here: standard Base64 (RFC 4648, with padding) of
 * the string's UTF-8 bytes. Base64 text holds no ',', ':', '"' or '}', so the app can cut it out of the data string.
 */
package com.xtremeprog.xpgconnect;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class XPGWifiBinary {

	public static String encode(String data) {
		return Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
	}

	/** The bytes that {@code text} encodes; text that is not Base64 is refused. */
	public static byte[] decode(String text) throws UnsupportedEncodingException {
		try {
			return Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new UnsupportedEncodingException("not binary text: " + text);
		}
	}
}
