/*
 * Lazily creates a single AsyncHttpClient with a 10-second connect timeout. The context argument
 * is not used. synchronized ensures concurrent first calls create only one client.
 */
package com.garvatia.naturegas.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 全应用共用一个网络请求客户端。context可以为null（Fragment在字段初始化时就取客户端）。
 */
public class HttpHelper {

	/** 连接超时（毫秒），超时由调用者提示“服务器异常” */
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	/**
	 * Null until the first getInstance call; never reset afterwards.
	 */
	private static AsyncHttpClient client;

	public static synchronized AsyncHttpClient getInstance(Context context) {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setConnectTimeout(CONNECT_TIMEOUT);
		}
		return client;
	}
}
