/*
 * Stand-in for the WinnerMicro smart-config SDK's SmartConfigFactory (com.winnermicro.smartconfig). There is no
 * radio here: a UDP one-shot set-up checks the password and keeps its set-up window open for 60 s from its first
 * round; the module that would answer on UDP port 65534 is not simulated.
 */
package com.winnermicro.smartconfig;

import android.content.Context;

public class SmartConfigFactory {

	static final long WINDOW_MILLIS = 60 * 1000;

	public ISmartConfig createSmartConfig(ConfigType type, Context context) {
		return new ISmartConfig() {
			private long started;

			public boolean startConfig(String password) throws OneShotException {
				int length = password == null ? 0 : password.length();
				if (length > 63 || (length > 0 && length < 8)) {
					throw new OneShotException(OneShotException.ERROR_PASSWORD, "bad Wi-Fi password length " + length);
				}
				long now = System.currentTimeMillis();
				if (started == 0) {
					started = now;
				}
				return now - started < WINDOW_MILLIS;
			}
		};
	}
}
