package com.garritix.rnbs.jni;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Talkback: the microphone's 16-bit samples become G.711 mu-law bytes. */
@RunWith(RobolectricTestRunner.class)
public class JNITest {
	@Test
	public void linear2ulawConvertsSamples() {
		short[] pcm = { 0, 1000, -1000, 32767, -32768, 100, 0 };
		byte[] ulaw = new byte[7];
		// only the first n samples are converted
		JNI.linear2ulaw(pcm, 6, ulaw, 7);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xCE, 0x4E, (byte) 0x80, 0x00, (byte) 0xF2, 0 }, ulaw);
	}
}
