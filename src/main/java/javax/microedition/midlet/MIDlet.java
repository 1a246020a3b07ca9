/*
 * Adapts the MIDP MIDlet lifecycle to an Android Activity. The constructor publishes the instance
 * statically. onCreate makes the window fullscreen, registers the screen size with MidpUtil, loads
 * key/value properties from the jad.MF resource and then calls startApp. Android's pause, resume
 * and destroy callbacks drive pauseApp, startApp and destroyApp, and the back key goes to the exit
 * dialog in Notices. Screens set from any thread are queued as Messages to a Handler created with
 * the activity, which shows them in the order they were posted.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.MidpUtil;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

public abstract class MIDlet extends Activity {

	/**
	 * Static and shared by every instance; loadManifest fills it, and getAppProperty and
	 * isOpenKeyBar read it.
	 */
	private static Hashtable<String, String> properties = new Hashtable<String, String>(
			16);

	/**
	 * The most recently constructed MIDlet; Notices.showToast and Config use it as the Android
	 * context.
	 */
	public static MIDlet instance;

	public static boolean isOpenKeyBar() {
		// Comparing from the literal side copes with a missing key; only the exact lowercase value
		// "true" enables the bar.
		return "true".equals(properties.get("AndroidJ2ME-Keybar"));
	}

	protected MIDlet() {
		instance = this;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		if (Config.isDebug)
			System.out.println("onCreate");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// requestWindowFeature must run before any content view is set, which is why it comes
		// before startApp.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The metrics are read again after the fullscreen flags, and these are the values passed
		// to register.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		MidpUtil.register(this, dm.widthPixels, dm.heightPixels);

		if (Config.isDebug)
			System.out.println("register");
		// Properties are loaded before startApp so that getAppProperty already works inside it.
		loadManifest();

		// A failing startApp is only printed, so the activity still finishes creating.
		try {
			startApp();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Always unconditional, and any exception is dropped so Android's teardown is not
			// interrupted.
			destroyApp(true);
		} catch (Exception e) {

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		return handleKeyDown(keyCode, keyEvent);
	}

	private boolean handleKeyDown(int keyCode, KeyEvent keyEvent) {
		// For the back key checkExit shows the dialog and returns true, which consumes the key;
		// every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Notices.checkExit(this))
				return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	public boolean onBack() {
		return false;
	}

	private boolean paused;

	@Override
	protected void onPause() {
		super.onPause();
		// Set before pauseApp so that onResume restarts the app only after a real pause.
		paused = true;
		pauseApp();
	}

	/**
	 * The first start is in onCreate; a paused MIDlet that is resumed gets startApp again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			paused = false;
			try {
				startApp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	/**
	 * Public, final entry point that lets outside code call the protected pauseApp.
	 */
	public final void privatePauseApp() {
		pauseApp();
	}

	protected abstract void destroyApp(boolean unconditional)
			throws MIDletStateChangeException;

	public final void notifyDestroyed() {
		try {
			// Ends the whole process, not just this activity.
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void notifyPaused() {
		moveTaskToBack(true);
	}

	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (Config.isDebug)
				Log.i("UI", "handleMessage:" + msg.obj);

			// The codes match the postMessage callers: 1 View, 2 Form, 3 Alert, 4 TextBox, 5 List;
			// any other code is ignored.
			switch (msg.what) {
			case 1:
				MIDlet.this.setContentView((View) msg.obj);
				break;
			case 2:
				MIDlet.this.showForm((Form) msg.obj);
				break;
			case 3:
				MIDlet.this.showAlert((Alert) msg.obj);
				break;
			case 4:
				MIDlet.this.showTextBox((TextBox) msg.obj);
				break;
			case 5:
				MIDlet.this.showList((List) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showTextBox(javax.microedition.lcdui.TextBox textBox) {

		textBox.show();
	}

	private void showAlert(Alert alert) {
		alert.show();
	}

	private void showForm(javax.microedition.lcdui.Form form) {

		form.show();

	}

	private void showList(List list) {
		list.show();
	}

	public final void setCurrentView(View view) {
		postMessage(1, view);
	}

	public final void setCurrentAlert(Alert alert) {
		postMessage(3, alert);

	}

	/**
	 * Only Form, TextBox and List are handled, in that order; any other Displayable, such as an
	 * Alert, is silently dropped, and alerts go through setCurrentAlert instead.
	 */
	public final void setCurrentScreen(Displayable d) {
		if (d instanceof Form)
			postMessage(2, d);
		else if (d instanceof TextBox) {
			postMessage(4, d);
		} else if (d instanceof List) {
			postMessage(5, d);
		}

	}

	/**
	 * sendMessage only queues the message, so the screen changes later on the Handler's thread,
	 * not before this returns.
	 */
	private final void postMessage(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		uiHandler.sendMessage(message);

	}

	public final String getAppProperty(String key) {
		// An absent key yields null, for example a property that jad.MF never listed.
		if (properties.containsKey(key))
			return properties.get(key);
		return null;
	}

	public final void resumeRequest() {
		// REORDER_TO_FRONT brings an existing instance of this activity forward instead of
		// stacking a new one.
		startActivity(new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}

	public final boolean platformRequest(String URL)
			throws ConnectionNotFoundException {

		return openUri(URL);
	}

	private boolean openUri(String url) {
		// The prefixes are case-sensitive; any other scheme, such as "mailto:", returns false
		// rather than throwing ConnectionNotFoundException.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			Uri uri = Uri.parse(url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return true;
		} else if (url.startsWith("tel:")) {
			Uri uri = Uri.parse(url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return true;
		} else {
			return false;
		}
	}

	public final int checkPermission(String permission) {
		return 0;
	}

	private void loadManifest() {
		byte[] bytes = readResource("jad.MF");

		if (bytes != null) {
			String manifests = new String(bytes);
			String[] splitString = manifests.split("\r\n");
			// fall back to plain LF line endings
			if (splitString.length < 2)
				splitString = manifests.split("\n");
			for (String item : splitString) {
				if (Config.isDebug)
					System.out.println(item);
				// The key is the text before the first colon and the value is the rest:
				// "MIDlet-Name: Game" gives "MIDlet-Name" and "Game". A line without one is skipped.
				if (item.indexOf(':') < 0)
					continue;
				// For a line such as ":x" the key is the empty string, and a later line with the
				// same key overwrites the earlier one.
				String key = item.split(":")[0].trim();
				String value = item.substring(item.indexOf(':') + 1).trim();
				properties.put(key, value);
			}
		}

	}

	public static final InputStream getResourceAsStream(String path) {
		// Resolved against the MIDlet class, so a path without a leading slash is looked up
		// relative to this package.
		return MIDlet.class.getResourceAsStream(path);
	}

	private final byte[] readResource(String path) {
		InputStream is = null;
		try {
			// The added slash makes the lookup start at the classpath root, so "jad.MF" becomes
			// "/jad.MF". An empty path throws here; the catch turns that into null.
			if (path.charAt(0) != '/') {
				path = '/' + path;
			}
			is = getClass().getResourceAsStream(path);
			if (is != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int v;
				// The stream is copied one byte at a time; an absent resource or a read error
				// gives null.
				while ((v = is.read()) != -1) {
					baos.write(v);
				}
				return baos.toByteArray();
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}

		return null;
	}

}
