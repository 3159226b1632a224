/*
 * Element type of MessageReceiver's handler list; Client's receiver passes each non-connect packet
 * to every entry.
 */
package com.renririo.protrol;

/**
 * 消息处理器，默认不做任何处理，子类覆盖handle(Packet)
 */
public class MessageHandler implements PacketHandler {
	@Override
	public void handle(Packet packet) {
	};
}
