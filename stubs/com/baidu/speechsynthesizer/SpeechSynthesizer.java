// Stand-in for the Baidu speech-synthesis SDK (com.baidu.speechsynthesizer), which no registry serves: members TtsHelper calls only.
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

import standin.speech.Loudspeaker;

/**
 * Stand-in for the Baidu speech synthesizer (offline TTS engine), with the members
 * com.rentelix.garvatia.tts.TtsHelper calls. After initEngine, speak queues the text; the engine
 * speaks the queue in order, one text at a time, on the main thread: onStartWorking,
 * onSpeechStart, the text goes out of standin.speech.Loudspeaker, and 50 ms a character later
 * onSynthesizeFinish and onSpeechFinish.
 */
public class SpeechSynthesizer {
	private static final int NOT_INITIALISED = 1, EMPTY_TEXT = 2;

	private final SpeechSynthesizerListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LinkedList<String> queue = new LinkedList<String>();
	private boolean initialised;
	private boolean speaking;

	private SpeechSynthesizer(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public static SpeechSynthesizer newInstance(int mode, Context context, String holder,
			SpeechSynthesizerListener listener) {
		return new SpeechSynthesizer(listener);
	}

	public void setApiKey(String apiKey, String secretKey) {
	}

	public int setParam(String key, String value) {
		return 0;
	}

	public synchronized int initEngine() {
		initialised = true;
		return 0;
	}

	public synchronized int speak(String text) {
		if (!initialised)
			return NOT_INITIALISED;
		if (text == null || text.length() == 0)
			return EMPTY_TEXT;
		queue.add(text);
		if (!speaking)
			next();
		return 0;
	}

	private synchronized void next() {
		final String text = queue.poll();
		speaking = text != null;
		if (text == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStartWorking(SpeechSynthesizer.this);
				listener.onSpeechStart(SpeechSynthesizer.this);
				Loudspeaker.say(text);
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onSynthesizeFinish(SpeechSynthesizer.this);
				listener.onSpeechFinish(SpeechSynthesizer.this);
				next();
			}
		}, 50L * text.length());
	}

	public synchronized void releaseSynthesizer() {
		queue.clear();
		initialised = false;
	}
}
