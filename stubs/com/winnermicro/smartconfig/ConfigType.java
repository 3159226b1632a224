/*
 * Stand-in for the WinnerMicro smart-config SDK's ConfigType (com.winnermicro.smartconfig): how the Wi-Fi password
 * is sent to a WinnerMicro module that is waiting for its network.
 */
package com.winnermicro.smartconfig;

public enum ConfigType {
	UDP
}
