/*
 * Carries a connection Exception as an event object; the class is not itself a Throwable.
 */
package com.renririo.event;

public class EventConnectException {
	private Exception exception;

	public EventConnectException(Exception e) {
		this.exception = e;
	}

	public Exception getException() {
		return exception;
	}
}
