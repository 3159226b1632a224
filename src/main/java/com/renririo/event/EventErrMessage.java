/*
 * Event object carrying an error reply as a BaseJSONMessage, set once in the constructor.
 */
package com.renririo.event;

import com.renririo.server.BaseJSONMessage;

public class EventErrMessage {
	private BaseJSONMessage err;

	public EventErrMessage(BaseJSONMessage err) {
		this.err = err;
	}

	public BaseJSONMessage getErr() {
		return err;
	}

}
