// Part of the speech-engine stand-in: keeps the texts that the stand-in engine spoke.
package standin.speech;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's loudspeaker as the speech engine stand-in
 * (com.baidu.speechsynthesizer.SpeechSynthesizer) uses it: it keeps every text spoken, in order.
 */
public class Loudspeaker {
	private static final List<String> said = new ArrayList<String>();

	public static synchronized void say(String text) {
		said.add(text);
	}

	/** The texts spoken so far, in order. */
	public static synchronized List<String> said() {
		return new ArrayList<String>(said);
	}
}
