// Stand-in for the Baidu speech-synthesis SDK (com.baidu.speechsynthesizer), which no registry serves: members TtsHelper calls only.
package com.baidu.speechsynthesizer.publicutility;

/**
 * Stand-in for the Baidu speech synthesizer's player listener, with the callbacks the project
 * implements.
 */
public interface SpeechPlayerListener {
	void onError(SpeechPlayer player, SpeechError error);

	void onFinished(SpeechPlayer player);
}
