/*
 * Integer codes passed to `OnPlayListener.onError`: 1 when opening fails, 2 when reading a frame
 * fails.
 */
package com.valtatec.player;

public class ErrorType {
	public static final int OPENFAILED = 1;
	public static final int READFAILED = 2;
}
