/*
 * Stand-in for the WinnerMicro smart-config SDK's ISmartConfig (com.winnermicro.smartconfig).
 */
package com.winnermicro.smartconfig;

public interface ISmartConfig {

	/**
	 * Sends one round of the one-shot frames that carry the Wi-Fi password. Returns true while the set-up window is
	 * open (the caller sends again), false once it has closed.
	 */
	boolean startConfig(String password) throws OneShotException;
}
