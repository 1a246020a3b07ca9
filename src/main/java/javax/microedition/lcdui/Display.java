/*
 * Keeps one Display per MIDlet in a static table and switches what that MIDlet shows. setCurrent
 * routes by kind: an alert records its next screen and goes to the MIDlet as an alert, a Screen is
 * handed over after the old Screen is dismissed, and anything else goes through showDisplayable.
 * showDisplayable builds a Canvas view, sends showNotify and passes the view to the MIDlet. Screen
 * switches run under the static updateLock that Form and Gauge also take. Static helpers map game
 * actions to number keys and back, and track one shared Graphics.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import java.util.Hashtable;

import javax.microedition.MidpUtil;
import javax.microedition.midlet.Config;
import javax.microedition.midlet.MIDlet;

public class Display {
	/**
	 * Filled lazily by getDisplay and never emptied here, so each MIDlet keeps the same Display;
	 * Hashtable rejects a null key, so a null MIDlet throws NullPointerException.
	 */
	private static Hashtable<MIDlet, Display> displays = new Hashtable<MIDlet, Display>(); //每个MIDlet对应一个Display对象
	public static final int LIST_ELEMENT = 1;
	public static int WIDTH;
	public static int HEIGHT;
	public static final int CHOICE_GROUP_ELEMENT = 2;
	public static final int ALERT = 3;
	//定义颜色的种类:背景,前景,高亮,边框
	public static final int COLOR_BACKGROUND = 0;
	public static final int COLOR_FOREGROUND = 1;
	public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
	public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;
	public static final int COLOR_BORDER = 4;
	public static final int COLOR_HIGHLIGHTED_BORDER = 5;
	static final Object updateLock = new Object(); //更新锁
	static final Object stateLock = new Object();
	/**
	 * Static, so one Graphics is tracked for every Display; isCurrentGraphics compares by
	 * identity.
	 */
	private static Graphics currentGraphics;
	private MIDlet midlet;
	private Displayable current;
	private Displayable previous;
	private boolean suspended;
	private boolean enabled = true;

	Display(MIDlet midlet)
	{
		this.midlet = midlet;
		setActive(false);
	}

	/**
	 * Creates the Display on the first request for a MIDlet and returns the stored one afterwards,
	 * so repeated calls give the same object.
	 */
	public static Display getDisplay(MIDlet midlet)
	{
		if (!displays.containsKey(midlet))
		{ displays.put(midlet, new Display(midlet)); }
		if (Config.isDebug)
		{ System.out.println(midlet.toString() + "-" + displays.get(midlet).toString()); }
		return displays.get(midlet);
	}

	public static Display getMainDisplay()
	{ return getDisplay((MIDlet) MidpUtil.pApp); }

	/**
	 * The colours the screens draw with, by COLOR_ constant: white background, black text, the
	 * green of a focused item, and the light gray of titles, command bars and buttons as the border.
	 */
	private static final int[] SCREEN_COLORS = { 0xFFFFFF, 0x000000, 0x00FF00, 0x000000, 0xCCCCCC, 0x00FF00 };

	/**
	 * Indexes SCREEN_COLORS by the COLOR_ constant, e.g. COLOR_BORDER 4 gives 0xCCCCCC; a
	 * specifier outside 0 to 5 throws ArrayIndexOutOfBoundsException.
	 */
	public int getColor(int colorSpecifier)
	{ return SCREEN_COLORS[colorSpecifier]; }

	public int getBorderStyle(boolean highlighted)
	{ return highlighted ? 0 : 1; }

	public boolean isColor()
	{ return true; }

	public int numColors()
	{ return 255; }

	public int numAlphaLevels()
	{ return 2; }

	public Displayable getCurrent()
	{ return current; }

	/**
	 * previous is always updated first. An Alert records the outgoing displayable as its next
	 * screen. An outgoing Screen is dismissed. An outgoing Canvas gets hideNotify when the next
	 * one is a Screen or another Canvas. A Canvas or null goes through showDisplayable.
	 */
	public void setCurrent(Displayable nextDisplayable)
	{
		// Reading and replacing current both happen under updateLock, so two setCurrent calls
		// cannot interleave their old and new screens.
		synchronized (updateLock)
		{
			boolean requestRepaint = false;
			previous = current;
			// The outgoing displayable is neither dismissed nor hidden here; it is only passed to
			// the alert's setNextScreen.
			if (nextDisplayable instanceof Alert)
			{
				((Alert) nextDisplayable).setNextScreen(current);
				current = nextDisplayable;
				midlet.setCurrentAlert((Alert) nextDisplayable);
			} else
			{
				// if current is container, dismiss it
				if (current instanceof Screen)
				{
					((Screen) current).dismiss();
					requestRepaint = true;
				}
				// if next is container
				if (nextDisplayable instanceof Screen)
				{
					// A Screen bypasses showDisplayable, so an outgoing Canvas gets its hideNotify
					// here and current is set directly.
					if (current instanceof Canvas)
					{ ((Canvas) current).hideNotify(); }
					current = nextDisplayable;
					midlet.setCurrentScreen(nextDisplayable);
				} else
				{
					// Setting the same Canvas again sends no hideNotify, and showDisplayable then
					// skips showNotify for it too, so the two calls stay paired.
					if (current instanceof Canvas && nextDisplayable instanceof Canvas && current != nextDisplayable)
					{ ((Canvas) current).hideNotify(); }
					if (nextDisplayable != null && !nextDisplayable.equals(previous))
					{ requestRepaint = false; }
					showDisplayable(nextDisplayable, requestRepaint);
				}
			}
		}
	}

	/**
	 * Both arguments are required and the next one may not be an AlertView; the outgoing
	 * displayable is neither dismissed nor hidden.
	 */
	public void setCurrent(Alert alert, Displayable nextDisplayable)
	{
		if (alert == null || nextDisplayable == null) { throw new NullPointerException(); }
		if (nextDisplayable instanceof AlertView)
		{ throw new IllegalArgumentException(); }
		previous = current;
		synchronized (updateLock)
		{
			alert.setNextScreen(nextDisplayable);
			current = alert;
			midlet.setCurrentAlert(alert);
		}
	}

	/**
	 * Focus is recorded on a Form before switching to it. An item on no screen fails the
	 * instanceof test, skips that step and throws IllegalStateException.
	 */
	public void setCurrentItem(Item item)
	{
		synchronized (updateLock)
		{
			Screen nextScreen = item.getScreen();
			if (nextScreen instanceof Form)
			{ ((Form) nextScreen).requestItemFocus(item); }
			if (nextScreen == null) { throw new IllegalStateException(); }
			setCurrent(nextScreen);
		}
	}

	/**
	 * Each call posts r to the Android main thread's queue and returns at once; the runnables run
	 * later in posting order.
	 */
	public void callSerially(Runnable r)
	{ new Handler(Looper.getMainLooper()).post(r); }

	public boolean flashBacklight(int dur)
	{ return false; }

	public boolean vibrate(int dur)
	{
		// 0 stops the vibrator.
		Vibrator vibrator = (Vibrator) midlet.getSystemService(Context.VIBRATOR_SERVICE);
		if (dur == 0)
		{ vibrator.cancel(); } else
		{ vibrator.vibrate(dur); }
		// The result says whether the device has a vibrator, whichever branch ran.
		return vibrator.hasVibrator();
	}

	public int getBestImageWidth(int imageType)
	{ return 0; }

	public int getBestImageHeight(int imageType)
	{ return 0; }

	/**
	 * Replaces current first. A Canvas then gets its view built, showNotify only when it differs
	 * from the displayable it replaced, and this Display bound to it. Any non-null displayable's
	 * view then goes to the MIDlet.
	 */
	void showDisplayable(Displayable nextDisplayable, boolean requestRepaint)
	{
		Displayable temp = current;
		current = nextDisplayable;//更新当前值
		if (current instanceof Canvas)
		{
			((Canvas) current).createView();
			if (!nextDisplayable.equals(temp))
			{ ((Canvas) nextDisplayable).showNotify(); }
			((Canvas) current).setDisplay(this);
		}

		if (current != null)
		{ midlet.setCurrentView(current.getView()); }
	}

	/**
	 * Sends hideNotify to a current Canvas only when nothing is coming next.
	 */
	void hideCanvasIfNull(Displayable next)
	{
		if (current instanceof Canvas && next == null)
		{ ((Canvas) current).hideNotify(); }
	}

	void showCanvas()
	{
		if (current instanceof Canvas)
		{ ((Canvas) current).showNotify(); }
	}

	/**
	 * Returns false when suspended or disabled, and also turns any exception from playing into
	 * false.
	 */
	boolean playAlert(AlertType alertType)
	{
		if (!suspended && enabled)
		{
			try
			{
				return playAlertSound(alertType.getType());
			} catch (Exception ex)
			{
				return false;
			}
		}
		return false;
	}

	// game action -> key code
	static int keyCodeOf(int gameAction)
	{
		// Stays -1 for any game action not listed; e.g. Canvas.RIGHT maps to KEY_NUM6.
		int keyCode = -1;
		switch (gameAction)
		{
		case Canvas.UP:
			keyCode = Canvas.KEY_NUM2;
			break;
		case Canvas.LEFT:
			keyCode = Canvas.KEY_NUM4;
			break;
		case Canvas.RIGHT:
			keyCode = Canvas.KEY_NUM6;
			break;
		case Canvas.DOWN:
			keyCode = Canvas.KEY_NUM8;
			break;
		case Canvas.FIRE:
			keyCode = Canvas.KEY_NUM5;
			break;
		case Canvas.GAME_A:
		case Canvas.GAME_B:
		case Canvas.GAME_C:
		case Canvas.GAME_D:
			// GAME_A to GAME_D: CanvasView sends keys A to D as these codes
			keyCode = gameAction;
			break;
		default:
			break;
		}
		return keyCode;
	}

	// game action or key code -> game action
	static int gameActionOf(int keyCode)
	{
		// Accepts either a game action or its number key, so Canvas.LEFT and KEY_NUM4 both give
		// LEFT. GAME_A to GAME_D map to themselves as in keyCodeOf, and anything else gives -1.
		int gameAction = -1;
		switch (keyCode)
		{
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			gameAction = Canvas.UP;
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			gameAction = Canvas.DOWN;
			break;
		case Canvas.LEFT:
		case Canvas.KEY_NUM4:
			gameAction = Canvas.LEFT;
			break;
		case Canvas.RIGHT:
		case Canvas.KEY_NUM6:
			gameAction = Canvas.RIGHT;
			break;
		case Canvas.FIRE:
		case Canvas.KEY_NUM5:
			gameAction = Canvas.FIRE;
			break;
		case Canvas.GAME_A:
		case Canvas.GAME_B:
		case Canvas.GAME_C:
		case Canvas.GAME_D:
			gameAction = keyCode;
			break;
		default:
			break;
		}
		return gameAction;
	}

	static String formatInt(int i)
	{ return Integer.toString(i); }

	/**
	 * A displayable counts as current only by identity, and only while this Display is enabled and
	 * not suspended.
	 */
	boolean isCurrent(Displayable s)
	{ return enabled && !suspended && current == s; }

	static void logError(Throwable t)
	{ t.printStackTrace(); }

	private void setActive(boolean active)
	{
	}

	static boolean isCurrentGraphics(Graphics g)
	{ return currentGraphics == g; }

	private boolean playAlertSound(int alertType)
	{ //未实现
		return false;
	}

	static void setCurrentGraphics(Graphics g)
	{ currentGraphics = g; }
}
