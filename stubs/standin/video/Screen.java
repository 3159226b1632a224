// Part of the decoder stand-in: records what the stand-in PlayM4 decoder drew (Robolectric gives a surface no canvas).
package standin.video;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * What the stand-in renderers (the PlayM4 Player stand-in) last showed on each surface, as one
 * ARGB colour: the glass of the phone's screen, where a test can't read a SurfaceView's pixels.
 */
public class Screen {
	private static final Map<Object, Integer> shown = new WeakHashMap<Object, Integer>();

	public static synchronized void show(Object surface, int colour) {
		shown.put(surface, colour);
	}

	/** The colour last shown on the surface, or null if nothing was. */
	public static synchronized Integer shown(Object surface) {
		return shown.get(surface);
	}
}
