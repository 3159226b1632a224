/*
 * Collects unrelated helpers: stream reading, dp conversion, keyboard hiding, image download and
 * phone checks passed through to another utils class, email matching, single versus double click,
 * list height, and date handling that accepts both dash dates and dates written with 年, 月 and 日.
 */
package com.rentelix.garvatia.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rentelix.garvatia.interf.OnDoubleClickListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具。
 */
public class Utils {

	/**
	 * 把输入流按UTF-8读成字符串（读完后关闭流）
	 */
	public static String convertStreamToString(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Bytes are decoded once at the end, so a UTF-8 character split across two reads stays
			// whole; a read error gives an empty string and still closes the stream.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * dp转px
	 */
	public static int dp2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeInputMethods(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 下载网络图片，失败时返回null（在子线程调用）
	 */
	public static Bitmap getPhoto(String url) {
		return com.garvatia.naturegas.util.utils.getPhoto(url);
	}

	/**
	 * 邮箱格式校验
	 */
	public static boolean authMail(String mail) {
		return mail != null && mail.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	}

	/**
	 * 手机号格式校验（11位，1开头）
	 */
	public static boolean authPhone(String phone) {
		return com.garvatia.naturegas.util.utils.authPhone(phone);
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		return NetWorkUtil.isNetWorkConnected(context);
	}

	/**
	 * 区分单击和双击：300毫秒内的第二次点击为双击
	 */
	public static void registerDoubleClickListener(View view, final OnDoubleClickListener listener) {
		if (listener == null) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			// The Handler uses the looper of the thread that registers the listener, normally the
			// main thread.
			private final Handler handler = new Handler();
			private int clickCount = 0;

			@Override
			public void onClick(final View v) {
				// A second click within 300 ms fires OnDoubleClick at once; the delayed check then
				// sees 2, skips OnSingleClick and resets the count. A third click in that window
				// does nothing.
				clickCount++;
				if (clickCount == 1) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (clickCount == 1) {
								listener.OnSingleClick(v);
							}
							clickCount = 0;
						}
					}, 300);
				} else if (clickCount == 2) {
					listener.OnDoubleClick(v);
				}
			}
		});
	}

	/**
	 * 按内容计算ListView高度（嵌套在ScrollView中时使用）
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height;
			// three rows of 50 px with a 2 px divider give 154 px.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 当天日期，格式 yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/**
	 * 日期选择框给出“2015年3月5日”，默认值为 yyyy-MM-dd：都按 yyyy-M-d 读
	 */
	private static String toDash(String date) {
		return date.replace("年", "-").replace("月", "-").replace("日", "");
	}

	/**
	 * 把 yyyy-M-d 的日期整理为 yyyy-MM-dd
	 */
	public static String formatDate(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			// Parsing and re-formatting pads the fields: "2015年3月5日" becomes "2015-3-5" and then
			// "2015-03-05"; unparseable input comes back unchanged.
			return format.format(format.parse(toDash(date)));
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
	}

	/**
	 * 开始日期不晚于结束日期时返回true
	 */
	public static boolean compareDate(String start, String end) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			// Equal dates give true, since only a start strictly after the end yields false; a
			// parse failure also gives false.
			return !format.parse(toDash(start)).after(format.parse(toDash(end)));
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 十进制设备号转为十六进制字符串
	 */
	public static String convertData(int data) {
		// Lowercase and unpadded: 255 gives "ff" and -1 gives "ffffffff".
		return Integer.toHexString(data);
	}
}
