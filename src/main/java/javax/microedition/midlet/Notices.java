/*
 * Shows the exit confirmation dialog and the toast that Config requests, taking every text from
 * UTF-8 byte arrays chosen by a small index. The back key runs MIDlet.handleKeyDown, then
 * checkExit, then Config.showExitDialog, then showExitDialog here, and confirming calls
 * notifyDestroyed, which ends the process. showToast depends on MIDlet.instance, so a MIDlet must
 * have been constructed first.
 */
package javax.microedition.midlet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

class Notices {
	/**
	 * The arrays are decoded only by getText, each one selected by the index mapping there.
	 */
	static final byte encodedTextA[] = { 84, 101, 108, 58, 49, 48, 48, 48, 48,
			48, 48, 48, 48, 48, 48 };
	static final byte encodedTextB[] = { 84, 104, 97, 110, 107, 115, 44, 115,
			117, 112, 112, 111, 114, 116, 32, 69, 77, 97, 105, 108, 58, 100,
			101, 118, 101, 108, 111, 112, 101, 114, 64, 109, 97, 105, 108, 46,
			101, 120, 97, 109, 112, 108, 101 };
	static final byte encodedTextC[] = { -25, -95, -82, -27, -82, -102 };
	static final byte encodedTextD[] = { -23, -128, -128, -27, -121, -70, -27,
			-70, -108, -25, -108, -88 };
	static final byte encodedTextE[] = { -24, -80, -94, -24, -80, -94, -28,
			-67, -65, -25, -108, -88, 33 };
	static final byte encodedTextF[] = { -24, -65, -103, -26, -104, -81, -28,
			-72, -128, -28, -72, -86, -24, -73, -88, -27, -71, -77, -27, -113,
			-80, -25, -102, -124, 65, 80, 73, -26, -114, -91, -27, -113, -93,
			-17, -68, -116, -27, -113, -81, -28, -69, -91, -27, -72, -82, -28,
			-67, -96, -27, -82, -98, -25, -114, -80, -27, -100, -88, 65, 110,
			100, 114, 111, 105, 100, 47, 79, 80, 104, 111, 110, 101, -27, -71,
			-77, -27, -113, -80, -28, -67, -65, -25, -108, -88, -28, -68, -96,
			-25, -69, -97, -25, -102, -124, 74, 50, 77, 69, -26, -106, -71, -27,
			-68, -113, -27, -68, -128, -27, -113, -111, -28, -67, -96, -25, -102,
			-124, -27, -70, -108, -25, -108, -88, -17, -68, -116, -28, -70, -90,
			-27, -113, -81, -28, -69, -91, -25, -101, -76, -26, -114, -91, -27,
			-80, -122, 74, 50, 77, 69, -26, -70, -112, -25, -96, -127, -25, -88,
			-117, -27, -70, -113, -25, -68, -106, -24, -81, -111, -26, -120,
			-112, 97, 112, 107, -25, -88, -117, -27, -70, -113, -17, -68, -116,
			-28, -71, -97, -27, -113, -81, -28, -69, -91, -23, -128, -102, -24,
			-65, -121, -27, -82, -125, 43, 74, 50, 109, 101, 84, 111, 65, 110,
			100, 114, 111, 105, 100, 84, 111, 111, 108, -27, -73, -91, -27,
			-123, -73, -25, -101, -76, -26, -114, -91, -27, -80, -122, 42, 46,
			106, 97, 114, -24, -67, -84, -26, -115, -94, -28, -72, -70, 42, 46,
			97, 112, 107, -29, -128, -126, -25, -101, -82, -27, -119, -115, -26,
			-102, -126, -28, -72, -115, -26, -108, -81, -26, -116, -127, -24,
			-109, -99, -25, -119, -103, 44, -27, -90, -126, -26, -100, -119, 66,
			85, 71, -17, -68, -116, -24, -81, -73, -24, -127, -108, -25, -77,
			-69, 84, 101, 108, 58, 49, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48,
			32, 69, 45, 77, 97, 105, 108, 58, 100, 101, 118, 101, 108, 111,
			112, 101, 114, 64, 109, 97, 105, 108, 46, 101, 120, 97, 109, 112,
			108, 101, 32, 77, 83, 78, 58, 100, 101, 118, 101, 108, 111, 112,
			101, 114, 64, 109, 115, 110, 46, 101, 120, 97, 109, 112, 108, 101 };

	/**
	 * Goes through Config instead of calling showExitDialog directly.
	 */
	static boolean checkExit(MIDlet midlet) {
		return Config.showExitDialog(midlet);
	}
	/**
	 * show() returns at once, so true is returned before the user picks anything; only the
	 * positive button has a listener.
	 */
	public static boolean showExitDialog(final MIDlet midlet) {
		new AlertDialog.Builder(midlet).setTitle(getText(0))
				.setPositiveButton(getText(2), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						midlet.notifyDestroyed();
					}
				}).setNegativeButton("", null)
				.setMessage(getText(1)).create().show();
		// Always true, so the back key never reaches the Activity's default handling while this
		// dialog path is in use.
		return true;
	}

	public static void showToast(int n) {

		// Must run on the UI thread; Config posts it through runOnUiThread.
		Toast.makeText(MIDlet.instance, getText(n), Toast.LENGTH_LONG).show();

	}

	/**
	 * The index picks the array: 1 gives F, 2 D, 3 C, 4 B and 5 A, and any other value, including
	 * the 0 used for the dialog title or a negative one, falls through to E.
	 */
	private static String getText(int n) {
		String str = "";
		try {
			if (n == 2) {
				str = new String(encodedTextD, "utf8");
				return str;
			}
			if (n == 1) {
				str = new String(encodedTextF, "utf8");
				return str;
			}
			if (n == 3) {
				str = new String(encodedTextC, "utf8");
				return str;
			}
			if (n == 4) {
				str = new String(encodedTextB, "utf8");
				return str;
			}
			if (n == 5) {
				str = new String(encodedTextA, "utf8");
				return str;
			}
			// If the charset name is rejected, the exception is swallowed and the empty string is
			// returned.
			str = new String(encodedTextE, "utf8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}

}
