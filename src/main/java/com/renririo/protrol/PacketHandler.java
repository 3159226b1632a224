/*
 * Single-method callback for a Packet, implemented by MessageReceiver and MessageHandler.
 */
package com.renririo.protrol;

public interface PacketHandler {
	void handle(Packet packet);
}
