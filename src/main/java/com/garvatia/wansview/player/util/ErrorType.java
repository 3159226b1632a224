/*
 * Integer error codes: 1 for an open failure and 2 for a read failure.
 */
package com.garvatia.wansview.player.util;

public class ErrorType {
	public final static int OPENFAILED = 1;
	public final static int READFAILED = 2;
}
