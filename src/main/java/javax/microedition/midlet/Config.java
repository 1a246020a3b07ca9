package javax.microedition.midlet;

import java.util.ArrayList;
import java.util.Random;

/**
 * Process-wide switches and the occasional notice; all state is static and shared by every MIDlet
 * instance.
 */
public final class Config {

	public static boolean isDebug = true;
	public static boolean isFree = true;
	/**
	 * The host machine as the device reaches it (the emulator's alias of the host's loopback), and
	 * the device's own address that servers bind to.
	 */
	public static String hostAddress = "10.0.2.2";
	public static String deviceAddress = "10.0.2.15";
	private static ArrayList triggered = new ArrayList();

	// Shows the support notice with a 1-in-100 chance, never twice at once.
	public static void rollTrigger() {
		int num = (new Random().nextInt(100));
		if (num == 9) {
			// Non-empty while a notice is queued, so rolls made before the toast has shown add
			// nothing more.
			if (triggered.isEmpty()) {
				triggered.add(num);
				MIDlet.instance.runOnUiThread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(100L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Notices.showToast(4);
						// Cleared only after the toast is shown, on the UI thread, so the next
						// roll can queue again.
						triggered.clear();
					}
				});
			}
		}
	}
	
	public static boolean showExitDialog(MIDlet midlet){
		return Notices.showExitDialog(midlet);
	}
}
