/*
 * Static helpers for toasts, empty-string and format checks, the app's version code and converting
 * times to and from strings. getPhoto downloads a bitmap, blocking the caller. requestUrl sends a
 * GET and toasts the outcome. requestUrl's messages depend on its type argument: TYPE_MODIFY picks
 * the "modify" texts and any other value the "set" texts.
 */
package com.garvatia.naturegas.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garvatia.naturegas.bean.ResponsStatus;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rentelix.garvatia.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 燃气卫士常用工具：提示、输入校验、版本号、时间转换、图片下载和简单请求。
 */
public class utils {

	/** 请求类型：修改名称 */
	private static final int TYPE_MODIFY = 3;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 字符串为null或""时返回true
	 */
	public static boolean checkNull(String str) {
		// A string of only spaces is not null and not empty, so it returns false.
		return str == null || str.length() == 0;
	}

	/**
	 * 手机号码校验：1开头的11位数字
	 */
	public static boolean authPhone(String phone) {
		// Means 1, then 3 to 9, then nine digits: exactly 11 digits in all. A number starting 12
		// fails on its second digit.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 密码字符校验：只能是字母、数字和下划线（长度由调用者校验）
	 */
	public static boolean isValidPwd(String pwd) {
		// The + needs at least one character, so "" is rejected as well as null.
		return pwd != null && pwd.matches("^[A-Za-z0-9_]+$");
	}

	/**
	 * 名称校验：只能是字母、数字和汉字（长度由调用者校验）
	 */
	public static boolean isNameValid(String name) {
		return name != null && name.matches("^[A-Za-z0-9\\u4e00-\\u9fa5]+$");
	}

	/**
	 * 当前应用的版本号
	 */
	public static String getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Returns the integer versionCode as a decimal string, or "" if the package cannot be
			// found.
			return String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String longToString(long time, String formatType)
			throws ParseException {
		// Creates a new SimpleDateFormat on each call, using the default locale and time zone;
		// time is in milliseconds since the epoch.
		return new SimpleDateFormat(formatType).format(new Date(time));
	}

	public static long stringToLong(String time, String formatType)
			throws ParseException {
		// Throws ParseException when the text does not match the pattern.
		return new SimpleDateFormat(formatType).parse(time).getTime();
	}

	/**
	 * 下载图片（阻塞，在子线程调用），地址为空或下载失败时返回null
	 */
	public static Bitmap getPhoto(String url) {
		if (checkNull(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The connect and read limits are each 10 s, so a stalled server blocks the caller for
			// at most about that long per phase.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			InputStream is = conn.getInputStream();
			// decodeStream returns null when the data is not a decodable image, and that null is
			// returned.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure, so the connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 发送请求，按返回的T提示成功或失败
	 */
	public static void requestUrl(AsyncHttpClient client, final Context ct,
			String url, final int type) {
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A connect timeout shows "server error"; any other failure shows the failure text
				// for the type.
				if (error instanceof ConnectTimeoutException) {
					showToast(ct, "服务器异常");
				} else {
					showToast(ct, type == TYPE_MODIFY ? "修改失败！" : "设置失败");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only status 200 shows a message; other success codes stay silent.
				if (statusCode == 200) {
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					System.out.println("requestUrl onSuccess:" + JsonStr);
					// The response body is parsed as ResponsStatus, and isT() picks the success or
					// failure text.
					ResponsStatus status = new Gson().fromJson(JsonStr, ResponsStatus.class);
					if (type == TYPE_MODIFY) {
						showToast(ct, status.isT() ? "修改成功！" : "修改失败！");
					} else {
						showToast(ct, status.isT() ? "设置成功" : "设置失败");
					}
				}
			}
		});
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputDevice(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null, in which case nothing is hidden.
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
