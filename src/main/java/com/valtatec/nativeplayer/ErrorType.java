/*
 * Integer codes NativePlayer stores in errorType and hands to onError.
 */
package com.valtatec.nativeplayer;

public class ErrorType {
	public static final int OPENFAILED  = 1;
	public static final int READFAILED  = 2;
	public static final int INITFAILED  = 3;
}
