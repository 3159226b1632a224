// Stand-in for the Baidu speech-synthesis SDK (com.baidu.speechsynthesizer), which no registry serves: members TtsHelper calls only.
package com.baidu.speechsynthesizer.publicutility;

import android.util.Log;

/**
 * Stand-in for the Baidu speech synthesizer's logger: debug lines go to the Android log.
 */
public class SpeechLogger {
	public static void logD(String msg) {
		Log.d("SpeechLogger", msg);
	}
}
