/*
 * Callbacks for a `JniFFmpeg` owner; `onStart`, `onError` and `onStop` arrive on its playback
 * thread.
 */
package com.valtatec.player;

public interface OnPlayListener {
    void onStart();
    void onStop();
    void onReleaseAll();
    void isOnPlaying(boolean isPlay);
    void onError(int errorMessage);
}
