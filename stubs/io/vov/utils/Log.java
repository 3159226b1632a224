// Stand-in for the Vitamio player SDK's logging utility (io.vov.utils.Log), which no registry
// serves: the infrared screens only log through it, so it hands on to android.util.Log.
package io.vov.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
