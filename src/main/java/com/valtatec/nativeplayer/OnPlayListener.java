package com.valtatec.nativeplayer;

/**
 * Player callbacks; onError receives an ErrorType code.
 */
public interface OnPlayListener {
	 public void onError(int errorType);
	 public void onReleaseAll();
	 public void onStop();
	 public void onStart();
	 /**
	  * 播放状态 正常播放 true 非播放状态false
	  * @param isPlaying
	  */
	 public void isOnPlaying(boolean isPlaying);
	    
	  
}
