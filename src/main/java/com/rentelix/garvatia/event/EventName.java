/*
 * Immutable id and user strings set in the constructor; id is held as text, not as a number.
 */
package com.rentelix.garvatia.event;

/**
 * 用户改名，id 为 100
 */
public class EventName {
	private String id;
	private String user;

	public EventName(String id, String user) {
		this.id = id;
		this.user = user;
	}

	public String getId() {
		return id;
	}

	public String getUser() {
		return user;
	}
}
