/*
 * Static holder for the hosting Activity, its Resources and the screen size, all written together
 * by register; until that runs the fields are null and both sizes read zero. checkLooper stands
 * apart and only prepares a Looper for the calling thread.
 */
package javax.microedition;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;

/**
 * Holds the Activity that hosts the running MIDlet and its display size. MIDlet.onCreate registers
 * them; the screens build their views and Handlers from them.
 */
public final class MidpUtil {

	public static Activity pApp;
	public static Resources res;
	private static int screenWidth;
	private static int screenHeight;

	private MidpUtil() {
	}

	public static void register(Activity activity, int width, int height) {
		pApp = activity;
		res = activity.getResources();
		screenWidth = width;
		screenHeight = height;
	}

	public static int getFullScreenWidth() {
		return screenWidth;
	}

	public static int getFullScreenHeight() {
		return screenHeight;
	}

	/**
	 * A Handler needs a Looper on its thread, so a thread without one is given one here.
	 */
	public static void checkLooper() {
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}
}
