/*
 * Sensor type codes kept as four-character strings, for example "000d" for the smoke sensor.
 */
package com.renririo;

public class DeviceUtil {
	public static String SMOKE_INDUCTOR = "000d";
	public static String COMBUSTIBLE_GAS_INDUCTOR = "000e";
	public static String MAGNETOMETER_INDUCTOR = "0003";
	public static String ILLUMINATION_INDUCTOR = "0008";
	public static String BODY_INFRARED_INDUCTOR = "000c";
}
