/*
 * Integer codes for video resolution levels (0 to 5) and pan-tilt directions (1 to 4). The two
 * groups share values, so an int only has meaning once you know which group it comes from.
 */
package com.garvatia.wansview.common;

public class JanlinkCommon {
	public static final int VIDEO_RESO_QQVGA = 0;

	public static final int VIDEO_RESO_QVGA = 1;

	public static final int VIDEO_RESO_VGA1 = 2;

	public static final int VIDEO_RESO_VGA2 = 3;

	public static final int VIDEO_RESO_720P = 4;

	public static final int VIDEO_RESO_960P = 5;

	// 遥控
	public static final int PTZ_RIGHT = 1;

	public static final int PTZ_Left = 2;

	public static final int PTZ_Up = 3;

	public static final int PTZ_Down = 4;
}
