/*
 * Stand-in for the WinnerMicro smart-config SDK's OneShotException (com.winnermicro.smartconfig): a one-shot set-up
 * that cannot be sent, with its error id.
 */
package com.winnermicro.smartconfig;

public class OneShotException extends Exception {

	/** The password is longer than a WPA passphrase (63 characters) or shorter than 8 and not empty. */
	public static final int ERROR_PASSWORD = 1;

	private final int errorId;

	public OneShotException(int errorId, String message) {
		super(message);
		this.errorId = errorId;
	}

	public int getErrorID() {
		return errorId;
	}
}
