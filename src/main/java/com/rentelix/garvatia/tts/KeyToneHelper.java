/*
 * Plays one short raw sound as a key tone, but only when key "soundswitch1" in the shared
 * "soundswitch" preferences holds 1. The flag is reread on every play, so a settings change takes
 * effect at once.
 */
package com.rentelix.garvatia.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garvatia.naturegas.R;

/***
 * 按键音
 */
public class KeyToneHelper {
	
	private SoundPool soundPool;

	private int keyTone;
	
	private boolean isKeyToneOpen;
	
	private SharedPreferences sp;
	
	public KeyToneHelper(Context context) {
		
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		//加载播放的声音文件
		keyTone = soundPool.load(context, R.raw.audio_record, 1);
		
		sp = context.getSharedPreferences("soundswitch", 0);
	}

	public void playKeyTone() {
		
		isKeyToneOpen = sp.getInt("soundswitch1", 0) == 1 ? true : false;
		
		if(isKeyToneOpen) {
			//播放
			soundPool.play(keyTone, 1, 1, 0, 0, 1);
		}
	}
}
