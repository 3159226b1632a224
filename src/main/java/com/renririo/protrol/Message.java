/*
 * A Packet built from a header and string content, with no behaviour beyond Packet's string
 * constructor.
 */
package com.renririo.protrol;

public class Message extends Packet {

	public Message(Header mHeader, String content) {
		super(mHeader, content);
	}

}
