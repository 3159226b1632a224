/*
 * Sends a Packet somewhere; MessageSender implements it over a DataOutputStream.
 */
package com.renririo.protrol;

public interface PacketSender {
	void send(Packet packet);
}
