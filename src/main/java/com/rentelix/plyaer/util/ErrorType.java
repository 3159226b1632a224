/*
 * Integer codes passed to a play listener's onError to tell open failures from read failures.
 */
package com.rentelix.plyaer.util;

/**
 * 播放器异常枚举
 *
 */
public class ErrorType {
	public static final int OPENFAILED = 1;
	public static final int READFAILED = 2;
}
