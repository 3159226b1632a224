/*
 * Callbacks for player start, stop, error code, full release and a boolean status report.
 */
package com.garvatia.wansview.player.util;

public interface OnPlayListener {
	void onStop();

	void onStart();

	void onError(int err);

	void onReleaseAll();

	void isOnPlaying(boolean isOnRecord);
}
